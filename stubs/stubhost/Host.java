// Stands in for Fabric Loader and the game's client loop: it applies the mods' mixins with the real
// Mixin library, starts the client entrypoint and plays a scenario in place of the game.
package stubhost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Starts the game as Fabric Loader would: Mixin is started once, with every mixin config that
 * {@code fabric.mod.json} lists; each run then loads the mod and the stand-ins in a new
 * {@link ModClassLoader} and hands the scenario to {@code ScenarioPlayer} inside it.
 */
public final class Host {
    private static IMixinTransformer transformer;

    private Host() {
    }

    /** Plays the scenario file named by the first argument and prints what happened. */
    public static void main(String[] args) throws Exception {
        play(Files.readString(Path.of(args[0])), System.out);
    }

    /** Plays a scenario in a fresh class loader (fresh mod state) and returns what it printed. */
    public static String run(String scenario) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            play(scenario, out);
        } catch (Exception e) {
            throw new IllegalStateException(bytes.toString(StandardCharsets.UTF_8), e);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The stand-ins print to System.out, so it is pointed at {@code out} for the run. */
    private static synchronized void play(String scenario, PrintStream out) throws Exception {
        ClassLoader loader = new ModClassLoader(transformer());
        MixinHostService.currentLoader = loader;
        Thread thread = Thread.currentThread();
        ClassLoader previousLoader = thread.getContextClassLoader();
        PrintStream previousOut = System.out;
        thread.setContextClassLoader(loader);
        System.setOut(out);
        try {
            Class.forName(ModClassLoader.PLAYER, true, loader)
                    .getMethod("play", String.class, JsonObject.class)
                    .invoke(null, scenario, modJson());
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            System.setOut(previousOut);
            thread.setContextClassLoader(previousLoader);
        }
    }

    /** Starts Mixin with the mod's configs on first use, as the loader does before the game starts. */
    static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            // An entry's "environment" is ignored, so every config is applied; Fabric Loader skips
            // a config meant for the other side.
            for (JsonElement entry : modJson().getAsJsonArray("mixins")) {
                Mixins.addConfiguration(entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
            MixinEnvironment environment = MixinEnvironment.getDefaultEnvironment();
            environment.setSide(MixinEnvironment.Side.CLIENT);
            // The mod's refmap gives the game's intermediary names for the names its mixins use.
            environment.setObfuscationContext("named:intermediary");
            transformer = MixinHostService.startDefaultPhase();
        }
        return transformer;
    }

    /** The mod's {@code fabric.mod.json} from the class path. */
    static JsonObject modJson() {
        // Only the first fabric.mod.json on the class path is read; Fabric Loader reads the one of
        // every mod.
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
