// Stand-in for Minecraft 1.21.1 ChatComponent / ChatHud (intermediary class_338): the chat lines shown to the player, kept for a host to read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    /** Adds a line to the chat. */
    public void method_1812(class_2561 message) {
        // Unbounded here; Minecraft keeps only the newest 100 lines.
        messages.add(message);
    }

    /** Host: every line added so far, oldest first. */
    public List<class_2561> getMessages() {
        return messages;
    }
}
