// Stand-in for Cobblemon 1.6.0 GuiUtilsKt: drawPosablePortrait draws a 3D model portrait; with no renderer here it draws nothing.
package com.cobblemon.mod.common.api.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

public final class GuiUtilsKt {
    private GuiUtilsKt() {}

    public static void drawPosablePortrait(class_2960 identifier, class_4587 matrixStack, float scale, float contextScale,
            boolean reversed, PosableState state, float partialTicks, float limbSwing, float limbSwingAmount,
            float ageInTicks, float headYaw, float headPitch, boolean doQuaternion, float r, float g, float b, float a) {
    }
}
