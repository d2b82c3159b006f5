// Stand-in for Minecraft 1.21.1 Language (intermediary class_2477): en_us strings from every assets/*/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class class_2477 {
    private static final Pattern LANG_ENTRY = Pattern.compile("^assets/([^/]+)/lang/en_us\\.json$");
    private static class_2477 instance;

    private final Map<String, String> strings;

    private class_2477(Map<String, String> strings) {
        this.strings = strings;
    }

    /**
     * Loads on first call from every en_us.json on the classpath, whereas Minecraft's default
     * instance holds only its own namespace's strings until resources load.
     */
    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477(load());
        }
        return instance;
    }

    public String method_48307(String key, String fallback) {
        return strings.getOrDefault(key, fallback);
    }

    public String method_4679(String key) {
        return method_48307(key, key);
    }

    /** Host: adds a translation, as a resource pack's lang file would (e.g. a scenario's move names). */
    public void put(String key, String text) {
        strings.put(key, text);
    }

    public boolean method_4678(String key) {
        return strings.containsKey(key);
    }

    public class_5481 method_30934(class_5348 text) {
        return () -> text;
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_2477.class.getClassLoader();
        }
        Set<String> namespaces = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    addFromDirectory(Paths.get(root.toURI()).getParent(), namespaces);
                } else {
                    URLConnection c = root.openConnection();
                    if (c instanceof JarURLConnection jar) {
                        addFromJar(jar.getJarFile(), namespaces);
                    }
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (entry.isEmpty()) continue;
                File f = new File(entry);
                if (f.isDirectory()) {
                    addFromDirectory(f.toPath(), namespaces);
                } else if (f.isFile() && f.getName().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        addFromJar(jar, namespaces);
                    }
                }
            }
            // Namespaces are read in alphabetical order, so a key defined twice keeps the last
            // value read.
            for (String ns : namespaces) {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                            // Non-string values are skipped silently and %d or %f specifiers are
                            // kept as written; Minecraft throws on the first and rewrites the
                            // second to %s.
                            if (e.getValue().isJsonPrimitive()) {
                                map.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load language files", e);
        }
        return map;
    }

    private static void addFromDirectory(Path classpathRoot, Set<String> namespaces) throws Exception {
        Path assets = classpathRoot.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> dirs = Files.list(assets)) {
            dirs.filter(d -> Files.isRegularFile(d.resolve("lang").resolve("en_us.json")))
                .forEach(d -> namespaces.add(d.getFileName().toString()));
        }
    }

    private static void addFromJar(JarFile jar, Set<String> namespaces) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            Matcher m = LANG_ENTRY.matcher(entries.nextElement().getName());
            if (m.matches()) {
                namespaces.add(m.group(1));
            }
        }
    }
}
