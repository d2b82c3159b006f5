// Stand-in for Minecraft 1.21.1 Input (intermediary class_744): the local player's movement input.
package net.minecraft;

public class class_744 {
    public boolean field_3904;
}
