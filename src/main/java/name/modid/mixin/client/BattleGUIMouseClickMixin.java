/*
 * Hands every mouse click on Cobblemon's battle screen to the custom battle controller before the
 * screen's own click handling runs, so the controller can record a switch choice from it.
 */
package name.modid.mixin.client;

import name.modid.client.CustomBattleController;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.battle.BattleGUI", remap = false)
public abstract class BattleGUIMouseClickMixin {

    /**
     * With require = 0, a missing target method leaves this hook unapplied instead of failing the
     * load. The hook is not cancellable, so the click always continues to the screen.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), remap = false, require = 0)
    private void onMouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        CustomBattleController.recordSwitchSelectionFromMouseClick((class_437) (Object) this, mouseX, mouseY, button);
    }
}
