/*
 * Draws a small battle-speed button and its hover tooltip on the HUD each frame while a battle is
 * running and a screen whose class name contains "BattleGUI" is open, and cycles the saved
 * animation speed when the button is clicked. The registered HUD callback calls render, which sets
 * the shared position and hover fields, polls the mouse through handleInput and then paints the
 * button with colors from getThemeColors. The tooltip is drawn last, reading the same fields, so
 * those fields must be set before handleInput and renderTooltip run. Every color, including the
 * speed text, is faded by the battle opacity before drawing.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.lwjgl.glfw.GLFW;

/**
 * Battle speed button that displays the current battle speed and cycles it when clicked.
 * Positioned above the fight button on the battle screen.
 */
public class BattleSpeedButton {
    private static final int BUTTON_WIDTH = 36;
    private static final int BUTTON_HEIGHT = 16;
    private static final int TEXT_CENTER_X_VISUAL_OFFSET = 3;
    private static final int TEXT_CENTER_Y_VISUAL_OFFSET = 1;
    private static final int TOOLTIP_EXTRA_WIDTH = 8;

    /**
     * Only OPTION_VERTICAL_OFFSET feeds the layout below, where it is used to place the button
     * above the fight button.
     */
    private static final int OPTION_ROOT_X = 32;
    private static final int OPTION_VERTICAL_OFFSET = 19;
    private static final int OPTION_BUTTON_WIDTH = 71;
    private static final int OPTION_BUTTON_HEIGHT = 23;
    private static final int OPTION_VERTICAL_SPACING = 4;
    
    /**
     * Written at the start of every render call and read by handleInput and renderTooltip in the
     * same frame; they hold nothing meaningful before the first frame.
     */
    private static int buttonX = 0;
    private static int buttonY = 0;
    private static boolean isHovered = false;
    /**
     * Mouse state from the previous rendered frame, so a click fires on the press edge and not on
     * every frame the button is held.
     */
    private static boolean wasMouseDown = false;
    
    // Shadow color (dark semi-transparent)
    private static final int DROP_SHADOW = 0x66000000;

    /**
     * Colors for one hover state, rebuilt each frame from the active battle log theme; the tooltip
     * always uses the hovered set.
     */
    private record ThemeColors(
        int bgTop,
        int bgBottom,
        int borderOuter,
        int borderInner,
        int highlight,
        int titleText,
        int separator,
        int labelText
    ) {}

    public static void init() {
        // Any Throwable raised while drawing is discarded, so a failure only skips the button for
        // that frame instead of escaping the HUD callback.
        Services.EVENTS.registerHudRender((context, tickDelta) -> {
            try {
                render(context);
            } catch (Throwable ignored) {
            }
        });
        
        CobblemonBattleInfoClient.debug("Battle speed button renderer initialized");
    }

