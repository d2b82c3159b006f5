// Stand-in for LWJGL 3 GLFW (org.lwjgl.glfw): keyboard, mouse and gamepad queries answered from state a host sets (any window handle).
package org.lwjgl.glfw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Input answers come only from the static state the host sets through the setters, and the window
 * handle is ignored; GLFW reads the real devices of the given window.
 */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_UNKNOWN = -1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_GAMEPAD_BUTTON_A = 0;
    public static final int GLFW_GAMEPAD_BUTTON_B = 1;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_UP = 11;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_RIGHT = 12;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_DOWN = 13;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_LEFT = 14;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_X = 0;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_Y = 1;

    private static final Set<Integer> keysDown = new HashSet<>();
    private static final Set<Integer> mouseButtonsDown = new HashSet<>();
    /** Connected gamepads by joystick id. */
    private static final Map<Integer, GLFWGamepadState> gamepads = new HashMap<>();

    private GLFW() {
    }

    // --- host side ---

    public static void setKey(int key, boolean down) {
        if (down) keysDown.add(key); else keysDown.remove(key);
    }

    public static void setMouseButton(int button, boolean down) {
        if (down) mouseButtonsDown.add(button); else mouseButtonsDown.remove(button);
    }

    /** Connects (true) or disconnects a gamepad at a joystick id 0-15. */
    public static void setGamepadConnected(int jid, boolean connected) {
        if (connected) gamepads.putIfAbsent(jid, new GLFWGamepadState()); else gamepads.remove(jid);
    }

    public static void setGamepadButton(int jid, int button, boolean down) {
        setGamepadConnected(jid, true);
        gamepads.get(jid).buttons[button] = (byte) (down ? GLFW_PRESS : GLFW_RELEASE);
    }

    public static void setGamepadAxis(int jid, int axis, float value) {
        setGamepadConnected(jid, true);
        gamepads.get(jid).axes[axis] = value;
    }

    /** Releases every key and button and disconnects every gamepad. */
    public static void reset() {
        keysDown.clear();
        mouseButtonsDown.clear();
        gamepads.clear();
    }

    // --- GLFW API ---

    public static int glfwGetKey(long window, int key) {
        return keysDown.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return mouseButtonsDown.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** US-layout name of a printable key (letters lower case), null for other keys. */
    public static String glfwGetKeyName(int key, int scancode) {
        // Names follow a fixed US layout and ignore the scancode, whereas GLFW names a key by the
        // active keyboard layout.
        if (key == 39 || (key >= 44 && key <= 57) || key == 59 || key == 61 || (key >= 65 && key <= 93) || key == 96) {
            return String.valueOf((char) Character.toLowerCase(key));
        }
        if (key >= 320 && key <= 329) {
            return String.valueOf((char) ('0' + key - 320));
        }
        return switch (key) {
            case 330 -> ".";
            case 331 -> "/";
            case 332 -> "*";
            case 333 -> "-";
            case 334 -> "+";
            case 336 -> "=";
            default -> null;
        };
    }

    public static boolean glfwJoystickPresent(int jid) {
        return gamepads.containsKey(jid);
    }

    public static boolean glfwJoystickIsGamepad(int jid) {
        // Any connected id counts as a gamepad here; GLFW needs a gamepad mapping for the
        // joystick.
        return gamepads.containsKey(jid);
    }

    public static boolean glfwGetGamepadState(int jid, GLFWGamepadState state) {
        GLFWGamepadState current = gamepads.get(jid);
        if (current == null) {
            return false;
        }
        System.arraycopy(current.buttons, 0, state.buttons, 0, state.buttons.length);
        System.arraycopy(current.axes, 0, state.axes, 0, state.axes.length);
        return true;
    }
}
