// Stand-in for Minecraft 1.21.1 I18n (intermediary class_1074): translates a key and formats it with String.format.
package net.minecraft;

import java.util.IllegalFormatException;

public class class_1074 {
    private class_1074() {
    }

    public static String method_4662(String key, Object... args) {
        String template = class_2477.method_10517().method_4679(key);
        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + template;
        }
    }
}
