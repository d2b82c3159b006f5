// Stand-in for Minecraft 1.21.1 Item (intermediary class_1792): an item type; its id lives in the item registry.
package net.minecraft;

public class class_1792 implements class_1935 {
    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
