/*
 * Draws a turn counter centered near the top of the HUD during a battle, either as a textured bar
 * or as a theme-colored beveled box, depending on config. init hooks render into the HUD callback
 * and catches any Throwable, so exceptions from drawing never propagate to that callback. setTurn
 * and reset change the shared static currentTurn, which render reads on every frame. Nothing is
 * drawn while the feature is off, no battle is active, the turn is zero or less, or the client's
 * field_1724 is null. Colors are blended from the active battle log theme with mix and withAlpha,
 * then scaled by the battle opacity.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.systems.RenderSystem;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class TurnCounterRenderer {

    /**
     * Starts at 0, which keeps the counter hidden until setTurn gives a positive value; reset
     * returns to that hidden state.
     */
    private static int currentTurn = 0;
    private static final class_2960 TURNBAR_TEXTURE = class_2960.method_60654(
            "cobblemon-battle-extras:textures/gui/turnbar.png"
    );
    /**
     * Used both as the on-screen bar size and as the texture-size arguments of the draw call.
     */
    private static final int TURNBAR_WIDTH = 80;
    private static final int TURNBAR_HEIGHT = 10;

    public static void init() {
        Services.EVENTS.registerHudRender((gui, tickDelta) -> {
            try {
                render(gui);
            } catch (Throwable ignored) {}
        });
        CobblemonBattleInfoClient.debug("Turn counter renderer initialized");
    }

    public static void setTurn(int turn) {
        currentTurn = turn;
        CobblemonBattleInfoClient.debug("Turn counter set to: {}", turn);
    }

    public static int getCurrentTurn() {
        return currentTurn;
    }

    public static void reset() {
        currentTurn = 0;
    }

    private static void render(class_332 gui) {
        if (!BattleExtrasConfig.isTurnCounterEnabled()) return;

        if (CobblemonClient.INSTANCE.getBattle() == null) return;

        // Zero or negative turns are treated as a battle that has not started counting yet.
        if (currentTurn <= 0) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        class_327 font = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();
        float opacity = BattleOpacityHelper.getBattleOpacity();

        String text = class_2561.method_43469("battle.turn_counter", currentTurn).getString();
        int textWidth = font.method_1727(text);

        // Both styles sit a fixed 5 pixels below the top edge.
        int barY = 5;

        if (BattleExtrasConfig.useCustomTurnCounterUi()) {
            renderCustomTurnCounter(gui, font, text, textWidth, screenWidth, barY, opacity);
            return;
        }

        // Center the fixed-size bar horizontally
        int barX = (screenWidth - TURNBAR_WIDTH) / 2;
        RenderSystem.setShaderTexture(0, TURNBAR_TEXTURE);

        // Apply opacity and render the entire texture (0,0 to 80,10 in texture coordinates)
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        gui.method_25290(TURNBAR_TEXTURE, barX, barY, 0, 0, TURNBAR_WIDTH, TURNBAR_HEIGHT, TURNBAR_WIDTH, TURNBAR_HEIGHT);
        // Restores opaque white so later HUD drawing is not tinted by this bar's opacity.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int textColor = BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity);
        // Centers the text in the bar, e.g. textWidth 40 gives barX + 20; text wider than 80 gets
        // a negative offset and overhangs both ends.
        int textX = barX + (TURNBAR_WIDTH - textWidth) / 2;
        int textY = barY + 1;

        gui.method_51433(font, text, textX, textY, textColor, true);
    }

    private static void renderCustomTurnCounter(class_332 gui, class_327 font, String text, int textWidth, int screenWidth, int y, float opacity) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // The box widens with the text, padding 14 pixels per side but never narrower than 82:
        // textWidth 40 gives max(82, 68) = 82, while 70 gives 98.
        int width = Math.max(82, textWidth + 28);
        int height = 12;
        int x = (screenWidth - width) / 2;

        // Each mix moves the first theme color the given fraction toward the second, e.g. the top
        // border is 20% of the way to white.
        int borderTop = BattleOpacityHelper.applyOpacity(mix(theme.borderHighlight(), 0xFFFFFFFF, 0.20f), opacity);
        int borderBottom = BattleOpacityHelper.applyOpacity(mix(theme.borderColor(), theme.panelBgBottom(), 0.28f), opacity);
        int fillTop = BattleOpacityHelper.applyOpacity(mix(theme.headerBgLight(), theme.headerAccent(), 0.16f), opacity);
        int fillBottom = BattleOpacityHelper.applyOpacity(mix(theme.headerBg(), theme.panelBgBottom(), 0.22f), opacity);
        // withAlpha sets a fixed alpha (92, 132, 188, 220) before opacity scaling, so these
        // overlay layers stay partly transparent even at full opacity.
        int sheen = BattleOpacityHelper.applyOpacity(withAlpha(mix(theme.headerText(), 0xFFFFFFFF, 0.38f), 92), opacity);
        int lowerShadow = BattleOpacityHelper.applyOpacity(withAlpha(mix(theme.panelBgBottom(), 0xFF030407, 0.46f), 132), opacity);
        int accent = BattleOpacityHelper.applyOpacity(withAlpha(mix(theme.headerAccent(), 0xFFFFFFFF, 0.12f), 188), opacity);
        int textColor = BattleOpacityHelper.applyOpacity(mix(theme.headerText(), 0xFFFFFFFF, 0.14f), opacity);
        int textShadow = BattleOpacityHelper.applyOpacity(withAlpha(theme.headerTextShadow(), 220), opacity);

        // Draw order matters: the border shape goes first, the gradient fill covers it one pixel
        // inside, then the highlight, shadow and accent strips, the text, and last the bottom
        // outline on top of all of them.
        fillBeveledBox(gui, x, y, width, height,
                borderTop);
        fillBeveledGradient(gui, x + 1, y + 1, width - 2, height - 2,
                fillTop,
                fillBottom);
        gui.method_25294(x + 6, y + 1, x + width - 6, y + 2, sheen);
        gui.method_25294(x + 4, y + height - 2, x + width - 4, y + height - 1, lowerShadow);
        gui.method_25294(x + 8, y + height - 4, x + 10, y + height - 1, accent);
        gui.method_25294(x + width - 10, y + height - 4, x + width - 8, y + height - 1, accent);

        int textX = x + (width - textWidth) / 2;
        // A hand-drawn shadow, one pixel right and down, is drawn before the main text at y + 2,
        // which is why both calls pass false for the last argument.
        gui.method_51433(font, text, textX + 1, y + 3, textShadow, false);
        gui.method_51433(font, text, textX, y + 2, textColor, false);

        fillBeveledOutline(gui, x, y, width, height,
                borderBottom);
    }

    /**
     * Five stacked bands pull the left and right edges in by 4, 2, 1, 2 and 4 pixels from top to
     * bottom, cutting the corners into a bevel; with height 12 the middle band spans rows y + 2 to
     * y + 10.
     */
    private static void fillBeveledBox(class_332 gui, int x, int y, int width, int height, int color) {
        gui.method_25294(x + 4, y, x + width - 4, y + 1, color);
        gui.method_25294(x + 2, y + 1, x + width - 2, y + 2, color);
        gui.method_25294(x + 1, y + 2, x + width - 1, y + height - 2, color);
        gui.method_25294(x + 2, y + height - 2, x + width - 2, y + height - 1, color);
        gui.method_25294(x + 4, y + height - 1, x + width - 4, y + height, color);
    }

    private static void fillBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        // Same stepped shape with insets 3, 1 and 0; only the middle band shades from top to
        // bottom color, while the outer rows are flat in their end color.
        gui.method_25296(x + 3, y, x + width - 3, y + 1, topColor, topColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        gui.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        gui.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.method_25296(x + 3, y + height - 1, x + width - 3, y + height, bottomColor, bottomColor);
    }

    private static void fillBeveledOutline(class_332 gui, int x, int y, int width, int height, int color) {
        // Redraws only the two lowest bevel rows in the darker border color, giving the bottom
        // edge a shaded lip over the fill.
        gui.method_25294(x + 4, y + height - 1, x + width - 4, y + height, color);
        gui.method_25294(x + 2, y + height - 2, x + width - 2, y + height - 1, color);
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte, masking alpha to 0..255:
        // withAlpha(0xFF112233, 92) gives 0x5C112233.
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    private static int mix(int first, int second, float amount) {
        // Clamping keeps every channel inside 0..255 whatever fraction is passed.
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int a1 = (first >>> 24) & 0xFF;
        int r1 = (first >>> 16) & 0xFF;
        int g1 = (first >>> 8) & 0xFF;
        int b1 = first & 0xFF;
        int a2 = (second >>> 24) & 0xFF;
        int r2 = (second >>> 16) & 0xFF;
        int g2 = (second >>> 8) & 0xFF;
        int b2 = second & 0xFF;
        // Per-channel linear blend rounded to nearest, e.g. a channel of 64 mixed toward 255 at
        // 0.20 gives round(64 + 191 * 0.2) = round(102.2) = 102.
        int a = Math.round(a1 + (a2 - a1) * clamped);
        int r = Math.round(r1 + (r2 - r1) * clamped);
        int g = Math.round(g1 + (g2 - g1) * clamped);
        int b = Math.round(b1 + (b2 - b1) * clamped);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

}
