// Stand-in for Minecraft 1.21.1 Component / Text (intermediary class_2561): content, style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface class_2561 extends class_5348 {
    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    @Override
    default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 merged = method_10866().method_27702(style);
        Optional<T> result = method_10851().visit(visitor, merged);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** Shallow copy: same content, own sibling list, same style. */
    default class_5250 method_27661() {
        return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
    }

    static class_5250 method_43470(String text) {
        return new class_5250(new class_7417.Literal(text == null ? "null" : text));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key, null, new Object[0]));
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, null, args));
    }

    static class_5250 method_48322(String key, String fallback) {
        return new class_5250(new class_2588(key, fallback, new Object[0]));
    }

    static class_5250 method_43473() {
        return new class_5250(new class_7417.Literal(""));
    }
}
