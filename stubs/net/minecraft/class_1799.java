// Stand-in for Minecraft 1.21.1 ItemStack (intermediary class_1799): an item and a count.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        // A null item gives air here; Minecraft's constructor dereferences it and throws.
        this.item = item == null ? class_1802.field_8162 : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }
}
