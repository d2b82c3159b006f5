// Stand-in for Minecraft 1.21.1 LocalPlayer / ClientPlayerEntity (intermediary class_746): the local player with its movement input.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    public class_744 field_3913 = new class_744();

    public class_746(UUID uuid, String name) {
        super(uuid, class_2561.method_43470(name));
    }

    /** displayClientMessage: a chat message (not the overlay) also goes to the chat HUD. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
        if (!overlay) class_310.method_1551().field_1705.method_1743().method_1812(message);
    }

    /** Per-tick movement step (aiStep): the input is refreshed from the keys; movement itself is not simulated. */
    public void method_6007() {
        field_3913.method_3129(false, 1.0F);
    }
}
