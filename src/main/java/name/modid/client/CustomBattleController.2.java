package name.modid.client;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Draws the custom battle move tiles and caches per-tile data read from tile objects by
 * reflection. Tile identity, not equality, keys the snapshot cache.
 */
public class CustomBattleController {

    private static Object[] cachedTiles = null;
    private static class_437 cachedScreen = null;
    private static Object cachedActionSelection = null;
    private static long cachedTilesExpiresAt = 0L;
    /**
     * IdentityHashMap, so two tiles that compare equal still get separate snapshots. Entries are
     * never refreshed; only clearTileCaches or rebuildTileSnapshotCache replaces them.
     */
    private static final IdentityHashMap<Object, TileSnapshot> tileSnapshotCache = new IdentityHashMap<>();
    private static final class_2960 COBBLEMON_TYPES_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");

    private record TileSnapshot(
            int x,
            int y,
            int width,
            int height,
            String label,
            String key,
            MoveTileVisualData moveData
    ) {}

    private enum MoveEffectivenessTint {
        NONE,
        SUPER_EFFECTIVE,
        NOT_VERY_EFFECTIVE
    }

    private static final class OpponentMatchupEntry {
        final String displayName;
        final List<ElementalType> types;
        final String speciesName;
        final Object matchedForm;
        final ClientBattlePokemon battlePokemon;

        OpponentMatchupEntry(String displayName, List<ElementalType> types, String speciesName,
                             Object matchedForm, ClientBattlePokemon battlePokemon) {
            this.displayName = displayName;
            this.types = types;
            this.speciesName = speciesName;
            this.matchedForm = matchedForm;
            this.battlePokemon = battlePokemon;
        }
    }

    private record MoveTileVisualData(
            String moveName,
            int currentPp,
            int maxPp,
            boolean selectable,
            String categoryKey,
            int power,
            String moveTypeName,
            int typeColor,
            int typeTextureMultiplier) {
    }

    private record CategoryChipStyle(String label, int width, int bgTop, int bgBottom, int border, int text) {
    }

