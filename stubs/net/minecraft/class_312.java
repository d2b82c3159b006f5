// Stand-in for Minecraft 1.21.1 MouseHandler / Mouse (intermediary class_312): cursor position in window pixels and grab state, set by a host.
package net.minecraft;

public class class_312 {
    public double x;
    public double y;
    public boolean cursorLocked;

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    public boolean method_1613() {
        return cursorLocked;
    }

    /** The window's scroll callback: hands the scroll to the open screen at the cursor, in GUI pixels. */
    public void method_1598(long window, double horizontal, double vertical) {
        class_310 mc = class_310.method_1551();
        // Ignored here; Minecraft scrolls the hotbar.
        if (mc.field_1755 == null) return;
        double scale = mc.method_22683().method_4495();
        mc.field_1755.method_25401(x / scale, y / scale, horizontal, vertical);
    }
}
