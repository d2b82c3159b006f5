// Stand-in for Minecraft 1.21.1 MutableComponent / MutableText (intermediary class_5250): a component whose style and siblings can change.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * There is no equals or hashCode here, so two components with the same content, style and siblings
 * are not equal. Minecraft's MutableText compares those parts.
 */
public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(class_7417 content) {
        this(content, new ArrayList<>(), class_2583.field_24360);
    }

    class_5250(class_7417 content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String getString() {
        return class_2561.super.getString();
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        return method_10862(styler.apply(style));
    }

    /** The given style's set parts override this component's. */
    public class_5250 method_27696(class_2583 override) {
        return method_10862(override.method_27702(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        class_2583 s = style;
        for (class_124 f : formattings) {
            s = s.method_27706(f);
        }
        return method_10862(s);
    }

    @Override
    public String toString() {
        // This gives only the flattened text, while Minecraft's MutableText.toString also shows
        // its content, siblings and a non-empty style.
        return "component{" + getString() + "}";
    }
}
