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
}
