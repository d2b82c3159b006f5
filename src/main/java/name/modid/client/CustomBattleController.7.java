package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;

public class CustomBattleController {

    /** Cobblemon's type textures sheet - used to extract type icons for move buttons */
    private static final class_2960 COBBLEMON_TYPES_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");




    /**
     * Cached moves, ability, speed and box dimensions for a switch tooltip.
     */
    private static final class SwitchTooltipCacheData {
        private final String key;
        private final long expiresAt;
        private final List<MoveDisplayInfo> moveInfos;
        private final String abilityName;
        private final Integer speedStat;
        private final int boxWidth;
        private final int boxHeight;

        private SwitchTooltipCacheData(String key, long expiresAt, List<MoveDisplayInfo> moveInfos,
                                       String abilityName, Integer speedStat, int boxWidth, int boxHeight) {
            this.key = key;
            this.expiresAt = expiresAt;
            this.moveInfos = moveInfos;
            this.abilityName = abilityName;
            this.speedStat = speedStat;
            this.boxWidth = boxWidth;
            this.boxHeight = boxHeight;
        }
    }

    /**
     * Renders a tooltip showing a Pokémon's moves with PP when hovering over a switch tile.
     * Wrapped in try-catch so that any error is silently ignored.
     */
    private static void renderSwitchMovesTooltip(class_332 graphics, Object switchTile, int tileX, int tileY, int tileWidth, int tileHeight) {
        if (!BattleExtrasConfig.isSwitchTooltipsEnabled()) return;
        try {
            Object pokemon = getPokemonFromSwitchTile(switchTile);
            if (pokemon == null) return;

            int ICON_SIZE = 10;
            int ICON_GAP  = 4;
            class_327 font = class_310.method_1551().field_1772;
            BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
            int LINE_HEIGHT    = 12;
            int PADDING        = 6;
            float previewScale = 0.75f;
            // ceil(10 * 0.75) = 8 px per preview line.
            int previewLineHeight = (int) Math.ceil(10 * previewScale);

            String cacheKey = buildSwitchTooltipCacheKey(pokemon);
            SwitchTooltipCacheData cached = getSwitchTooltipCache(cacheKey);

            List<MoveDisplayInfo> moveInfos;
            String abilityName;
            Integer speedStat;
            int boxWidth;
            int boxHeight;

            if (cached != null) {
                moveInfos   = cached.moveInfos;
                abilityName = cached.abilityName;
                speedStat   = cached.speedStat;
                boxWidth    = cached.boxWidth;
                boxHeight   = cached.boxHeight;
            } else {
                moveInfos = getMovesWithPPFromPokemon(pokemon);
                // A Pokémon with no moves shows no tooltip and is never cached, so the lookup runs
                // again on every hover frame.
                if (moveInfos.isEmpty()) return;

                abilityName = getAbilityFromPokemon(pokemon);
                speedStat   = getActualSwitchTooltipSpeed(pokemon);

                int maxWidth = 0;
                for (MoveDisplayInfo info : moveInfos) {
                    String displayText = info.displayName + " " + info.currentPP + "/" + info.maxPP;
                    int width = font.method_1727(displayText);
                    if (width > maxWidth) maxWidth = width;
                }

                if (abilityName != null && !abilityName.isEmpty()) {
                    class_2561 abilityComponent = class_2561.method_43469("move.battleinfo.ability", abilityName);
                    int abilityWidth = font.method_27525(abilityComponent);
                    if (abilityWidth > maxWidth) maxWidth = abilityWidth;
                }
                if (speedStat != null) {
                    class_2561 speedComponent = class_2561.method_43469("move.battleinfo.speed", String.valueOf(speedStat));
                    int speedWidth = font.method_27525(speedComponent);
                    if (speedWidth > maxWidth) maxWidth = speedWidth;
                }

                // Width is the widest text plus padding on both sides, the icon and 8 px of slack.
                // For example, 80 px of text gives 80 + 12 + 10 + 8 = 110.
                boxWidth  = maxWidth + PADDING * 2 + ICON_SIZE + 8;
                // Four moves give 4 * 12 + 12 = 60. Ability and speed add 2 * 12 + 4 = 28, for 88
                // in total.
                boxHeight = moveInfos.size() * LINE_HEIGHT + PADDING * 2;
                int metadataLines = 0;
                if (abilityName != null && !abilityName.isEmpty()) metadataLines++;
                if (speedStat != null) metadataLines++;
                if (metadataLines > 0) boxHeight += metadataLines * LINE_HEIGHT + 4;

                // Only the move, ability and speed part of the layout is cached. Preview and
                // matchup sizes are added to the local copies after this point, so they are
                // recomputed every frame and never stored.
                cacheSwitchTooltipData(cacheKey, moveInfos, abilityName, speedStat, boxWidth, boxHeight);
            }

            // Opponents are read fresh each frame rather than cached, so previews and matchups
            // follow the live battle.
            List<OpponentMatchupEntry> activeOpponents = getActiveOpponentEntries();  // shared by preview AND matchup lines
            List<class_2561> movePreviewLines = new ArrayList<>();
            int movePreviewHeight = 0;
            String attackerName = getPokemonSpeciesName(pokemon);
            boolean multipleTargets = activeOpponents.size() > 1;
            if (BattleExtrasConfig.isMoveDamageRangeEnabled()
                    && !activeOpponents.isEmpty()) {
                for (MoveDisplayInfo info : moveInfos) {
                    // For multi-target: pick best damage across ALL targets
                    class_2561 previewLine = buildBestSwitchMovePreviewLine(pokemon, attackerName, info, activeOpponents, multipleTargets);
                    movePreviewLines.add(previewLine);
                    if (previewLine != null) {
                        movePreviewHeight += previewLineHeight;
                        int previewWidth = (int) Math.ceil(font.method_27525(previewLine) * previewScale);
                        int totalPreviewWidth = PADDING + ICON_SIZE + ICON_GAP + previewWidth + PADDING;
                        if (totalPreviewWidth > boxWidth) {
                            boxWidth = totalPreviewWidth;
                        }
                    }
                }
                // A move with no preview adds no height, so only non-null lines count here.
                boxHeight += movePreviewHeight;
            } else {
                // Fill with nulls so that preview index i always lines up with move i in the draw
                // loop.
                for (int i = 0; i < moveInfos.size(); i++) {
                    movePreviewLines.add(null);
                }
            }

            // ── Type matchup lines ──
            List<MatchupLineDisplay> matchupLines = Collections.emptyList();
            int matchupSectionHeight = 0;
            if (BattleExtrasConfig.isSwitchMatchupBorderEnabled()) {
                List<ElementalType> partyTypes = getTypesFromPokemon(pokemon);
                matchupLines = computeMatchupDisplayLines(activeOpponents, partyTypes);
                if (!matchupLines.isEmpty()) {
                    float matchupScale = 0.75f;
                    int scaledLineHeight = (int) Math.ceil(LINE_HEIGHT * matchupScale);
                    // Each scaled line is ceil(12 * 0.75) = 9 px, plus 13 px for the separator
                    // gap. Two lines give 2 * 9 + 13 = 31.
                    matchupSectionHeight = matchupLines.size() * scaledLineHeight + 13;
                    int PAD6 = 6;
                    for (MatchupLineDisplay line : matchupLines) {
                        // Scaled text width plus padding on both sides plus 4 px. The box only
                        // ever grows to fit, never shrinks.
                        int lineW = (int) (class_310.method_1551().field_1772.method_27525(line.component) * matchupScale) + PAD6 * 2 + 4;
                        if (lineW > boxWidth) boxWidth = lineW;
                    }
                }
            }

            class_2960 typeSheet = COBBLEMON_TYPES_SHEET;
            int iconSrcSize = 36;
            // The sheet is one row of 18 icons, each 36 px square, which makes it 648 by 36.
            int sheetWidth  = 36 * 18;
            int sheetHeight = 36;

            int screenWidth = class_310.method_1551().method_22683().method_4486();
            int tileCenterX = tileX + tileWidth / 2;
            // A tile left of screen centre gets its tooltip on its left side, otherwise on its
            // right, in both cases with an 8 px gap.
            boolean isLeftColumn = tileCenterX < (screenWidth / 2);

            int tooltipX;
            if (isLeftColumn) {
                tooltipX = tileX - boxWidth - 8;
            } else {
                tooltipX = tileX + tileWidth + 8;
            }

            int totalBoxHeight = boxHeight + matchupSectionHeight;
            // Centres the box on the tile. Tile y 100, height 40 and box height 88 give 100 + 20 -
            // 44 = 76.
            int tooltipY = tileY + (tileHeight / 2) - (totalBoxHeight / 2);
            // Keeps a 5 px margin. The right-edge clamp runs after the left one, so it wins when
            // both apply.
            if (tooltipX < 5) tooltipX = 5;
            if (tooltipX + boxWidth > screenWidth - 5) tooltipX = screenWidth - boxWidth - 5;
            if (tooltipY < 5) tooltipY = 5;

            drawFancySwitchTooltipBox(graphics, tooltipX, tooltipY, boxWidth, totalBoxHeight);

            // ── Move slot icons + labels from cache ──
            RenderSystem.enableBlend();
            // Resets the tint to opaque white so the type icons draw in their own colours.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            int yOffset = tooltipY + PADDING;
            for (int moveIndex = 0; moveIndex < moveInfos.size(); moveIndex++) {
                MoveDisplayInfo info = moveInfos.get(moveIndex);
                int iconX = tooltipX + PADDING;
                int iconY = yOffset;

                // A negative offset means no sheet position was found, so a solid swatch is drawn
                // instead.
                if (info.typeTextureX >= 0) {
                    graphics.method_25293(typeSheet, iconX, iconY, ICON_SIZE, ICON_SIZE,
                            info.typeTextureX, 0, iconSrcSize, iconSrcSize, sheetWidth, sheetHeight);
                } else {
                    // The swatch is ICON_SIZE - 2 tall and shifted down 1 px, so it sits centred
                    // in the icon cell.
                    int centeredY = iconY + 1;
                    graphics.method_25294(iconX, centeredY, iconX + ICON_SIZE, centeredY + (ICON_SIZE - 2), info.fallbackTypeColor);
                }

                String displayName = info.displayName;
                int nameX = tooltipX + PADDING + ICON_SIZE + ICON_GAP;
                graphics.method_25303(font, displayName, nameX, yOffset + 1, theme.headerText());

                // PP text starts right where the name ends. Its leading space provides the gap.
                int ppX = nameX + info.displayNameWidth;
                graphics.method_25303(font, info.ppText, ppX, yOffset + 1, info.ppColor);
                yOffset += LINE_HEIGHT;

                class_2561 previewLine = movePreviewLines.size() > moveIndex
                        ? movePreviewLines.get(moveIndex)
                        : null;
                if (previewLine != null) {
                    // Push and pop must stay paired, or the 0.75 scale leaks into everything drawn
                    // afterwards.
                    graphics.method_51448().method_22903();
                    // yOffset has already moved past the move line, so -1 pulls the preview up
                    // against it.
                    graphics.method_51448().method_46416(nameX, yOffset - 1, 0);
                    graphics.method_51448().method_22905(previewScale, previewScale, 1.0f);
                    graphics.method_51439(font, previewLine, 0, 0, -1, false);
                    graphics.method_51448().method_22909();
                    yOffset += previewLineHeight;
                }
            }

            // ── Separator + metadata ──
            if ((abilityName != null && !abilityName.isEmpty()) || speedStat != null) {
                // 3 px above the separator and 6 px below it.
                yOffset += 3;
                drawFancySwitchSeparator(graphics, tooltipX + PADDING, yOffset, boxWidth - PADDING * 2);
                yOffset += 6;
                if (abilityName != null && !abilityName.isEmpty()) {
                    class_2561 abilityComponent = class_2561.method_43469("move.battleinfo.ability", abilityName);
                    graphics.method_27535(
                            font,
                            abilityComponent,
                            tooltipX + PADDING,
                            yOffset,
                            mixColors(theme.headerAccent(), 0xFF9EF1E4, 0.38f)
                    );
                    yOffset += LINE_HEIGHT;
                }
                if (speedStat != null) {
                    class_2561 speedComponent = class_2561.method_43469("move.battleinfo.speed", String.valueOf(speedStat));
                    graphics.method_25303(font, speedComponent.getString(), tooltipX + PADDING, yOffset, 0xFFF4E36B);
                    yOffset += LINE_HEIGHT;
                }
            }

            // ── Type matchup lines section ──
            if (!matchupLines.isEmpty()) {
                float matchupScale = 0.75f;
                int scaledLineHeight = (int) Math.ceil(LINE_HEIGHT * matchupScale);
                yOffset += 3;
                drawFancySwitchSeparator(graphics, tooltipX + PADDING, yOffset, boxWidth - PADDING * 2);
                yOffset += 6;
                for (MatchupLineDisplay line : matchupLines) {
                    graphics.method_51448().method_22903();
                    graphics.method_51448().method_46416(tooltipX + PADDING, yOffset, 0);
                    graphics.method_51448().method_22905(matchupScale, matchupScale, 1.0f);
                    graphics.method_51439(font, line.component, 0, 0, -1, false);
                    graphics.method_51448().method_22909();
                    yOffset += scaledLineHeight;
                }
            }


        } catch (Throwable e) {
            // Silently ignore any errors
        }
    }

