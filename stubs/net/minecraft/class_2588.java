// Stand-in for Minecraft 1.21.1 TranslatableContents / TranslatableTextContent (intermediary class_2588): a translation key with arguments.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2588 implements class_7417 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public class_2588(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? new Object[0] : args;
    }

    public String method_11022() {
        return key;
    }

    public Object[] method_11023() {
        return args;
    }

    @Override
    public <T> Optional<T> visit(class_5348.class_5246<T> visitor, class_2583 style) {
        for (Object part : decompose()) {
            Optional<T> result;
            if (part instanceof class_5348 text) {
                result = text.method_27658(visitor, style);
            } else {
                String s = (String) part;
                result = s.isEmpty() ? Optional.empty() : visitor.accept(style, s);
            }
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** Splits the translated template into text and arguments; a malformed template or missing argument shows the template as is. */
    private List<Object> decompose() {
        // The template is looked up and split again on every visit, while Minecraft's
        // TranslatableContents caches the split parts until the language changes.
        String template = class_2477.method_10517().method_48307(key, fallback != null ? fallback : key);
        List<Object> parts = new ArrayList<>();
        Matcher m = ARG.matcher(template);
        int last = 0;
        int next = 0;
        while (m.find()) {
            parts.add(template.substring(last, m.start()));
            String conversion = m.group(2);
            if ("%".equals(conversion)) {
                parts.add("%");
            } else if ("s".equals(conversion)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    return List.of(template);
                }
                Object arg = args[index];
                parts.add(arg instanceof class_5348 ? arg : String.valueOf(arg));
            } else {
                return List.of(template);
            }
            last = m.end();
        }
        parts.add(template.substring(last));
        return parts;
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}";
    }
}
