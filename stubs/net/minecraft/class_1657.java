// Stand-in for Minecraft 1.21.1 Player / PlayerEntity (intermediary class_1657): keeps the messages shown to the player in `messages`.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1657 extends class_1297 {
    /** Messages shown to the player, in order. */
    public final List<class_2561> messages = new ArrayList<>();

    public class_1657(UUID uuid, class_2561 name) {
        super(uuid, name);
    }

    /** displayClientMessage: shows a message to the player, in chat or (overlay) above the hotbar. */
    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored, so hotbar messages also land in messages.
        messages.add(message);
    }
}