    /**
     * Draws a fancy tooltip box with gradients and rounded corners for switch tooltips.
     */
    private static void drawFancySwitchTooltipBox(class_332 graphics, int x, int y, int width, int height) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // Each layer below paints over the previous one, so the order of the fills sets the final
        // look. Alpha arguments are on a 0 to 255 scale.
        int accent = withAlpha(theme.headerAccent(), 232);
        int accentDark = withAlpha(darkenColor(theme.headerAccent(), 0.60f), 224);
        int backgroundColor = withAlpha(theme.panelBg(), 232);
        int fillTop = withAlpha(mixColors(theme.headerBgLight(), theme.headerAccent(), 0.14f), 232);
        int fillBottom = withAlpha(mixColors(theme.panelBgBottom(), theme.headerAccent(), 0.08f), 240);
        int sheen = withAlpha(mixColors(theme.headerText(), 0xFFFFFFFF, 0.30f), 74);
        int lowerAccent = withAlpha(mixColors(theme.borderColor(), accentDark, 0.42f), 206);

        // Outer rounded border.
        drawRoundedGradientBox(graphics, x, y, width, height, accent, accentDark, accent, accentDark);

        // Inner panel with a vertical gradient.
        graphics.method_25296(x + 1, y + 1, x + width - 1, y + height - 1, fillTop, fillBottom);

