// Stand-in for Minecraft 1.21.1 Style (intermediary class_2583): immutable text style (colour, bold, italic, underline, hover event, insertion).
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    final class_5251 color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final class_2568 hoverEvent;
    final String insertion;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, class_2568 hoverEvent, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2568 method_10969() {
        return hoverEvent;
    }

    public String method_10955() {
        return insertion;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, hoverEvent, insertion);
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, hoverEvent, insertion);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, underlined, hoverEvent, insertion);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, hoverEvent, insertion);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, hoverEvent, insertion);
    }

    public class_2583 method_10975(String insertion) {
        return new class_2583(color, bold, italic, underlined, hoverEvent, insertion);
    }

    /** Applies a formatting code: a colour code sets the colour, ITALIC sets italic. */
    public class_2583 method_27706(class_124 formatting) {
        if (formatting.method_532() != null) {
            return method_36139(formatting.method_532());
        }
        return formatting == class_124.field_1056 ? method_10978(true) : this;
    }

    /** This style with every unset part taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        if (this == field_24360) {
            return parent;
        }
        if (parent == null || parent == field_24360) {
            return this;
        }
        return new class_2583(
                color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion);
    }

    public boolean method_10967() {
        return equals(field_24360);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, hoverEvent, insertion);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (color != null) b.append(color);
        if (Boolean.TRUE.equals(bold)) b.append("+b");
        if (Boolean.TRUE.equals(italic)) b.append("+i");
        if (Boolean.TRUE.equals(underlined)) b.append("+u");
        return b.toString();
    }
}
