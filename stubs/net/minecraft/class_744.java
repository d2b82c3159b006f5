// Stand-in for Minecraft 1.21.1 Input (intermediary class_744): the local player's movement input.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_744 {
    public boolean field_3904;

    /** tick: refreshes the input from the keys held; the jump input follows the space key (32). */
    public void method_3129(boolean slowDown, float slowDownFactor) {
        // Reads the space key itself; the game's keyboard input follows the jump key mapping,
        // which a player can rebind.
        field_3904 = GLFW.glfwGetKey(0, 32) == GLFW.GLFW_PRESS;
    }
}
