/*
 * Shared battle HUD tooltip steps: canRenderTooltips gates drawing, the mouse getters rescale the
 * pointer by window ratios, isHovered hit-tests a rectangle, and renderCompactThemedTooltip draws
 * one line.
 */
package name.modid.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Shared helpers for battle HUD themed tooltips.
 */
public final class BattleHudTooltipHelper {

    private BattleHudTooltipHelper() {
    }

    public static boolean canRenderTooltips(class_310 mc) {
        return mc != null && !mc.field_1729.method_1613();
    }

    /**
     * Raw x times method_4486 over method_4480, e.g. 600 * 400 / 800 = 300.
     */
    public static double getMouseGuiX(class_310 mc) {
        return mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480();
    }

    public static double getMouseGuiY(class_310 mc) {
        return mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507();
    }

    /**
     * Edges count as inside: x=10, width=20 accepts 10 through 30; NaN never matches.
     */
    public static boolean isHovered(double mouseX, double mouseY, int x, int y, int width, int height) {
        return !Double.isNaN(mouseX)
                && !Double.isNaN(mouseY)
                && mouseX >= x
                && mouseX <= x + width
                && mouseY >= y
                && mouseY <= y + height;
    }

    /**
     * Skips null, blank text or NaN positions; truncates the position to int and uses the active
     * battle-log theme's swatch color.
     */
    public static void renderCompactThemedTooltip(class_332 gui, class_2561 line, double mouseX, double mouseY) {
        if (line == null || line.getString().isBlank() || Double.isNaN(mouseX) || Double.isNaN(mouseY)) {
            return;
        }

        CustomTooltipRenderer.renderCompactCenteredTooltip(
                gui,
                line,
                (int) mouseX,
                (int) mouseY,
            BattleUiThemePalette.getActiveBattleLogTheme().swatchColor()
        );
    }
}
