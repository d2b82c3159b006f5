// Stand-in for Minecraft 1.21.1 net.minecraft.class_9129 (Yarn RegistryByteBuf, Mojang RegistryFriendlyByteBuf).
package net.minecraft;

/**
 * The play-phase packet buffer; the registry access it carries in the game is not needed here.
 */
public class class_9129 extends class_2540 {
}
