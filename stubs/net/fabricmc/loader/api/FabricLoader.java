// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the loaded-mod list and the config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Answers which mods are loaded and where configs live. The host sets both before any mod class
 * loads, since mods read {@link #isModLoaded(String)} in static initialisers. Without a setter call
 * the mod list comes from the system property {@code fabric.mods} (comma-separated ids) and the
 * config folder from {@code fabric.configDir}, else {@code ./config}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new LinkedHashSet<>();
    private Path configDir;

    private FabricLoader() {
        String ids = System.getProperty("fabric.mods", "");
        for (String id : ids.split(",")) {
            if (!id.isBlank()) mods.add(id.trim());
        }
        configDir = Path.of(System.getProperty("fabric.configDir", "config"));
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        // Only the listed ids count, unlike Fabric, which also reports built-ins such as minecraft
        // and fabricloader.
        return mods.contains(id);
    }

    public Path getConfigDir() {
        return configDir;
    }

    /**
     * Host: replaces the loaded-mod list.
     */
    public void setLoadedMods(Collection<String> ids) {
        mods.clear();
        mods.addAll(ids);
    }

    /**
     * Host: adds loaded mods.
     */
    public void addMods(String... ids) {
        mods.addAll(Arrays.asList(ids));
    }

    /**
     * Host: sets the folder returned by {@link #getConfigDir()}.
     */
    public void setConfigDir(Path dir) {
        configDir = dir;
    }
}
