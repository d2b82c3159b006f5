// Stand-in for Minecraft 1.21.1 KeyMapping / KeyBinding (intermediary class_304): a named binding whose held state a host sets.
package net.minecraft;

public class class_304 {
    public final String name;
    /** Bound GLFW key code (or mouse button for the use key). */
    public int key;
    private boolean pressed;

    public class_304(String name, int key) {
        this.name = name;
        this.key = key;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }
}
