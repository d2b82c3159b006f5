/*
 * Draws a Cobblemon battle log as a themed panel that can be dragged, resized and collapsed, and
 * polls the mouse through GLFW from inside the render call. Each frame, render applies the active
 * theme, places the panel from BattleExtrasConfig, runs handleInput, then draws the panel, the
 * header and, when expanded, the scrolled content. Entries from BattleLogManager become a cached
 * list of LayoutRow records, rebuilt only when the manager's revision, the text width, the line
 * height or the font scale changes. Drawing and move-tooltip hit tests both walk that list. All
 * state is static and shared, so bounds written while drawing one frame are what input reads on
 * the next.
 */
package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleLogMoveTooltipHelper;
import name.modid.client.BattleUiThemePalette;
import name.modid.client.CustomTooltipRenderer;

import net.minecraft.class_1074;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enhanced, styled semi-transparent battle log widget for Cobblemon battles.
 * Features: themed palettes, styled turn separators, player/opponent labels, and action separators.
 */
public class EnhancedBattleLogWidget {

    private static final Logger LOGGER = LoggerFactory.getLogger("EnhancedBattleLogWidget");

    /**
     * Translation keys for the side labels; renderActionSideLabel uses the opponent key for any
     * side other than PLAYER.
     */
    private static final String SIDE_LABEL_PLAYER_KEY = "battlelog.cobblemon-battle-extras.side.player";
    private static final String SIDE_LABEL_OPPONENT_KEY = "battlelog.cobblemon-battle-extras.side.opponent";

    // === Theme Colors ===
    private static int PANEL_BG = color(16, 24, 40, 224);
    /**
     * PANEL_BG and the other non-final colour fields are overwritten by applyThemeColors at the
     * start of every render, so these initial values only matter until the first frame.
     */
    private static int PANEL_BG_GRADIENT = color(24, 32, 52, 224);
    private static int PANEL_BG_BOTTOM = color(10, 16, 28, 220);
    private static int HEADER_BG = color(28, 38, 58, 240);
    private static int HEADER_BG_LIGHT = color(38, 52, 78, 240);
    private static int BORDER_COLOR = color(60, 80, 120, 200);
    private static int BORDER_HIGHLIGHT = color(80, 110, 160, 180);
    private static int INNER_SHADOW = color(8, 12, 24, 100);
    private static int PANEL_EDGE_LIGHT = color(96, 130, 186, 86);

    private static int SCROLLBAR_BG = color(30, 40, 60, 180);
    private static int SCROLLBAR_EDGE = color(84, 110, 156, 112);
    private static int SCROLLBAR_THUMB = color(70, 95, 140, 255);
    private static int SCROLLBAR_THUMB_HOVER = color(90, 120, 170, 255);
    private static int SCROLLBAR_GRIP = color(196, 220, 255, 180);
    private static int RESIZE_HANDLE_COLOR = color(96, 126, 176, 185);
    private static int RESIZE_HANDLE_HOVER = color(130, 170, 232, 245);
    private static int RESIZE_HANDLE_FADE = color(74, 98, 140, 120);
    private static int RESIZE_HANDLE_INNER = color(194, 220, 255, 185);

    private static int HEADER_TEXT = color(220, 230, 250, 255);
    private static int HEADER_TEXT_SHADOW = color(24, 34, 56, 220);
    private static int HEADER_ACCENT = color(100, 140, 220, 255);
    private static int HEADER_GLOW = color(80, 120, 200, 60);
    private static int HEADER_INDICATOR_BG = color(42, 58, 88, 130);
    private static int HEADER_INDICATOR_EDGE = color(118, 154, 214, 140);
    private static int HEADER_RULE_DIM = color(56, 74, 112, 110);

    private static int TURN_LINE_COLOR = color(70, 95, 140, 140);
    private static int TURN_LINE_HIGHLIGHT = color(100, 140, 200, 100);
    /**
     * Final colours are never touched by applyThemeColors, so turn text, turn diamonds and the
     * player and opponent markers look the same under every theme.
     */
    private static final int TURN_TEXT_COLOR = color(255, 215, 100, 255);
    private static final int TURN_DIAMOND_COLOR = color(180, 160, 80, 200);

    private static final int PLAYER_SIDE_COLOR = color(100, 255, 150, 230);
    private static final int OPPONENT_SIDE_COLOR = color(255, 110, 130, 230);
    private static int SIDE_LABEL_NEUTRAL = color(190, 205, 230, 210);

    private static int DIM_TEXT = color(130, 150, 180, 255);

    // === Layout ===
    private static final int HEADER_HEIGHT = 20;
    /**
     * Collapsed height is the 20-pixel header plus 4, so only the header and a thin margin show.
     */
    private static final int COLLAPSED_HEIGHT = HEADER_HEIGHT + 4;
    private static final int PADDING = 6;
    /**
     * Line height at font scale 1.0; render derives lineHeight as max(8, (int)(11 * scale)), which
     * is 8 at the default content scale of 0.8.
     */
    private static final int BASE_LINE_HEIGHT = 11;
    private static final int SIDE_SEPARATOR_HEIGHT = 6;
    private static final int RESIZE_HANDLE_SIZE = 6;
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * Text width is the panel width minus both paddings, the scrollbar and this gap, e.g. 200 - 12
     * - 4 - 2 = 182.
     */
    private static final int TEXT_SCROLLBAR_GAP = 2;
    private static final int CORNER_RADIUS = 3;
    /**
     * Theme swatches are 8-pixel squares 3 pixels apart, so n themes take n * 8 + (n - 1) * 3
     * pixels of header.
     */
    private static final int THEME_SWATCH_SIZE = 8;
    private static final int THEME_SWATCH_GAP = 3;

    // === State ===
    private static int scrollOffset = 0;
    /**
     * scrollOffset counts pixels from the top of the laid-out content, contentHeight is the full
     * laid-out height and visibleHeight the height of the clipped content area, so valid offsets
     * run from 0 to max(0, contentHeight - visibleHeight).
     */
    private static int contentHeight = 0;
    private static int visibleHeight = 0;
    /**
     * While isFollowingBottom is true, each content render snaps scrollOffset to its maximum so
     * new entries come into view. Scrollbar drags and wheel scrolls away from the end turn it off,
     * and it turns back on once the offset comes within BOTTOM_THRESHOLD pixels of the end.
     */
    private static boolean isFollowingBottom = true;
    private static final int BOTTOM_THRESHOLD = 5;
    /**
     * Button state from the previous handleInput call; comparing it with the current state turns
     * the polled button into a press edge, so a click acts once instead of every frame the button
     * is held.
     */
    private static boolean wasMousePressed = false;

    // === Dragging ===
    private static boolean isDragging = false;
    /**
     * Cursor position relative to the panel's top-left corner when the header drag began, so the
     * panel keeps its grip point instead of jumping its corner to the cursor.
     */
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;

    // === Resizing ===
    private static boolean isResizing = false;
    /**
     * Snapshot taken on the press that starts a resize. handleResize works from these starting
     * values plus the total cursor delta rather than the previous frame, so rounding and clamping
     * do not build up.
     */
    private static ResizeZone resizeZone = ResizeZone.NONE;
    private static int resizeStartX, resizeStartY;
    private static int resizeStartWidth, resizeStartHeight;
    private static int resizeStartPanelX, resizeStartPanelY;

    // === Scrollbar dragging ===
    private static boolean isDraggingScrollbar = false;
    /**
     * Cursor y and scroll offset when the thumb drag began; handleScrollbarDrag converts the total
     * travel since then into an offset change.
     */
    private static int scrollbarDragStartY = 0;
    private static int scrollbarDragStartOffset = 0;

    // === Scrollbar tracking ===
    private static int scrollbarX, scrollbarY, scrollbarHeight;
    /**
     * Written by renderScrollbar while drawing and read by isOverScrollbarArea and
     * handleScrollbarDrag, which run in handleInput before drawing, so input tests against the
     * scrollbar as placed on the previous frame.
     */
    private static int scrollbarThumbY, scrollbarThumbHeight;

    /**
     * Recomputed in handleInput only while no drag, resize or scrollbar drag is active, so a
     * gesture keeps the zone and highlight it started with even when the cursor wanders off.
     */
    private static ResizeZone hoveredZone = ResizeZone.NONE;
    private static boolean isOverScrollbar = false;

    // === Dynamic widget state ===
    private static int widgetX, widgetY, widgetW, widgetH;
    /**
     * widgetX, widgetY, widgetW and widgetH are the clamped bounds from the latest render and stay
     * zero until the first one, which onScroll and onScrollScreen test before reacting. headerEndY
     * is the bottom of the header band, used to tell header presses from content presses.
     */
    private static int headerEndY;
    private static int lineHeight = BASE_LINE_HEIGHT;
    /**
     * Set while a drag or resize changes the layout through the transient config setters; the
     * release edge in handleInput saves once and clears it, so the layout is written once per
     * gesture, not every frame.
     */
    private static boolean pendingLayoutSave = false;
    /**
     * Tolerance for treating a float scale as unchanged or as exactly 1.0.
     */
    private static final float SCALE_EPSILON = 0.001f;
    /**
     * Content text is drawn at 80% of the user's clamped font scale; see
     * getEnhancedContentFontScale.
     */
    private static final float ENHANCED_CONTENT_FONT_SCALE_MULTIPLIER = 0.8f;
    /**
     * Cache of laid-out rows and the inputs they were built from. ensureEnhancedLayout reuses the
     * rows while revision, text width, line height and font scale all match these stored values;
     * Integer.MIN_VALUE and -1 mean nothing has been built yet, and the content height is the
     * total height of the rows.
     */
    private static final List<LayoutRow> enhancedLayoutRows = new ArrayList<>();
    private static int enhancedLayoutRevision = Integer.MIN_VALUE;
    private static int enhancedLayoutTextWidth = -1;
    private static int enhancedLayoutLineHeight = -1;
    private static float enhancedLayoutFontScale = -1.0f;
    private static int enhancedLayoutContentHeight = BASE_LINE_HEIGHT;
    /**
     * A pinned move tooltip stays for 4500 ms of wall-clock time, checked in
     * getActivePinnedMoveTooltip.
     */
    private static final long MOVE_TOOLTIP_DISPLAY_MS = 4500;
    /**
     * The pinned move tooltip, or null; it takes priority over the hover tooltip and is cleared on
     * read once expired.
     */
    private static ClickedMoveTooltip activeMoveTooltip = null;

    /**
     * Kinds of layout row; renderEnhancedLayoutRows picks a drawing method per kind, and only
     * TEXT_LINE rows take part in move hit tests.
     */
    private enum RowType {
        TURN_SEPARATOR,
        SIDE_LABEL,
        ACTION_SEPARATOR,
        TEXT_LINE
    }

    /**
     * One laid-out row. y and height are pixels from the top of the content before scrolling, and
     * rows are appended in increasing y, which lets drawing and hit testing stop at the first row
     * below the view. Each factory fills the fields its type does not use with NEUTRAL, 0, null or
     * an empty list.
     */
    private static final class LayoutRow {
        private final RowType type;
        private final int y;
        private final int height;
        private final int turn;
        private final BattleLogEntry.ActionSide side;
        private final BattleLogEntry.ActionSide toSide;
        /**
         * formattedLine keeps the styled segments that move spans were read from, line is the same
         * text converted for drawing, and moveSpans holds the move references found on it.
         */
        private final class_5348 formattedLine;
        private final class_5481 line;
        private final List<MoveReferenceSpan> moveSpans;

