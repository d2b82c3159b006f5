// Stand-in for Minecraft 1.21.1 LocalPlayer / ClientPlayerEntity (intermediary class_746): the local player with its movement input.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public class_744 field_3913 = new class_744();

    public class_746(UUID uuid, String name) {
        super(uuid, class_2561.method_43470(name));
    }

    /** Per-tick movement step (aiStep); movement itself is not simulated. */
    public void method_6007() {
    }
}
