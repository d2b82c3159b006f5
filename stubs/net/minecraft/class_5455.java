// Stand-in for Minecraft 1.21.1 RegistryAccess / DynamicRegistryManager (intermediary class_5455): only passed along.
package net.minecraft;

/**
 * Has no members, unlike the game's RegistryAccess, which looks up registries.
 */
public interface class_5455 {
}