        private LayoutRow(
                RowType type,
                int y,
                int height,
                int turn,
                BattleLogEntry.ActionSide side,
                BattleLogEntry.ActionSide toSide,
                class_5348 formattedLine,
                class_5481 line,
                List<MoveReferenceSpan> moveSpans
        ) {
            this.type = type;
            this.y = y;
            this.height = height;
            this.turn = turn;
            this.side = side;
            this.toSide = toSide;
            this.formattedLine = formattedLine;
            this.line = line;
            this.moveSpans = moveSpans;
        }

        /**
         * Only turn rows carry a turn number; rebuildEnhancedLayout gives them lineHeight + 3 so
         * the separator plate has room.
         */
        private static LayoutRow turn(int y, int turn, int height) {
            return new LayoutRow(RowType.TURN_SEPARATOR, y, height, turn, BattleLogEntry.ActionSide.NEUTRAL, BattleLogEntry.ActionSide.NEUTRAL, null, null, List.of());
        }

        private static LayoutRow sideLabel(int y, int height, BattleLogEntry.ActionSide side) {
            return new LayoutRow(RowType.SIDE_LABEL, y, height, 0, side, BattleLogEntry.ActionSide.NEUTRAL, null, null, List.of());
        }

        /**
         * fromSide colours the left half of the separator and toSide the right half.
         */
        private static LayoutRow actionSeparator(int y, int height, BattleLogEntry.ActionSide fromSide, BattleLogEntry.ActionSide toSide) {
            return new LayoutRow(RowType.ACTION_SEPARATOR, y, height, 0, fromSide, toSide, null, null, List.of());
        }

        private static LayoutRow textLine(int y, int height, class_5348 formattedLine, class_5481 line, List<MoveReferenceSpan> moveSpans) {
            return new LayoutRow(RowType.TEXT_LINE, y, height, 0, BattleLogEntry.ActionSide.NEUTRAL, BattleLogEntry.ActionSide.NEUTRAL, formattedLine, line, moveSpans);
        }
    }

    /**
     * A run of text linked to one move id, as unscaled pixel offsets from the start of its line;
     * findMoveReferenceAt multiplies them by the font scale.
     */
    private record MoveReferenceSpan(String moveId, int startX, int endX) {
    }

    /**
     * A move under the cursor, with its popup anchor in screen coordinates.
     */
    private record MoveReferenceHit(String moveId, int popupX, int popupY) {
    }

    /**
     * A pinned tooltip with its anchor and the System.currentTimeMillis value at which it stops
     * showing.
     */
    private record ClickedMoveTooltip(String moveId, int popupX, int popupY, long expiresAtMillis) {
    }

    /**
     * Which edge or corner a resize drags; NONE means the cursor is on no resize zone.
     * handleResize moves x or y for the LEFT and TOP variants so the opposite edge stays put.
     */
    private enum ResizeZone {
        NONE, LEFT, RIGHT, TOP, BOTTOM,
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    // === Color Helpers ===
    private static int color(int r, int g, int b, int a) {
        // Packs 0-255 channels as ARGB, e.g. color(16, 24, 40, 224) = 0xE0101828. Channels are not
        // masked, so a value above 255 would spill into the next channel.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static BattleUiThemePalette.Theme getActiveTheme() {
        return BattleUiThemePalette.getActiveBattleLogTheme();
    }

    /**
     * Runs at the start of every render, so a swatch click shows on the next frame. Some theme
     * colours are copied as they are; the rest come from withAlpha, which keeps a colour's RGB
     * with a fixed alpha, or from mixColors first, e.g. the scrollbar track is panel background
     * blended 45% toward header background at alpha 180.
     */
    private static void applyThemeColors() {
        BattleUiThemePalette.Theme theme = getActiveTheme();

        PANEL_BG = theme.panelBg();
        PANEL_BG_GRADIENT = theme.panelBgGradient();
        PANEL_BG_BOTTOM = theme.panelBgBottom();
        HEADER_BG = theme.headerBg();
        HEADER_BG_LIGHT = theme.headerBgLight();
        BORDER_COLOR = theme.borderColor();
        BORDER_HIGHLIGHT = theme.borderHighlight();
        INNER_SHADOW = withAlpha(theme.panelBgBottom(), 100);
        PANEL_EDGE_LIGHT = withAlpha(theme.borderHighlight(), 86);

        SCROLLBAR_BG = withAlpha(mixColors(theme.panelBg(), theme.headerBg(), 0.45f), 180);
        SCROLLBAR_EDGE = withAlpha(theme.borderHighlight(), 112);
        SCROLLBAR_THUMB = withAlpha(mixColors(theme.borderColor(), theme.headerAccent(), 0.55f), 255);
        SCROLLBAR_THUMB_HOVER = withAlpha(mixColors(theme.borderHighlight(), theme.headerAccent(), 0.65f), 255);
        SCROLLBAR_GRIP = withAlpha(theme.headerText(), 180);
        RESIZE_HANDLE_COLOR = withAlpha(theme.headerAccent(), 185);
        RESIZE_HANDLE_HOVER = withAlpha(theme.borderHighlight(), 245);
        RESIZE_HANDLE_FADE = withAlpha(theme.borderColor(), 120);
        RESIZE_HANDLE_INNER = withAlpha(theme.headerText(), 185);

        HEADER_TEXT = theme.headerText();
        HEADER_TEXT_SHADOW = theme.headerTextShadow();
        HEADER_ACCENT = theme.headerAccent();
        HEADER_GLOW = withAlpha(theme.headerAccent(), 60);
        HEADER_INDICATOR_BG = withAlpha(mixColors(theme.headerBg(), theme.panelBg(), 0.35f), 130);
        HEADER_INDICATOR_EDGE = withAlpha(theme.borderHighlight(), 140);
        HEADER_RULE_DIM = withAlpha(theme.borderColor(), 110);

        TURN_LINE_COLOR = withAlpha(theme.borderColor(), 140);
        TURN_LINE_HIGHLIGHT = withAlpha(theme.headerAccent(), 100);

        SIDE_LABEL_NEUTRAL = withAlpha(theme.headerText(), 210);

        DIM_TEXT = theme.dimText();
    }

    public static void init() {
    }

    /**
     * Resets to a fresh log: scroll back to following the newest lines, pinned tooltip dropped,
     * and layout cache emptied so the next frame rebuilds from the manager's entries.
     */
    public static void clear() {
        scrollOffset = 0;
        isFollowingBottom = true;
        activeMoveTooltip = null;
        invalidateEnhancedLayout();
    }

    /**
     * Checks if the mouse is currently hovering over the widget bounds.
     */
    public static boolean isMouseOverWidget() {
        class_310 mc = class_310.method_1551();
        // Converts the cursor with the same window-size ratio handleInput and the tooltip code
        // use, so it matches the widget's coordinates. The test is inclusive on both ends, so the
        // pixel just past the right and bottom edges also counts.
        int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507());
        return mouseX >= widgetX && mouseX <= widgetX + widgetW && mouseY >= widgetY && mouseY <= widgetY + widgetH;
    }

    public static void render(class_332 graphics, float tickDelta) {
        // Nothing is drawn or polled without a battle, while the battle UI is minimised, or when
        // the enhanced style is off; widget state then keeps the last drawn frame's values.
        if (CobblemonClient.INSTANCE.getBattle() == null) return;
        if (CobblemonClient.INSTANCE.getBattle().getMinimised()) return;
        if (!BattleExtrasConfig.useEnhancedBattleLogStyle()) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        // Theme colours must be in place before any drawing below reads them.
        applyThemeColors();
        float userFontScale = BattleExtrasConfig.getBattleLogFontScale();
        float fontScale = getEnhancedContentFontScale(userFontScale);
        // Line height follows the content scale with an 8-pixel floor: scale 0.8 gives (int) 8.8 =
        // 8, scale 1.6 gives 17, and scale 0.4 gives 4, raised to 8.
        lineHeight = Math.max(8, (int) (BASE_LINE_HEIGHT * fontScale));

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        boolean isExpanded = BattleExtrasConfig.isBattleLogExpanded();

        int width = BattleExtrasConfig.getBattleLogWidth();
        int expandedHeight = BattleExtrasConfig.getBattleLogHeight();
        int height = isExpanded ? expandedHeight : COLLAPSED_HEIGHT;

        // The default spot is 10 pixels in from the bottom-right corner, based on the expanded
        // height even while collapsed, so collapsing leaves the header where the expanded panel's
        // top was. A 480x270 screen and a 200x150 panel give (270, 110). A negative saved
        // coordinate selects the default.
        int defaultX = screenWidth - width - 10;
        int defaultY = screenHeight - expandedHeight - 10;

        int savedX = BattleExtrasConfig.getBattleLogX();
        int savedY = BattleExtrasConfig.getBattleLogY();

        int x = savedX >= 0 ? savedX : defaultX;
        int y = savedY >= 0 ? savedY : defaultY;

        // Clamped so the panel stays on screen; if the panel is larger than the screen, the lower
        // bound of 0 wins and the panel is pinned to the left or top.
        x = Math.max(0, Math.min(screenWidth - width, x));
        y = Math.max(0, Math.min(screenHeight - height, y));

        widgetX = x;
        widgetY = y;
        widgetW = width;
        widgetH = height;
        headerEndY = y + HEADER_HEIGHT;
        // Set here so handleInput, which runs before renderContent, already sees this frame's view
        // height; it matches the content area renderContent computes.
        visibleHeight = Math.max(0, height - HEADER_HEIGHT - PADDING);

        // Input runs before drawing: hover state it sets is used by this frame's scrollbar and
        // handles, while drags, resizes and toggles change config that the next frame's geometry
        // picks up.
        handleInput(mc);

        drawFancyPanel(graphics, x, y, width, height, isExpanded);
        drawFancyHeader(graphics, font, x, y, width, isExpanded);

        if (isExpanded) {
            renderContent(graphics, font, x, y, width, height, fontScale);
            // Resize handles appear only while the cursor is on a resize zone or a resize is in
            // progress.
            if (hoveredZone != ResizeZone.NONE || isResizing) {
                renderResizeHandles(graphics, x, y, width, height);
            }
        }
    }

    // === Native (Vanilla) Battle Log Style ===
    @SuppressWarnings("unused")
    private static void renderNativeStyle(class_332 graphics, class_327 font, int x, int y, int width, int height, boolean isExpanded, float fontScale) {
        // Simple native-style battle log with basic colors
        int nativeBg = color(0, 0, 0, 160);
        int nativeBorder = color(60, 60, 60, 200);
        int nativeHeaderBg = color(20, 20, 20, 200);

        // Draw simple background
        graphics.method_25294(x, y, x + width, y + height, nativeBg);
        graphics.method_25294(x, y, x + width, y + 1, nativeBorder);
        graphics.method_25294(x, y + height - 1, x + width, y + height, nativeBorder);
        graphics.method_25294(x, y, x + 1, y + height, nativeBorder);
        graphics.method_25294(x + width - 1, y, x + width, y + height, nativeBorder);

        // Header
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + HEADER_HEIGHT, nativeHeaderBg);
        graphics.method_51433(font, "Battle Log", x + PADDING, y + (HEADER_HEIGHT - 8) / 2, 0xFFFFFFFF, false);

        // Toggle indicator
        String indicator = isExpanded ? "[-]" : "[+]";
        int indicatorWidth = font.method_1727(indicator);
        graphics.method_51433(font, indicator, x + width - indicatorWidth - PADDING, y + (HEADER_HEIGHT - 8) / 2, 0xFFAAAAAA, false);

