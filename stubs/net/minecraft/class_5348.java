// Stand-in for Minecraft 1.21.1 FormattedText / StringVisitable (intermediary class_5348): text visited as styled runs.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** Visits each non-empty run with its style merged over the given parent style; stops at the first non-empty result. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** The plain text of all runs. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        method_27658((style, text) -> {
            b.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return b.toString();
    }

    /** StyledContentConsumer. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