    private static void renderCustomMoveTile(class_332 graphics, class_327 font, int x, int y, int width, int height,
                                             MoveTileVisualData data, boolean hovered, boolean selected,
                                             float opacity, List<OpponentMatchupEntry> targetEntries,
                                             BattleUiThemePalette.Theme theme) {
        int typeColor = data.typeColor();

        // Tint the shell border by the move's type effectiveness against the targets.
        MoveEffectivenessTint effectivenessTint = resolveMoveEffectivenessTint(data, targetEntries);
        // This colour is used only when the tint is not NONE. The NONE branches below use theme
        // colours instead.
        int effectBorderColor = switch (effectivenessTint) {
            case SUPER_EFFECTIVE -> 0xFF58E26E;
            case NOT_VERY_EFFECTIVE -> 0xFFB23A4A;
            default -> 0;
        };

        int shellTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.headerBgLight(), typeColor, hovered ? 0.40f : 0.31f), 0xEC), opacity);
        int shellBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.headerBg(), typeColor, hovered ? 0.62f : 0.52f), 0xF2), opacity);
        int borderTop = BattleOpacityHelper.applyOpacity(withAlpha(effectivenessTint == MoveEffectivenessTint.NONE
                ? mixColors(theme.borderHighlight(), 0xFFFFFFFF, selected ? 0.52f : hovered ? 0.40f : 0.28f)
                : mixColors(effectBorderColor, 0xFFFFFFFF, selected ? 0.24f : hovered ? 0.14f : 0.08f), 0xFA), opacity);
        int borderBottom = BattleOpacityHelper.applyOpacity(withAlpha(effectivenessTint == MoveEffectivenessTint.NONE
                    ? mixColors(theme.borderColor(), mixColors(typeColor, 0xFF13161E, 0.55f), 0.5f)
                : mixColors(effectBorderColor, 0xFF171A22, 0.42f), 0xF5), opacity);
        int innerTopSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(0xFFFFFFFF, typeColor, 0.10f), hovered ? 118 : 92), opacity);
            int lowerBandTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgGradient(), 0xFF0B0E14, 0.48f), 0xD6), opacity);
            int lowerBandBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgBottom(), 0xFF020306, 0.34f), 0xE2), opacity);
        int accentLine = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(typeColor, 0xFFFFFFFF, 0.16f), 208), opacity);
        int accentShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(typeColor, 0xFF101218, 0.58f), 182), opacity);
        int textColor = BattleOpacityHelper.applyOpacity(selected ? 0xFFFFFFFF : mixColors(theme.headerText(), 0xFFFFFFFF, 0.12f), opacity);
        int textShadow = BattleOpacityHelper.applyOpacity(withAlpha(theme.headerTextShadow(), 220), opacity);
        int dimText = BattleOpacityHelper.applyOpacity(mixColors(theme.dimText(), 0xFFDCE4F7, 0.20f), opacity);
        int badgeBorder = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderHighlight(), typeColor, 0.44f), 244), opacity);
        int badgeTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgGradient(), typeColor, 0.78f), 246), opacity);
        int badgeBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgBottom(), typeColor, 0.88f), 248), opacity);
        int badgeSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(0xFFFFFFFF, typeColor, 0.10f), 120), opacity);
        int iconZoneTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgGradient(), typeColor, 0.62f), 230), opacity);
        int iconZoneBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgBottom(), typeColor, 0.78f), 236), opacity);
        int iconZoneSeparator = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderHighlight(), typeColor, 0.24f), 156), opacity);
        int iconZoneShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderColor(), 0xFF11141A, 0.36f), 180), opacity);

        // The shell extends 11 pixels left of the tile to hold the 20-pixel icon zone. Text then
        // starts at shellX + 25.
        int shellX = x - 11;
        int shellWidth = width + 11;
        int iconZoneWidth = 20;
        int iconZoneLeft = shellX + 2;
        int iconZoneRight = iconZoneLeft + iconZoneWidth;
        int contentX = shellX + iconZoneWidth + 5;
        String ppText = formatMovePpText(data.currentPp(), data.maxPp());
        int ppWidth = font.method_1727(ppText);
        // If the name overflows, it is drawn at 0.9 and trimmed in unscaled units. For example,
        // nameMaxWidth 90 trims to 100 unscaled pixels, which draws about 90 wide. Neither width
        // goes below 16.
        int nameMaxWidth = Math.max(16, shellX + shellWidth - 6 - contentX);
        float nameScale = font.method_1727(data.moveName()) > nameMaxWidth ? 0.90f : 1.0f;
        String name = font.method_27523(data.moveName(), Math.max(16, Math.round(nameMaxWidth / nameScale)));

        drawRoundedGradientBox(graphics, shellX, y, shellWidth, height, shellTop, shellBottom, borderTop, borderBottom);
        graphics.method_25294(shellX + 3, y + 2, shellX + shellWidth - 3, y + 4, innerTopSheen);
        graphics.method_25296(iconZoneLeft, y + 2, iconZoneRight, y + height - 2, iconZoneTop, iconZoneBottom);
        graphics.method_25294(iconZoneRight, y + 3, iconZoneRight + 1, y + height - 3, iconZoneSeparator);
        graphics.method_25294(iconZoneRight + 1, y + 4, iconZoneRight + 2, y + height - 4, iconZoneShadow);
        graphics.method_25296(shellX + 2, y + height - 10, shellX + shellWidth - 2, y + height - 2, lowerBandTop, lowerBandBottom);
        graphics.method_25294(shellX + 2, y + height - 10, shellX + shellWidth - 2, y + height - 9, accentLine);
        graphics.method_25294(shellX + 2, y + height - 2, shellX + shellWidth - 2, y + height - 1, accentShadow);
        int badgeX = shellX + 3;
        int badgeY = y + 4;
        drawRoundedGradientBox(graphics, badgeX, badgeY, 16, 16,
                badgeTop, badgeBottom, badgeBorder,
                BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderColor(), typeColor, 0.5f), 240), opacity));
        graphics.method_25294(badgeX + 2, badgeY + 1, badgeX + 16 - 2, badgeY + 3, badgeSheen);
        renderMoveTypeBadgeIcon(graphics, data, badgeX + 2, badgeY + 2, opacity);

        drawScaledShadowedString(graphics, font, name, contentX, y + 4, textColor, textShadow, nameScale);

        CategoryChipStyle categoryStyle = resolveMoveCategoryChipStyle(data.categoryKey());
        renderMoveInfoChip(graphics, font, contentX, y + height - 10, categoryStyle.width(), categoryStyle.label(),
            BattleOpacityHelper.applyOpacity(categoryStyle.bgTop(), opacity),
            BattleOpacityHelper.applyOpacity(categoryStyle.bgBottom(), opacity),
            BattleOpacityHelper.applyOpacity(categoryStyle.border(), opacity),
            BattleOpacityHelper.applyOpacity(categoryStyle.text(), opacity),
            textShadow, 0.84f);

        if (data.power() > 0) {
            // Three-digit powers get a 16-pixel chip, others 12. Power 0 or below draws no chip.
            int chipWidth = data.power() >= 100 ? 16 : 12;
            int powerChipAccent = switch (effectivenessTint) {
                case SUPER_EFFECTIVE -> 0xFF58E26E;
                case NOT_VERY_EFFECTIVE -> 0xFFE05C5C;
                default -> typeColor;
            };
            int powerChipTop = effectivenessTint == MoveEffectivenessTint.NONE
                ? BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgGradient(), typeColor, 0.20f), 220), opacity)
                : BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgGradient(), powerChipAccent, 0.38f), 226), opacity);
            int powerChipBottom = effectivenessTint == MoveEffectivenessTint.NONE
                ? BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgBottom(), 0xFF0E1118, 0.18f), 228), opacity)
                : BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.panelBgBottom(), powerChipAccent, 0.18f), 234), opacity);
            int powerChipBorder = effectivenessTint == MoveEffectivenessTint.NONE
                ? BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderHighlight(), typeColor, 0.18f), 180), opacity)
                : BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderHighlight(), powerChipAccent, 0.68f), 214), opacity);
            int powerChipText = effectivenessTint == MoveEffectivenessTint.NONE
                    ? dimText
                    : BattleOpacityHelper.applyOpacity(mixColors(0xFFFFFFFF, powerChipAccent, 0.30f), opacity);
            // Sits 4 pixels right of the category chip on the same 7-pixel row.
            renderMoveInfoChip(graphics, font, contentX + categoryStyle.width() + 4, y + height - 10, chipWidth, Integer.toString(data.power()),
                    powerChipTop, powerChipBottom, powerChipBorder, powerChipText, textShadow, 0.84f);
        }

        int ppColor = BattleOpacityHelper.applyOpacity(resolveMovePpColor(data.currentPp(), data.maxPp(), theme), opacity);
        ppWidth = font.method_1727(ppText);
        // The shadow goes 1 pixel down and right first, so the coloured text lands on top. The
        // text is right-aligned 7 pixels in from the shell edge.
        graphics.method_51433(font, ppText, shellX + shellWidth - 7 - ppWidth + 1, y + height - 8, textShadow, false);
        graphics.method_51433(font, ppText, shellX + shellWidth - 7 - ppWidth, y + height - 9, ppColor, false);

        // Drawn last so the dimming overlay and strike line cover everything else on the tile.
        if (!data.selectable()) {
            int disabledOverlay = BattleOpacityHelper.applyOpacity(withAlpha(0xFF07080C, 138), opacity);
            int disabledLine = BattleOpacityHelper.applyOpacity(withAlpha(theme.headerTextShadow(), 170), opacity);
            graphics.method_25294(shellX + 1, y + 1, shellX + shellWidth - 1, y + height - 1, disabledOverlay);
            graphics.method_25294(contentX, y + 12, shellX + shellWidth - 8, y + 13, disabledLine);
        }
    }

    private static void renderMoveTypeBadgeIcon(class_332 graphics, MoveTileVisualData data, int x, int y, float opacity) {
        if (data.typeTextureMultiplier() < 0) {
            return;
        }
        // The sheet is 648 by 36, so it holds 18 cells of 36 by 36, each drawn down to 12 by 12.
        // For example, multiplier 3 reads from u=108. A negative multiplier draws no icon.
        int textureX = data.typeTextureMultiplier() * 36;
        graphics.method_25293(COBBLEMON_TYPES_SHEET, x, y, 12, 12, textureX, 0.0f, 36, 36, 648, 36);
    }

    private static void drawScaledShadowedString(class_332 graphics, class_327 font, String text, int x, int y,
                                                 int textColor, int shadowColor, float scale) {
        // At scale 1 the matrix push and pop are skipped.
        if (scale == 1.0f) {
            graphics.method_51433(font, text, x + 1, y + 1, shadowColor, false);
            graphics.method_51433(font, text, x, y, textColor, false);
            return;
        }

        graphics.method_51448().method_22903();
        // Translate before scale so x and y stay in screen units while the 1-pixel shadow offset
        // shrinks with the text.
        graphics.method_51448().method_46416(x, y, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51433(font, text, 1, 1, shadowColor, false);
        graphics.method_51433(font, text, 0, 0, textColor, false);
        graphics.method_51448().method_22909();
    }

    /**
     * Returns the best tint over all targets, ranked NOT_VERY_EFFECTIVE < NONE < SUPER_EFFECTIVE.
     * One super-effective target outweighs any number of resisting ones.
     */
    private static MoveEffectivenessTint resolveMoveEffectivenessTint(MoveTileVisualData data,
                                                                       List<OpponentMatchupEntry> targetEntries) {
        if (data == null || isStatusMoveCategory(data.categoryKey())) {
            return MoveEffectivenessTint.NONE;
        }

        String moveTypeName = data.moveTypeName();
        if (moveTypeName == null || moveTypeName.isBlank()) {
            return MoveEffectivenessTint.NONE;
        }

        if (targetEntries == null || targetEntries.isEmpty()) {
            return MoveEffectivenessTint.NONE;
        }

        MoveEffectivenessTint bestTint = MoveEffectivenessTint.NOT_VERY_EFFECTIVE;
        int bestRank = moveEffectivenessRank(bestTint);
        String moveType = moveTypeName.toLowerCase(Locale.ROOT);
        for (OpponentMatchupEntry targetEntry : targetEntries) {
            if (targetEntry == null || targetEntry.types == null || targetEntry.types.isEmpty()) {
                continue;
            }

            String defenderType1 = targetEntry.types.get(0).getName().toLowerCase(Locale.ROOT);
            // A single-typed target passes null as its second type.
            String defenderType2 = targetEntry.types.size() > 1 ? targetEntry.types.get(1).getName().toLowerCase(Locale.ROOT) : null;
            float effectiveness = TypeChart.getEffectivenessAgainstTypes(moveType, defenderType1, defenderType2);
            // 2.0 and above is super effective. Below 1.0, including 0 immunity, is not very
            // effective. Anything between, such as 1.0 neutral, leaves NONE.
            MoveEffectivenessTint tint = effectiveness >= 2.0f
                    ? MoveEffectivenessTint.SUPER_EFFECTIVE
                    : effectiveness < 1.0f
                    ? MoveEffectivenessTint.NOT_VERY_EFFECTIVE
                    : MoveEffectivenessTint.NONE;
            int tintRank = moveEffectivenessRank(tint);
            if (tintRank > bestRank) {
                bestTint = tint;
                bestRank = tintRank;
            }
        }

        return bestTint;
    }

    private static int moveEffectivenessRank(MoveEffectivenessTint tint) {
        return switch (tint) {
            case NOT_VERY_EFFECTIVE -> 0;
            case NONE -> 1;
            case SUPER_EFFECTIVE -> 2;
        };
    }

    /**
     * Any key other than "physical" or "special", null included, counts as status. This matches
     * the STA fallback in resolveMoveCategoryChipStyle.
     */
    private static boolean isStatusMoveCategory(String categoryKey) {
        return !"physical".equals(categoryKey) && !"special".equals(categoryKey);
    }

    private static CategoryChipStyle resolveMoveCategoryChipStyle(String categoryKey) {
        if ("physical".equals(categoryKey)) {
            return new CategoryChipStyle("PHY", 16, 0xFFB55A35, 0xFF7B2B1D, 0xFFD98C5A, 0xFFFFFFFF);
        }
        if ("special".equals(categoryKey)) {
            return new CategoryChipStyle("SPC", 16, 0xFF3A77D7, 0xFF1F3F8A, 0xFF76A6FF, 0xFFFFFFFF);
        }
        return new CategoryChipStyle("STA", 16, 0xFF7B8196, 0xFF4A4F61, 0xFFC5CAD9, 0xFFFFFFFF);
    }

    private static void renderMoveInfoChip(class_332 graphics, class_327 font, int x, int y, int width,
                                           String text, int topColor, int bottomColor, int borderColor,
                                           int textColor, int shadowColor, float textScale) {
        fillChipBox(graphics, x, y, width, 7, topColor, bottomColor, borderColor);
        int scaledTextWidth = Math.max(1, Math.round(font.method_1727(text) * textScale));
        // Centres the scaled text, with at least 1 pixel of left inset. For example, text 18 wide
        // at 0.84 scales to 15, and (16 - 15) / 2 = 0 is raised to 1.
        int textX = x + Math.max(1, (width - scaledTextWidth) / 2);
        drawScaledShadowedString(graphics, font, text, textX, y + 1, textColor, shadowColor, textScale);
    }

    private static void fillChipBox(class_332 graphics, int x, int y, int width, int height,
                                    int topColor, int bottomColor, int borderColor) {
        // These two overlapping fills leave the four corner pixels empty, so the chip reads as
        // rounded.
        graphics.method_25294(x, y + 1, x + width, y + height - 1, borderColor);
        graphics.method_25294(x + 1, y, x + width - 1, y + height, borderColor);
        graphics.method_25296(x + 1, y + 1, x + width - 1, y + height - 1, topColor, bottomColor);
    }

    /**
     * Exactly 100/100 shows as "--/--" and gets the dim colour in resolveMovePpColor. Every other
     * pair prints as current/max.
     */
    private static String formatMovePpText(int currentPp, int maxPp) {
        if (currentPp == 100 && maxPp == 100) {
            return "--/--";
        }
        return currentPp + "/" + maxPp;
    }

    private static int resolveMovePpColor(int currentPp, int maxPp, BattleUiThemePalette.Theme theme) {
        if (currentPp == 100 && maxPp == 100) {
            return mixColors(theme.dimText(), 0xFFFFFFFF, 0.16f);
        }
        // Empty PP is checked before the fractions. For max 10: 5 or less is light amber (max(1,
        // 5)), and 2 or less is deeper amber (max(1, 2)). With max 1 the quarter floor of 1 means
        // 1/1 is already deeper amber.
        if (currentPp <= 0) {
            return 0xFFFF7575;
        }
        if (maxPp > 0 && currentPp <= Math.max(1, maxPp / 2)) {
            return currentPp <= Math.max(1, maxPp / 4) ? 0xFFF5BF5B : 0xFFFFE086;
        }
        return mixColors(theme.headerText(), 0xFFFFFFFF, 0.12f);
    }

    /**
     * Only a fully zero alpha is forced opaque, for example 0x00336699 becomes 0xFF336699. Any
     * nonzero alpha is kept as is.
     */
    private static int normalizeOpaqueColor(int color) {
        return (color & 0xFF000000) == 0 ? (0xFF000000 | (color & 0x00FFFFFF)) : color;
    }

    private static void clearTileCaches() {
        cachedTiles = null;
        cachedScreen = null;
        cachedActionSelection = null;
        cachedTilesExpiresAt = 0L;
        tileSnapshotCache.clear();
    }

    private static void rebuildTileSnapshotCache(Object[] tiles) {
        tileSnapshotCache.clear();
        if (tiles == null || tiles.length == 0) {
            return;
        }

        for (Object tile : tiles) {
            if (tile == null) {
                continue;
            }
            tileSnapshotCache.put(tile, buildTileSnapshot(tile));
        }
    }

    /**
     * For any non-null tile this always returns a snapshot, building and storing one on a miss. A
     * tile moved after its first lookup keeps its old bounds until the cache is cleared.
     */
    private static TileSnapshot getTileSnapshot(Object tile) {
        if (tile == null) {
            return null;
        }

        TileSnapshot cached = tileSnapshotCache.get(tile);
        if (cached != null) {
            return cached;
        }

        TileSnapshot snapshot = buildTileSnapshot(tile);
        tileSnapshotCache.put(tile, snapshot);
        return snapshot;
    }

    /**
     * Move data is resolved only for class names containing MoveTile, GimmickTile or DynamaxTile.
     * Other tiles get null moveData.
     */
    private static TileSnapshot buildTileSnapshot(Object tile) {
        String tileClassName = tile.getClass().getName();
        MoveTileVisualData moveData = tileClassName.contains("MoveTile")
            || tileClassName.contains("GimmickTile")
            || tileClassName.contains("DynamaxTile")
            ? resolveMoveTileVisualDataUncached(tile)
            : null;
        return new TileSnapshot(
            getTileXUncached(tile),
            getTileYUncached(tile),
            getTileWidthUncached(tile),
            getTileHeightUncached(tile),
            getBattleOptionLabelUncached(tile),
            getBattleOptionKeyUncached(tile),
            moveData
        );
    }

    /**
     * Only a null tile reaches the uncached path, which returns "".
     */
    private static String getBattleOptionLabel(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.label();
        }
        return getBattleOptionLabelUncached(tile);
    }

    private static String getBattleOptionLabelUncached(Object tile) {
        if (tile == null) return "";
        try {
            // getDeclaredField looks only at the tile's own class, not its superclasses. Any
            // failure, including a missing field, yields "".
            Field textField = tile.getClass().getDeclaredField("text");
            textField.setAccessible(true);
            Object textObject = textField.get(tile);
            if (textObject instanceof class_2561 component) {
                return component.getString();
            }
            return textObject != null ? textObject.toString() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String getBattleOptionKey(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.key();
        }
        return getBattleOptionKeyUncached(tile);
    }

    /**
     * Gives the translation key in lower case, Locale.ROOT, or "" when the text is not a
     * translatable component.
     */
    private static String getBattleOptionKeyUncached(Object tile) {
        if (tile == null) return "";
        try {
            Field textField = tile.getClass().getDeclaredField("text");
            textField.setAccessible(true);
            Object textObject = textField.get(tile);
            if (!(textObject instanceof class_2561 component)) {
                return "";
            }
            if (component.method_10851() instanceof class_2588 contents) {
                return contents.method_11022().toLowerCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
            return "";
        }
        return "";
    }

    private static boolean isTileHovered(Object tile, int mouseX, int mouseY) {
        if (tile == null) return false;
        
        int tileX = getTileX(tile);
        int tileY = getTileY(tile);
        int tileWidth = getTileWidth(tile);
        int tileHeight = getTileHeight(tile);
        
        // Non-positive bounds mean the tile is not laid out yet, so it is never hovered. Edges
        // count as inside.
        if (tileX <= 0 || tileY <= 0 || tileWidth <= 0 || tileHeight <= 0) return false;
        
        // Move tiles draw their shell further left, so widen the hover area to the left
        String tileClassName = tile.getClass().getName();
        if (tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile") || tileClassName.contains("DynamaxTile")) {
            tileX -= 10;
            tileWidth += 10;
        }
        
        return mouseX >= tileX && mouseX <= tileX + tileWidth &&
               mouseY >= tileY && mouseY <= tileY + tileHeight;
    }

}
