package name.modid.client;
import java.util.Locale;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class CustomBattleController {

    /**
     * This is an index into the current battle option tiles. drawButtonHighlight resets it to 0
     * when it runs past the end.
     */
    private static int selectedButton = 0;
    /**
     * The values compared in this code are "none", "general" and "switch".
     */
    private static String currentSelectionType = "none";
    /**
     * This holds System.currentTimeMillis() at the last keyboard move. It is read by the 80 ms
     * highlight delay.
     */
    private static long lastNavigationTime = 0L;
    private static Object[] cachedTiles = null;

    private static GeneralActionButtonStyle resolveGeneralActionButtonStyle(Object tile, String label) {
        String key = getBattleOptionKey(tile);
        // Locale.ROOT keeps lowercasing independent of the player's locale. A null label is
        // treated as empty, so only the key can match.
        String lowerLabel = label == null ? "" : label.toLowerCase(java.util.Locale.ROOT);

        // The first match wins, so a key or label that contains both "fight" and "switch" styles
        // as fight. Anything unmatched falls through to "run". The ids returned must equal the
        // case labels in renderGeneralActionIcon.
        if (key.contains(".fight") || lowerLabel.contains("fight")) {
            // Negative ints above -16777216 have 0xFF in the top byte, so these accent colors are
            // fully opaque ARGB.
            return new GeneralActionButtonStyle("fight", -2006926, -7393724);
        }
        if (key.contains(".switch") || lowerLabel.contains("switch")) {
            return new GeneralActionButtonStyle("switch", -9644163, -13731004);
        }
        if (key.contains(".capture") || key.contains(".bag")
            || lowerLabel.contains("catch") || lowerLabel.contains("capture") || lowerLabel.contains("bag")) {
            return new GeneralActionButtonStyle("catch", -998070, -6654940);
        }
        if (key.contains(".forfeit") || lowerLabel.contains("forfeit")) {
            return new GeneralActionButtonStyle("forfeit", -9262593, -13346145);
        }
        return new GeneralActionButtonStyle("run", -9262593, -13346145);
    }

    private static void renderCustomGeneralActionButton(
        class_332 graphics,
        class_327 font,
        int x,
        int y,
        int width,
        int height,
        String label,
        GeneralActionButtonStyle style,
        boolean hovered,
        boolean selected,
        BattleUiThemePalette.Theme theme
    ) {
        int baseTop = withAlpha(mixColors(theme.headerBgLight(), -855310, hovered ? 0.36f : 0.26f), 238);
        int baseBottom = withAlpha(mixColors(theme.headerBg(), -10591893, hovered ? 0.22f : 0.16f), 236);
        int borderTop = withAlpha(mixColors(theme.borderHighlight(), 0xFFFFFFFF, hovered ? 0.40f : 0.24f), 250);
        int borderBottom = withAlpha(mixColors(theme.borderColor(), -15197664, 0.42f), 245);
        int innerSheen = withAlpha(mixColors(0xFFFFFFFF, style.accent(), 0.12f), hovered ? 112 : 88);
        int textColor = selected ? 0xFFFFFFFF : mixColors(theme.headerText(), 0xFFFFFFFF, 0.18f);
        int textShadow = withAlpha(theme.headerTextShadow(), 220);

        int accent = selected ? mixColors(style.accent(), 0xFFFFFFFF, 0.18f) : style.accent();
        int accentDark = style.accentDark();
        int accentGlow = withAlpha(accent, hovered ? 118 : 90);

        // The right 26px are reserved for the icon, and the 3px accent stripe sits one pixel left
        // of that zone. For x=0 and width=100 the separator is at 74 and the stripe spans 70 to
        // 73.
        int iconZoneWidth = 26;
        int accentWidth = 3;
        int iconSeparatorX = x + width - iconZoneWidth;
        int accentX = iconSeparatorX - accentWidth - 1;

        drawRoundedGradientBox(graphics, x, y, width, height, baseTop, baseBottom, borderTop, borderBottom);
        graphics.method_25294(x + 3, y + 2, x + width - 3, y + 4, innerSheen);
        graphics.method_25294(accentX, y + 2, accentX + accentWidth, y + height - 2, accentGlow);
        graphics.method_25294(accentX + 1, y + 3, accentX + accentWidth, y + height - 3, accentDark);
        graphics.method_25294(iconSeparatorX - 1, y + 4, iconSeparatorX, y + height - 4, withAlpha(theme.panelBgBottom(), 120));
        graphics.method_25294(iconSeparatorX, y + 4, iconSeparatorX + 1, y + height - 4, withAlpha(theme.borderHighlight(), 82));

        // The label is cut to fit between the 6px left padding and the icon zone. For width 100
        // that leaves 62px.
        String trimmedLabel = font.method_27523(label, width - iconZoneWidth - 12);
        // The shadow is drawn first, one pixel down and right, so the label drawn next covers it.
        graphics.method_51433(font, trimmedLabel, x + 7, y + 9, textShadow, false);
        graphics.method_51433(font, trimmedLabel, x + 6, y + 8, textColor, false);
    }

    private static void renderGeneralActionIcon(
        class_332 graphics,
        String id,
        int centerX,
        int centerY,
        int accentColor,
        int detailColor,
        int shadowColor
    ) {
        switch (id) {
            case "fight" -> renderFightIcon(graphics, centerX, centerY, accentColor, detailColor, shadowColor);
            case "switch" -> renderSwitchIcon(graphics, centerX, centerY, accentColor, detailColor, shadowColor);
            case "catch" -> renderCatchIcon(graphics, centerX, centerY, accentColor, detailColor, shadowColor);
            case "forfeit" -> renderForfeitIcon(graphics, centerX, centerY, accentColor, detailColor, shadowColor);
            default -> renderRunIcon(graphics, centerX, centerY, accentColor, detailColor, shadowColor);
        }
    }

    private static void renderFightIcon(class_332 graphics, int centerX, int centerY, int accentColor, int detailColor, int shadowColor) {
        graphics.method_25294(centerX - 6, centerY - 6, centerX - 2, centerY - 5, shadowColor);
        graphics.method_25294(centerX + 2, centerY - 6, centerX + 6, centerY - 5, shadowColor);

        graphics.method_25294(centerX - 5, centerY - 5, centerX + 4, centerY - 4, accentColor);
        graphics.method_25294(centerX - 4, centerY - 4, centerX + 5, centerY - 3, accentColor);
        graphics.method_25294(centerX - 1, centerY - 2, centerX + 1, centerY + 5, detailColor);
        graphics.method_25294(centerX - 5, centerY + 3, centerX + 2, centerY + 5, accentColor);
        graphics.method_25294(centerX - 3, centerY + 5, centerX + 4, centerY + 7, accentColor);
        graphics.method_25294(centerX - 6, centerY - 1, centerX - 4, centerY + 1, detailColor);
        graphics.method_25294(centerX + 4, centerY - 1, centerX + 6, centerY + 1, detailColor);
    }

    private static void renderSwitchIcon(class_332 graphics, int centerX, int centerY, int accentColor, int detailColor, int shadowColor) {
        // The shadow layer is drawn first, one pixel lower than the colored strokes painted over
        // it.
        drawIconHLine(graphics, centerX - 4, centerY - 3, 5, shadowColor);
        drawIconPixel(graphics, centerX + 1, centerY - 4, shadowColor);
        drawIconPixel(graphics, centerX + 2, centerY - 5, shadowColor);
        drawIconPixel(graphics, centerX + 3, centerY - 4, shadowColor);
        drawIconHLine(graphics, centerX - 5, centerY + 2, 5, shadowColor);
        drawIconPixel(graphics, centerX - 2, centerY + 1, shadowColor);
        drawIconPixel(graphics, centerX - 3, centerY, shadowColor);
        drawIconPixel(graphics, centerX - 4, centerY + 1, shadowColor);

        drawIconHLine(graphics, centerX - 5, centerY - 4, 6, accentColor);
        drawIconPixel(graphics, centerX + 1, centerY - 5, detailColor);
        drawIconPixel(graphics, centerX + 2, centerY - 6, detailColor);
        drawIconPixel(graphics, centerX + 3, centerY - 5, detailColor);
        drawIconHLine(graphics, centerX, centerY - 4, 2, detailColor);
        drawIconHLine(graphics, centerX - 1, centerY + 1, 6, accentColor);
        drawIconPixel(graphics, centerX - 3, centerY + 1, detailColor);
        drawIconPixel(graphics, centerX - 4, centerY, detailColor);
        drawIconPixel(graphics, centerX - 5, centerY + 1, detailColor);
        drawIconHLine(graphics, centerX - 1, centerY + 1, 2, detailColor);
    }

    private static void renderCatchIcon(class_332 graphics, int centerX, int centerY, int accentColor, int detailColor, int shadowColor) {
        int outline = mixColors(shadowColor, 0xFF000000, 0.45f);
        int lowerFill = mixColors(accentColor, -15065820, 0.34f);

        // The outline rows form a filled disc before the inner fill is painted over it. Rows drawn
        // later replace earlier ones, so the middle band ends as outline with a white centre
        // pixel.
        drawIconHLine(graphics, centerX - 3, centerY - 5, 7, outline);
        drawIconHLine(graphics, centerX - 5, centerY - 4, 11, outline);
        drawIconHLine(graphics, centerX - 6, centerY - 3, 13, outline);
        drawIconHLine(graphics, centerX - 6, centerY - 2, 13, outline);
        drawIconHLine(graphics, centerX - 6, centerY - 1, 13, outline);
        drawIconHLine(graphics, centerX - 6, centerY, 13, outline);
        drawIconHLine(graphics, centerX - 6, centerY + 1, 13, outline);
        drawIconHLine(graphics, centerX - 5, centerY + 2, 11, outline);
        drawIconHLine(graphics, centerX - 3, centerY + 3, 7, outline);

        drawIconHLine(graphics, centerX - 3, centerY - 4, 7, detailColor);
        drawIconHLine(graphics, centerX - 5, centerY - 3, 11, detailColor);
        drawIconHLine(graphics, centerX - 5, centerY - 2, 11, detailColor);
        drawIconHLine(graphics, centerX - 5, centerY - 1, 11, detailColor);
        drawIconHLine(graphics, centerX - 5, centerY, 11, accentColor);
        drawIconHLine(graphics, centerX - 5, centerY + 1, 11, lowerFill);
        drawIconHLine(graphics, centerX - 4, centerY + 2, 9, lowerFill);

        drawIconHLine(graphics, centerX - 5, centerY - 1, 11, mixColors(detailColor, 0xFFFFFFFF, 0.18f));
        drawIconHLine(graphics, centerX - 5, centerY, 11, outline);
        drawIconPixel(graphics, centerX - 1, centerY - 1, outline);
        drawIconPixel(graphics, centerX, centerY - 1, outline);
        drawIconPixel(graphics, centerX + 1, centerY - 1, outline);
        drawIconPixel(graphics, centerX - 1, centerY + 1, outline);
        drawIconPixel(graphics, centerX, centerY + 1, outline);
        drawIconPixel(graphics, centerX + 1, centerY + 1, outline);

        drawIconPixel(graphics, centerX - 1, centerY, accentColor);
        drawIconPixel(graphics, centerX, centerY, accentColor);
        drawIconPixel(graphics, centerX + 1, centerY, accentColor);
        // This overwrites the accent pixel just drawn at the centre.
        drawIconPixel(graphics, centerX, centerY, 0xFFFFFFFF);
    }

    private static void renderRunIcon(class_332 graphics, int centerX, int centerY, int accentColor, int detailColor, int shadowColor) {
        drawIconHLine(graphics, centerX - 6, centerY - 2, 3, shadowColor);
        drawIconHLine(graphics, centerX - 7, centerY, 4, shadowColor);
        drawIconPixel(graphics, centerX, centerY - 5, shadowColor);
        drawIconPixel(graphics, centerX + 1, centerY - 4, shadowColor);
        drawIconHLine(graphics, centerX - 1, centerY - 3, 4, shadowColor);
        drawIconPixel(graphics, centerX - 2, centerY - 2, shadowColor);
        drawIconPixel(graphics, centerX + 3, centerY - 2, shadowColor);
        drawIconHLine(graphics, centerX - 1, centerY - 1, 4, shadowColor);
        drawIconHLine(graphics, centerX + 1, centerY, 4, shadowColor);
        drawIconPixel(graphics, centerX - 1, centerY + 1, shadowColor);
        drawIconPixel(graphics, centerX, centerY + 2, shadowColor);
        drawIconPixel(graphics, centerX + 1, centerY + 3, shadowColor);
        drawIconHLine(graphics, centerX + 2, centerY + 4, 4, shadowColor);

        drawIconHLine(graphics, centerX - 6, centerY - 3, 3, accentColor);
        drawIconHLine(graphics, centerX - 7, centerY - 1, 4, accentColor);
        drawIconPixel(graphics, centerX, centerY - 6, detailColor);
        drawIconPixel(graphics, centerX + 1, centerY - 5, detailColor);
        drawIconHLine(graphics, centerX - 1, centerY - 4, 4, detailColor);
        drawIconPixel(graphics, centerX - 2, centerY - 3, detailColor);
        drawIconPixel(graphics, centerX + 3, centerY - 3, detailColor);
        drawIconHLine(graphics, centerX - 1, centerY - 2, 4, accentColor);
        drawIconHLine(graphics, centerX + 1, centerY - 1, 4, accentColor);
        drawIconPixel(graphics, centerX - 1, centerY, detailColor);
        drawIconPixel(graphics, centerX, centerY + 1, detailColor);
        drawIconPixel(graphics, centerX + 1, centerY + 2, detailColor);
        drawIconHLine(graphics, centerX + 2, centerY + 3, 4, detailColor);
    }

    private static void renderForfeitIcon(class_332 graphics, int centerX, int centerY, int accentColor, int detailColor, int shadowColor) {
        // Shadow strokes come first, offset one pixel right and down from the pole and flag drawn
        // after them.
        drawIconVLine(graphics, centerX - 5, centerY - 6, 12, shadowColor);
        drawIconHLine(graphics, centerX - 4, centerY - 5, 8, shadowColor);
        drawIconHLine(graphics, centerX - 3, centerY - 4, 8, shadowColor);
        drawIconHLine(graphics, centerX - 2, centerY - 3, 7, shadowColor);
        drawIconHLine(graphics, centerX - 4, centerY + 2, 6, shadowColor);

        drawIconVLine(graphics, centerX - 6, centerY - 6, 12, detailColor);
        drawIconHLine(graphics, centerX - 5, centerY - 6, 8, accentColor);
        drawIconHLine(graphics, centerX - 4, centerY - 5, 8, mixColors(accentColor, 0xFFFFFFFF, 0.16f));
        drawIconHLine(graphics, centerX - 3, centerY - 4, 7, detailColor);
        drawIconHLine(graphics, centerX - 2, centerY - 3, 6, detailColor);
        drawIconHLine(graphics, centerX - 5, centerY + 1, 5, accentColor);
    }

    private static void drawIconPixel(class_332 graphics, int x, int y, int color) {
        graphics.method_25294(x, y, x + 1, y + 1, color);
    }

    private static void drawIconHLine(class_332 graphics, int x, int y, int width, int color) {
        // The span covers x through x + width - 1, because the right edge is exclusive.
        graphics.method_25294(x, y, x + width, y + 1, color);
    }

    private static void drawIconVLine(class_332 graphics, int x, int y, int height, int color) {
        graphics.method_25294(x, y, x + 1, y + height, color);
    }

    private static void drawRoundedGradientBox(class_332 graphics, int x, int y, int width, int height,
            int topColor, int bottomColor, int borderTop, int borderBottom) {
        // Two overlapping black rectangles form a cross whose missing 3px corners give the rounded
        // outline. Width and height must exceed 6, or the rectangles invert.
        int r = 3;

        graphics.method_25294(x + r, y, x + width - r, y + height, 0xFF000000);
        graphics.method_25294(x, y + r, x + width, y + height - r, 0xFF000000);

        // The gradient is inset one pixel inside the black cross so the black shows as an outer
        // rim. Later draws overwrite earlier ones, so this order must stay.
        graphics.method_25296(x + r, y + 1, x + width - r, y + height - 1, topColor, bottomColor);
        graphics.method_25296(x + 1, y + r, x + width - 1, y + height - r, topColor, bottomColor);

        graphics.method_25296(x + r, y, x + width - r, y + 1, borderTop, borderTop);
        graphics.method_25296(x + r, y + height - 1, x + width - r, y + height, borderBottom, borderBottom);
        graphics.method_25296(x, y + r, x + 1, y + height - r, borderTop, borderBottom);
        graphics.method_25296(x + width - 1, y + r, x + width, y + height - r, borderTop, borderBottom);

        // A single pixel one step in from each corner closes the diagonal gap between the straight
        // border edges.
        graphics.method_25294(x + 1, y + 1, x + 2, y + 2, borderTop);
        graphics.method_25294(x + width - 2, y + 1, x + width - 1, y + 2, borderTop);
        graphics.method_25294(x + 1, y + height - 2, x + 2, y + height - 1, borderBottom);
        graphics.method_25294(x + width - 2, y + height - 2, x + width - 1, y + height - 1, borderBottom);
    }

    private static int withAlpha(int color, int alpha) {
        // The alpha is masked to 0..255 and replaces the existing alpha byte.
        // withAlpha(0xFF123456, 0x80) gives 0x80123456, while an alpha of 256 wraps to 0.
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    private record GeneralActionButtonStyle(String id, int accent, int accentDark) {}

    private record MoveTileVisualData(String moveName, int currentPp, int maxPp, boolean selectable, String categoryKey,
            int power, String moveTypeName, int typeColor, int typeTextureMultiplier) {}

    private record CategoryChipStyle(String label, int width, int bgTop, int bgBottom, int border, int text) {}

    private static void renderMouseHoverTooltips(class_332 graphics, int mouseX, int mouseY) {
        // With no screen open, or a non-battle screen, the tile caches are dropped.
        class_437 currentScreen = class_310.method_1551().field_1755;
        if (currentScreen == null || !isBattleGUI(currentScreen)) {
            clearTileCaches();
            return;
        }
        // This fresh lookup only decides whether the caches are cleared. The hit test below walks
        // cachedTiles, which this method does not assign, so the tooltips follow whatever was
        // cached earlier.
        Object[] newTiles = findBattleOptionTiles(currentScreen);
        if (newTiles == null || newTiles.length == 0) {
            clearTileCaches();
            return;
        }
        if (cachedTiles == null || cachedTiles.length == 0) {
            return;
        }

        for (Object tile : cachedTiles) {
            if (tile == null) {
                continue;
            }
            try {
                int tileX = getTileX(tile);
                int tileY = getTileY(tile);
                int tileWidth = getTileWidth(tile);
                int tileHeight = getTileHeight(tile);
                // A zero or negative coordinate or size means the tile is skipped, so a tile
                // placed exactly at x=0 or y=0 never shows a tooltip.
                if (tileX <= 0 || tileY <= 0 || tileWidth <= 0 || tileHeight <= 0) {
                    continue;
                }
                String tileClassName = tile.getClass().getName();
                // The hit test is inclusive on all four edges, so a tile at x=10 with width 20
                // takes mouseX 10 through 30. Unlike isMouseOverAnyTile, move and gimmick tiles
                // get no 10px widening here.
                if (mouseX < tileX || mouseX > tileX + tileWidth || mouseY < tileY || mouseY > tileY + tileHeight) {
                    continue;
                }
                // The checks run in this order, and the first hovered tile returns, so at most one
                // tooltip is drawn per frame. A back button is never also treated as a gimmick or
                // switch tile.
                if (tileClassName.contains("BackButton")) {
                    renderBackButtonTooltip(graphics, tileX + 4, tileY);
                    return;
                }
                if (isGimmickButton(tile)) {
                    renderGimmickTooltip(graphics, tile, tileX, tileY);
                    return;
                }
                if (currentSelectionType.equals("switch") && tileClassName.contains("SwitchTile")) {
                    renderSwitchMovesTooltip(graphics, tile, tileX, tileY, tileWidth, tileHeight);
                    return;
                }
            } catch (Throwable e) {
                // Tiles whose bounds cannot be read are skipped
            }
        }
    }

    private static boolean isMouseOverAnyTile(int mouseX, int mouseY) {
        if (cachedTiles == null || cachedTiles.length == 0) {
            return false;
        }
        for (Object tile : cachedTiles) {
            if (tile == null) {
                continue;
            }
            try {
                int tileX = getTileX(tile);
                int tileY = getTileY(tile);
                int tileWidth = getTileWidth(tile);
                int tileHeight = getTileHeight(tile);
                if (tileX <= 0 || tileY <= 0 || tileWidth <= 0 || tileHeight <= 0) {
                    continue;
                }
                // Tile kinds are detected by substrings of the class name, so any class whose name
                // contains these words also matches.
                String tileClassName = tile.getClass().getName();
                // Move and gimmick tiles extend 10px further to the left
                if (tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile")
                        || tileClassName.contains("DynamaxTile")) {
                    tileX -= 10;
                    tileWidth += 10;
                }
                if (mouseX >= tileX && mouseX <= tileX + tileWidth && mouseY >= tileY && mouseY <= tileY + tileHeight) {
                    return true;
                }
            } catch (Throwable e) {
                // Tiles whose bounds cannot be read are skipped
            }
        }
        return false;
    }

    private static void drawButtonHighlight(class_332 graphics, class_437 gui, int mouseX, int mouseY) {
        try {
            // For 80 ms after a keyboard navigation no highlight is drawn at all, so it does not
            // flash on the previous tile.
            if (System.currentTimeMillis() - lastNavigationTime < 80L) {
                return;
            }
            Object[] tiles = findBattleOptionTiles(gui);
            if (tiles == null || tiles.length == 0) {
                return;
            }
            // This is computed against cachedTiles, while the highlight uses the fresh tiles
            // array.
            boolean mouseOverTile = isMouseOverAnyTile(mouseX, mouseY);
            // Only the upper bound is reset. If the tile list shrinks from 6 to 4 while index 5 is
            // selected, selection falls back to the first tile.
            if (selectedButton >= tiles.length) {
                selectedButton = 0;
            }
            Object selectedTile = tiles[selectedButton];
            if (selectedTile == null) {
                return;
            }
            int x = getTileX(selectedTile);
            int y = getTileY(selectedTile);
            int width = getTileWidth(selectedTile);
            int height = getTileHeight(selectedTile);
            if (x <= 0 || y <= 0 || width <= 0 || height <= 0) {
                return;
            }

            String tileClassName = selectedTile.getClass().getName();
            boolean isMoveLikeTile = tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile")
                    || tileClassName.contains("DynamaxTile");
            if (isMoveLikeTile) {
                x -= 10;
                width += 10;
            }
            if (tileClassName.contains("BackButton")) {
                x += 4;
            }

            if (isMoveLikeTile) {
                // Tiles are taken as two per row, so even indices are in the left column. Index 3
                // puts the arrows on the right column.
                boolean isLeftColumn = selectedButton % 2 == 0;
                renderSelectionArrows(graphics, x, y, width, height, isLeftColumn);
            } else if (currentSelectionType.equals("general") && tileClassName.contains("BattleOptionTile")) {
                boolean isLeftColumn = selectedButton % 2 == 0;
                renderSelectionArrows(graphics, x, y, width, height, isLeftColumn);
            } else if (tileClassName.contains("BackButton")) {
                renderSelectionArrows(graphics, x, y, width, height, true);
            } else if (isGimmickButton(selectedTile)) {
                renderSelectionArrows(graphics, x, y, width, height, false);
            } else {
                // Alpha 0x30 (48 of 255) gives a faint white wash for tile types that get no
                // arrows.
                int brightnessOverlay = 0x30FFFFFF;
                graphics.method_25294(x, y, x + width, y + height, brightnessOverlay);
            }

            // Keyboard-selection tooltips only when the mouse is not hovering a tile
            if (!mouseOverTile) {
                if (isGimmickButton(selectedTile)) {
                    renderGimmickTooltip(graphics, selectedTile, x, y);
                }
                if (tileClassName.contains("BackButton")) {
                    renderBackButtonTooltip(graphics, x, y);
                }
                if (currentSelectionType.equals("switch") && tileClassName.contains("SwitchTile")) {
                    renderSwitchMovesTooltip(graphics, selectedTile, x, y, width, height);
                }
            }
        } catch (Throwable e) {
            // Highlight rendering is best-effort
        }
    }

    /**
     * The selection is recognised by class name only. Any failure while reading it counts as not
     * the switch screen.
     */
    private static boolean isSwitchScreenActive(class_437 screen) {
        try {
            Object actionSelection = getActionSelection(screen);
            if (actionSelection == null) {
                return false;
            }
            String selectionClassName = actionSelection.getClass().getName();
            return selectionClassName.contains("SwitchPokemonSelection");
        } catch (Throwable t) {
            return false;
        }
    }
}
