// Stands in for Fabric Loader's class loader: it loads the game, the mods and their libraries itself
// and passes every class through the Mixin transformer before defining it.
package stubhost;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * A child-first loader over the host's class path. Java itself, the Mixin library and the
 * libraries it shares with the host come from the parent; everything else is read here and
 * transformed. Each run gets a new loader, so the mod starts with fresh state; transformed bytes
 * are kept, since the same class always comes out the same.
 */
class ModClassLoader extends ClassLoader {
    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.", "org.slf4j.", "kotlin.", "it.unimi.dsi.fastutil.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "org.jetbrains.annotations.", "org.intellij.lang.annotations.", "stubhost."
    };
    /** Loaded inside each run, beside the mod, so that it uses the same stand-ins the mod sees. */
    static final String PLAYER = "stubhost.ScenarioPlayer";
    private static final Map<String, byte[]> TRANSFORMED = new ConcurrentHashMap<>();
    private final IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    ModClassLoader(IMixinTransformer transformer) {
        super("mods", ModClassLoader.class.getClassLoader());
        this.transformer = transformer;
    }

    /** The untransformed bytes of a class on the host's class path, or null. */
    static byte[] readClassBytes(String name) throws IOException {
        try (InputStream in = ModClassLoader.class.getClassLoader()
                .getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isShared(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = TRANSFORMED.get(name);
                if (bytes == null) {
                    try {
                        bytes = readClassBytes(name);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes == null) {
                        return super.loadClass(name, resolve);
                    }
                    bytes = transformer.transformClassBytes(name, name, bytes);
                    TRANSFORMED.put(name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private static boolean isShared(String name) {
        if (name.startsWith(PLAYER)) {
            return false;
        }
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