        if (isExpanded) {
            renderNativeContent(graphics, font, x, y, width, height, fontScale);

            if (hoveredZone != ResizeZone.NONE || isResizing) {
                renderResizeHandles(graphics, x, y, width, height);
            }
        }
    }

    /**
     * Plain-style counterpart of renderContent with the same follow-bottom and clamping rules, but
     * the content height is recomputed from every entry on each call instead of cached, and the
     * content area is the height minus 4.
     */
    private static void renderNativeContent(class_332 graphics, class_327 font, int x, int y, int width, int height, float fontScale) {
        int contentY = y + HEADER_HEIGHT + 2;
        int contentAreaHeight = height - HEADER_HEIGHT - 4;
        int textX = x + PADDING;
        int textWidth = width - PADDING * 2 - SCROLLBAR_WIDTH - TEXT_SCROLLBAR_GAP;

        List<BattleLogEntry> entries = BattleLogManager.getEntriesView();
        contentHeight = calculateNativeContentHeight(font, entries, textWidth, fontScale);
        visibleHeight = contentAreaHeight;

        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (isFollowingBottom) {
            scrollOffset = maxScroll;
        } else {
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        }

        if (maxScroll <= 0 || scrollOffset >= maxScroll - BOTTOM_THRESHOLD) {
            isFollowingBottom = true;
        }

        enableScissor(graphics, x + 1, contentY, width - 2, contentAreaHeight);

        if (entries.isEmpty()) {
            graphics.method_51433(font, "Waiting for battle...", textX, contentY + 4, 0xFF888888, false);
        } else {
            renderNativeLogEntries(graphics, font, entries, textX, contentY, textWidth, fontScale);
        }

        disableScissor(graphics);

        if (contentHeight > visibleHeight) {
            renderNativeScrollbar(graphics, x + width - SCROLLBAR_WIDTH - 3, contentY, contentAreaHeight);
        }
    }

    /**
     * Sums wrapped line counts times lineHeight, skipping TURN entries, and must wrap exactly as
     * renderNativeLogEntries does or the scroll range will not match what is drawn. Messages wrap
     * at textWidth divided by the scale so they fit textWidth once drawn scaled; the 0.01 floor
     * avoids dividing by zero. An empty list still reports one line.
     */
    private static int calculateNativeContentHeight(class_327 font, List<BattleLogEntry> entries, int textWidth, float fontScale) {
        if (entries.isEmpty()) return lineHeight;

        int height = 0;
        for (BattleLogEntry entry : entries) {
            if (entry.getType() == BattleLogEntry.EntryType.TURN) continue;
            int scaledWidth = Math.max(1, (int)(textWidth / Math.max(0.01f, fontScale)));
            List<class_5481> wrappedLines = font.method_1728(entry.getMessage(), scaledWidth);
            height += lineHeight * wrappedLines.size();
        }
        return Math.max(height, lineHeight);
    }

    private static void renderNativeLogEntries(class_332 graphics, class_327 font, List<BattleLogEntry> entries, int textX, int startY, int textWidth, float fontScale) {
        // Starts scrollOffset pixels above the content top and draws every line; the scissor set
        // by renderNativeContent hides lines outside the view.
        int currentY = startY - scrollOffset;

        for (BattleLogEntry entry : entries) {
            if (entry.getType() == BattleLogEntry.EntryType.TURN) continue;

            int scaledWidth = Math.max(1, (int)(textWidth / Math.max(0.01f, fontScale)));
            List<class_5481> wrappedLines = font.method_1728(entry.getMessage(), scaledWidth);
            for (class_5481 line : wrappedLines) {
                drawColorizedLine(graphics, font, line, textX, currentY, fontScale);
                currentY += lineHeight;
            }
        }
    }

    /**
     * Same thumb geometry as renderScrollbar, and it records the same bounds that input hit tests
     * use.
     */
    private static void renderNativeScrollbar(class_332 graphics, int x, int y, int height) {
        scrollbarX = x;
        scrollbarY = y;
        scrollbarHeight = height;

        graphics.method_25294(x, y, x + SCROLLBAR_WIDTH, y + height, color(30, 30, 30, 180));

        int thumbHeight = Math.max(15, (int)((float) visibleHeight / contentHeight * height));
        int maxScroll = contentHeight - visibleHeight;
        float ratio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        int thumbY = y + (int) ((height - thumbHeight) * ratio);

        scrollbarThumbY = thumbY;
        scrollbarThumbHeight = thumbHeight;

        int thumbColor = isOverScrollbar ? color(140, 140, 140, 255) : color(100, 100, 100, 255);
        graphics.method_25294(x, thumbY, x + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Refreshes the layout cache, settles the scroll offset, draws the visible rows inside a
     * scissor, then draws the scrollbar and move tooltip after the scissor ends so neither is
     * clipped.
     */
    private static void renderContent(class_332 graphics, class_327 font, int x, int y, int width, int height, float fontScale) {
        int contentY = y + HEADER_HEIGHT + 2;
        int contentAreaHeight = height - HEADER_HEIGHT - PADDING;
        int textX = x + PADDING;
        int textWidth = width - PADDING * 2 - SCROLLBAR_WIDTH - TEXT_SCROLLBAR_GAP;

        List<BattleLogEntry> entries = BattleLogManager.getEntriesView();
        ensureEnhancedLayout(font, entries, textWidth, fontScale);
        contentHeight = enhancedLayoutContentHeight;
        visibleHeight = contentAreaHeight;

        // Content 300 and view 120 give maxScroll 180; following snaps the offset to 180,
        // otherwise it is clamped to 0..180. Any offset of 175 or more, within BOTTOM_THRESHOLD,
        // turns following back on, as does content that fits without scrolling.
        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (isFollowingBottom) {
            scrollOffset = maxScroll;
        } else {
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        }

        if (maxScroll <= 0 || scrollOffset >= maxScroll - BOTTOM_THRESHOLD) {
            isFollowingBottom = true;
        }

        // The clip is inset 2 pixels from each side of the panel; enableScissor and disableScissor
        // must stay paired.
        enableScissor(graphics, x + 2, contentY, width - 4, contentAreaHeight);

        if (entries.isEmpty()) {
            drawScaledText(graphics, font, "No battle messages yet...", textX, contentY + 4, DIM_TEXT, 0.9f * fontScale);
        } else {
            renderEnhancedLayoutRows(graphics, font, textX, contentY, textWidth, fontScale);
        }

        disableScissor(graphics);

        // The scrollbar shows only when content overflows; when it fits, isOverScrollbarArea also
        // reports false, so no thumb drag can start.
        if (contentHeight > visibleHeight) {
            renderScrollbar(graphics, x + width - SCROLLBAR_WIDTH - 4, contentY, contentAreaHeight);
        }

        renderActiveMoveTooltip(graphics);
    }

    /**
     * Empties the cached rows and resets the stored revision to Integer.MIN_VALUE, the value it
     * starts with.
     */
    private static void invalidateEnhancedLayout() {
        enhancedLayoutRevision = Integer.MIN_VALUE;
        enhancedLayoutRows.clear();
        enhancedLayoutContentHeight = lineHeight;
    }

    /**
     * Rebuilds only when one of the four cache keys differs; the scale is compared within
     * SCALE_EPSILON so float noise does not trigger a rebuild. handleInput and renderContent both
     * call this each frame, so the second call normally finds the cache current.
     */
    private static void ensureEnhancedLayout(class_327 font, List<BattleLogEntry> entries, int textWidth, float fontScale) {
        int revision = BattleLogManager.getRevision();
        if (revision == enhancedLayoutRevision
                && textWidth == enhancedLayoutTextWidth
                && enhancedLayoutLineHeight == lineHeight
                && Math.abs(enhancedLayoutFontScale - fontScale) < SCALE_EPSILON) {
            return;
        }
        rebuildEnhancedLayout(font, entries, textWidth, fontScale);
        enhancedLayoutRevision = revision;
        enhancedLayoutTextWidth = textWidth;
        enhancedLayoutLineHeight = lineHeight;
        enhancedLayoutFontScale = fontScale;
    }

    /**
     * Walks entries in order, adding a turn row when the turn number changes, a side label when an
     * entry's side differs from the open non-neutral block, with a separator first if another
     * block was open, and one text row per wrapped line. With lineHeight 8: turn row at 0 (height
     * 11), player label 11, text 19, separator 27, opponent label 33, text 41 and 49, closing
     * separator 57, total 63.
     */
    private static void rebuildEnhancedLayout(class_327 font, List<BattleLogEntry> entries, int textWidth, float fontScale) {
        enhancedLayoutRows.clear();
        if (entries.isEmpty()) {
            enhancedLayoutContentHeight = lineHeight;
            return;
        }

        // Wrap width in unscaled font pixels, so lines fit textWidth once drawn at fontScale: 182
        // / 0.8 gives 227. The 0.01 and 1 floors guard against a zero scale or width.
        int scaledWidth = Math.max(1, (int) (textWidth / Math.max(0.01f, fontScale)));
        class_2477 language = class_2477.method_10517();
        int nextY = 0;
        int lastTurn = -1;
        BattleLogEntry.ActionSide activeBlockSide = BattleLogEntry.ActionSide.NEUTRAL;

        for (BattleLogEntry entry : entries) {
            if (entry.getTurn() != lastTurn) {
                // Closing a turn: an open side block gets a separator pointing to the other side,
                // then a 4-pixel gap comes before the next turn header; the first header skips
                // both. The block resets so each turn starts with a fresh side label.
                if (lastTurn != -1) {
                    if (activeBlockSide != BattleLogEntry.ActionSide.NEUTRAL) {
                        enhancedLayoutRows.add(LayoutRow.actionSeparator(nextY, SIDE_SEPARATOR_HEIGHT, activeBlockSide, oppositeSide(activeBlockSide)));
                        nextY += SIDE_SEPARATOR_HEIGHT;
                    }
                    nextY += 4;
                }
                enhancedLayoutRows.add(LayoutRow.turn(nextY, entry.getTurn(), lineHeight + 3));
                nextY += lineHeight + 3;
                lastTurn = entry.getTurn();
                activeBlockSide = BattleLogEntry.ActionSide.NEUTRAL;
            }

            // TURN entries lay out no text; they only add the turn header above when their turn
            // differs from the previous entry's.
            if (entry.getType() == BattleLogEntry.EntryType.TURN) {
                continue;
            }

            BattleLogEntry.ActionSide currentSide = entry.getActionSide();
            if (shouldStartNewActionBlock(activeBlockSide, currentSide)) {
                if (activeBlockSide != BattleLogEntry.ActionSide.NEUTRAL) {
                    enhancedLayoutRows.add(LayoutRow.actionSeparator(nextY, SIDE_SEPARATOR_HEIGHT, activeBlockSide, currentSide));
                    nextY += SIDE_SEPARATOR_HEIGHT;
                }
                enhancedLayoutRows.add(LayoutRow.sideLabel(nextY, lineHeight, currentSide));
                nextY += lineHeight;
                activeBlockSide = currentSide;
            }

            // Each wrapped piece is stored both in styled form with its move spans and converted
            // for drawing, so that work happens once per rebuild instead of every frame.
            List<class_5348> wrappedLines = font.method_27527().method_27495(entry.getMessage(), scaledWidth, class_2583.field_24360);
            for (class_5348 line : wrappedLines) {
                enhancedLayoutRows.add(LayoutRow.textLine(nextY, lineHeight, line, language.method_30934(line), extractMoveSpans(font, line)));
                nextY += lineHeight;
            }
        }

        // The last open block gets a closing separator toward the opposite side, since no next
        // block follows.
        if (activeBlockSide != BattleLogEntry.ActionSide.NEUTRAL) {
            enhancedLayoutRows.add(LayoutRow.actionSeparator(nextY, SIDE_SEPARATOR_HEIGHT, activeBlockSide, oppositeSide(activeBlockSide)));
            nextY += SIDE_SEPARATOR_HEIGHT;
        }

        // Never less than one line tall, matching the empty case.
        enhancedLayoutContentHeight = Math.max(nextY, lineHeight);
    }

    /**
     * Culls rows in content space: a row ending above scrollOffset is skipped, and the loop stops
     * at the first row starting below scrollOffset + visibleHeight, which relies on rows being in
     * increasing y. Partly visible rows are drawn and trimmed by the scissor. drawY maps content y
     * to the screen, e.g. row 41 at offset 30 draws 11 pixels below the content top.
     */
    private static void renderEnhancedLayoutRows(class_332 graphics, class_327 font, int textX, int startY, int textWidth, float fontScale) {
        int clipTop = scrollOffset;
        int clipBottom = scrollOffset + visibleHeight;

        for (LayoutRow row : enhancedLayoutRows) {
            int rowTop = row.y;
            int rowBottom = row.y + row.height;
            if (rowBottom < clipTop) continue;
            if (rowTop > clipBottom) break;

            int drawY = startY + row.y - scrollOffset;
            switch (row.type) {
                // Separators reach 2 pixels past the text column on each side.
                case TURN_SEPARATOR -> renderTurnSeparator(graphics, font, textX - 2, drawY, textWidth + 4, row.turn, fontScale);
                case SIDE_LABEL -> renderActionSideLabel(graphics, font, textX, drawY, row.side, fontScale);
                case ACTION_SEPARATOR -> renderActionSeparator(graphics, textX - 2, drawY, textWidth + 4, row.side, row.toSide);
                case TEXT_LINE -> drawColorizedLine(graphics, font, row.line, textX, drawY, fontScale);
            }
        }
    }

    /**
     * NEUTRAL, like any side other than PLAYER and OPPONENT, maps to NEUTRAL.
     */
    private static BattleLogEntry.ActionSide oppositeSide(BattleLogEntry.ActionSide side) {
        if (side == BattleLogEntry.ActionSide.PLAYER) {
            return BattleLogEntry.ActionSide.OPPONENT;
        }
        if (side == BattleLogEntry.ActionSide.OPPONENT) {
            return BattleLogEntry.ActionSide.PLAYER;
        }
        return BattleLogEntry.ActionSide.NEUTRAL;
    }

    // === Styled Turn Separator ===
    private static void renderTurnSeparator(class_332 graphics, class_327 font, int x, int y, int width, int turn, float fontScale) {
        // Centres "Turn N" in the row at 85% of the content scale, with a size-2 diamond on each
        // side of the text, soft lines from 4 pixels inside the row's edges up to the diamonds,
        // and a faint plate behind the text. Either line is skipped when the text leaves it no
        // room, as in a very narrow panel.
        int centerY = y + lineHeight / 2;
        float sepScale = fontScale * 0.85f;
        String turnText = "Turn " + turn;
        int textW = (int)(font.method_1727(turnText) * sepScale);
        int diamondSize = 2;
        int diamondGap = 3;

        int textX = x + (width - textW) / 2;
        // drawDiamond takes a left edge and spans 2 * size + 1 pixels, so the left diamond starts
        // 2 * size further left and ends just before the gap.
        int leftDiamondX = textX - diamondGap - diamondSize * 2;
        int rightDiamondX = textX + textW + diamondGap;

        int lineEndLeft = leftDiamondX - 1;
        int lineStartRight = rightDiamondX + diamondSize * 2 + 1;
        int leftLineStart = x + 4;
        int rightLineEnd = x + width - 4;

        if (lineEndLeft > leftLineStart) {
            drawHorizontalSoftLine(graphics, leftLineStart, lineEndLeft, centerY, TURN_LINE_COLOR);
        }
        if (rightLineEnd > lineStartRight) {
            drawHorizontalSoftLine(graphics, lineStartRight, rightLineEnd, centerY, TURN_LINE_COLOR);
        }

        int plateInset = 2;
        int plateLeft = textX - plateInset;
        int plateRight = textX + textW + plateInset;
        graphics.method_25294(plateLeft, y, plateRight, y + lineHeight - 1, withAlpha(HEADER_BG, 85));

        drawDiamond(graphics, leftDiamondX, centerY, diamondSize, TURN_DIAMOND_COLOR);
        drawDiamond(graphics, rightDiamondX, centerY, diamondSize, TURN_DIAMOND_COLOR);

        // A shadow copy one pixel to the right, then the text in turn colour on top.
        drawScaledText(graphics, font, turnText, textX + 1, y + 1, withAlpha(HEADER_TEXT_SHADOW, 170), sepScale);
        drawScaledText(graphics, font, turnText, textX, y + 1, TURN_TEXT_COLOR, sepScale);
    }

    @SuppressWarnings("unused")
    private static boolean shouldRenderActionSeparator(BattleLogEntry.ActionSide previous, BattleLogEntry.ActionSide current) {
        return previous != BattleLogEntry.ActionSide.NEUTRAL
                && current != BattleLogEntry.ActionSide.NEUTRAL
                && previous != current;
    }

    /**
     * A block starts only for a non-neutral side that differs from the open block, so consecutive
     * entries from one side share a single label and NEUTRAL entries never break a block.
     */
    private static boolean shouldStartNewActionBlock(BattleLogEntry.ActionSide activeBlockSide, BattleLogEntry.ActionSide currentSide) {
        return currentSide != BattleLogEntry.ActionSide.NEUTRAL && currentSide != activeBlockSide;
    }

    /**
     * Draws the side name with a shadow at 95% of the content scale, then a soft rule starting 4
     * pixels after the label, at most 44 pixels long and stopped short of the scrollbar using the
     * widget's current bounds. Any side other than PLAYER is labelled and coloured as the
     * opponent. The rule sits lineHeight - 2 pixels down the row, but at least 1.
     */
    private static void renderActionSideLabel(class_332 graphics, class_327 font, int textX, int y, BattleLogEntry.ActionSide side, float fontScale) {
        String label = side == BattleLogEntry.ActionSide.PLAYER
                ? class_1074.method_4662(SIDE_LABEL_PLAYER_KEY)
                : class_1074.method_4662(SIDE_LABEL_OPPONENT_KEY);
        int labelColor = side == BattleLogEntry.ActionSide.PLAYER ? PLAYER_SIDE_COLOR : OPPONENT_SIDE_COLOR;
        int scaledWidth = (int) (font.method_1727(label) * (fontScale * 0.95f));
        int maxRuleEnd = widgetX + widgetW - PADDING - SCROLLBAR_WIDTH - TEXT_SCROLLBAR_GAP - 8;
        int ruleStart = textX + scaledWidth + 4;
        int ruleEnd = Math.min(maxRuleEnd, ruleStart + 44);
        int ruleY = y + Math.max(1, lineHeight - 2);

        drawScaledText(graphics, font, label, textX + 1, y, withAlpha(HEADER_TEXT_SHADOW, 170), fontScale * 0.95f);
        drawScaledText(graphics, font, label, textX, y, labelColor, fontScale * 0.95f);
        if (ruleEnd > ruleStart) {
            drawHorizontalSoftLine(graphics, ruleStart, ruleEnd, ruleY, withAlpha(labelColor, 105));
        }
    }

    // === Action Separator (shown between player and opponent lines) ===
    private static void renderActionSeparator(class_332 graphics, int x, int y, int width, BattleLogEntry.ActionSide fromSide, BattleLogEntry.ActionSide toSide) {
        // Two soft half-lines, the left in the outgoing side's colour and the right in the
        // incoming side's, leaving a 16-pixel gap at the centre for two small diamonds in the same
        // two colours. Any side other than PLAYER takes the opponent colour.
        int centerY = y + 3;
        int centerX = x + width / 2;
        int leftStart = x + 6;
        int rightEnd = x + width - 6;
        int gap = 8;
        int leftEnd = centerX - gap;
        int rightStart = centerX + gap;
        int fromColor = fromSide == BattleLogEntry.ActionSide.PLAYER ? PLAYER_SIDE_COLOR : OPPONENT_SIDE_COLOR;
        int toColor = toSide == BattleLogEntry.ActionSide.PLAYER ? PLAYER_SIDE_COLOR : OPPONENT_SIDE_COLOR;

        if (leftEnd > leftStart) {
            drawHorizontalSoftLine(graphics, leftStart, leftEnd, centerY, withAlpha(fromColor, 105));
        }
        if (rightEnd > rightStart) {
            drawHorizontalSoftLine(graphics, rightStart, rightEnd, centerY, withAlpha(toColor, 105));
        }

        drawDiamond(graphics, centerX - 4, centerY, 1, withAlpha(fromColor, 180));
        drawDiamond(graphics, centerX + 2, centerY, 1, withAlpha(toColor, 180));
    }

    // === Diamond Helper ===
    private static void drawDiamond(class_332 g, int x, int y, int size, int color) {
        // Builds the diamond from mirrored rows: row i above and below the centre spans 2i + 1
        // pixels, so size 2 gives widths 1, 3, 5, 3, 1. x is the left tip and y the centre row;
        // the centre row is drawn twice when i is 0.
        for (int i = 0; i <= size; i++) {
            g.method_25294(x + size - i, y - i, x + size + i + 1, y - i + 1, color);
            g.method_25294(x + size - i, y + i, x + size + i + 1, y + i + 1, color);
        }
    }

    // === Line Rendering ===
    private static void drawColorizedLine(class_332 graphics, class_327 font, class_5481 line, int x, int y, float fontScale) {
        // At scale 1 the line is drawn directly. Otherwise the offset and scale are applied around
        // a draw at the origin, so x and y stay unscaled screen coordinates while the glyphs
        // shrink or grow; the first and last calls must stay paired or the transform would leak
        // into later drawing.
        if (Math.abs(fontScale - 1.0f) < SCALE_EPSILON) {
            graphics.method_51430(font, line, x, y, -1, true);
            return;
        }

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(fontScale, fontScale, 1.0f);
        graphics.method_51430(font, line, 0, 0, -1, true);
        graphics.method_51448().method_22909();
    }

    @SuppressWarnings("unused")
    private static void drawColorizedText(class_332 graphics, class_327 font, class_2561 message, int x, int y, float fontScale) {
        if (Math.abs(fontScale - 1.0f) < SCALE_EPSILON) {
            graphics.method_51439(font, message, x, y, -1, true);
            return;
        }

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(fontScale, fontScale, 1.0f);
        graphics.method_51439(font, message, 0, 0, -1, true);
        graphics.method_51448().method_22909();
    }

    /**
     * Walks the line's styled segments left to right with a running x in unscaled font pixels.
     * Adjacent segments with the same move id merge into one span; a span closes when the id
     * changes or a segment has no move id, and one still open is closed after the walk. A 60-pixel
     * plain segment then two 30- and 25-pixel segments of one move yield one span 60..115. Returns
     * an immutable list, empty for none or a null line.
     */
    private static List<MoveReferenceSpan> extractMoveSpans(class_327 font, class_5348 formattedLine) {
        if (formattedLine == null) {
            return List.of();
        }

        List<MoveReferenceSpan> spans = new ArrayList<>();
        // Single-element arrays let the lambda update these values, since captured locals must be
        // effectively final.
        final int[] xCursor = {0};
        final String[] activeMoveId = {null};
        final int[] moveStartX = {0};

        formattedLine.method_27658((style, text) -> {
            String moveId = BattleLogMoveTooltipHelper.parseMoveId(style);
            int segWidth = font.method_1727(text);
            if (moveId != null) {
                if (!moveId.equals(activeMoveId[0])) {
                    if (activeMoveId[0] != null) {
                        spans.add(new MoveReferenceSpan(activeMoveId[0], moveStartX[0], xCursor[0]));
                    }
                    activeMoveId[0] = moveId;
                    moveStartX[0] = xCursor[0];
                }
                xCursor[0] += segWidth;
            } else {
                if (activeMoveId[0] != null) {
                    spans.add(new MoveReferenceSpan(activeMoveId[0], moveStartX[0], xCursor[0]));
                    activeMoveId[0] = null;
                }
                xCursor[0] += segWidth;
            }
            // Returning empty keeps the walk going through every segment.
            return Optional.empty();
        }, class_2583.field_24360);

        if (activeMoveId[0] != null) {
            spans.add(new MoveReferenceSpan(activeMoveId[0], moveStartX[0], xCursor[0]));
        }
        return spans.isEmpty() ? List.of() : List.copyOf(spans);
    }

    /**
     * A live pinned tooltip wins; otherwise the move under the cursor, if any, gets a hover
     * tooltip. The content origin is rebuilt from the widget bounds to match the one renderContent
     * uses.
     */
    private static void renderActiveMoveTooltip(class_332 graphics) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        float fontScale = getEnhancedContentFontScale();
        int contentY = widgetY + HEADER_HEIGHT + 2;
        int textX = widgetX + PADDING;

        ClickedMoveTooltip pinnedTooltip = getActivePinnedMoveTooltip();
        if (pinnedTooltip != null) {
            renderMoveTooltip(graphics, pinnedTooltip.moveId(), pinnedTooltip.popupX(), pinnedTooltip.popupY(), true);
            return;
        }

        MoveReferenceHit hoveredMove = findHoveredMoveReference(mc, font, textX, contentY, fontScale);
        if (hoveredMove == null) {
            return;
        }
        renderMoveTooltip(graphics, hoveredMove.moveId(), hoveredMove.popupX(), hoveredMove.popupY(), false);
    }

    /**
     * Does nothing when the helper has no data or no lines for the move. A pinned tooltip stays at
     * its stored anchor; a hover tooltip ignores the anchor passed in and follows the cursor, 8
     * pixels right and 8 up.
     */
    private static void renderMoveTooltip(class_332 graphics, String moveId, int popupX, int popupY, boolean pinned) {
        BattleLogMoveTooltipHelper.MoveTooltipData tooltipData = BattleLogMoveTooltipHelper.getTooltipData(moveId);
        if (tooltipData != null && !tooltipData.lines().isEmpty()) {
            if (pinned) {
                CustomTooltipRenderer.renderMoveTooltipWithIcons(
                        graphics,
                        tooltipData.lines(),
                        popupX,
                        popupY,
                        tooltipData.typeHue(),
                        tooltipData.type(),
                        tooltipData.category()
                );
            } else {
                class_310 mc = class_310.method_1551();
                int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480());
                int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507());
                CustomTooltipRenderer.renderMoveTooltipWithIcons(
                        graphics,
                        tooltipData.lines(),
                        mouseX + 8,
                        mouseY - 8,
                        tooltipData.typeHue(),
                        tooltipData.type(),
                        tooltipData.category()
                );
            }
        }
    }

    /**
     * Expiry is checked on read: once the current time reaches expiresAtMillis the field is
     * cleared and null returned.
     */
    private static ClickedMoveTooltip getActivePinnedMoveTooltip() {
        if (activeMoveTooltip == null) return null;
        long now = System.currentTimeMillis();
        if (now >= activeMoveTooltip.expiresAtMillis()) {
            activeMoveTooltip = null;
            return null;
        }
        return activeMoveTooltip;
    }

    private static MoveReferenceHit findHoveredMoveReference(class_310 mc, class_327 font, int textX, int startY, float fontScale) {
        // No hover tooltip during a drag, a resize or a scrollbar drag, or while the log is
        // collapsed.
        if (isDragging || isResizing || isDraggingScrollbar || !BattleExtrasConfig.isBattleLogExpanded()) {
            return null;
        }

        int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507());
        return findMoveReferenceAt(font, textX, startY, fontScale, mouseX, mouseY);
    }

    /**
     * Rejects points outside the widget's width or the view's height, then scans visible TEXT_LINE
     * rows that have spans, culled as in drawing. Span bounds are scaled by fontScale, widened
     * with floor and ceil: textX 106, scale 0.8 and span 60..115 hit from 154 to 198. The anchor
     * sits 4 pixels right of the span's scaled end, at the row's bottom edge.
     */
    private static MoveReferenceHit findMoveReferenceAt(class_327 font, int textX, int startY, float fontScale, int mouseX, int mouseY) {
        if (mouseX < widgetX || mouseX > widgetX + widgetW || mouseY < startY || mouseY > startY + visibleHeight) {
            return null;
        }

        int clipTop = scrollOffset;
        int clipBottom = scrollOffset + visibleHeight;
        for (LayoutRow row : enhancedLayoutRows) {
            if (row.type != RowType.TEXT_LINE || row.line == null || row.formattedLine == null || row.moveSpans == null || row.moveSpans.isEmpty()) continue;
            int rowTop = row.y;
            int rowBottom = row.y + row.height;
            if (rowBottom < clipTop) continue;
            if (rowTop > clipBottom) break;

            int drawY = startY + row.y - scrollOffset;
            // The vertical test is inclusive, so the boundary pixel between two rows matches the
            // upper row, which comes first.
            if (mouseY < drawY || mouseY > drawY + row.height) continue;

            for (MoveReferenceSpan moveSpan : row.moveSpans) {
                int startXScaled = textX + (int) Math.floor(moveSpan.startX() * fontScale);
                int endXScaled = textX + (int) Math.ceil(moveSpan.endX() * fontScale);
                if (mouseX >= startXScaled && mouseX <= endXScaled) {
                    return new MoveReferenceHit(moveSpan.moveId(), Math.max(mouseX, endXScaled + 4), drawY + row.height);
                }
            }
        }
        return null;
    }

    // === Scrollbar ===
    private static void renderScrollbar(class_332 graphics, int x, int y, int height) {
        // Records the track bounds for input before drawing. Thumb height is the visible fraction
        // of the track, at least 15 pixels, and its position is the scroll fraction of the
        // remaining track: view 120, content 300 and track 120 give a 48-pixel thumb, and offset
        // 90 of 180 puts it 36 pixels down.
        scrollbarX = x;
        scrollbarY = y;
        scrollbarHeight = height;

        // Track with side edges and end caps one pixel narrower; the thumb below is likewise a
        // middle block with narrower 2-pixel caps, plus a highlight stripe down its left column.
        graphics.method_25294(x, y + 1, x + SCROLLBAR_WIDTH, y + height - 1, SCROLLBAR_BG);
        graphics.method_25294(x - 1, y + 1, x, y + height - 1, SCROLLBAR_EDGE);
        graphics.method_25294(x + SCROLLBAR_WIDTH, y + 1, x + SCROLLBAR_WIDTH + 1, y + height - 1,
                withAlpha(SCROLLBAR_EDGE, 90));
        graphics.method_25294(x + 1, y, x + SCROLLBAR_WIDTH - 1, y + 1, SCROLLBAR_BG);
        graphics.method_25294(x + 1, y + height - 1, x + SCROLLBAR_WIDTH - 1, y + height, SCROLLBAR_BG);

        int thumbHeight = Math.max(15, (int) ((float) visibleHeight / contentHeight * height));
        int maxScroll = contentHeight - visibleHeight;
        float ratio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        int thumbY = y + (int) ((height - thumbHeight) * ratio);

        scrollbarThumbY = thumbY;
        scrollbarThumbHeight = thumbHeight;

        int thumbColor = isOverScrollbar ? SCROLLBAR_THUMB_HOVER : SCROLLBAR_THUMB;
        int thumbHighlight = isOverScrollbar ? color(110, 145, 195, 255) : color(90, 120, 165, 255);

        graphics.method_25294(x, thumbY + 2, x + SCROLLBAR_WIDTH, thumbY + thumbHeight - 2, thumbColor);
        graphics.method_25294(x + 1, thumbY, x + SCROLLBAR_WIDTH - 1, thumbY + 2, thumbColor);
        graphics.method_25294(x + 1, thumbY + thumbHeight - 2, x + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, thumbColor);
        graphics.method_25294(x, thumbY + 3, x + 1, thumbY + thumbHeight - 3, thumbHighlight);

        // Two grip lines straddle the thumb's midpoint, the lower one fainter.
        if (thumbHeight >= 8) {
            int gripY = thumbY + thumbHeight / 2;
            graphics.method_25294(x + 1, gripY - 1, x + SCROLLBAR_WIDTH - 1, gripY, SCROLLBAR_GRIP);
            graphics.method_25294(x + 1, gripY + 1, x + SCROLLBAR_WIDTH - 1, gripY + 2, withAlpha(SCROLLBAR_GRIP, 130));
        }
    }

    /**
     * The bottom-right corner handle is drawn whenever this runs; the other three corners and the
     * four mid-edge handles only while active, and brighter colours and alphas mark that state.
     */
    private static void renderResizeHandles(class_332 graphics, int x, int y, int width, int height) {
        boolean active = hoveredZone != ResizeZone.NONE || isResizing;
        int handleColor = active ? RESIZE_HANDLE_HOVER : RESIZE_HANDLE_COLOR;
        int fadeColor = withAlpha(RESIZE_HANDLE_FADE, active ? 150 : 110);
        int innerColor = withAlpha(RESIZE_HANDLE_INNER, active ? 210 : 165);
        int len = 10;
        int thick = 2;

        // Bottom-right corner is the primary resize affordance.
        drawCornerHandle(graphics, x + width, y + height, len, thick, handleColor, fadeColor, innerColor, false, false, false, true);

        if (active) {
            // Expand edge/corner resize affordances only while the user is interacting.
            drawCornerHandle(graphics, x, y, len, thick, handleColor, fadeColor, innerColor, true, false, false, false);
            drawCornerHandle(graphics, x + width, y, len, thick, handleColor, fadeColor, innerColor, false, true, false, false);
            drawCornerHandle(graphics, x, y + height, len, thick, handleColor, fadeColor, innerColor, false, false, true, false);

            int edgeLen = 14;
            int midX = x + width / 2;
            int midY = y + height / 2;

            drawHorizontalHandle(graphics, midX - edgeLen / 2, y, edgeLen, thick, handleColor, fadeColor, innerColor);
            drawHorizontalHandle(graphics, midX - edgeLen / 2, y + height - thick, edgeLen, thick, handleColor, fadeColor, innerColor);
            drawVerticalHandle(graphics, x, midY - edgeLen / 2, edgeLen, thick, handleColor, fadeColor, innerColor);
            drawVerticalHandle(graphics, x + width - thick, midY - edgeLen / 2, edgeLen, thick, handleColor, fadeColor, innerColor);
        }
    }

    /**
     * (cx, cy) is the corner point. Flags are checked in the order tl, tr, bl, br and only the
     * first true one draws; each variant lays a horizontal and a vertical bar inward from the
     * corner, shifted by len or thick so both stay inside the panel.
     */
    private static void drawCornerHandle(class_332 g, int cx, int cy, int len, int thick, int core, int fade, int inner,
                                         boolean tl, boolean tr, boolean bl, boolean br) {
        if (tl) {
            drawHorizontalHandle(g, cx, cy, len, thick, core, fade, inner);
            drawVerticalHandle(g, cx, cy, len, thick, core, fade, inner);
        } else if (tr) {
            drawHorizontalHandle(g, cx - len, cy, len, thick, core, fade, inner);
            drawVerticalHandle(g, cx - thick, cy, len, thick, core, fade, inner);
        } else if (bl) {
            drawHorizontalHandle(g, cx, cy - thick, len, thick, core, fade, inner);
            drawVerticalHandle(g, cx, cy - len, len, thick, core, fade, inner);
        } else if (br) {
            drawHorizontalHandle(g, cx - len, cy - thick, len, thick, core, fade, inner);
            drawVerticalHandle(g, cx - thick, cy - len, len, thick, core, fade, inner);
        }
    }

    /**
     * Core bar with the fade colour over a quarter of the length, at least 2 pixels, at each end,
     * and a 1-pixel highlight along the top between them: length 10 gives fadeSpan 2 and a
     * highlight from x + 1 to x + 9. Zero or negative sizes draw nothing.
     */
    private static void drawHorizontalHandle(class_332 g, int x, int y, int length, int thickness, int core, int fade, int inner) {
        if (length <= 0 || thickness <= 0) return;
        int fadeSpan = Math.max(2, length / 4);
        int leftFadeEnd = x + fadeSpan;
        int rightFadeStart = x + length - fadeSpan;

        g.method_25294(x, y, x + length, y + thickness, core);
        g.method_25294(x, y, leftFadeEnd, y + thickness, fade);
        g.method_25294(rightFadeStart, y, x + length, y + thickness, fade);

        int innerStart = x + Math.max(1, fadeSpan - 1);
        int innerEnd = x + length - Math.max(1, fadeSpan - 1);
        if (innerEnd > innerStart) {
            g.method_25294(innerStart, y, innerEnd, y + 1, inner);
        }
    }

    /**
     * Vertical twin of drawHorizontalHandle, with the highlight down the left column.
     */
    private static void drawVerticalHandle(class_332 g, int x, int y, int length, int thickness, int core, int fade, int inner) {
        if (length <= 0 || thickness <= 0) return;
        int fadeSpan = Math.max(2, length / 4);
        int topFadeEnd = y + fadeSpan;
        int bottomFadeStart = y + length - fadeSpan;

        g.method_25294(x, y, x + thickness, y + length, core);
        g.method_25294(x, y, x + thickness, topFadeEnd, fade);
        g.method_25294(x, bottomFadeStart, x + thickness, y + length, fade);

        int innerStart = y + Math.max(1, fadeSpan - 1);
        int innerEnd = y + length - Math.max(1, fadeSpan - 1);
        if (innerEnd > innerStart) {
            g.method_25294(x, innerStart, x + 1, innerEnd, inner);
        }
    }

    // === Rounded Rectangle Helpers ===
    private static void drawRoundedRect(class_332 g, int x, int y, int w, int h, int bg, int border) {
        // Two overlapping rectangles, one narrowed by r and one shortened by r, leave an r-by-r
        // notch at each corner; each notch is then filled except its outermost row and column. The
        // border follows the four straight edges and adds one diagonal pixel per corner, giving a
        // bevelled corner.
        int r = CORNER_RADIUS;
        g.method_25294(x + r, y, x + w - r, y + h, bg);
        g.method_25294(x, y + r, x + w, y + h - r, bg);
        g.method_25294(x + 1, y + 1, x + r, y + r, bg);
        g.method_25294(x + w - r, y + 1, x + w - 1, y + r, bg);
        g.method_25294(x + 1, y + h - r, x + r, y + h - 1, bg);
        g.method_25294(x + w - r, y + h - r, x + w - 1, y + h - 1, bg);

        g.method_25294(x + r, y, x + w - r, y + 1, border);
        g.method_25294(x + r, y + h - 1, x + w - r, y + h, border);
        g.method_25294(x, y + r, x + 1, y + h - r, border);
        g.method_25294(x + w - 1, y + r, x + w, y + h - r, border);

        g.method_25294(x + 1, y + 1, x + 2, y + 2, border);
        g.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, border);
        g.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, border);
        g.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, border);
    }

    /**
     * Body of drawRoundedRect with only the top corners notched and no border; the second
     * rectangle runs to the bottom so the lower corners stay square where the header meets the
     * content.
     */
    private static void drawRoundedRectTop(class_332 g, int x, int y, int w, int h, int col) {
        int r = CORNER_RADIUS;
        g.method_25294(x + r, y, x + w - r, y + h, col);
        g.method_25294(x, y + r, x + w, y + h, col);
        g.method_25294(x + 1, y + 1, x + r, y + r, col);
        g.method_25294(x + w - r, y + 1, x + w - 1, y + r, col);
    }

    // === Fancy Panel ===
    private static void drawFancyPanel(class_332 g, int x, int y, int w, int h, boolean isExpanded) {
        // Layers a rounded base, a tint over the top third, a darker band from two thirds down but
        // no higher than 3 pixels below the header, then edge highlights. Collapsed to 24 pixels,
        // the tint ends 8 pixels down and the band would start at y + 23, not above y + h - 1, so
        // it is skipped. When expanded, a 2-pixel shadow under the header and a faint wash over
        // the top third of the content follow.
        drawRoundedRect(g, x, y, w, h, PANEL_BG, BORDER_COLOR);

        int topTintEnd = y + Math.max(2, h / 3);
        if (topTintEnd > y + 1) {
            g.method_25294(x + 1, y + 1, x + w - 1, topTintEnd, withAlpha(PANEL_BG_GRADIENT, 120));
        }
        int bottomTintStart = y + Math.max(HEADER_HEIGHT + 3, h * 2 / 3);
        if (bottomTintStart < y + h - 1) {
            g.method_25294(x + 1, bottomTintStart, x + w - 1, y + h - 1, withAlpha(PANEL_BG_BOTTOM, 140));
        }

        g.method_25294(x + CORNER_RADIUS, y, x + w - CORNER_RADIUS, y + 1, BORDER_HIGHLIGHT);
        g.method_25294(x + 1, y + CORNER_RADIUS + 1, x + 2, y + h - CORNER_RADIUS - 1, PANEL_EDGE_LIGHT);
        g.method_25294(x + w - 2, y + CORNER_RADIUS + 1, x + w - 1, y + h - CORNER_RADIUS - 1,
                withAlpha(PANEL_EDGE_LIGHT, 70));

        if (isExpanded) {
            int shadowY = y + HEADER_HEIGHT;
            g.method_25294(x + 2, shadowY, x + w - 2, shadowY + 2, INNER_SHADOW);
            int contentTop = shadowY + 3;
            int contentBottom = y + h - 2;
            if (contentBottom > contentTop + 2) {
                int washBottom = contentTop + Math.max(4, (contentBottom - contentTop) / 3);
                g.method_25294(x + 2, contentTop, x + w - 2, washBottom, withAlpha(PANEL_BG_GRADIENT, 26));
            }
        }
    }

    /**
     * Width of all swatches side by side: 5 themes would take 5 * 8 + 4 * 3 = 52 pixels.
     */
    private static int getThemeSwatchStripWidth() {
        int themeCount = BattleUiThemePalette.getBattleLogThemeCount();
        return themeCount * THEME_SWATCH_SIZE + Math.max(0, themeCount - 1) * THEME_SWATCH_GAP;
    }

    /**
     * Right-aligns the swatches 6 pixels left of the toggle indicator, unless that would overlap
     * the title plate, in which case they start 8 pixels after it. The plate and indicator maths
     * repeat drawFancyHeader's (x + 9 equals x + PADDING + 3), so both must change together or
     * clicks miss what is drawn.
     */
    private static int getThemeSwatchStartX(class_327 font, int x, int w) {
        int titlePlateX = x + 9;
        int titlePlateW = Math.min(w - 34, font.method_1727("BATTLE LOG") + 8);
        String indicator = BattleExtrasConfig.isBattleLogExpanded() ? "▼" : "▲";
        int indicatorW = font.method_1727(indicator) + 6;
        int indicatorLeft = x + w - indicatorW - 4;
        int preferred = indicatorLeft - 6 - getThemeSwatchStripWidth();
        int minimum = titlePlateX + titlePlateW + 8;
        return Math.max(minimum, preferred);
    }

    /**
     * Rejects rows outside y + 6 to y + 16 first, then tests each swatch box, inclusive on both
     * ends so each hit box is 9 pixels square. Returns the theme index, or -1.
     */
    private static int getThemeSwatchAt(class_327 font, int mouseX, int mouseY) {
        if (mouseY < widgetY + 6 || mouseY > widgetY + 6 + THEME_SWATCH_SIZE + 2) {
            return -1;
        }
        int startX = getThemeSwatchStartX(font, widgetX, widgetW);
        int swatchY = widgetY + 7;
        for (int i = 0; i < BattleUiThemePalette.getBattleLogThemeCount(); i++) {
            int swatchX = startX + i * (THEME_SWATCH_SIZE + THEME_SWATCH_GAP);
            if (mouseX >= swatchX && mouseX <= swatchX + THEME_SWATCH_SIZE
                    && mouseY >= swatchY && mouseY <= swatchY + THEME_SWATCH_SIZE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hit box for the expand/collapse indicator, repeating the geometry drawFancyHeader draws:
     * glyph width plus 6, 4 pixels in from the right edge, from y + 4 to y + 16.
     */
    private static boolean isOverToggleButton(class_327 font, int mouseX, int mouseY, int x, int y, int w, boolean isExpanded) {
        String indicator = isExpanded ? "▼" : "▲";
        int indicatorW = font.method_1727(indicator) + 6;
        int indicatorLeft = x + w - indicatorW - 4;
        int buttonTop = y + 4;
        int buttonBottom = y + HEADER_HEIGHT - 4;
        return mouseX >= indicatorLeft && mouseX <= indicatorLeft + indicatorW
                && mouseY >= buttonTop && mouseY <= buttonBottom;
    }

    /**
     * One square per theme in its swatch colour, with a bright border on the configured theme and
     * a dim one elsewhere, a lighter top row, and a bottom row in that theme's dark panel colour.
     */
    private static void drawThemeSwatches(class_332 g, class_327 font, int x, int y, int w) {
        int swatchStartX = getThemeSwatchStartX(font, x, w);
        int swatchY = y + 7;
        int activeTheme = BattleExtrasConfig.getEnhancedBattleLogTheme();
        for (int i = 0; i < BattleUiThemePalette.getBattleLogThemeCount(); i++) {
            BattleUiThemePalette.Theme theme = BattleUiThemePalette.getBattleLogTheme(i);
            int swatchX = swatchStartX + i * (THEME_SWATCH_SIZE + THEME_SWATCH_GAP);
            int fillColor = withAlpha(theme.swatchColor(), 235);
            int borderColor = (i == activeTheme) ? HEADER_TEXT : withAlpha(BORDER_HIGHLIGHT, 96);
            int innerTop = withAlpha(mixColors(theme.swatchColor(), HEADER_TEXT, 0.25f), 180);
            g.method_25294(swatchX - 1, swatchY - 1, swatchX + THEME_SWATCH_SIZE + 1, swatchY + THEME_SWATCH_SIZE + 1, borderColor);
            g.method_25294(swatchX, swatchY, swatchX + THEME_SWATCH_SIZE, swatchY + THEME_SWATCH_SIZE, fillColor);
            g.method_25294(swatchX, swatchY, swatchX + THEME_SWATCH_SIZE, swatchY + 1, innerTop);
            g.method_25294(swatchX, swatchY + THEME_SWATCH_SIZE - 1, swatchX + THEME_SWATCH_SIZE, swatchY + THEME_SWATCH_SIZE,
                    withAlpha(theme.panelBgBottom(), 180));
        }
    }

    // === Fancy Header ===
    private static void drawFancyHeader(class_332 g, class_327 font, int x, int y, int w, boolean isExpanded) {
        // Draws back to front: header fill with rounded top, lighter upper half, top highlight,
        // accent bar at the left, title plate and shadowed title at 90% scale, theme swatches, the
        // indicator box and glyph, then a rule along the header's bottom row. The title plate is
        // capped at w - 34 so it narrows on small panels.
        int r = CORNER_RADIUS;

        drawRoundedRectTop(g, x + 1, y + 1, w - 2, HEADER_HEIGHT - 1, HEADER_BG);
        g.method_25294(x + r, y + 1, x + w - r, y + HEADER_HEIGHT / 2 + 1, withAlpha(HEADER_BG_LIGHT, 180));
        g.method_25294(x + r, y + 1, x + w - r, y + 2, withAlpha(BORDER_HIGHLIGHT, 140));
        g.method_25294(x + PADDING - 2, y + 5, x + PADDING, y + HEADER_HEIGHT - 5, HEADER_ACCENT);
        g.method_25294(x + PADDING, y + 6, x + PADDING + 1, y + HEADER_HEIGHT - 6, withAlpha(HEADER_ACCENT, 120));
        int titlePlateX = x + PADDING + 3;
        int titlePlateW = Math.min(w - 34, font.method_1727("BATTLE LOG") + 8);
        g.method_25294(titlePlateX, y + 4, titlePlateX + titlePlateW, y + HEADER_HEIGHT - 4, withAlpha(HEADER_BG_LIGHT, 56));

        drawScaledText(g, font, "BATTLE LOG", x + PADDING + 5, y + (HEADER_HEIGHT - 6) / 2, HEADER_TEXT_SHADOW, 0.9f);
        drawScaledText(g, font, "BATTLE LOG", x + PADDING + 4, y + (HEADER_HEIGHT - 6) / 2, HEADER_TEXT, 0.9f);
        drawThemeSwatches(g, font, x, y, w);

        String indicator = isExpanded ? "▼" : "▲";
        int indicatorW = font.method_1727(indicator) + 6;
        int indicatorLeft = x + w - indicatorW - 4;
        int indicatorX = indicatorLeft + 3;
        g.method_25294(indicatorLeft, y + 4, indicatorLeft + indicatorW, y + HEADER_HEIGHT - 4, HEADER_INDICATOR_BG);
        g.method_25294(indicatorLeft, y + 4, indicatorLeft + indicatorW, y + 5, HEADER_INDICATOR_EDGE);
        g.method_25294(indicatorLeft, y + HEADER_HEIGHT - 5, indicatorLeft + indicatorW, y + HEADER_HEIGHT - 4,
                withAlpha(HEADER_INDICATOR_EDGE, 90));
        g.method_25294(indicatorLeft, y + 4, indicatorLeft + 1, y + HEADER_HEIGHT - 4, withAlpha(HEADER_INDICATOR_EDGE, 100));
        g.method_25294(indicatorLeft + indicatorW - 1, y + 4, indicatorLeft + indicatorW, y + HEADER_HEIGHT - 4,
                withAlpha(HEADER_INDICATOR_EDGE, 70));
        g.method_25294(indicatorLeft + 1, y + 5, indicatorLeft + indicatorW - 1, y + HEADER_HEIGHT - 5, HEADER_GLOW);
        g.method_51433(font, indicator, indicatorX, y + (HEADER_HEIGHT - 8) / 2, color(180, 195, 220, 255), false);

        int sepY = y + HEADER_HEIGHT - 1;
        g.method_25294(x + 2, sepY, x + w - 2, sepY + 1, HEADER_RULE_DIM);
        drawHorizontalSoftLine(g, x + PADDING + 6, x + w - PADDING - 6, sepY, TURN_LINE_HIGHLIGHT);
    }

    // === Color Utility ===
    private static int mixColors(int color1, int color2, float ratio) {
        // Linear blend per channel, alpha included: ratio 0 returns color1 and 1 returns color2.
        // Results truncate toward zero, e.g. 0xFF000000 and 0xFFFFFFFF at 0.5 give 0xFF7F7F7F.
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = (int)(a1 + (a2 - a1) * ratio);
        int r = (int)(r1 + (r2 - r1) * ratio);
        int g = (int)(g1 + (g2 - g1) * ratio);
        int b = (int)(b1 + (b2 - b1) * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int withAlpha(int rgbOrArgb, int alpha) {
        // Keeps the low 24 RGB bits and replaces the top byte, masking alpha to 0-255:
        // withAlpha(0xE0101828, 100) = 0x64101828.
        return ((alpha & 0xFF) << 24) | (rgbOrArgb & 0x00FFFFFF);
    }

    private static void drawHorizontalSoftLine(class_332 g, int startX, int endX, int y, int color) {
        // Draws a 1-pixel line with fainter ends: each end fades over a fifth of the length,
        // clamped to 2..10 pixels, at a third of the alpha but at least 16. A 100-pixel line at
        // alpha 140 gets 10-pixel ends at alpha 46 and an 80-pixel core. Lines of 4 pixels or less
        // get no core and their end pieces may overlap; empty or fully transparent lines are
        // skipped.
        int length = endX - startX;
        if (length <= 0) return;
        int alpha = (color >>> 24) & 0xFF;
        if (alpha <= 0) return;

        int fade = Math.min(10, Math.max(2, length / 5));
        int coreStart = startX + fade;
        int coreEnd = endX - fade;
        int edgeColor = withAlpha(color, Math.max(16, alpha / 3));

        g.method_25294(startX, y, Math.min(endX, coreStart), y + 1, edgeColor);
        if (coreEnd > coreStart) {
            g.method_25294(coreStart, y, coreEnd, y + 1, color);
        }
        g.method_25294(Math.max(startX, coreEnd), y, endX, y + 1, edgeColor);
    }

    // === Scaled Text ===
    private static void drawScaledText(class_332 g, class_327 font, String text, int x, int y, int color, float scale) {
        // String version of drawColorizedLine's scaling: x and y stay unscaled while the text is
        // scaled about its top-left corner, with the caller's colour and a shadow.
        if (Math.abs(scale - 1.0f) < SCALE_EPSILON) {
            g.method_51433(font, text, x, y, color, true);
            return;
        }

        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1.0f);
        g.method_51433(font, text, 0, 0, color, true);
        g.method_51448().method_22909();
    }

    // === Clipping ===
    private static class_332 currentGraphics = null;

    /**
     * Takes x, y, width and height and passes on corner coordinates; the graphics object stays in
     * currentGraphics until disableScissor clears it.
     */
    private static void enableScissor(class_332 graphics, int x, int y, int w, int h) {
        currentGraphics = graphics;
        graphics.method_44379(x, y, x + w, y + h);
    }

    private static void disableScissor(class_332 graphics) {
        graphics.method_44380();
        currentGraphics = null;
    }

    @SuppressWarnings("unused")
    private static void enableScissor(int x, int y, int w, int h) {
        if (currentGraphics != null) {
            enableScissor(currentGraphics, x, y, w, h);
        } else {
            class_310 mc = class_310.method_1551();
            double scale = mc.method_22683().method_4495();
            RenderSystem.enableScissor(
                    (int)(x * scale),
                    (int)((mc.method_22683().method_4502() - y - h) * scale),
                    (int)(w * scale),
                    (int)(h * scale)
            );
        }
    }

    @SuppressWarnings("unused")
    private static void disableScissor() {
        if (currentGraphics != null) {
            disableScissor(currentGraphics);
        } else {
            RenderSystem.disableScissor();
        }
    }

    // === Input ===
    private static void handleInput(class_310 mc) {
        // Polls the left button through GLFW each frame rather than receiving click events,
        // converts the cursor into the widget's coordinates, and brings the layout cache and
        // contentHeight up to date before any hit test. The bounds it tests are the ones render
        // set just before calling it.
        long handle = mc.method_22683().method_4490();
        int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507());
        boolean isMouseDown = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        float fontScale = getEnhancedContentFontScale();
        // Same text width as renderContent, floored at 1, so in normal use both calls share one
        // cache entry.
        int textWidth = Math.max(1, widgetW - PADDING * 2 - SCROLLBAR_WIDTH - TEXT_SCROLLBAR_GAP);
        ensureEnhancedLayout(mc.field_1772, BattleLogManager.getEntriesView(), textWidth, fontScale);
        contentHeight = enhancedLayoutContentHeight;

        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        boolean isOverWidget = mouseX >= widgetX && mouseX <= widgetX + widgetW
                && mouseY >= widgetY && mouseY <= widgetY + widgetH;

        // Hover is frozen during any gesture so the resize zone and scrollbar highlight stay as
        // they were on press.
        if (!isDragging && !isResizing && !isDraggingScrollbar) {
            hoveredZone = getResizeZone(mouseX, mouseY);
            isOverScrollbar = isOverScrollbarArea(mouseX, mouseY);
        }

        // The header band ends at headerEndY, 20 pixels below the top; swatch hits are only looked
        // for there.
        boolean isOverHeader = isOverWidget && mouseY <= headerEndY;
        boolean isOverToggle = isOverWidget && isOverToggleButton(mc.field_1772, mouseX, mouseY, widgetX, widgetY, widgetW, BattleExtrasConfig.isBattleLogExpanded());
        int themeSwatchIndex = isOverHeader ? getThemeSwatchAt(mc.field_1772, mouseX, mouseY) : -1;

        // Branches are checked in priority order. A fresh press, guarded by !wasMousePressed,
        // picks one action: theme swatch, toggle, scrollbar, resize zone, then header drag; held
        // frames continue whichever gesture is active. Since resize zones come before the header,
        // pressing on the top edge or a top corner resizes instead of moving the panel.
        if (isMouseDown) {
            if (isDraggingScrollbar) {
                handleScrollbarDrag(mouseY);
            } else if (!wasMousePressed && themeSwatchIndex >= 0) {
                BattleExtrasConfig.setEnhancedBattleLogTheme(themeSwatchIndex);
            } else if (!wasMousePressed && isOverToggle) {
                // Toggling resets scroll and turns following on, so the newest lines show after
                // expanding.
                BattleExtrasConfig.setBattleLogExpanded(!BattleExtrasConfig.isBattleLogExpanded());
                scrollOffset = 0;
                isFollowingBottom = true;
            } else if (!wasMousePressed && isOverScrollbar && contentHeight > visibleHeight) {
                isDraggingScrollbar = true;
                scrollbarDragStartY = mouseY;
                scrollbarDragStartOffset = scrollOffset;
                // Grabbing the thumb stops following; handleScrollbarDrag turns it back on if the
                // thumb ends near the bottom.
                isFollowingBottom = false;
            } else if (!wasMousePressed && hoveredZone != ResizeZone.NONE) {
                isResizing = true;
                resizeZone = hoveredZone;
                resizeStartX = mouseX;
                resizeStartY = mouseY;
                resizeStartWidth = widgetW;
                resizeStartHeight = widgetH;
                resizeStartPanelX = widgetX;
                resizeStartPanelY = widgetY;
            } else if (isResizing) {
                handleResize(mouseX, mouseY, screenWidth, screenHeight);
            } else if (!wasMousePressed && isOverHeader && !isOverToggle && themeSwatchIndex < 0) {
                isDragging = true;
                dragOffsetX = mouseX - widgetX;
                dragOffsetY = mouseY - widgetY;
            } else if (isDragging) {
                // The dragged panel is clamped to the screen and stored with the transient setter;
                // saving waits for release.
                int newX = Math.max(0, Math.min(screenWidth - widgetW, mouseX - dragOffsetX));
                int newY = Math.max(0, Math.min(screenHeight - widgetH, mouseY - dragOffsetY));
                BattleExtrasConfig.setBattleLogPositionTransient(newX, newY);
                pendingLayoutSave = true;
            }
        } else {
            // Release: save once if a drag or resize changed the layout, and end every gesture.
            if (wasMousePressed && pendingLayoutSave) {
                BattleExtrasConfig.saveBattleLogLayout();
                pendingLayoutSave = false;
            }
            isDragging = false;
            isResizing = false;
            isDraggingScrollbar = false;
        }

        // Stored last so the next frame can detect a fresh press.
        wasMousePressed = isMouseDown;
    }

    @SuppressWarnings("unused")
    private static boolean handleMoveTooltipClick(class_310 mc, int mouseX, int mouseY) {
        if (!BattleExtrasConfig.isBattleLogExpanded()) {
            return false;
        }

        int contentY = widgetY + HEADER_HEIGHT + 2;
        int contentAreaHeight = widgetH - HEADER_HEIGHT - PADDING;
        if (mouseX < widgetX || mouseX > widgetX + widgetW || mouseY < contentY || mouseY > contentY + contentAreaHeight) {
            return false;
        }

        class_327 font = mc.field_1772;
        float fontScale = getEnhancedContentFontScale();
        int textX = widgetX + PADDING;
        LOGGER.info("[MoveClick] mouse=({},{}) widget=({},{},{},{}) contentY={} rows={} spanRows={}",
                mouseX, mouseY, widgetX, widgetY, widgetW, widgetH, contentY, enhancedLayoutRows.size(),
                enhancedLayoutRows.stream().filter(r -> r.type == RowType.TEXT_LINE && r.moveSpans != null && !r.moveSpans.isEmpty()).count());
        MoveReferenceHit moveHit = findMoveReferenceAt(font, textX, contentY, fontScale, mouseX, mouseY);
        LOGGER.info("[MoveClick] hit={}", moveHit == null ? "null" : moveHit.moveId());
        if (moveHit == null) {
            return false;
        }

        if (activeMoveTooltip != null && activeMoveTooltip.moveId().equals(moveHit.moveId())) {
            activeMoveTooltip = null;
        } else {
            activeMoveTooltip = new ClickedMoveTooltip(
                    moveHit.moveId(),
                    moveHit.popupX(),
                    moveHit.popupY(),
                    System.currentTimeMillis() + MOVE_TOOLTIP_DISPLAY_MS
            );
        }
        return true;
    }

    private static float getEnhancedContentFontScale() {
        return getEnhancedContentFontScale(BattleExtrasConfig.getBattleLogFontScale());
    }

    /**
     * Clamps the user scale to 0.5..2.0, then applies the 0.8 multiplier, so content scales run
     * from 0.4 to 1.6; a user scale of 1.0 gives 0.8.
     */
    private static float getEnhancedContentFontScale(float userFontScale) {
        return Math.max(0.5f, Math.min(2.0f, userFontScale)) * ENHANCED_CONTENT_FONT_SCALE_MULTIPLIER;
    }

    /**
     * False when nothing scrolls. The hit box reaches 3 pixels left and 6 right of the track for
     * an easier grab, using the bounds recorded at the last scrollbar draw.
     */
    private static boolean isOverScrollbarArea(int mouseX, int mouseY) {
        if (contentHeight <= visibleHeight) return false;
        return mouseX >= scrollbarX - 3 && mouseX <= scrollbarX + SCROLLBAR_WIDTH + 6
                && mouseY >= scrollbarY && mouseY <= scrollbarY + scrollbarHeight;
    }

    /**
     * Maps total cursor travel onto the scroll range by the track space the thumb can move
     * through: a 120-pixel track, 48-pixel thumb and maxScroll 180 turn a 36-pixel drag into 90.
     * Returns early when nothing scrolls or the thumb fills the track, which would divide by zero.
     */
    private static void handleScrollbarDrag(int mouseY) {
        int deltaY = mouseY - scrollbarDragStartY;
        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        if (maxScroll <= 0 || scrollbarHeight <= 0) {
            return;
        }

        int scrollableTrack = scrollbarHeight - scrollbarThumbHeight;
        if (scrollableTrack <= 0) {
            return;
        }

        int scrollDelta = (int) (((float) deltaY / scrollableTrack) * maxScroll);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollbarDragStartOffset + scrollDelta));
        isFollowingBottom = scrollOffset >= maxScroll - BOTTOM_THRESHOLD;
    }

    /**
     * Corners win over edges. A corner zone reaches from 6 pixels outside to 10 inside on both
     * axes; an edge zone is a thin band from 4 outside to 2 inside, away from the corner zones.
     * For a panel at x = 100 with width 200, a cursor halfway down at x = 299 is RIGHT and at x =
     * 295 is NONE. Collapsed panels report NONE.
     */
    private static ResizeZone getResizeZone(int mouseX, int mouseY) {
        if (!BattleExtrasConfig.isBattleLogExpanded()) return ResizeZone.NONE;

        int x = widgetX;
        int y = widgetY;
        int w = widgetW;
        int h = widgetH;
        int cornerSize = 10;

        boolean nearLeft = mouseX >= x - 6 && mouseX <= x + cornerSize;
        boolean nearRight = mouseX >= x + w - cornerSize && mouseX <= x + w + 6;
        boolean nearTop = mouseY >= y - 6 && mouseY <= y + cornerSize;
        boolean nearBottom = mouseY >= y + h - cornerSize && mouseY <= y + h + 6;
        boolean onLeftEdge = mouseX >= x - 4 && mouseX <= x + 2;
        boolean onRightEdge = mouseX >= x + w - 2 && mouseX <= x + w + 4;
        boolean onTopEdge = mouseY >= y - 4 && mouseY <= y + 2;
        boolean onBottomEdge = mouseY >= y + h - 2 && mouseY <= y + h + 4;
        boolean withinX = mouseX >= x - 6 && mouseX <= x + w + 6;
        boolean withinY = mouseY >= y - 6 && mouseY <= y + h + 6;

        if (nearTop && nearLeft) return ResizeZone.TOP_LEFT;
        if (nearTop && nearRight) return ResizeZone.TOP_RIGHT;
        if (nearBottom && nearLeft) return ResizeZone.BOTTOM_LEFT;
        if (nearBottom && nearRight) return ResizeZone.BOTTOM_RIGHT;
        if (onLeftEdge && withinY && !nearTop && !nearBottom) return ResizeZone.LEFT;
        if (onRightEdge && withinY && !nearTop && !nearBottom) return ResizeZone.RIGHT;
        if (onTopEdge && withinX && !nearLeft && !nearRight) return ResizeZone.TOP;
        if (onBottomEdge && withinX && !nearLeft && !nearRight) return ResizeZone.BOTTOM;

        return ResizeZone.NONE;
    }

    /**
     * Starts from the press-time geometry and applies the total cursor delta. Width is clamped to
     * 120..400 and height to 80..400; zones that drag the left or top edge move x or y by the size
     * change so the opposite edge stays put. Start x 100, width 200, LEFT dragged 50 left gives
     * width 250 at x 50. The screen clamp afterwards can shift the far edge when it bites.
     */
    private static void handleResize(int mouseX, int mouseY, int screenWidth, int screenHeight) {
        int deltaX = mouseX - resizeStartX;
        int deltaY = mouseY - resizeStartY;

        int newX = resizeStartPanelX;
        int newY = resizeStartPanelY;
        int newW = resizeStartWidth;
        int newH = resizeStartHeight;

        int minW = 120, maxW = 400;
        int minH = 80, maxH = 400;

        switch (resizeZone) {
            case LEFT -> {
                newW = clamp(resizeStartWidth - deltaX, minW, maxW);
                newX = resizeStartPanelX + (resizeStartWidth - newW);
            }
            case RIGHT -> {
                newW = clamp(resizeStartWidth + deltaX, minW, maxW);
            }
            case TOP -> {
                newH = clamp(resizeStartHeight - deltaY, minH, maxH);
                newY = resizeStartPanelY + (resizeStartHeight - newH);
            }
            case BOTTOM -> {
                newH = clamp(resizeStartHeight + deltaY, minH, maxH);
            }
            case TOP_LEFT -> {
                newW = clamp(resizeStartWidth - deltaX, minW, maxW);
                newH = clamp(resizeStartHeight - deltaY, minH, maxH);
                newX = resizeStartPanelX + (resizeStartWidth - newW);
                newY = resizeStartPanelY + (resizeStartHeight - newH);
            }
            case TOP_RIGHT -> {
                newW = clamp(resizeStartWidth + deltaX, minW, maxW);
                newH = clamp(resizeStartHeight - deltaY, minH, maxH);
                newY = resizeStartPanelY + (resizeStartHeight - newH);
            }
            case BOTTOM_LEFT -> {
                newW = clamp(resizeStartWidth - deltaX, minW, maxW);
                newH = clamp(resizeStartHeight + deltaY, minH, maxH);
                newX = resizeStartPanelX + (resizeStartWidth - newW);
            }
            case BOTTOM_RIGHT -> {
                newW = clamp(resizeStartWidth + deltaX, minW, maxW);
                newH = clamp(resizeStartHeight + deltaY, minH, maxH);
            }
        }

        newX = Math.max(0, Math.min(screenWidth - newW, newX));
        newY = Math.max(0, Math.min(screenHeight - newH, newY));

        // Apply temporary in-memory geometry immediately for responsive dragging.
        BattleExtrasConfig.setBattleLogSizeTransient(newW, newH);
        BattleExtrasConfig.setBattleLogPositionTransient(newX, newY);
        pendingLayoutSave = true;
    }

    private static int clamp(int val, int min, int max) {
        return Math.max(min, Math.min(max, val));
    }

    // === Scroll Handling ===
    public static boolean onScroll(double mouseX, double mouseY, double deltaY) {
        // For raw window coordinates, converted with the same ratio as handleInput. Reacts only
        // while the current screen's class name contains "BattleGUI", a battle is shown and not
        // minimised, the enhanced style is on, the log is expanded and the widget has been laid
        // out. Returns true only when the wheel actually scrolled the log.
        if (!BattleExtrasConfig.useEnhancedBattleLogStyle()) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 == null) return false;
        if (!mc.field_1755.getClass().getName().contains("BattleGUI")) return false;
        if (CobblemonClient.INSTANCE.getBattle() == null) return false;
        if (CobblemonClient.INSTANCE.getBattle().getMinimised()) return false;
        if (!BattleExtrasConfig.isBattleLogExpanded()) return false;
        if (widgetW <= 0 || widgetH <= 0) return false;

        int scaledX = (int) (mouseX * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int scaledY = (int) (mouseY * mc.method_22683().method_4502() / mc.method_22683().method_4507());

        boolean isOverWidget = scaledX >= widgetX && scaledX <= widgetX + widgetW
                && scaledY >= widgetY && scaledY <= widgetY + widgetH;
        if (!isOverWidget) return false;

        return doScroll(deltaY);
    }

    /**
     * Same gates as onScroll without the screen check, for coordinates already in the widget's
     * space, which are only truncated to ints.
     */
    public static boolean onScrollScreen(double mouseX, double mouseY, double deltaY) {
        if (!BattleExtrasConfig.useEnhancedBattleLogStyle()) return false;
        if (CobblemonClient.INSTANCE.getBattle() == null) return false;
        if (CobblemonClient.INSTANCE.getBattle().getMinimised()) return false;
        if (!BattleExtrasConfig.isBattleLogExpanded()) return false;
        if (widgetW <= 0 || widgetH <= 0) return false;

        int scaledX = (int) mouseX;
        int scaledY = (int) mouseY;

        boolean isOverWidget = scaledX >= widgetX && scaledX <= widgetX + widgetW
                && scaledY >= widgetY && scaledY <= widgetY + widgetH;
        if (!isOverWidget) return false;

        return doScroll(deltaY);
    }

    /**
     * Moves three lines per wheel event whatever the delta's size: positive deltaY scrolls toward
     * the top. With lineHeight 8 that is 24 pixels, clamped to 0..maxScroll, and following resumes
     * when the result is within BOTTOM_THRESHOLD of the end. Returns false without scrolling when
     * everything fits.
     */
    private static boolean doScroll(double deltaY) {
        if (contentHeight > visibleHeight) {
            int scrollAmount = lineHeight * 3 * (deltaY > 0 ? -1 : 1);
            int maxScroll = Math.max(0, contentHeight - visibleHeight);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + scrollAmount));
            isFollowingBottom = scrollOffset >= maxScroll - BOTTOM_THRESHOLD;
            return true;
        }
        return false;
    }
}
