// Stand-in for Minecraft 1.21.1 ComponentContents / TextContent (intermediary class_7417): the own content of a component.
package net.minecraft;

import java.util.Optional;

public interface class_7417 {
    <T> Optional<T> visit(class_5348.class_5246<T> visitor, class_2583 style);

    /** Plain literal text. */
    record Literal(String text) implements class_7417 {
        @Override
        public <T> Optional<T> visit(class_5348.class_5246<T> visitor, class_2583 style) {
            return text.isEmpty() ? Optional.empty() : visitor.accept(style, text);
        }
    }
}
