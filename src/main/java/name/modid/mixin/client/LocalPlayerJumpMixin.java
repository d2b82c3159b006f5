package name.modid.mixin.client;

import name.modid.client.CustomBattleController;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents the local player from jumping while the battle controller asks for jumps to be suppressed.
 */
@Mixin(class_746.class)
public class LocalPlayerJumpMixin {

    @Inject(method = "aiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_744;method_3129", shift = At.Shift.AFTER))
    private void afterInputTick(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        // The jump input is cleared right after aiStep refreshes it from the keys, so no jump
        // starts this tick while suppression is on.
        if (player.field_3913.field_3904 && CustomBattleController.shouldSuppressJump()) {
            player.field_3913.field_3904 = false;
        }
    }
}
