// Stand-in for Minecraft 1.21.1 Font / TextRenderer (intermediary class_327): fixed 6 px per character, 9 px line height.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;
    private final class_5225 splitter = new class_5225();

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    public int method_30880(class_5481 line) {
        return method_27525(line.source());
    }

    /** Longest start of the text that fits the width. */
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (class_5348 line : splitter.method_27495(text, maxWidth, class_2583.field_24360)) {
            lines.add(() -> line);
        }
        return lines;
    }

    public class_5225 method_27527() {
        return splitter;
    }
}
