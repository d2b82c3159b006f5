package name.modid.mixin.client;

import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import name.modid.client.CustomBattleController;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleOptionTile.class, remap = false)
public abstract class BattleOptionTileRenderMixin {

    /**
     * Cancelling skips the tile's drawing only; its click handling is separate. The tile's render
     * overrides Minecraft's Renderable.render, named method_25394 at runtime.
     */
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void hideNativeGeneralActionTiles(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (CustomBattleController.shouldHideNativeBattleOptionTile(this)) {
            ci.cancel();
        }
    }
}
