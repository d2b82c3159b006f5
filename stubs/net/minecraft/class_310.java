// Stand-in for Minecraft 1.21.1 Minecraft / MinecraftClient (intermediary class_310): the client singleton; its state is public for a host to set.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;

    /** Local player; null outside a world. */
    public class_746 field_1724;
    /** Client world; null outside a world. */
    public class_638 field_1687;
    /** Open screen; set it through method_1507. */
    public class_437 field_1755;
    public class_315 field_1690 = new class_315();
    /** In-game overlay; its chat holds the lines shown to the player. */
    public class_329 field_1705 = new class_329();
    public class_312 field_1729 = new class_312();
    public class_327 field_1772 = new class_327();
    public class_1041 window = new class_1041();
    public class_1060 textureManager = new class_1060();
    public class_1144 soundManager = new class_1144();

    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** Queues the task for the client thread; the host runs the queue with runTasks(). */
    public void execute(Runnable task) {
        // Always queued here; Minecraft runs the task at once when called on the client thread
        // outside a running task.
        tasks.add(task);
    }

    /** Host: runs every queued task, including ones queued while running. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * Closes the old screen (its removed hook), opens the new one sized to the scaled window, or
     * none for null. The cursor is released while a screen is open and captured in a world without one.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            field_1729.cursorLocked = false;
            screen.method_25423(this, window.method_4486(), window.method_4502());
        } else {
            field_1729.cursorLocked = field_1687 != null;
        }
    }
}