    private static void render(class_332 context) {
        // Only render during battle
        if (CobblemonClient.INSTANCE.getBattle() == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            return;
        }
        
        // Only render while the battle screen is open
        if (mc.field_1755 == null || !mc.field_1755.getClass().getName().contains("BattleGUI")) {
            return;
        }

        int screenHeight = mc.method_22683().method_4502();
        int screenWidth = mc.method_22683().method_4486();

        // Scale mouse coordinates from window pixels to GUI pixels
        // Mouse coordinates are in window size, but rendering is in GUI scaled size
        int mouseX = (int) (mc.field_1729.method_1603() * screenWidth / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * screenHeight / mc.method_22683().method_4507());

        // Position the battle speed button above the fight button.
        int fightButtonY = screenHeight - OPTION_VERTICAL_OFFSET - 54;
        // With a screen height of 240, fightButtonY is 240 - 19 - 54 = 167 and buttonY is 167 - 16
        // - 20 = 131; x is fixed at -10, so the button spans x from -10 to 26.
        buttonX = -10;
        buttonY = fightButtonY - BUTTON_HEIGHT - 20;
        
        // Check if mouse is hovering over the button
        isHovered = mouseX >= buttonX && mouseX <= buttonX + BUTTON_WIDTH
                && mouseY >= buttonY && mouseY <= buttonY + BUTTON_HEIGHT;

        // Handle mouse input
        handleInput(mc, mouseX, mouseY);
        
        // Get opacity and apply to all colors
        float opacity = BattleOpacityHelper.getBattleOpacity();
        
        ThemeColors colors = getThemeColors(isHovered);
        int shadowColor = BattleOpacityHelper.applyOpacity(DROP_SHADOW, opacity);
        
        // Layers are drawn back to front: a shadow offset by one pixel, the two-color background,
        // four one-pixel outer border edges, then an inner line and a highlight line just inside
        // the top edge.
        context.method_25294(buttonX + 1, buttonY + 1, buttonX + BUTTON_WIDTH + 1, buttonY + BUTTON_HEIGHT + 1, shadowColor);
        
        int bgTopColor = BattleOpacityHelper.applyOpacity(colors.bgTop(), opacity);
        int bgBottomColor = BattleOpacityHelper.applyOpacity(colors.bgBottom(), opacity);
        context.method_25296(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, bgTopColor, bgBottomColor);
        
        int borderOuterColor = BattleOpacityHelper.applyOpacity(colors.borderOuter(), opacity);
        int borderInnerColor = BattleOpacityHelper.applyOpacity(colors.borderInner(), opacity);
        
        context.method_25294(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + 1, borderOuterColor);
        context.method_25294(buttonX, buttonY + BUTTON_HEIGHT - 1, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, borderOuterColor);
        context.method_25294(buttonX, buttonY, buttonX + 1, buttonY + BUTTON_HEIGHT, borderOuterColor);
        context.method_25294(buttonX + BUTTON_WIDTH - 1, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, borderOuterColor);
        context.method_25294(buttonX + 1, buttonY + 1, buttonX + BUTTON_WIDTH - 1, buttonY + 2, borderInnerColor);

        int highlightColor = BattleOpacityHelper.applyOpacity(colors.highlight(), opacity);
        context.method_25294(buttonX + 2, buttonY + 2, buttonX + BUTTON_WIDTH - 2, buttonY + 3, highlightColor);

        // Draw speed text
        float speed = BattleExtrasConfig.getBattleAnimationSpeed();
        String speedText = getSpeedText(speed);
        
        // Center text in button
        class_327 font = mc.field_1772;
        // Centers within the inner width (36 - 2) and then nudges right; for a 11-pixel-wide "2x"
        // this gives -10 + 1 + (34 - 11) / 2 + 3 = 5, with integer division dropping the half
        // pixel.
        int textX = buttonX + 1 + (BUTTON_WIDTH - 2 - font.method_1727(speedText)) / 2 + TEXT_CENTER_X_VISUAL_OFFSET;
        int textY = buttonY + (BUTTON_HEIGHT - font.field_2000) / 2 + TEXT_CENTER_Y_VISUAL_OFFSET;
        
        int textColor = getSpeedColor(speed);  // Color varies by speed
        textColor = BattleOpacityHelper.applyOpacity(textColor, opacity);
        context.method_51433(font, speedText, textX, textY, textColor, false);
        
        // Draw tooltip if hovering
        if (isHovered) {
            renderTooltip(context, font, mouseX, mouseY);
        }
    }

