// Stand-in for Fabric API's ScreenEvents (screen init and per-screen after-render hooks).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Each screen has its own after-render event, created afresh every time the screen is
 * initialised, so listeners registered in {@link #AFTER_INIT} do not pile up on re-init.
 * Host: after a screen's init call {@link #fireAfterInit}; after drawing it each frame call
 * {@code ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, tickDelta)}.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, width, height);
        }
    });

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> newAfterRenderEvent());
    }

    /**
     * Host: gives the screen a fresh after-render event, then fires {@link #AFTER_INIT}.
     */
    public static void fireAfterInit(class_310 client, class_437 screen, int width, int height) {
        AFTER_RENDER.put(screen, newAfterRenderEvent());
        AFTER_INIT.invoker().afterInit(client, screen, width, height);
    }

    private static Event<AfterRender> newAfterRenderEvent() {
        return new Event<>(listeners -> (screen, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterRender listener : listeners) {
                listener.afterRender(screen, graphics, mouseX, mouseY, tickDelta);
            }
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 graphics, int mouseX, int mouseY, float tickDelta);
    }
}
