package name.modid.platform;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_8710;

/**
 * Loader services the client code calls: mod detection and the config folder, the HUD, screen and
 * tick hooks, and sending payloads to the server. This build targets Fabric, so each one is backed
 * by Fabric Loader and Fabric API.
 */
public final class Services {
    /**
     * One shared instance each, created when Services loads; none holds state.
     */
    public static final PlatformHelper PLATFORM = new PlatformHelper();
    public static final EventHelper EVENTS = new EventHelper();
    public static final NetworkHelper NETWORK = new NetworkHelper();

    private Services() {
    }

    /**
     * Called after the HUD is drawn each frame.
     */
    @FunctionalInterface
    public interface HudRender {
        void render(class_332 graphics, float tickDelta);
    }

    /**
     * Called after any open screen is drawn each frame.
     */
    @FunctionalInterface
    public interface ScreenRender {
        void render(class_437 screen, class_332 graphics, int mouseX, int mouseY, float tickDelta);
    }

    public static final class PlatformHelper {
        /**
         * Answers from the loader's mod list, which is complete before any mod class loads, so
         * static initialisers may call it.
         */
        public boolean isModLoaded(String modId) {
            return FabricLoader.getInstance().isModLoaded(modId);
        }

        public Path getConfigDir() {
            return FabricLoader.getInstance().getConfigDir();
        }
    }

    public static final class EventHelper {
        public void registerHudRender(HudRender callback) {
            // Callers get a plain float from the tick counter instead of the counter itself.
            HudRenderCallback.EVENT.register((graphics, tickCounter) -> callback.render(graphics, tickCounter.method_60637(false)));
        }

        /**
         * Fabric's after-render event belongs to one screen, so the callback is added to every
         * screen as it is initialised.
         */
        public void registerScreenRender(ScreenRender callback) {
            // Only screens initialised after this call get the callback. Every later init of a
            // screen registers it again on that screen.
            ScreenEvents.AFTER_INIT.register((client, screen, width, height) ->
                ScreenEvents.afterRender(screen).register(callback::render));
        }

        /**
         * Runs the callback at the end of every client tick.
         */
        public void registerClientTick(Consumer<class_310> callback) {
            // callback::accept adapts the Consumer to Fabric's end-tick listener.
            ClientTickEvents.END_CLIENT_TICK.register(callback::accept);
        }
    }

    public static final class NetworkHelper {
        public void sendToServer(class_8710 payload) {
            // The payload type must already be registered for client-to-server sending.
            ClientPlayNetworking.send(payload);
        }
    }
}
