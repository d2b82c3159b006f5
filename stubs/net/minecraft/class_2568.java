// Stand-in for Minecraft 1.21.1 HoverEvent (intermediary class_2568): an action and its value, e.g. SHOW_TEXT with a component.
package net.minecraft;

import java.util.Objects;

public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public class_5247<?> method_10892() {
        return action;
    }

    /** The value when this event has the given action, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> action) {
        return this.action == action ? (T) value : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 other && other.action == action && Objects.equals(other.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /** HoverEvent.Action. */
    public static final class class_5247<T> {
        /**
         * Only SHOW_TEXT exists in this stub; Minecraft also has SHOW_ITEM and SHOW_ENTITY.
         */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
