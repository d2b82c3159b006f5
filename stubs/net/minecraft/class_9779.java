// Stand-in for Minecraft 1.21.1 net.minecraft.class_9779 (Yarn RenderTickCounter, Mojang DeltaTracker).
package net.minecraft;

/**
 * Host: pass e.g. {@code ignoreFreeze -> 0.0f}.
 */
@FunctionalInterface
public interface class_9779 {
    /**
     * getTickDelta: the fraction of the current tick elapsed at this frame.
     */
    float method_60637(boolean ignoreFreeze);
}
