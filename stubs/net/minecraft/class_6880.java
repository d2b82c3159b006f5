// Stand-in for Minecraft 1.21.1 Holder / RegistryEntry (intermediary class_6880): a reference to a registered value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** Holder.Reference. */
    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }

        /**
         * Always bound here; in the game an unbound reference throws when asked for its value.
         */
        @Override
        public T comp_349() {
            return value;
        }
    }
}
