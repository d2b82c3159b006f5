// Stand-in for Minecraft 1.21.1 NarratableEntry / Selectable (intermediary class_6379): marker only, narration is not modelled.
package net.minecraft;

public interface class_6379 {
}
