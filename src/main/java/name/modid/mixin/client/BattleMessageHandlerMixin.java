package name.modid.mixin.client;

import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import name.modid.client.BattleMessageSubscriber;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the battle messages Cobblemon sends to the client to the message subscriber, which
 * processes them on the next client tick.
 */
@Mixin(value = BattleMessageHandler.class, remap = false)
public class BattleMessageHandlerMixin {

    /**
     * Runs at HEAD and only queues the messages, so Cobblemon's own handling is unchanged.
     */
    @Inject(method = "handle", at = @At("HEAD"), remap = false)
    private void battleExtras$queueBattleMessages(BattleMessagePacket packet, class_310 client, CallbackInfo ci) {
        // The injection is not cancellable, so Cobblemon's own handler always runs after the
        // queueing. A null packet queues nothing.
        if (packet != null) {
            BattleMessageSubscriber.enqueue(packet.getMessages());
        }
    }
}
