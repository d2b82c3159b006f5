// Stand-in for Fabric API's HudRenderCallback (called after the in-game HUD is drawn each frame).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Host: fire with {@code HudRenderCallback.EVENT.invoker().onHudRender(graphics, tickCounter)}.
 */
@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (graphics, tickCounter) -> {
        for (HudRenderCallback listener : listeners) {
            listener.onHudRender(graphics, tickCounter);
        }
    });

    void onHudRender(class_332 graphics, class_9779 tickCounter);
}
