/*
 * Draws hover tooltips onto a class_332 target in four styles: a plain multi-line box, a one-line
 * centred chip, a layered panel that sorts each line into a kind (title, type/category row, stat,
 * effectiveness, description) and decorates it, and a fixed-size textured panel that parses the
 * same lines into named stats and a word-wrapped description. The panel and textured styles size
 * themselves from BattleExtrasConfig's scale. Each is placed either above an anchor Y or through
 * getMouseFollowTooltipPosition. Line classification and text parsing are stored in static cache
 * fields keyed on the list passed in, so repeated per-frame calls with the same list skip that
 * work. Each public renderer that draws pairs its blend enable with a disable and its matrix push
 * with a pop.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5251;

public class CustomTooltipRenderer {
    /**
     * Colours in this class are packed ARGB ints with alpha in the top byte, the layout that
     * setColorAlpha, darkenColor and mixColors split apart and rebuild.
     */
    private static final int DEFAULT_BACKGROUND = 0xE0101828;
    private static final int DEFAULT_BORDER_START = 0xFF5050FF;
    private static final int DEFAULT_BORDER_END = 0xFF8040C0;

    /**
     * The shadow colours are drawn first at a one-pixel offset (one right, and for the title also
     * one down), and the real text is then drawn over them, giving a manual drop shadow under the
     * text's own shadow.
     */
    private static final int MOVE_TITLE_SHADOW = 0xCC10182A;
    private static final int MOVE_TITLE_TEXT = 0xFFF2F6FF;
    private static final int MOVE_ROW_SHADOW = 0xB010182A;

    private static final int MOVE_TYPE_TEXT = 0xFFC5D2E8;

    private static final int MOVE_TYPE_SEPARATOR = 0xFF7F90A8;

    /**
     * Both veils are laid over the panel body in renderMoveTooltipWithIcons; the strong one covers
     * only the lowest 42 pixels of the body, on top of the plain veil.
     */
    private static final int MOVE_BODY_VEIL = 0x4E10182A;
    private static final int MOVE_BODY_VEIL_STRONG = 0x6410182A;

    private static final int MOVE_TEXT_HIGHLIGHT = 0xFFE4EBF9;
    private static final int MOVE_TEXT_NEUTRAL = 0xFFD2DBEC;

    /**
     * These frame, strip, glow, row and chip colours are read only by renderMoveTooltipWithIcons.
     */
    private static final int MOVE_FRAME_INNER = 0x66D6E0EF;
    private static final int MOVE_FRAME_CORNER = 0xB8F0F5FF;
    private static final int MOVE_HEADER_STRIP = 0x5A24344A;
    private static final int MOVE_TYPE_STRIP = 0x4A233145;
    private static final int MOVE_LOWER_STRIP = 0x48213042;
    private static final int MOVE_HEADER_GLOW = 0x96CFDDF1;
    private static final int MOVE_HEADER_GLOW_SOFT = 0x5DABC2DE;
    private static final int MOVE_STAT_ROW_A = 0x2A1A2A3F;
    private static final int MOVE_STAT_ROW_B = 0x351D2F45;
    private static final int MOVE_STAT_EDGE = 0x94D7E4F8;
    private static final int MOVE_EFFECT_CHIP = 0x3B293D5A;
    private static final int MOVE_EFFECT_EDGE = 0x88DCE8F9;
    private static final int MOVE_DESC_ROW = 0x211A273C;
    private static final int MOVE_DESC_TEXT = 0xFFE8EEFC;
    /**
     * Extra pixels inserted above an effectiveness line that directly follows an empty line;
     * ensureIconTooltipLayoutCache reserves height for the same case, so the render pass and the
     * layout pass must agree on when it applies.
     */
    private static final int MOVE_EFFECTIVENESS_TOP_GAP = 1;
    private static final int MOVE_EFFECTIVENESS_TEXT_INSET = 2;
    /**
     * Upper bound on the number of flat colour steps drawHorizontalAlphaGradient uses for one
     * fade; narrower fades use one step per pixel instead.
     */
    private static final int MOVE_SEPARATOR_FADE_SEGMENTS = 5;

    /**
     * Priority lines are pushed right by this amount when drawn, and the layout pass widens them
     * by the same amount so the shifted text still fits.
     */
    private static final int MOVE_PRIORITY_TEXT_X_OFFSET = 2;

    /**
     * With a radius of 3 the outermost corner pixel of each box is never filled, and the pixels
     * one step in are drawn as single diagonal steps.
     */
    private static final int CORNER_RADIUS = 3;

    /**
     * Serves both as the minimum gap kept to the screen edges and as the padding unit of the panel
     * layout (width adds four of it, height three, and text starts at TOOLTIP_MARGIN + 2).
     */
    private static final int TOOLTIP_MARGIN = 4;
    private static final int SEPARATOR_COLOR = 0x60FFFFFF;
    private static final int SEPARATOR_ACCENT = 0x40FFFFFF;
    /**
     * Layout cache for renderMoveTooltipWithIcons: the last list object seen, its computed
     * unscaled size, and three parallel per-line arrays indexed like that list. They start empty
     * so the first call always misses.
     */
    private static List<class_2561> cachedIconTooltipLinesRef = null;
    private static int cachedIconTooltipUnscaledWidth = 0;
    private static int cachedIconTooltipUnscaledHeight = 0;
    private static String[] cachedIconTooltipLineStrings = new String[0];
    private static byte[] cachedIconTooltipLineKinds = new byte[0];
    private static int[] cachedIconTooltipOverrideColors = new int[0];

    /**
     * Line kinds stored per line in cachedIconTooltipLineKinds; classifyMoveLine chooses one, and
     * the render loop uses it to pick background bands, text scale and vertical advance.
     */
    private static final byte MOVE_LINE_EMPTY = 0;
    private static final byte MOVE_LINE_DEFAULT = 1;
    private static final byte MOVE_LINE_DESCRIPTION = 2;
    private static final byte MOVE_LINE_STAT = 3;
    /**
     * Description lines are drawn at 0.9 scale and advance 9 pixels instead of 10; the layout pass
     * scales their measured width by the same factor, so a 100-pixel line counts as 90.
     */
    private static final float DESC_SCALE = 0.9f;
    private static final int DESC_LINE_HEIGHT = 9;
    private static final byte MOVE_LINE_EFFECTIVENESS = 4;
    /**
     * Leading characters treated as stat markers by isMoveStatSymbol; the same set is removed by
     * cleanStatText and stripLeadingSymbols, and the PRIORITY one also triggers the priority
     * x-offset.
     */
    private static final char MOVE_SYMBOL_POWER = '\u2694';
    private static final char MOVE_SYMBOL_ACCURACY = '\u25ce';
    private static final char MOVE_SYMBOL_STAR = '\u2605';
    private static final char MOVE_SYMBOL_PP = '\u2726';
    private static final char MOVE_SYMBOL_PP_ALT = '\u2666';
    private static final char MOVE_SYMBOL_PRIORITY = '\u26A1';

    // Wrap width (unscaled font width) for the vanilla tooltip's description column
    private static final int VANILLA_DESC_WRAP_WIDTH = 110;

    /**
     * Parse cache for the textured style, keyed only on the identity of the list, so a list
     * changed in place keeps returning the earlier parse.
     */
    private static List<class_2561> cachedVanillaTooltipLinesRef = null;
    private static VanillaTooltipData cachedVanillaTooltipData = null;

    /**
     * Immutable result of getVanillaTooltipData. As built there, every string is non-null and
     * empty when its stat was absent, which lets the renderer test with isEmpty alone;
     * descriptionLines is already wrapped to VANILLA_DESC_WRAP_WIDTH.
     */
    private static final class VanillaTooltipData {
        private final String moveName;
        private final String power;
        private final String accuracy;
        private final String priority;
        private final String crit;
        private final String pp;
        private final String effect;
        private final String effectiveness;
        // Wrapped description lines (split to fit the right column)
        private final List<String> descriptionLines;

        private VanillaTooltipData(String moveName, String power, String accuracy, String priority,
                                   String crit, String pp, String effect, String effectiveness,
                                   List<String> descriptionLines) {
            this.moveName = moveName;
            this.power = power;
            this.accuracy = accuracy;
            this.priority = priority;
            this.crit = crit;
            this.pp = pp;
            this.effect = effect;
            this.effectiveness = effectiveness;
            this.descriptionLines = descriptionLines;
        }
    }
    
    /**
     * Sizes the box from the widest line plus 6 pixels of padding on each side, and 10 pixels per
     * line plus 12, plus 2 more when there is a gap after the first line. For example, three lines
     * whose widest measures 100 give a 112 by 44 box.
     */
    public static void renderTooltip(class_332 graphics, List<class_2561> lines, int mouseX, int mouseY, int borderColor) {
        if (lines.isEmpty()) return;
        
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        
        int maxWidth = 0;
        for (class_2561 line : lines) {
            int width = font.method_27525(line);
            if (width > maxWidth) maxWidth = width;
        }
        
        int tooltipWidth = maxWidth + 12;
        int tooltipHeight = lines.size() * 10 + 12;
        
        if (lines.size() > 1) {
            tooltipHeight += 2;
        }
        
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        
        // The box starts 12 pixels right of and above the cursor, and flips to the cursor's left
        // only when its right edge would pass the screen width.
        int x = mouseX + 12;
        int y = mouseY - 12;
        
        if (x + tooltipWidth > screenWidth) {
            x = mouseX - tooltipWidth - TOOLTIP_MARGIN;
        }
        
        // The bottom clamp runs before the top clamp, so on a screen shorter than the box the top
        // margin wins and the bottom overflows.
        if (y + tooltipHeight > screenHeight) {
            y = screenHeight - tooltipHeight;
        }
        
        if (y < TOOLTIP_MARGIN) {
            y = TOOLTIP_MARGIN;
        }
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        // The border runs from the caller's colour to a 60% darker copy with the same alpha; for
        // 0xFF5050FF the end colour is 0xFF303099.
        int borderStart = borderColor;
        int borderEnd = darkenColor(borderColor, 0.6f);
        
        drawRoundedTooltipBox(graphics, x, y, tooltipWidth, tooltipHeight,
                           DEFAULT_BACKGROUND,
                           borderStart, borderEnd);
        
        // Lifts the text so it renders above the box. It is paired with the matching pop below,
        // and the two must stay balanced.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0f, 0.0f, 400.0f);
        
        // Text starts 6 pixels inside the box; the extra 2 pixels after the first line are the
        // ones the height calculation added for multi-line lists.
        int textY = y + 6;
        for (int i = 0; i < lines.size(); i++) {
            class_2561 line = lines.get(i);
            graphics.method_51439(font, line, x + 6, textY, 0xFFFFFFFF, true);
            
            textY += 10;
            if (i == 0 && lines.size() > 1) {
                textY += 2;
            }
        }
        
        graphics.method_51448().method_22909();
        RenderSystem.disableBlend();
    }
    
    /**
     * Forces full opacity onto the hue before delegating, so 0x3366CC becomes the border
     * 0xFF3366CC whatever the caller put in the top byte.
     */
    public static void renderMoveTooltip(class_332 graphics, List<class_2561> lines, int mouseX, int mouseY, int typeHue) {
        int borderColor = 0xFF000000 | (typeHue & 0x00FFFFFF);
        renderTooltip(graphics, lines, mouseX, mouseY, borderColor);
    }

    /**
     * Draws nothing for a null or blank line. The box is at least 34 pixels wide, otherwise the
     * text width plus 10, and is always 14 tall.
     */
    public static void renderCompactCenteredTooltip(class_332 graphics, class_2561 line, int mouseX, int mouseY, int borderColor) {
        if (line == null || line.getString().isBlank()) {
            return;
        }

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int textWidth = font.method_27525(line);
        int tooltipWidth = Math.max(34, textWidth + 10);
        int tooltipHeight = 14;

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        int x = mouseX + 10;
        int y = mouseY - 12;

        // Unlike renderTooltip, the margin is kept on all four sides, and the later clamps (left
        // and top) take priority over the flips and bottom clamp.
        if (x + tooltipWidth > screenWidth - TOOLTIP_MARGIN) {
            x = mouseX - tooltipWidth - TOOLTIP_MARGIN;
        }
        if (x < TOOLTIP_MARGIN) {
            x = TOOLTIP_MARGIN;
        }

        if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
            y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
        }
        if (y < TOOLTIP_MARGIN) {
            y = TOOLTIP_MARGIN;
        }

        int borderStart = borderColor;
        int borderEnd = darkenColor(borderColor, 0.6f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The background keeps the default colour but with its alpha replaced by 235.
        drawRoundedTooltipBox(
                graphics,
                x,
                y,
                tooltipWidth,
                tooltipHeight,
                setColorAlpha(DEFAULT_BACKGROUND, 235),
                borderStart,
                borderEnd
        );

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0f, 0.0f, 400.0f);
        // Centres the text in the box; a 20-pixel line in the 34-pixel minimum box starts 7 pixels
        // in.
        int textX = x + (tooltipWidth - textWidth) / 2;
        int textY = y + 3;
        graphics.method_51439(font, line, textX, textY, 0xFFFFFFFF, true);
        graphics.method_51448().method_22909();
        RenderSystem.disableBlend();
    }
    
    public static void renderMoveTooltipWithIcons(class_332 graphics, List<class_2561> lines, int mouseX, int mouseY, int typeHue,
                                                   ElementalType type, DamageCategory category) {
        // The -1 anchor selects mouse-following placement in the full overload.
        renderMoveTooltipWithIcons(graphics, lines, mouseX, mouseY, typeHue, type, category, -1);
    }

    /**
     * Builds the layered move panel: the cached layout supplies the unscaled size and per-line
     * kinds, the size is scaled to place the panel, and then everything is drawn in unscaled
     * coordinates under a translate-and-scale transform. Backgrounds, bands and frame are drawn
     * before the line loop, which then draws each line by kind and advances the cursor exactly as
     * the layout pass measured.
     */
    public static void renderMoveTooltipWithIcons(class_332 graphics, List<class_2561> lines, int mouseX, int mouseY, int typeHue,
                                                   ElementalType type, DamageCategory category, int anchorBottomY) {
        if (lines.isEmpty()) return;
        
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        // Must run before the cached size and arrays are read below; it guarantees the three
        // per-line arrays have one entry per element of lines.
        ensureIconTooltipLayoutCache(lines, font);
        // Use scaled dimensions based on config
        float tooltipScale = BattleExtrasConfig.getMoveTooltipScale();
        int unscaledWidth = cachedIconTooltipUnscaledWidth;
        int unscaledHeight = cachedIconTooltipUnscaledHeight;
        // The scaled size is used only to place the panel on screen and truncates toward zero; at
        // scale 1.5 an unscaled 120 by 77 panel occupies 180 by 115.
        int tooltipWidth = (int) (unscaledWidth * tooltipScale);
        int tooltipHeight = (int) (unscaledHeight * tooltipScale);

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        int x, y;
        // In anchored mode the panel's left edge sits at mouseX and its bottom at anchorBottomY;
        // it is clamped against the right and left edges and the top, but not against the bottom.
        if (anchorBottomY >= 0) {
            // Anchor to specific bottom Y position
            x = mouseX;
            y = anchorBottomY - tooltipHeight;
            
            if (x + tooltipWidth > screenWidth) {
                x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) {
                x = TOOLTIP_MARGIN;
            }
            if (y < TOOLTIP_MARGIN) {
                y = TOOLTIP_MARGIN;
            }
        } else {
            int[] pos = getMouseFollowTooltipPosition(mouseX, mouseY, tooltipWidth, tooltipHeight, screenWidth, screenHeight);
            x = pos[0];
            y = pos[1];
        }
        
        int borderColor = 0xFF000000 | (typeHue & 0x00FFFFFF);
        
        int borderStart = borderColor;
        int borderEnd = darkenColor(borderColor, 0.6f);
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        // Translating to (x, y) and then scaling lets every later coordinate be relative to the
        // panel's own top-left at 0, 0; the single pop near the end undoes both, along with the
        // depth lift added after the box.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(tooltipScale, tooltipScale, 1.0f);
        
        drawRoundedTooltipBox(graphics, 0, 0, unscaledWidth, unscaledHeight,
                           DEFAULT_BACKGROUND,
                           borderStart, borderEnd);
        
        // This lift is added after the box is drawn and stays in force, on top of the earlier
        // translation, until the pop at the end of the method.
        graphics.method_51448().method_46416(0.0f, 0.0f, 400.0f);
        
        // The top wash reaches y 18, or stops two pixels above the bottom on very short panels,
        // and is skipped when that leaves no rows; the bottom wash is capped the same way.
        int topWashEnd = Math.min(unscaledHeight - 2, 18);
        if (topWashEnd > 1) {
            graphics.method_25294(1, 1, unscaledWidth - 1, topWashEnd, setColorAlpha(borderStart, 34));
        }
        int bottomWashStart = Math.max(1, unscaledHeight - 17);
        if (bottomWashStart < unscaledHeight - 1) {
            graphics.method_25294(1, bottomWashStart, unscaledWidth - 1, unscaledHeight - 1, setColorAlpha(borderEnd, 24));
        }
        // Fixed horizontal bands: the header from y 3 to 15, the type row from 15 to 25, and a
        // lower band from the larger of 25 and height minus 38 down to height minus 5.
        graphics.method_25294(3, 3, unscaledWidth - 3, 15, MOVE_HEADER_STRIP);
        graphics.method_25294(3, 15, unscaledWidth - 3, 25, MOVE_TYPE_STRIP);
        graphics.method_25294(3, Math.max(25, unscaledHeight - 38), unscaledWidth - 3, unscaledHeight - 5, MOVE_LOWER_STRIP);

        // Glow lines at y 4, 5 and 24, each faded at both ends by drawHorizontalLineWithFade.
        drawHorizontalLineWithFade(graphics, 5, unscaledWidth - 5, 4, MOVE_HEADER_GLOW, true, true);
        drawHorizontalLineWithFade(graphics, 5, unscaledWidth - 5, 5, MOVE_HEADER_GLOW_SOFT, true, true);
        drawHorizontalLineWithFade(graphics, 6, unscaledWidth - 6, 24, setColorAlpha(MOVE_HEADER_GLOW_SOFT, 120), true, true);

        // An inner frame one pixel inside the border, with the bottom and right sides at reduced
        // alpha 120.
        graphics.method_25294(2, 2, unscaledWidth - 2, 3, MOVE_FRAME_INNER);
        graphics.method_25294(2, unscaledHeight - 3, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_INNER, 120));
        graphics.method_25294(2, 2, 3, unscaledHeight - 2, MOVE_FRAME_INNER);
        graphics.method_25294(unscaledWidth - 3, 2, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_INNER, 120));

        // Five-pixel corner ticks over the inner frame; the two lower corners use alpha 170.
        int cornerLen = 5;
        graphics.method_25294(2, 2, 2 + cornerLen, 3, MOVE_FRAME_CORNER);
        graphics.method_25294(2, 2, 3, 2 + cornerLen, MOVE_FRAME_CORNER);
        graphics.method_25294(unscaledWidth - 2 - cornerLen, 2, unscaledWidth - 2, 3, MOVE_FRAME_CORNER);
        graphics.method_25294(unscaledWidth - 3, 2, unscaledWidth - 2, 2 + cornerLen, MOVE_FRAME_CORNER);
        graphics.method_25294(2, unscaledHeight - 3, 2 + cornerLen, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        graphics.method_25294(2, unscaledHeight - 2 - cornerLen, 3, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        graphics.method_25294(unscaledWidth - 2 - cornerLen, unscaledHeight - 3, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        graphics.method_25294(unscaledWidth - 3, unscaledHeight - 2 - cornerLen, unscaledWidth - 2, unscaledHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        
        // Main body shade under title/content for stronger panel depth.
        int bodyTop = TOOLTIP_MARGIN + 22;
        // The body shade runs from y 26 to five pixels above the bottom; with a height of 77 that
        // is 26 to 72, and the strong veil starts at max(26, 72 - 42) = 30.
        int bodyBottom = unscaledHeight - 5;
        if (bodyBottom > bodyTop) {
            graphics.method_25294(3, bodyTop, unscaledWidth - 3, bodyBottom, MOVE_BODY_VEIL);
            // Extra density in lower area where stat rows live.
            int statsVeilTop = Math.max(bodyTop, bodyBottom - 42);
            graphics.method_25294(4, statsVeilTop, unscaledWidth - 4, bodyBottom, MOVE_BODY_VEIL_STRONG);
        }
        
        // Content starts 6 pixels in on both axes. Because the width is the widest line plus 16,
        // contentWidth is the widest line plus 4.
        int textY = TOOLTIP_MARGIN + 2;
        int textX = TOOLTIP_MARGIN + 2;
        int contentWidth = unscaledWidth - 12;
        int statRowIndex = 0;
        boolean previousWasSeparator = false;
        
        // Precompute type/category data before the loop so it can be used per-line.
        String typeName = null;
        String categoryName = null;
        int typeTextWidth = 0;
        int separatorWidth = 0;
        // Both names and their widths are measured only when type and category are both present,
        // and the index-1 row reads them only under that same condition.
        if (type != null && category != null) {
            typeName = type.getDisplayName().getString();
            categoryName = category.getDisplayName().getString();
            typeTextWidth = font.method_1727(typeName);
            separatorWidth = font.method_1727(" | ");
        }
        
        for (int i = 0; i < lines.size(); i++) {
            class_2561 line = lines.get(i);
            // Per-line text, kind and override colour come from the cache rather than being
            // recomputed, so they stay consistent with the size that was measured.
            String lineStr = cachedIconTooltipLineStrings[i];
            byte lineKind = cachedIconTooltipLineKinds[i];
            int forcedColor = cachedIconTooltipOverrideColors[i];
            
            // An empty line becomes a separator drawn 3 pixels down and advances 12 pixels: the
            // usual 10 plus the 2 that the layout adds per separator.
            if (lineStr.isEmpty()) {
                drawFancySeparator(graphics, textX, textY + 3, contentWidth, borderStart);
                textY += 12;
                previousWasSeparator = true;
            } else {
                // The extra gap applies only when the line immediately before was a separator; the
                // layout pass counts the same case by checking for an EMPTY kind before the line.
                if (lineKind == MOVE_LINE_EFFECTIVENESS && previousWasSeparator) {
                    textY += MOVE_EFFECTIVENESS_TOP_GAP;
                }
                previousWasSeparator = false;

                // With both type and category given, row 1 is replaced by icon, type name,
                // separator, category icon and category name, and its own text is not drawn. With
                // textX 6, the type icon sits at 6, the type text at 17, and the category name 14
                // pixels past the category icon.
                if (i == 1 && type != null && category != null) {
                    renderTypeIcon(graphics, textX, textY, type);
                    int typeIconWidth = 9;
                    graphics.method_51433(font, typeName, textX + typeIconWidth + 3, textY, MOVE_ROW_SHADOW, true);
                    graphics.method_51433(font, typeName, textX + typeIconWidth + 2, textY, MOVE_TYPE_TEXT, true);

                    String separator = " | ";
                    int separatorX = textX + typeIconWidth + 2 + typeTextWidth;
                    graphics.method_51433(font, separator, separatorX + 1, textY, MOVE_ROW_SHADOW, true);
                    graphics.method_51433(font, separator, separatorX, textY, MOVE_TYPE_SEPARATOR, true);

                    int categoryIconX = textX + typeIconWidth + 2 + typeTextWidth + separatorWidth;
                    renderCategoryIcon(graphics, categoryIconX, textY, category);
                    int categoryIconWidth = 12;
                    graphics.method_51433(font, categoryName, categoryIconX + categoryIconWidth + 3, textY, MOVE_ROW_SHADOW, true);
                    graphics.method_51433(font, categoryName, categoryIconX + categoryIconWidth + 2, textY, MOVE_TYPE_TEXT, true);
                } else {
                    // Effectiveness lines are inset 2 pixels and priority lines a further 2, so a
                    // line that is both moves 4.
                    int lineTextX = (lineKind == MOVE_LINE_EFFECTIVENESS) ? (textX + MOVE_EFFECTIVENESS_TEXT_INSET) : textX;
                    if (isPriorityStatLine(lineStr)) {
                        lineTextX += MOVE_PRIORITY_TEXT_X_OFFSET;
                    }

                    // Stat rows alternate between two band colours by a counter of stat rows only,
                    // so a description between two stats does not break the alternation. Each band
                    // extends 2 pixels beyond the content on both sides and has a one-pixel edge
                    // on its left.
                    if (lineKind == MOVE_LINE_STAT) {
                        int rowTop = textY - 1;
                        int rowBottom = textY + 9;
                        int rowColor = ((statRowIndex & 1) == 0) ? MOVE_STAT_ROW_A : MOVE_STAT_ROW_B;
                        graphics.method_25294(textX - 2, rowTop, textX + contentWidth + 2, rowBottom, rowColor);
                        graphics.method_25294(textX - 2, rowTop, textX - 1, rowBottom, setColorAlpha(MOVE_STAT_EDGE, 126));
                        statRowIndex++;
                    } else if (lineKind == MOVE_LINE_EFFECTIVENESS) {
                        int rowTop = textY - 1;
                        int rowBottom = textY + 10;
                        graphics.method_25294(textX - 2, rowTop, textX + contentWidth + 2, rowBottom, MOVE_EFFECT_CHIP);
                        graphics.method_25294(textX - 2, rowTop, textX, rowBottom, setColorAlpha(MOVE_EFFECT_EDGE, 128));
                    } else if (lineKind == MOVE_LINE_DESCRIPTION) {
                        graphics.method_25294(textX - 1, textY - 1, textX + contentWidth + 1, textY + 8, MOVE_DESC_ROW);
                    }

                    // Only certain lines are drawn as plain strings: the title (shadow at 1,1 then
                    // title colour), lines with an override colour, and descriptions. Those lose
                    // any styling carried by the component. Every other line is drawn once, as the
                    // styled component, by the branch further down.
                    if (i == 0) {
                        graphics.method_51433(font, lineStr, lineTextX + 1, textY + 1, MOVE_TITLE_SHADOW, true);
                        graphics.method_51433(font, lineStr, lineTextX, textY, MOVE_TITLE_TEXT, true);
                    } else if (forcedColor != -1) {
                        graphics.method_51433(font, lineStr, lineTextX + 1, textY, MOVE_ROW_SHADOW, true);
                        graphics.method_51433(font, lineStr, lineTextX, textY, forcedColor, true);
                    } else if (lineKind == MOVE_LINE_DESCRIPTION) {
                        // A nested push and pop scopes the 0.9 scale to this one description line,
                        // so the shadow offset of 1,1 is also scaled.
                        graphics.method_51448().method_22903();
                        graphics.method_51448().method_46416(lineTextX, textY, 0.0f);
                        graphics.method_51448().method_22905(DESC_SCALE, DESC_SCALE, 1.0f);
                        graphics.method_51433(font, lineStr, 1, 1, MOVE_ROW_SHADOW, true);
                        graphics.method_51433(font, lineStr, 0, 0, MOVE_DESC_TEXT, true);
                        graphics.method_51448().method_22909();
                    }

                    // Catches the lines the branches above skipped: index 0, override-coloured
                    // lines and descriptions are excluded, and the component is drawn with white
                    // as its default colour.
                    if (i != 0 && forcedColor == -1 && lineKind != MOVE_LINE_DESCRIPTION) {
                        graphics.method_51439(font, line, lineTextX, textY, 0xFFFFFFFF, true);
                    }
                }
                
                // This advance must match the layout formula's per-line heights (9 for
                // descriptions, 10 otherwise), or the panel will clip or leave a gap at the
                // bottom.
                textY += lineKind == MOVE_LINE_DESCRIPTION ? DESC_LINE_HEIGHT : 10;
                
                // The subtle separator and 4-pixel gap after the title appear only for lists
                // longer than one line, mirroring the extra height the layout adds in that case.
                if (i == 0 && lines.size() > 1) {
                    drawSubtleSeparator(graphics, textX, textY, contentWidth, borderStart);
                    textY += 4;
                }
            }
        }
        
        graphics.method_51448().method_22909();
        RenderSystem.disableBlend();
    }
    
    /**
     * Returns -1 as the "no override" marker. Since -1 is also the packed value of opaque white,
     * that colour can never serve as an override.
     */
    private static int getMoveLineOverrideColor(class_2561 line, String lineText, byte lineKind, String lower) {
        // Critical-stat detection
        if (lineKind == MOVE_LINE_STAT && isCritStatLine(line, lineText, lower)) {
            return MOVE_TEXT_NEUTRAL;
        }
        return -1;
    }

    /**
     * Tests run in a fixed order: empty, stat, effectiveness, then position. So "Power: 40" is
     * STAT even at index 0, a plain sentence at index 3 is DESCRIPTION, and plain text at index 0
     * or 1 is DEFAULT.
     */
    private static byte classifyMoveLine(String lineText, String lower, int index) {
        if (lineText == null || lineText.isEmpty()) {
            return MOVE_LINE_EMPTY;
        }
        if (isMoveStatLine(lineText, lower)) {
            return MOVE_LINE_STAT;
        }
        if (isMoveEffectivenessLine(lower)) {
            return MOVE_LINE_EFFECTIVENESS;
        }
        if (index >= 2) {
            return MOVE_LINE_DESCRIPTION;
        }
        return MOVE_LINE_DEFAULT;
    }

    /**
     * Matches on either a recognised leading symbol or a keyword anywhere in the text; lower must
     * be the lower-cased form of lineText, since the keywords are all lower case.
     */
    private static boolean isMoveStatLine(String lineText, String lower) {
        if (isMoveStatSymbol(getLeadingMoveSymbol(lineText))) {
            return true;
        }
        return lower.contains("power:")
                || lower.contains("accuracy:")
                || lower.contains("priority:")
                || lower.contains("crit chance")
                || lower.contains("pp:")
                || lower.contains("effect:");
    }

    /**
     * Lower-cases the text itself, because its callers pass the raw line string.
     */
    private static boolean isPriorityStatLine(String lineText) {
        if (lineText == null || lineText.isEmpty()) {
            return false;
        }
        if (getLeadingMoveSymbol(lineText) == MOVE_SYMBOL_PRIORITY) {
            return true;
        }
        return lineText.toLowerCase(Locale.ROOT).contains("priority:");
    }

    /**
     * A line matches on a multiplier or a known phrase. Because every prefix phrase except the
     * bare "effective" is also tested anywhere in the text, the prefix checks only add lines that
     * start with "effective".
     */
    private static boolean isMoveEffectivenessLine(String lower) {
        if (containsEffectivenessMultiplier(lower)
                || lower.startsWith("effective")
                || lower.startsWith("not very effective")
                || lower.startsWith("super effective")
                || lower.startsWith("extremely effective")
                || lower.startsWith("has no effect")
                || lower.startsWith("no effect")
                || lower.startsWith("immune")) {
            return true;
        }

        return lower.contains("not very effective")
                || lower.contains("super effective")
                || lower.contains("extremely effective")
                || lower.contains("has no effect")
                || lower.contains("no effect")
                || lower.contains("immune");
    }

    /**
     * Checks both the multiplication sign U+00D7 and a plain x. The input is already lower case,
     * so "X2" arrives as "x2". The short "x0" form also matches any text containing "x0.25" or
     * "x0.5".
     */
    private static boolean containsEffectivenessMultiplier(String lower) {
        return lower.contains("\u00D70.25")
                || lower.contains("x0.25")
                || lower.contains("\u00D70.5")
                || lower.contains("x0.5")
                || lower.contains("\u00D70")
                || lower.contains("x0")
                || lower.contains("\u00D71")
                || lower.contains("x1")
                || lower.contains("\u00D72")
                || lower.contains("x2")
                || lower.contains("\u00D74")
                || lower.contains("x4");
    }

    private static boolean isMoveStatSymbol(char symbol) {
        return symbol == MOVE_SYMBOL_POWER
                || symbol == MOVE_SYMBOL_ACCURACY
                || symbol == MOVE_SYMBOL_PRIORITY
                || symbol == MOVE_SYMBOL_STAR
                || symbol == MOVE_SYMBOL_PP
                || symbol == MOVE_SYMBOL_PP_ALT;
    }

    /**
     * Skips whitespace and the bullet U+2022 and returns the first other character; a null, empty
     * or all-skipped string yields 0, which matches none of the symbols.
     */
    private static char getLeadingMoveSymbol(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch) || ch == '\u2022') {
                continue;
            }
            return ch;
        }
        return 0;
    }

    /**
     * A line starting with the star counts as crit only when its style colour is not exactly that
     * of class_124.field_1076; lines without the star fall back to the "crit chance" text.
     */
    private static boolean isCritStatLine(class_2561 line, String lineText, String lower) {
        if (getLeadingMoveSymbol(lineText) == MOVE_SYMBOL_STAR) {
            return !hasExactColor(line, class_124.field_1076);
        }
        return lower.contains("crit chance");
    }

    /**
     * The same colour test marks a line as an effect, and so does the text "effect:";
     * getVanillaTooltipData checks this before treating a star line as crit.
     */
    private static boolean isEffectStatLine(class_2561 line, String lower) {
        return hasExactColor(line, class_124.field_1076) || lower.contains("effect:");
    }

    /**
     * Returns false when the formatting entry supplies no colour integer or the line is null. Only
     * the line's own top-level style is compared, not the styles of its siblings.
     */
    private static boolean hasExactColor(class_2561 line, class_124 color) {
        Integer expected = color.method_532();
        if (expected == null || line == null) {
            return false;
        }
        class_5251 styleColor = line.method_10866().method_10973();
        return styleColor != null && styleColor.method_27716() == expected;
    }

    /**
     * Has three outcomes: the same list object with matching array lengths returns at once; a
     * different list with the same text adopts the new reference but keeps the old layout;
     * anything else rebuilds every array and both dimensions.
     */
    private static void ensureIconTooltipLayoutCache(List<class_2561> lines, class_327 font) {
        if (cachedIconTooltipLinesRef == lines
                && cachedIconTooltipLineStrings.length == lines.size()
                && cachedIconTooltipLineKinds.length == lines.size()
                && cachedIconTooltipOverrideColors.length == lines.size()) {
            return;
        }

        // Only the getString text is compared, so a new list with the same words but a different
        // style keeps the previous kinds and override colours.
        if (isIconTooltipContentUnchanged(lines)) {
            cachedIconTooltipLinesRef = lines;
            return;
        }

        int maxWidth = 0;
        int separatorCount = 0;
        int effectivenessGapCount = 0;
        int descLineCount = 0;
        String[] lineStrings = new String[lines.size()];
        byte[] lineKinds = new byte[lines.size()];
        int[] overrideColors = new int[lines.size()];

        for (int i = 0; i < lines.size(); i++) {
            class_2561 line = lines.get(i);
            String lineStr = line.getString();
            String lower = lineStr.toLowerCase(Locale.ROOT);

            lineStrings[i] = lineStr;
            byte lineKind = classifyMoveLine(lineStr, lower, i);
            lineKinds[i] = lineKind;
            overrideColors[i] = getMoveLineOverrideColor(line, lineStr, lineKind, lower);

            int width;
            // Description widths are scaled by 0.9 and truncated. Other lines use their full
            // width, plus the priority offset and, for row 1, 22 pixels set aside for the icons on
            // that row.
            if (lineKind == MOVE_LINE_DESCRIPTION) {
                width = (int) (font.method_27525(line) * DESC_SCALE);
                descLineCount++;
            } else {
                width = font.method_27525(line);
                if (isPriorityStatLine(lineStr)) {
                    width += MOVE_PRIORITY_TEXT_X_OFFSET;
                }
                if (i == 1) {
                    width += 22;
                }
            }
            if (width > maxWidth) {
                maxWidth = width;
            }

            if (lineStr.isEmpty()) {
                separatorCount++;
            }

            // Counts a gap only when the previous kind is EMPTY, which is the same case in which
            // the render loop sees previousWasSeparator.
            if (i > 0 && lineKind == MOVE_LINE_EFFECTIVENESS && lineKinds[i - 1] == MOVE_LINE_EMPTY) {
                effectivenessGapCount += MOVE_EFFECTIVENESS_TOP_GAP;
            }
        }

        int nonDescLineCount = lines.size() - descLineCount;
        // For title, type row, empty, two stats and one description: width is the widest line plus
        // 16; height is 5×10 + 9 + 12 + 2 = 73, then +2 for more than one line and +2 for the
        // separator, giving 77. The render loop ends that list at y 71.
        int unscaledWidth = maxWidth + (TOOLTIP_MARGIN * 4);
        // 9px per description line, 10px per non-description line, plus per-separator
        int unscaledHeight = nonDescLineCount * 10 + descLineCount * DESC_LINE_HEIGHT + (TOOLTIP_MARGIN * 3) + 2;
        if (lines.size() > 1) {
            unscaledHeight += 2;
        }
        unscaledHeight += separatorCount * 2;
        unscaledHeight += effectivenessGapCount * MOVE_EFFECTIVENESS_TOP_GAP;

        cachedIconTooltipLinesRef = lines;
        cachedIconTooltipUnscaledWidth = unscaledWidth;
        cachedIconTooltipUnscaledHeight = unscaledHeight;
        cachedIconTooltipLineStrings = lineStrings;
        cachedIconTooltipLineKinds = lineKinds;
        cachedIconTooltipOverrideColors = overrideColors;
    }

    /**
     * Checks the three array lengths first and then each line's text in order; the first mismatch
     * returns false.
     */
    private static boolean isIconTooltipContentUnchanged(List<class_2561> lines) {
        if (cachedIconTooltipLineStrings.length != lines.size()
                || cachedIconTooltipLineKinds.length != lines.size()
                || cachedIconTooltipOverrideColors.length != lines.size()) {
            return false;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).getString();
            if (!line.equals(cachedIconTooltipLineStrings[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws two halves that fade outward, a 10-pixel gap around the centre, and a one-pixel dot in
     * the middle. For x 6 and width 100 the centre is 56, the halves span 10–51 and 61–102, and
     * the colours are the accent mixed 34% and 46% toward opaque white.
     */
    private static void drawFancySeparator(class_332 graphics, int x, int y, int width, int accentColor) {
        int centerX = x + width / 2;
        int lineColor = mixColors(accentColor, 0xFFFFFFFF, 0.34f);
        int leftStart = x + 4;
        int leftEnd = centerX - 5;
        int rightStart = centerX + 5;
        int rightEnd = x + width - 4;

        if (leftEnd > leftStart) {
            drawHorizontalLineWithFade(graphics, leftStart, leftEnd, y + 1, lineColor, true, false);
        }
        if (rightEnd > rightStart) {
            drawHorizontalLineWithFade(graphics, rightStart, rightEnd, y + 1, lineColor, false, true);
        }
        int dotColor = mixColors(accentColor, 0xFFFFFFFF, 0.46f);
        graphics.method_25294(centerX, y + 1, centerX + 1, y + 2, dotColor);
    }

    /**
     * Mixing toward fully transparent white also lowers the alpha, so an opaque accent becomes a
     * line at 80% alpha (204).
     */
    private static void drawSubtleSeparator(class_332 graphics, int x, int y, int width, int accentColor) {
        int lineColor = mixColors(accentColor, 0x00FFFFFF, 0.20f);
        drawHorizontalLineWithFade(graphics, x, x + width, y, lineColor, true, true);
    }

    /**
     * Draws nothing for zero or negative length or zero alpha. Each fade is a third of the length,
     * clamped to 2–10 pixels. For 5 to 65, both fades give 5–15 and 55–65 with a solid 15–55; a
     * 4-pixel line uses 2-pixel fades.
     */
    private static void drawHorizontalLineWithFade(class_332 graphics, int startX, int endX, int y, int color, boolean fadeLeft, boolean fadeRight) {
        int length = endX - startX;
        if (length <= 0) {
            return;
        }

        int alpha = (color >>> 24) & 0xFF;
        if (alpha <= 0) {
            return;
        }

        int opaqueColor = setColorAlpha(color, alpha);
        int transparentColor = setColorAlpha(color, 0);
        int fadeWidth = Math.min(10, Math.max(2, length / 3));
        int solidStart = startX;
        int solidEnd = endX;

        if (fadeLeft) {
            int fadeEnd = Math.min(endX, startX + fadeWidth);
            drawHorizontalAlphaGradient(graphics, startX, fadeEnd, y, transparentColor, opaqueColor);
            solidStart = fadeEnd;
        }

        if (fadeRight) {
            // The right fade never starts before the left fade ends, so on short lines the two
            // fades meet and no solid part is drawn.
            int fadeStart = Math.max(solidStart, endX - fadeWidth);
            drawHorizontalAlphaGradient(graphics, fadeStart, endX, y, opaqueColor, transparentColor);
            solidEnd = fadeStart;
        }

        if (solidEnd > solidStart) {
            graphics.method_25294(solidStart, y, solidEnd, y + 1, opaqueColor);
        }
    }

    /**
     * Splits the span into at most five flat segments, each coloured at its midpoint. A 10-pixel
     * span gives five 2-pixel segments at t = 0.1, 0.3, 0.5, 0.7 and 0.9; a 3-pixel span gives
     * three 1-pixel segments.
     */
    private static void drawHorizontalAlphaGradient(class_332 graphics, int startX, int endX, int y, int startColor, int endColor) {
        int width = endX - startX;
        if (width <= 0) {
            return;
        }

        int segments = Math.min(MOVE_SEPARATOR_FADE_SEGMENTS, width);
        for (int i = 0; i < segments; i++) {
            int segStart = startX + (width * i) / segments;
            int segEnd = startX + (width * (i + 1)) / segments;
            if (segEnd > segStart) {
                float t = (i + 0.5f) / segments;
                int segColor = mixColors(startColor, endColor, t);
                graphics.method_25294(segStart, y, segEnd, y + 1, segColor);
            }
        }
    }

    /**
     * Replaces the top byte and keeps the RGB bits; the alpha is masked to 8 bits, so
     * setColorAlpha(0xFF123456, 34) gives 0x22123456, and an alpha of 256 becomes 0.
     */
    private static int setColorAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }
    
    /**
     * Picks the type's column from a strip of 18 icons, each 18 pixels square (a 324 by 18 sheet),
     * and draws it at 9 by 9. A multiplier of 3 gives u = 54.
     */
    private static void renderTypeIcon(class_332 graphics, int x, int y, ElementalType type) {
        class_2960 texture = 
            class_2960.method_60655("cobblemon", "textures/gui/types_small.png");
        
        final int ICON_SIZE = 18;
        final int TOTAL_TYPES = 18;
        final int RENDER_SIZE = 9;
        
        int u = type.getTextureXMultiplier() * ICON_SIZE;
        
        graphics.method_25293(
            texture,
            x, y,
            RENDER_SIZE, RENDER_SIZE,
            u, 0.0f,
            ICON_SIZE, ICON_SIZE,
            ICON_SIZE * TOTAL_TYPES, ICON_SIZE
        );
    }
    
    /**
     * Picks the category's row from a 24 by 48 sheet of three 24 by 16 cells and draws it at 12 by
     * 8; a multiplier of 2 gives v = 32.
     */
    private static void renderCategoryIcon(class_332 graphics, int x, int y, DamageCategory category) {
        class_2960 texture = 
            class_2960.method_60655("cobblemon", "textures/gui/categories.png");
        

        final int WIDTH = 24;
        final int HEIGHT = 16;
        final int TOTAL_CATEGORIES = 3;
        final int RENDER_WIDTH = 12;
        final int RENDER_HEIGHT = 8;
        
        int v = category.getTextureXMultiplier() * HEIGHT;
        
        graphics.method_25293(
            texture,
            x, y,
            RENDER_WIDTH, RENDER_HEIGHT,
            0.0f, v,
            WIDTH, HEIGHT,
            WIDTH, HEIGHT * TOTAL_CATEGORIES
        );
    }
    
    /**
     * Builds the rounded shape from flat pieces: a centre fill, four edge strips and four inner
     * corner squares, then border edges that stop r pixels short of each corner, with single-pixel
     * diagonal steps filling the corners. The outermost corner pixels stay empty.
     */
    private static void drawRoundedTooltipBox(class_332 graphics, int x, int y, int width, int height, 
                                              int backgroundColor, int borderStart, int borderEnd) {
        // The lift is local and paired with the matching pop at the end, so callers' transforms
        // are unaffected.
        int z = 400;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0f, 0.0f, z);
        
        int r = CORNER_RADIUS;
        
        // With x and y at 0, width 20 and r 3, the centre covers 3–17 on both axes and the top
        // strip covers rows 1–3; the side strips stop one pixel inside the edge, where the border
        // goes.
        graphics.method_25294(x + r, y + r, x + width - r, y + height - r, backgroundColor);
        graphics.method_25294(x + r, y + 1, x + width - r, y + r, backgroundColor);
        graphics.method_25294(x + r, y + height - r, x + width - r, y + height - 1, backgroundColor);
        graphics.method_25294(x + 1, y + r, x + r, y + height - r, backgroundColor);
        graphics.method_25294(x + width - r, y + r, x + width - 1, y + height - r, backgroundColor);
        
        graphics.method_25294(x + 2, y + 2, x + r, y + r, backgroundColor);
        graphics.method_25294(x + width - r, y + 2, x + width - 2, y + r, backgroundColor);
        graphics.method_25294(x + 2, y + height - r, x + r, y + height - 2, backgroundColor);
        graphics.method_25294(x + width - r, y + height - r, x + width - 2, y + height - 2, backgroundColor);
        
        // The top and left edges start from borderStart and the bottom and right from borderEnd.
        // The corner steps follow suit: the top-left uses the start colour, the bottom-right the
        // end colour, and the other two their midpoint.
        graphics.method_25296(x + r, y, x + width - r, y + 1, borderStart, borderEnd);
        graphics.method_25296(x + r, y + height - 1, x + width - r, y + height, borderEnd, borderStart);
        graphics.method_25296(x, y + r, x + 1, y + height - r, borderStart, borderEnd);
        graphics.method_25296(x + width - 1, y + r, x + width, y + height - r, borderEnd, borderStart);
        
        graphics.method_25294(x + 1, y + 2, x + 2, y + r, borderStart);
        graphics.method_25294(x + 2, y + 1, x + r, y + 2, borderStart);
        
        int topRightColor = mixColors(borderStart, borderEnd, 0.5f);
        graphics.method_25294(x + width - 2, y + 2, x + width - 1, y + r, topRightColor);
        graphics.method_25294(x + width - r, y + 1, x + width - 2, y + 2, topRightColor);
        
        int bottomLeftColor = mixColors(borderStart, borderEnd, 0.5f);
        graphics.method_25294(x + 1, y + height - r, x + 2, y + height - 2, bottomLeftColor);
        graphics.method_25294(x + 2, y + height - 2, x + r, y + height - 1, bottomLeftColor);
        
        graphics.method_25294(x + width - 2, y + height - r, x + width - 1, y + height - 2, borderEnd);
        graphics.method_25294(x + width - r, y + height - 2, x + width - 2, y + height - 1, borderEnd);
        
        graphics.method_51448().method_22909();
    }
    
    /**
     * Scales each RGB channel by the factor and truncates, keeping alpha. The factor must lie
     * between 0 and 1, or a channel can exceed 255 and spill into the next byte; every caller here
     * passes 0.6.
     */
    private static int darkenColor(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int g = (int)(((color >> 8) & 0xFF) * factor);
        int b = (int)((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Interpolates each channel, alpha included, linearly and truncates: ratio 0 returns color1
     * and ratio 1 returns color2. Mixing 0xFF000000 with 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
     */
    private static int mixColors(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        int a = (int)(a1 * (1 - ratio) + a2 * ratio);
        int r = (int)(r1 * (1 - ratio) + r2 * ratio);
        int g = (int)(g1 * (1 - ratio) + g2 * ratio);
        int b = (int)(b1 * (1 - ratio) + b2 * ratio);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The textured style draws this image whole at its native 193 by 112 size, and every text
     * position in that style is a fixed offset on the image.
     */
    private static final class_2960 VANILLA_TOOLTIP_TEXTURE = class_2960.method_60655("cobblemon-battle-extras", "textures/gui/move_tooltip.png");
    private static final int VANILLA_TOOLTIP_WIDTH = 193;
    private static final int VANILLA_TOOLTIP_HEIGHT = 112;

    private static final int VANILLA_PADDING_X = 4;
    private static final int VANILLA_PADDING_Y = 4;

    private static final float VANILLA_TEXT_SCALE = 1.0f;
    private static final int VANILLA_LINE_HEIGHT = 11;

    public static void renderVanillaStyleMoveTooltip(class_332 graphics, List<class_2561> lines, int mouseX, int mouseY,
                                                      int typeHue, ElementalType type, DamageCategory category) {
        renderVanillaStyleMoveTooltip(graphics, lines, mouseX, mouseY, typeHue, type, category, -1);
    }

    /**
     * Draws the fixed-size textured panel: it places the panel, draws the image under one
     * translate-scale-lift transform, and then lays the parsed stats down a left column, with the
     * wrapped description and effectiveness interleaved down a right column.
     */
    public static void renderVanillaStyleMoveTooltip(class_332 graphics, List<class_2561> lines, int mouseX, int mouseY,
                                                      int typeHue, ElementalType type, DamageCategory category,
                                                      int anchorBottomY) {
        if (lines.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        float tooltipScale = BattleExtrasConfig.getMoveTooltipScale();
        // As in the layered style, the scaled size is used only for placement; drawing stays in
        // the image's own 193 by 112 coordinates.
        int scaledWidth = (int) (VANILLA_TOOLTIP_WIDTH * tooltipScale);
        int scaledHeight = (int) (VANILLA_TOOLTIP_HEIGHT * tooltipScale);

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        int x, y;
        if (anchorBottomY >= 0) {
            // Anchor to specific bottom Y position
            x = mouseX;
            y = anchorBottomY - scaledHeight;

            // Keep on screen horizontally
            if (x + scaledWidth > screenWidth) {
                x = screenWidth - scaledWidth - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) {
                x = TOOLTIP_MARGIN;
            }

            // Keep on screen vertically
            if (y < TOOLTIP_MARGIN) {
                y = TOOLTIP_MARGIN;
            }
        } else {
            // Normal mouse-anchored positioning
            int[] pos = getMouseFollowTooltipPosition(mouseX, mouseY, scaledWidth, scaledHeight, screenWidth, screenHeight);
            x = pos[0];
            y = pos[1];
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        graphics.method_51448().method_22903();
        // Here the depth lift is part of the first translation, so the background image is lifted
        // as well, unlike the layered style, which lifts only after its box.
        graphics.method_51448().method_46416(x, y, 400.0f);
        graphics.method_51448().method_22905(tooltipScale, tooltipScale, 1.0f);
        
        graphics.method_25290(VANILLA_TOOLTIP_TEXTURE, 0, 0, 0.0f, 0.0f, VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT, VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT);

        // Parsing happens after the background is drawn and is served from the identity-keyed
        // cache on later frames with the same list.
        VanillaTooltipData parsed = getVanillaTooltipData(lines, font);
        String moveName = parsed.moveName;
        String power = parsed.power;
        String accuracy = parsed.accuracy;
        String priority = parsed.priority;
        String crit = parsed.crit;
        String pp = parsed.pp;
        String effect = parsed.effect;
        String effectiveness = parsed.effectiveness;

        // Left column for stats, right column for type/category and description
        int leftColX = 6;
        int rightColX = 100;
        int currentY = 18;

        // Stat column is drawn at 0.75 scale
        final float statScale = 0.75f;

        // Row spacing for stat rows and description rows
        final int statLineHeight = 16;
        final int descLineHeight = 12;

        // Move name - vanilla style
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(leftColX, currentY, 0.0f);
        graphics.method_51448().method_22905(1.0f, 1.0f, 1.0f);
        // OR-ing in an opaque top byte makes the name fully opaque whatever alpha typeHue carried.
        graphics.method_51433(font, moveName, 0, 0, 0xFF000000 | typeHue, true);
        graphics.method_51448().method_22909();

        // Type + category in the same row as the move name, in the right column
        if (type != null && category != null) {
            // Offsets in the type row are built from the type name: typeWidth is the name's width
            // plus 7, the bar goes at typeWidth + 2, the category icon at typeWidth + 8, and its
            // name at typeWidth + 17.
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(rightColX, currentY, 0.0f);
            graphics.method_51448().method_22905(1.0f, 1.0f, 1.0f);

            // Type icon
            renderTypeIconSmall(graphics, 0, 0, type);
            String typeName = type.getDisplayName().getString();
            graphics.method_51433(font, typeName, 7, 0, 0xFFAAAAAA, true);
            int typeWidth = font.method_1727(typeName) + 7;

            // Separator
            graphics.method_51433(font, "|", typeWidth + 2, 0, 0xFF666666, true);

            // Category icon
            renderCategoryIconSmall(graphics, typeWidth + 8, 0, category);
            String catName = category.getDisplayName().getString();
            graphics.method_51433(font, catName, typeWidth + 17, 0, 0xFFAAAAAA, true);

            graphics.method_51448().method_22909();
        }
        // Stat rows begin 13 pixels below the name row, at y 31.
        currentY += 13;

        // Description word-wrapped to fit (rendered in right column alongside stats)
        List<String> descLines = parsed.descriptionLines;
        // The two columns advance at different rates. The stat row k lands at 31 + 16k, while the
        // description line drawn beside it lands at 31 + 12k, so the description rises relative to
        // the stats as k grows.
        int descLineIndex = 0;
        int descY = currentY;

        // Scaled stat rows:
        // Power
        if (!power.isEmpty()) {
            drawScaledText(graphics, font, power, leftColX, currentY, getPowerColor(power), statScale);
        }
        // Description line 1, aligned to the first stat row
        if (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }
        currentY += statLineHeight;

        // Accuracy
        if (!accuracy.isEmpty()) {
            drawScaledText(graphics, font, accuracy, leftColX, currentY, 0xFF5555FF, statScale);
        }
        if (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }
        currentY += statLineHeight;

        // Priority
        if (!priority.isEmpty()) {
            drawScaledText(graphics, font, priority, leftColX, currentY, getPriorityColor(priority), statScale);
        }
        if (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }
        currentY += statLineHeight;

        // Crit
        if (!crit.isEmpty()) {
            drawScaledText(graphics, font, crit, leftColX, currentY, getCritColor(crit), statScale);
        }
        if (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }
        currentY += statLineHeight;

        // PP
        if (!pp.isEmpty()) {
            drawScaledText(graphics, font, pp, leftColX, currentY, 0xFF55FF55, statScale);
        }
        if (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }
        currentY += statLineHeight;

        // Effect
        if (!effect.isEmpty()) {
            drawScaledText(graphics, font, effect, leftColX, currentY, 0xFFFF55FF, statScale);
        }
        if (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }
        currentY += statLineHeight;

        // Remaining description lines (no left-column counterpart)
        while (descLineIndex < descLines.size()) {
            drawScaledText(graphics, font, descLines.get(descLineIndex++), rightColX, descY, 0xFFFFFFFF, 0.8f);
            descY += descLineHeight;
        }

        // Effectiveness — right column, right after the description
        if (!effectiveness.isEmpty()) {
            int effColor = getEffectivenessColor(effectiveness);
            drawScaledText(graphics, font, effectiveness, rightColX, descY, effColor, 0.8f);
        }

        graphics.method_51448().method_22909();
        RenderSystem.disableBlend();
    }
    
    private static void drawScaledVanillaText(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(1.0f, 1.0f, 1.0f);
        graphics.method_51433(font, text, 0, 0, color, true);
        graphics.method_51448().method_22909();
    }

    /**
     * Scales about the text's own origin, so x and y stay in the surrounding coordinates and only
     * the glyphs shrink.
     */
    private static void drawScaledText(class_332 graphics, class_327 font, String text, int x, int y, int color, float scale) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51433(font, text, 0, 0, color, true);
        graphics.method_51448().method_22909();
    }

    /**
     * Returns the cached parse when the same list object is passed again. Otherwise it walks the
     * non-blank lines, taking the first as the name, routing stat lines by leading symbol and then
     * by keyword, keeping the last effectiveness line, and joining everything else into the
     * description, which is then wrapped.
     */
    private static VanillaTooltipData getVanillaTooltipData(List<class_2561> lines, class_327 font) {
        if (cachedVanillaTooltipLinesRef == lines && cachedVanillaTooltipData != null
                && cachedVanillaTooltipData.descriptionLines != null) {
            return cachedVanillaTooltipData;
        }

        String moveName = "";
        String description = "";
        String power = "";
        String accuracy = "";
        String priority = "";
        String crit = "";
        String pp = "";
        String effect = "";
        String effectiveness = "";

        for (class_2561 line : lines) {
            String text = line.getString();
            if (text == null) {
                continue;
            }
            String trimmedText = text.trim();
            if (trimmedText.isEmpty()) {
                continue;
            }

            String lowerText = trimmedText.toLowerCase(Locale.ROOT);

            if (moveName.isEmpty()) {
                moveName = trimmedText;
                continue;
            }

            // Any later line containing a vertical bar is dropped entirely, whether it is a
            // type/category row or a description sentence.
            if (trimmedText.contains("|")) {
                continue;
            }

            if (isMoveStatLine(trimmedText, lowerText)) {
                String cleaned = stripLeadingSymbols(trimmedText);
                char symbol = getLeadingMoveSymbol(trimmedText);
                if (symbol == MOVE_SYMBOL_POWER) {
                    power = cleaned;
                    continue;
                }
                if (symbol == MOVE_SYMBOL_ACCURACY) {
                    accuracy = cleaned;
                    continue;
                }
                if (symbol == MOVE_SYMBOL_PRIORITY) {
                    priority = cleaned;
                    continue;
                }
                // A cleaned line containing a slash is treated as PP before the star test runs, so
                // a star line with a slash in it becomes PP.
                if (symbol == MOVE_SYMBOL_PP || symbol == MOVE_SYMBOL_PP_ALT || cleaned.contains("/")) {
                    pp = cleaned;
                    continue;
                }
                // Star lines are sorted by colour and text first; otherwise the first becomes crit
                // and any later one becomes the effect.
                if (symbol == MOVE_SYMBOL_STAR) {
                    if (isEffectStatLine(line, lowerText)) {
                        effect = cleaned;
                        continue;
                    }
                    if (crit.isEmpty()) {
                        crit = cleaned;
                    } else {
                        effect = cleaned;
                    }
                    continue;
                }
                // These keyword fallbacks only see lines that passed the keyword test in
                // isMoveStatLine; here the broader "crit" also matches the "crit chance" text that
                // test accepts.
                if (lowerText.contains("power:")) {
                    power = cleaned;
                    continue;
                }
                if (lowerText.contains("accuracy:")) {
                    accuracy = cleaned;
                    continue;
                }
                if (lowerText.contains("priority:")) {
                    priority = cleaned;
                    continue;
                }
                if (lowerText.contains("crit")) {
                    crit = cleaned;
                    continue;
                }
                if (lowerText.contains("pp:")) {
                    pp = cleaned;
                    continue;
                }
                if (lowerText.contains("effect:")) {
                    effect = cleaned;
                    continue;
                }
            }

            // Each effectiveness line overwrites the previous one, so the last match in the list
            // wins.
            if (isMoveEffectivenessLine(lowerText)) {
                effectiveness = stripLeadingSymbols(trimmedText);
                continue;
            }

            // Remaining lines are joined with single spaces into one string, which is wrapped
            // afterwards.
            if (description.isEmpty()) {
                description = trimmedText;
            } else {
                description = description + " " + trimmedText;
            }
        }

        // A second pass removes marker symbols anywhere in each stat, not just at the start, and
        // trims the result.
        power = cleanStatText(power);
        accuracy = cleanStatText(accuracy);
        priority = cleanStatText(priority);
        crit = cleanStatText(crit);
        pp = cleanStatText(pp);
        effect = cleanStatText(effect);

        List<String> descriptionLines = wrapTextForVanilla(description, font, VANILLA_DESC_WRAP_WIDTH);

        VanillaTooltipData data = new VanillaTooltipData(moveName, power, accuracy, priority, crit, pp, effect, effectiveness, descriptionLines);
        cachedVanillaTooltipLinesRef = lines;
        cachedVanillaTooltipData = data;
        return data;
    }

    /**
     * Builds a new string only once the first marker is met, copying the prefix seen so far; text
     * with no markers is returned trimmed but otherwise unchanged.
     */
    private static String cleanStatText(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder sb = null;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            boolean remove = ch == MOVE_SYMBOL_POWER
                    || ch == MOVE_SYMBOL_ACCURACY
                    || ch == MOVE_SYMBOL_STAR
                    || ch == MOVE_SYMBOL_PP_ALT
                    || ch == '\u2022'
                    || ch == MOVE_SYMBOL_PP
                    || ch == MOVE_SYMBOL_PRIORITY;
            if (remove) {
                if (sb == null) {
                    sb = new StringBuilder(text.length());
                    sb.append(text, 0, i);
                }
                continue;
            }
            if (sb != null) {
                sb.append(ch);
            }
        }
        String cleaned = sb == null ? text : sb.toString();
        return cleaned.trim();
    }

    /**
     * Only plain spaces, the bullet and the marker symbols are skipped at the start; the rest is
     * trimmed, and null or empty input yields an empty string.
     */
    private static String stripLeadingSymbols(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        int index = 0;
        while (index < text.length()) {
            char ch = text.charAt(index);
            if (ch == ' ' || ch == '\u2022' || ch == MOVE_SYMBOL_POWER || ch == MOVE_SYMBOL_ACCURACY
                    || ch == MOVE_SYMBOL_PRIORITY || ch == MOVE_SYMBOL_STAR
                    || ch == MOVE_SYMBOL_PP_ALT || ch == MOVE_SYMBOL_PP) {
                index++;
            } else {
                break;
            }
        }
        return text.substring(index).trim();
    }

    /**
     * Greedy wrap: each word joins the current line if the joined text measures at most maxWidth,
     * otherwise it starts a new line. A single word wider than maxWidth gets a line of its own and
     * is never broken.
     */
    private static List<String> wrapTextForVanilla(String text, class_327 font, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }

        // Splitting on a single space means runs of spaces produce empty words, and each of those
        // adds an extra space to a non-empty line.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            if (currentLine.length() == 0) {
                currentLine.append(word);
                continue;
            }

            String testLine = currentLine + " " + word;
            if (font.method_1727(testLine) <= maxWidth) {
                currentLine.append(" ").append(word);
            } else {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            }
        }

        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines;
    }

    private static int getPowerColor(String power) {
        if (power.contains("STAB") || power.contains("→") || power.contains("->")) {
            return 0xFFFF5555;
        }
        return 0xFFFF5555;
    }

    /**
     * Colours by the sign of the first number in the text, with zero or no number sharing one
     * colour; "+1" and "-3" take the other two.
     */
    private static int getPriorityColor(String priority) {
        int value = parseSignedInt(priority);
        if (value > 0) {
            return 0xFFFFD75F;
        }
        if (value < 0) {
            return 0xFFFF7A7A;
        }
        return 0xFFC8D2E3;
    }

    /**
     * The first substring match wins, and "100" is tested before "50", so "Crit: 100%" takes the
     * first colour; text matching none of the three gets the fallback.
     */
    private static int getCritColor(String crit) {
        if (crit.contains("100")) {
            return 0xFFFF5555;
        }
        if (crit.contains("50")) {
            return 0xFFFFAA00;
        }
        if (crit.contains("12.5")) {
            return 0xFFFFFF55;
        }
        return 0xFFAAAAAA;
    }

    private static int getEffectivenessColor(String eff) {
        String lower = eff.toLowerCase(Locale.ROOT);
        // Fractional multipliers are checked before the immune (×0) case, which would otherwise match them too
        if (lower.contains("×0.25") || lower.contains("x0.25") || lower.contains("mostly")) {
            return 0xFF777777;
        }
        if (lower.contains("×0.5") || lower.contains("x0.5") || lower.contains("not very")) {
            return 0xFFAAAAAA;
        }
        if (lower.contains("immune") || lower.contains("×0") || lower.contains("x0")) {
            return 0xFF555555;
        }
        if (lower.contains("×4") || lower.contains("x4") || lower.contains("extremely")) {
            return 0xFFFFAA00;
        }
        if (lower.contains("×2") || lower.contains("x2") || lower.contains("super")) {
            return 0xFF55FF55;
        }
        // Neutral ×1 text and anything unrecognised share the colour of the ×0.5 case.
        return 0xFFAAAAAA;
    }

    /**
     * Collects one optional sign followed by the first run of digits and stops at the first other
     * character after that. "Priority: -3" gives -3 and "1-2" gives 1, while no digits, a lone
     * sign, or a value too large for an int all give 0.
     */
    private static int parseSignedInt(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        String trimmed = text.trim();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if ((digits.length() == 0 && (ch == '+' || ch == '-')) || Character.isDigit(ch)) {
                digits.append(ch);
            } else if (digits.length() > 0) {
                break;
            }
        }
        if (digits.length() == 0 || "+".contentEquals(digits) || "-".contentEquals(digits)) {
            return 0;
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Returns {x, y}. Mode 1 centres the tooltip 8 pixels above the cursor and moves it 12 pixels
     * below the cursor when the top would cross the margin; any other mode puts it 12 right of and
     * above the cursor, flipping to the left on right overflow.
     */
    private static int[] getMouseFollowTooltipPosition(int mouseX, int mouseY, int tooltipWidth, int tooltipHeight,
                                                       int screenWidth, int screenHeight) {
        int x;
        int y;

        if (BattleExtrasConfig.getMoveTooltipAnchorMode() == 1) {
            x = mouseX - (tooltipWidth / 2);
            y = mouseY - tooltipHeight - 8;

            if (x + tooltipWidth > screenWidth - TOOLTIP_MARGIN) {
                x = screenWidth - tooltipWidth - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) {
                x = TOOLTIP_MARGIN;
            }

            // For mode 1 with the cursor at (200, 30), width 100 and height 50: x is 150, y would
            // be -28, so it moves below to 42.
            if (y < TOOLTIP_MARGIN) {
                y = mouseY + 12;
            }
            if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
                y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
            }
            if (y < TOOLTIP_MARGIN) {
                y = TOOLTIP_MARGIN;
            }
        } else {
            x = mouseX + 12;
            y = mouseY - 12;

            // The right-overflow test here ignores the margin, while the clamps that follow keep
            // it on the left, bottom and top.
            if (x + tooltipWidth > screenWidth) {
                x = mouseX - tooltipWidth - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) {
                x = TOOLTIP_MARGIN;
            }
            if (y + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
                y = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
            }
            if (y < TOOLTIP_MARGIN) {
                y = TOOLTIP_MARGIN;
            }
        }

        return new int[]{x, y};
    }

    /**
     * Same strip lookup as renderTypeIcon, drawn at 6 by 6 for the textured style's type row.
     */
    private static void renderTypeIconSmall(class_332 graphics, int x, int y, ElementalType type) {
        class_2960 texture = 
            class_2960.method_60655("cobblemon", "textures/gui/types_small.png");
        
        final int ICON_SIZE = 18;
        final int TOTAL_TYPES = 18;
        final int RENDER_SIZE = 6;
        
        int u = type.getTextureXMultiplier() * ICON_SIZE;
        
        graphics.method_25293(
            texture,
            x, y,
            RENDER_SIZE, RENDER_SIZE,
            u, 0.0f,
            ICON_SIZE, ICON_SIZE,
            ICON_SIZE * TOTAL_TYPES, ICON_SIZE
        );
    }
    
    /**
     * Same sheet lookup as renderCategoryIcon, drawn at 8 by 5 for the textured style's type row.
     */
    private static void renderCategoryIconSmall(class_332 graphics, int x, int y, DamageCategory category) {
        class_2960 texture = 
            class_2960.method_60655("cobblemon", "textures/gui/categories.png");
        
        final int WIDTH = 24;
        final int HEIGHT = 16;
        final int TOTAL_CATEGORIES = 3;
        final int RENDER_WIDTH = 8;
        final int RENDER_HEIGHT = 5;
        
        int v = category.getTextureXMultiplier() * HEIGHT;
        
        graphics.method_25293(
            texture,
            x, y,
            RENDER_WIDTH, RENDER_HEIGHT,
            0.0f, v,
            WIDTH, HEIGHT,
            WIDTH, HEIGHT * TOTAL_CATEGORIES
        );
    }
}
