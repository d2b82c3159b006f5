// Stand-in for Minecraft 1.21.1 RenderSystem (com.mojang.blaze3d.systems): no rendering; keeps the state the calls set.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * No render-thread assertion is made here, unlike Minecraft, so any thread may call these methods.
 */
public final class RenderSystem {
    public static boolean blend;
    public static boolean depthTest;
    public static boolean depthMask = true;
    /** Framebuffer scissor {x, y, width, height} with a bottom-left origin, or null. */
    public static int[] scissor;
    public static final Map<Integer, class_2960> shaderTextures = new HashMap<>();
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * Does nothing here; Minecraft sets the usual alpha blend, source alpha against one minus
     * source alpha.
     */
    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[]{x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        shaderTextures.put(unit, texture);
    }
}
