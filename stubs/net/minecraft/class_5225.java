// Stand-in for Minecraft 1.21.1 StringSplitter / TextHandler (intermediary class_5225): word-wraps styled text at the fixed font width.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_5225 {
    /**
     * Breaks at the last space that fits (the space is dropped), mid-word when a word alone is too
     * wide, and at every newline. Each line keeps the styles of its runs. Empty text gives one empty line.
     */
    public List<class_5348> method_27495(class_5348 text, int maxWidth, class_2583 style) {
        List<Integer> chars = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        text.method_27658((s, str) -> {
            str.codePoints().forEach(cp -> {
                chars.add(cp);
                styles.add(s);
            });
            return Optional.empty();
        }, style);

        List<class_5348> lines = new ArrayList<>();
        int n = chars.size();
        int start = 0;
        while (start < n) {
            int width = 0;
            int lastSpace = -1;
            int end = n;
            int next = n;
            for (int i = start; i < n; i++) {
                int cp = chars.get(i);
                if (cp == '\n') {
                    end = i;
                    next = i + 1;
                    break;
                }
                if (cp == ' ') {
                    lastSpace = i;
                }
                width += class_327.CHAR_WIDTH;
                if (width > maxWidth) {
                    if (lastSpace > start) {
                        end = lastSpace;
                        next = lastSpace + 1;
                    } else {
                        end = Math.max(i, start + 1);
                        next = end;
                    }
                    break;
                }
            }
            lines.add(build(chars, styles, start, end));
            start = next;
        }
        if (lines.isEmpty()) {
            lines.add(class_2561.method_43473());
        }
        return lines;
    }

    private static class_5348 build(List<Integer> chars, List<class_2583> styles, int start, int end) {
        class_5250 line = class_2561.method_43473();
        int runStart = start;
        for (int i = start + 1; i <= end; i++) {
            if (i == end || !styles.get(i).equals(styles.get(runStart))) {
                StringBuilder b = new StringBuilder();
                for (int j = runStart; j < i; j++) {
                    b.appendCodePoint(chars.get(j));
                }
                line.method_10852(class_2561.method_43470(b.toString()).method_10862(styles.get(runStart)));
                runStart = i;
            }
        }
        return line;
    }
}
