package name.modid.mixin.client;

import name.modid.client.battlelog.EnhancedBattleLogWidget;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scrolls the enhanced battle log with the mouse wheel. The widget takes the raw scroll in window
 * pixels and only acts on the battle screen with the cursor over the expanded log; the screen
 * then gets no scroll for it.
 */
@Mixin(class_312.class)
public abstract class BattleLogMouseScrollMixin {

    /**
     * method_1598 is the mouse handler's scroll callback (window, horizontal, vertical).
     */
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void battleExtras$scrollBattleLog(long window, double horizontal, double vertical, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not statically a class_312.
        // With require = 0, a missing target only disables wheel scrolling.
        class_312 mouse = (class_312) (Object) this;
        // Only the vertical amount reaches the log, and the event is cancelled only when the
        // widget used it.
        if (EnhancedBattleLogWidget.onScroll(mouse.method_1603(), mouse.method_1604(), vertical)) {
            ci.cancel();
        }
    }
}