    private static void renderTooltip(class_332 context, class_327 font, int mouseX, int mouseY) {
        float clientSpeed = BattleExtrasConfig.getBattleAnimationSpeed();
        float serverSpeed = ServerConfigHolder.getBattleSpeedMultiplier();
        float opacity = BattleOpacityHelper.getBattleOpacity();

        ThemeColors colors = getThemeColors(true);

        String clientSpeedText = getSpeedText(clientSpeed);
        String serverSpeedText = getSpeedText(serverSpeed);

        class_2561 title = class_2561.method_43471(
            "tooltip.cobblemon-battle-extras.battle_speed.title"
        );
        class_2561 row1Label = class_2561.method_43471(
            "tooltip.cobblemon-battle-extras.battle_speed.client_animation"
        );
        String row1Value = clientSpeedText;
        class_2561 row2Label = class_2561.method_43471(
            "tooltip.cobblemon-battle-extras.battle_speed.server_turn_speed"
        );
        String row2Value = serverSpeedText;

        // Layout dimensions (Vertical and Padding)
        final int padding = 6;
        final int valueGap = 12;
        
        // The value column is as wide as the wider value so both values line up at the same x.
        int labelWidth = Math.max(font.method_27525(row1Label), font.method_27525(row2Label));
        int valueWidth = Math.max(font.method_1727(row1Value), font.method_1727(row2Value));
        int contentWidth = labelWidth + valueGap + valueWidth;
        // For example, labels 80 wide and values 11 wide give 80 + 12 + 11 = 103; if the title is
        // narrower, the width is 103 + 12 + 8 = 123.
        int tooltipWidth = Math.max(font.method_27525(title), contentWidth) + padding * 2 + TOOLTIP_EXTRA_WIDTH;
        // Fixed height: the content rows below end at 28 + 9 = 37, one pixel inside the bottom
        // edge.
        int tooltipHeight = 38; // Title, separator and two rows

        // Position tooltip above button, centered
        int tooltipX = buttonX + (BUTTON_WIDTH - tooltipWidth) / 2;
        int tooltipY = buttonY - tooltipHeight - 4;

        // Keep tooltip on screen
        if (tooltipX < 4) tooltipX = 4;
        if (tooltipX + tooltipWidth > context.method_51421() - 4) {
            tooltipX = context.method_51421() - tooltipWidth - 4;
        }
        // If there is no room above, the tooltip flips below the button; the following bottom
        // check can still pull it back up on very short screens.
        if (tooltipY < 4) tooltipY = buttonY + BUTTON_HEIGHT + 4;
        if (tooltipY + tooltipHeight > context.method_51443() - 4) {
            tooltipY = context.method_51443() - tooltipHeight - 4;
        }

        // Background (Drop Shadow)
        int shadowColor = BattleOpacityHelper.applyOpacity(DROP_SHADOW, opacity);
        context.method_25294(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1, shadowColor);

        // Background (Panel)
        int bgTop = BattleOpacityHelper.applyOpacity(colors.bgTop(), opacity);
        int bgBottom = BattleOpacityHelper.applyOpacity(colors.bgBottom(), opacity);
        int borderOuter = BattleOpacityHelper.applyOpacity(colors.borderOuter(), opacity);
        int borderInner = BattleOpacityHelper.applyOpacity(colors.borderInner(), opacity);
        int highlight = BattleOpacityHelper.applyOpacity(colors.highlight(), opacity);

        context.method_25296(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, bgTop, bgBottom);

        // Outer border
        context.method_25294(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + 1, borderOuter);
        context.method_25294(tooltipX, tooltipY + tooltipHeight - 1, tooltipX + tooltipWidth, tooltipY + tooltipHeight, borderOuter);
        context.method_25294(tooltipX, tooltipY, tooltipX + 1, tooltipY + tooltipHeight, borderOuter);
        context.method_25294(tooltipX + tooltipWidth - 1, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, borderOuter);
        
        // Inner border and highlight line
        context.method_25294(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth - 1, tooltipY + 2, borderInner);
        context.method_25294(tooltipX + 2, tooltipY + 2, tooltipX + tooltipWidth - 2, tooltipY + 3, highlight);

        // --- Draw Tooltip Content ---
        
        // Y coordinates for content
        final int titleY = tooltipY + 4;
        // Offsets from the tooltip top: the title at 4, the separator at 13, row one at 17 and row
        // two at 28, spacing each text row 9 pixels plus a gap.
        final int separatorY = tooltipY + 4 + 9;
        final int row1Y = separatorY + 4;
        final int row2Y = row1Y + 9 + 2;
        
        // X coordinates for value alignment (right-aligned)
        final int labelX = tooltipX + padding;
        // Values are placed from a shared left x computed from the widest value, so the widest one
        // ends exactly at the right padding.
        final int valueX = tooltipX + tooltipWidth - padding - valueWidth;
        
        // DRAW TITLE (centered)
        context.method_27534(font, title, tooltipX + tooltipWidth / 2, titleY, BattleOpacityHelper.applyOpacity(colors.titleText(), opacity));
        
        // Draw separator line
        context.method_25294(tooltipX + 4, separatorY, tooltipX + tooltipWidth - 4, separatorY + 1, 
                    BattleOpacityHelper.applyOpacity(colors.separator(), opacity));
        
        // DRAW CONTENT (Labels and Values)
        
        // Row 1: Client Animation
        context.method_51439(font, row1Label, labelX, row1Y, BattleOpacityHelper.applyOpacity(colors.labelText(), opacity), false);
        context.method_51433(font, row1Value, valueX, row1Y, BattleOpacityHelper.applyOpacity(getSpeedColor(clientSpeed), opacity), false);

        // Row 2: Server Turn Speed
        context.method_51439(font, row2Label, labelX, row2Y, BattleOpacityHelper.applyOpacity(colors.labelText(), opacity), false);
        context.method_51433(font, row2Value, valueX, row2Y, BattleOpacityHelper.applyOpacity(getSpeedColor(serverSpeed), opacity), false);
    }

    private static void handleInput(class_310 mc, int mouseX, int mouseY) {
        long windowHandle = mc.method_22683().method_4490();
        // Queries the left mouse button directly from GLFW, where 1 means pressed; because this
        // runs only inside render, presses are seen only while the button is being drawn.
        boolean isMouseDown = GLFW.glfwGetMouseButton(windowHandle, 0) == 1;

        // Detect click (mouse down transition from up to down)
        if (isMouseDown && !wasMouseDown && isHovered) {
            onClick();
        }

        // Updated on every frame, including frames without a click, so the next frame compares
        // against the current state.
        wasMouseDown = isMouseDown;
    }

