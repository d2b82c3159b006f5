// Stand-in for Minecraft 1.21.1 TextureManager (intermediary class_1060): textures registered by identifier.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    public final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        // Closes even the shared missing texture when it is replaced, which Minecraft leaves open.
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    public class_1044 method_34590(class_2960 id, class_1044 fallback) {
        return textures.getOrDefault(id, fallback);
    }
}
