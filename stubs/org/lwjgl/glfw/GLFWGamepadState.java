// Stand-in for LWJGL 3 GLFWGamepadState (org.lwjgl.glfw): the 15 button and 6 axis values of one gamepad read.
package org.lwjgl.glfw;

public class GLFWGamepadState {
    final byte[] buttons = new byte[15];
    final float[] axes = new float[6];

    public static GLFWGamepadState create() {
        return new GLFWGamepadState();
    }

    public byte buttons(int index) {
        return buttons[index];
    }

    public float axes(int index) {
        return axes[index];
    }
}