        // Inset background panel.
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, backgroundColor);

        // Subtle top sheen.
        graphics.method_25294(x + 3, y + 1, x + width - 3, y + 3, sheen);

        // Accent stripe along the bottom edge.
        graphics.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, lowerAccent);
    }

    /**
     * Draws a fancy separator line between moves and ability/speed.
     */
    private static void drawFancySwitchSeparator(class_332 graphics, int x, int y, int width) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // With x 10 and width 100, the centre is 60 and then 59. The left line ends at 55 and the
        // right one starts at 64.
        int centerX = x + width / 2;
        int diamondSize = 2;

        // Shift the center one pixel to the left.
        centerX -= 1;

        // Line segments end with a small gap around the center diamond
        int leftEnd = centerX - diamondSize - 2;
        int rightStart = centerX + diamondSize + 3;

        // Draw horizontal lines on both sides of the diamond
        int lineColor = withAlpha(mixColors(theme.borderHighlight(), theme.headerAccent(), 0.46f), 144);
        // Narrow separators drop a side segment instead of drawing a reversed rectangle.
        if (leftEnd > x) {
            graphics.method_25294(x, y, leftEnd, y + 1, lineColor);
        }
        if (x + width > rightStart) {
            graphics.method_25294(rightStart, y, x + width, y + 1, lineColor);
        }

        // Center diamond.
        int diamondColor = withAlpha(theme.headerAccent(), 212);
        // A 1 by 5 bar crossed with a 5 by 1 bar forms the small plus-shaped diamond.
        graphics.method_25294(centerX, y - diamondSize, centerX + 1, y + diamondSize + 1, diamondColor);
        graphics.method_25294(centerX - diamondSize, y, centerX + diamondSize + 1, y + 1, diamondColor);
    }

    /**
     * Gets a color for PP display: green=good, yellow=half, orange=critical, red=zero, gray=unknown
     */
    private static int getPPColor(int currentPP, int maxPP) {
        // Checked first so the ratio below never divides by zero.
        if (maxPP <= 0) return 0xFFAAAAAA; // Gray - unknown
        float ratio = (float) currentPP / maxPP;
        // Zero is tested before the ratio so an empty move shows red, not orange. 5/20 = 0.25 is
        // orange, 10/20 is yellow and 11/20 is green.
        if (currentPP == 0) return 0xFFFF4444; // Red - out of PP
        if (ratio <= 0.25f) return 0xFFFFAA00; // Orange - critical
        if (ratio <= 0.5f) return 0xFFFFFF00; // Yellow - half
        return 0xFF44FF44; // Green - good
    }

    /**
     * Cached display data for a move.
     * Contains pre-computed values needed for rendering.
     */
    private static class MoveDisplayInfo {
        String rawName;
        String displayName;
        MoveTemplate moveTemplate;
        int currentPP;
        int maxPP;
        Object moveType; // Move type object with getTextureXMultiplier() and getHue()

        // Pre-calculated rendering data (computed once)
        int typeTextureX;        // Pre-computed texture X offset for type icon
        int fallbackTypeColor;   // Pre-computed fallback color for type
        String ppText;           // Pre-formatted " X/Y" text
        int displayNameWidth;    // Pre-computed display name width (for PP positioning)
        int ppColor;             // Pre-computed PP text color
        double effectChance;
        String effectDescription;

        /**
         * Derived fields are fixed at construction. Later changes to currentPP or maxPP do not
         * update ppText or ppColor.
         */
        MoveDisplayInfo(String rawName, String displayName, MoveTemplate moveTemplate,
                       int currentPP, int maxPP, Object moveType, double effectChance, String effectDescription) {
            this.rawName = rawName;
            this.displayName = displayName;
            this.moveTemplate = moveTemplate;
            this.currentPP = currentPP;
            this.maxPP = maxPP;
            this.moveType = moveType;

            // Pre-calculate rendering data ONCE at creation time
            this.typeTextureX = resolveTypeTextureX(moveType);
            this.fallbackTypeColor = resolveFallbackTypeColor(moveType, rawName);
            this.ppText = " " + currentPP + "/" + maxPP;
            class_327 font = class_310.method_1551().field_1772;
            // Without a font the width is 0, and the PP text then starts at the name's x position.
            this.displayNameWidth = font != null ? font.method_1727(displayName) : 0;
            this.ppColor = getPPColor(currentPP, maxPP);
            this.effectChance = effectChance;
            this.effectDescription = effectDescription;
        }
    }

    /**
     * Resolves type texture X offset from move type object.
     */
    private static int resolveTypeTextureX(Object moveType) {
        if (moveType == null) return -1;
        try {
            // Looked up by name at runtime, so any type object exposing this method works. A
            // missing method, a failed call or a non-number result gives -1.
            Method getXMultiplier = moveType.getClass().getMethod("getTextureXMultiplier");
            Object xMultResult = getXMultiplier.invoke(moveType);
            if (!(xMultResult instanceof Number)) return -1;
            int typeXMult = ((Number) xMultResult).intValue();
            int iconSrcSize = 36;
            // Multiplier 3 gives 3 * 36 = 108 px into the sheet.
            return typeXMult * iconSrcSize;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Resolves fallback color for type when texture is unavailable.
     */
    private static int resolveFallbackTypeColor(Object moveType, String rawName) {
        // The fallback order is the type's hue, then the colour looked up by move name, then
        // white.
        if (moveType != null) {
            try {
                Method getHue = moveType.getClass().getMethod("getHue");
                Object hueResult = getHue.invoke(moveType);
                if (hueResult instanceof Number) {
                    // ORing in 0xFF000000 forces full opacity whatever alpha the source carried.
                    return ((Number) hueResult).intValue() | 0xFF000000;
                }
            } catch (Exception ignored) {}
        }
        Integer typeColor = BattleMessageColorizer.getMoveTypeColor(rawName);
        if (typeColor == null) typeColor = 0xFFFFFFFF;
        return typeColor | 0xFF000000;
    }

    /**
     * Builds the cache key for a switch tooltip from the Pokemon's identity and the
     * current battle state (turn, weather, terrain, Wonder Room, opponent HP, status).
     */
    private static String buildSwitchTooltipCacheKey(Object pokemon) {
        if (pokemon == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        String uuid = getPokemonUuidString(pokemon);
        // Identity falls back from UUID, to lowercased species, to object identity. Without a
        // UUID, two Pokémon of the same species share cache entries.
        if (uuid != null && !uuid.isEmpty()) {
            key.append("uuid:").append(uuid);
        } else {
            String species = getPokemonSpeciesName(pokemon);
            if (species != null && !species.isEmpty()) {
                key.append("species:").append(species.toLowerCase());
            } else {
                key.append("obj:").append(System.identityHashCode(pokemon));
            }
        }
        // Any change in turn, weather, terrain, Wonder Room turns or opponent HP yields a new key,
        // so stale entries are never matched.
        key.append("|turn=").append(BattleMessageSubscriber.getLastTurnNumber())
           .append("|weather=").append(safeCachePart(BattleMessageSubscriber.getCurrentWeather()))
           .append("|terrain=").append(safeCachePart(BattleMessageSubscriber.getCurrentTerrain()))
           .append("|wr=").append(BattleMessageSubscriber.getWonderRoomTurns())
           .append("|oppHp=").append(getActiveOpponentHpCacheKey());
        // Include status so moves re-render when frozen/paralyzed/burned state changes
        String statusId = getPokemonStatusId(pokemon);
        // Status is appended only when present, so a healthy Pokémon's key has no status field.
        if (statusId != null && !statusId.isBlank()) {
            key.append("|status=").append(statusId);
        }
        return key.toString();
    }

    private static String safeCachePart(String value) {
        // '|' separates key fields, so it is replaced inside values. Null or blank input becomes
        // an empty string.
        return value == null || value.isBlank() ? "" : value.replace('|', '/').trim();
    }

    /**
     * Cheap active-opponent HP signature for switch-tooltip cache invalidation.
     */
    private static int getActiveOpponentHpCacheKey() {
        int hpKey = 0;
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) return 0;
            ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
            if (opponentSide == null) return 0;
            for (ClientBattleActor actor : opponentSide.getActors()) {
                for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                    if (activePokemon == null) continue;
                    ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                    if (battlePokemon != null) {
                        // Each ratio is scaled to 0 to 1000 and summed. HP ratios 0.5 and 0.75
                        // give 1250. The sum does not depend on opponent order.
                        hpKey += (int) (getBattlePokemonHpRatio(battlePokemon) * 1000f);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return hpKey;
    }

    private static float getHpRatio(Pokemon pokemon) {
        try {
            int max = pokemon.getMaxHealth();
            // Clamped to the range 0 to 1. 30/120 gives 0.25. A non-positive max or any error
            // counts as full health, 1.
            return max > 0 ? Math.max(0f, Math.min(1f, (float) pokemon.getCurrentHealth() / max)) : 1f;
        } catch (Throwable ignored) { return 1f; }
    }

    private static String getHeldItemPath(Pokemon pokemon) {
        try {
            class_1799 stack = pokemon.heldItem();
            if (stack == null || stack.method_7960()) return "";
            class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
            // Returns only the registry path, without the namespace. An empty stack or any error
            // gives "".
            return key != null ? key.method_12832() : "";
        } catch (Throwable ignored) { return ""; }
    }

    private static String getAbilityName(Pokemon pokemon) {
        try {
            // Locale.ROOT keeps the lowercasing the same in every user locale. Any failure gives
            // "".
            return pokemon.getAbility().getName().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) { return ""; }
    }

    private static String getPokemonStatusId(Object pokemon) {
        if (pokemon == null) return null;
        try {
            // The first getStatus returns a container. The second, called on that container,
            // returns the persistent status. A null at any step gives null.
            Method getStatus = pokemon.getClass().getMethod("getStatus");
            Object statusContainer = getStatus.invoke(pokemon);
            if (statusContainer == null) return null;

            Method getPersistentStatus = statusContainer.getClass().getMethod("getStatus");
            Object persistentStatus = getPersistentStatus.invoke(statusContainer);
            if (persistentStatus == null) return null;

            Method getShowdownName = persistentStatus.getClass().getMethod("getShowdownName");
            Object showdownName = getShowdownName.invoke(persistentStatus);
            return showdownName == null ? null : showdownName.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * One active opponent with the types and species used for previews and matchup lines.
     */
    private static final class OpponentMatchupEntry {
        final String displayName;
        final List<ElementalType> types;
        final String speciesName;
        final Object matchedForm;
        final ClientBattlePokemon battlePokemon;

        OpponentMatchupEntry(String displayName, List<ElementalType> types, String speciesName,
                             Object matchedForm,
                             ClientBattlePokemon battlePokemon) {
            this.displayName = displayName;
            this.types = types;
            this.speciesName = speciesName;
            this.matchedForm = matchedForm;
            this.battlePokemon = battlePokemon;
        }
    }

    /**
     * A single prebuilt text line of the matchup section, drawn at 0.75 scale.
     */
    private static final class MatchupLineDisplay {
        final class_2561 component;

        MatchupLineDisplay(class_2561 component) {
            this.component = component;
        }
    }

}