    private static void onClick() {
        // Cycle through speeds: 1x → 2x → 3x → 4x → 1x
        cycleSpeed();
        
        // Play click sound
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));

        CobblemonBattleInfoClient.debug("Battle speed changed to {}x", BattleExtrasConfig.getBattleAnimationSpeed());
    }

    private static void cycleSpeed() {
        float currentSpeed = BattleExtrasConfig.getBattleAnimationSpeed();
        float newSpeed;

        // The thresholds sit halfway between the preset speeds, so a stored value that is not a
        // whole number snaps forward; for example 1.25 becomes 2.0 and 3.7 wraps back to 1.0.
        if (currentSpeed < 1.5F) {
            newSpeed = 2.0F;
        } else if (currentSpeed < 2.5F) {
            newSpeed = 3.0F;
        } else if (currentSpeed < 3.5F) {
            newSpeed = 4.0F;
        } else {
            newSpeed = 1.0F;
        }

        // The new speed is written into the config object and saved at once, so the label reads
        // the new value on the next frame.
        BattleExtrasConfig.get().battleAnimationSpeed = newSpeed;
        BattleExtrasConfig.save();
    }

    private static String getSpeedText(float speed) {
        // Uses the same halfway thresholds as cycleSpeed, so any stored value below 1.5, including
        // 0.5, is shown as "1x".
        if (speed < 1.5F) {
            return "1x";
        } else if (speed < 2.5F) {
            return "2x";
        } else if (speed < 3.5F) {
            return "3x";
        } else {
            return "4x";
        }
    }

    private static int getSpeedColor(float speed) {
        if (speed < 1.5F) {
            // Normal speed uses the theme's header text color, while the faster speeds use fixed
            // full-alpha colors that do not change with the theme.
            return BattleUiThemePalette.getActiveBattleLogTheme().headerText(); // Theme-aware text
        } else if (speed < 2.5F) {
            return 0xFF55FF55; // Green
        } else if (speed < 3.5F) {
            return 0xFFFFFF55; // Warning yellow
        } else {
            return 0xFFFF5555; // Error red
        }
    }

    private static ThemeColors getThemeColors(boolean hovered) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();

        // Hovering raises the background alpha from 216 to 238 and moves the mix ratios, so the
        // hovered button is more solid and shifts toward the second color at the top and toward
        // the first color at the bottom.
        int bgTop = withAlpha(mixColors(theme.headerBgLight(), theme.panelBgGradient(), hovered ? 0.42f : 0.32f), hovered ? 238 : 216);
        int bgBottom = withAlpha(mixColors(theme.headerBg(), theme.panelBgBottom(), hovered ? 0.52f : 0.62f), hovered ? 238 : 216);
        int borderOuter = withAlpha(hovered ? theme.borderHighlight() : theme.borderColor(), hovered ? 230 : 204);
        int borderInner = withAlpha(mixColors(theme.borderColor(), theme.headerAccent(), 0.35f), hovered ? 164 : 136);
        int highlight = withAlpha(theme.headerAccent(), hovered ? 132 : 94);
        int separator = withAlpha(theme.borderColor(), 124);
        int labelText = withAlpha(theme.dimText(), 255);

        // The title color is the theme's header text with its own alpha, not passed through
        // withAlpha.
        return new ThemeColors(bgTop, bgBottom, borderOuter, borderInner, highlight, theme.headerText(), separator, labelText);
    }

    private static int mixColors(int colorA, int colorB, float ratio) {
        // The ratio is clamped to [0, 1]: 0 returns colorA's channels and 1 returns colorB's. For
        // example, reds of 38 and 24 at 0.32 give 38 * 0.68 + 24 * 0.32 = 33.52, which the cast
        // truncates to 33.
        float clampedRatio = Math.max(0.0f, Math.min(1.0f, ratio));
        float inverse = 1.0f - clampedRatio;

        // The unsigned shift with a mask keeps the alpha byte positive even though ARGB colors
        // with high alpha are negative ints.
        int alpha = (int)(((colorA >>> 24) & 0xFF) * inverse + ((colorB >>> 24) & 0xFF) * clampedRatio);
        int red = (int)(((colorA >>> 16) & 0xFF) * inverse + ((colorB >>> 16) & 0xFF) * clampedRatio);
        int green = (int)(((colorA >>> 8) & 0xFF) * inverse + ((colorB >>> 8) & 0xFF) * clampedRatio);
        int blue = (int)((colorA & 0xFF) * inverse + (colorB & 0xFF) * clampedRatio);

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static int withAlpha(int rgbOrArgb, int alpha) {
        // Replaces any existing alpha and keeps the RGB bytes; the mask keeps only the low byte of
        // alpha, so 216 becomes 0xD8 and 300 becomes 44.
        return ((alpha & 0xFF) << 24) | (rgbOrArgb & 0x00FFFFFF);
    }
}
