package name.modid.client;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class CustomBattleController {
    private static final class_2960 COBBLEMON_TYPES_SHEET =
            class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final class_2960 MEGA_ICON_SHEET =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");

    /**
     * Pixel adjustments for the mega marker on switch tiles. A positive X moves it right, and a
     * negative Y lifts it above the type row.
     */
    private static int MEGA_ICON_OFFSET_X_SWITCH = 5;
    private static int MEGA_ICON_OFFSET_Y_SWITCH = -5;
    private static int MEGA_ICON_SIZE_SWITCH = 8;

    /**
     * These are the switch screen's tile widgets, read only through the getTile* helpers. If null
     * or empty, neither the type icons nor the matchup pips are drawn.
     */
    private static Object[] cachedTiles = null;

    /**
     * A per-Pokemon snapshot consumed by renderSwitchScreenTypeIcons. It holds the type list plus
     * tera and mega state, and expiresAt holds its expiry time.
     */
    private static final class SwitchTypeIconCacheData {
        private final long expiresAt;
        private final String pokemonName;
        private final boolean terastallized;
        private final String teraType;
        private final boolean megaEvolved;
        private final List<ElementalType> types;

        private SwitchTypeIconCacheData(long expiresAt, String pokemonName, boolean terastallized, String teraType, boolean megaEvolved, List<ElementalType> types) {
            this.expiresAt = expiresAt;
            this.pokemonName = pokemonName;
            this.terastallized = terastallized;
            this.teraType = teraType;
            this.megaEvolved = megaEvolved;
            this.types = types;
        }
    }

    // ========== Opponent Matchup Border System ==========

    private enum MatchupBorderColor { NONE, GREEN, YELLOW, GRAY, RED }

    /**
     * One active opponent whose displayed types feed the matchup pips. matchedForm is null when no
     * species form matches the battle form name.
     */
    private static final class OpponentMatchupEntry {
        final String displayName;
        final List<ElementalType> types;
        final String speciesName;
        final Object matchedForm;
        final ClientBattlePokemon battlePokemon;

        OpponentMatchupEntry(String displayName, List<ElementalType> types, String speciesName, Object matchedForm, ClientBattlePokemon battlePokemon) {
            this.displayName = displayName;
            this.types = types;
            this.speciesName = speciesName;
            this.matchedForm = matchedForm;
            this.battlePokemon = battlePokemon;
        }
    }

    /**
     * Shared by every tile within one call and reused across calls until
     * opponentEntriesCacheExpiry, so the battle sides are not walked on each render.
     */
    private static List<OpponentMatchupEntry> cachedOpponentEntries = null;
    private static long opponentEntriesCacheExpiry = 0;

    private static void renderGimmickTooltip(class_332 graphics, Object gimmickButton, int buttonX, int buttonY) {
        try {
            String className = gimmickButton.getClass().getName().toLowerCase();

            class_2561 tooltipText;
            int tooltipColor;
            boolean isTerastallize = false;

            // Checks run in order and the first hit wins, so a class name containing both "mega"
            // and "tera" gets the mega tooltip. getGimmickType is consulted only when the class
            // name names no gimmick.
            if (className.contains("mega")) {
                tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.mega");
                tooltipColor = 0xFFAA00FF;
            }
            else if (className.contains("tera")) {
                tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.tera");
                tooltipColor = 0xFF00AAFF;
                isTerastallize = true;
            }
            else if (className.contains("dynamax") || className.contains("gigantamax")) {
                tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.dynamax");
                tooltipColor = 0xFFFF0066;
            }
            else if (className.contains("zpower") || className.contains("zmove")) {
                tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.zmove");
                tooltipColor = 0xFFFFAA00;
            }
            else {
                String gimmickType = getGimmickType(gimmickButton);

                if (gimmickType.contains("mega")) {
                    tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.mega");
                    tooltipColor = 0xFFAA00FF;
                }
                else if (gimmickType.contains("tera")) {
                    tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.tera");
                    tooltipColor = 0xFF00AAFF;
                    isTerastallize = true;
                }
                else if (gimmickType.contains("dynamax")) {
                    tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.dynamax");
                    tooltipColor = 0xFFFF0066;
                }
                else if (gimmickType.contains("z")) {
                    tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.zmove");
                    tooltipColor = 0xFFFFAA00;
                }
                else {
                    tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.gimmick.generic");
                    tooltipColor = 0xFFFFFFFF;
                }
            }

            // Get tera type if this is a terastallize gimmick
            String teraTypeName = null;
            if (isTerastallize) {
                teraTypeName = getActiveTeraType();
            }

            class_327 font = class_310.method_1551().field_1772;
            int textWidth = font.method_27525(tooltipText);
            // Fixed text height in pixels. With 3 px vertical padding, the box is 9 + 2 * 3 = 15
            // px tall.
            int textHeight = 9;
            int iconSize = 14;
            int iconPadding = 3;

            // Calculate total width including tera icon
            int totalWidth = textWidth;
            if (teraTypeName != null) {
                totalWidth += iconSize + iconPadding;
            }

            int paddingH = 4;
            int paddingV = 3;
            int boxWidth = totalWidth + paddingH * 2;
            int boxHeight = textHeight + paddingV * 2;

            // Centres the box on buttonX + 8, then clamps it to a 5 px screen margin. For example,
            // a button at x = 100 with a 60 px box gives tooltipX = 78. The box is not clamped at
            // the bottom because it sits above the button.
            int tooltipX = buttonX + 8 - boxWidth / 2;
            int tooltipY = buttonY - boxHeight - 3;

            int screenWidth = class_310.method_1551().method_22683().method_4486();
            if (tooltipX < 5) tooltipX = 5;
            // When the box is wider than screenWidth - 10, this clamp runs after the left one and
            // wins, so tooltipX can end up below 5.
            if (tooltipX + boxWidth > screenWidth - 5) tooltipX = screenWidth - boxWidth - 5;
            if (tooltipY < 5) tooltipY = 5;

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            graphics.method_51448().method_22903();
            // Raising z to 520 draws the tooltip above GUI elements rendered at lower depth. The
            // push here is popped after the icon is drawn.
            graphics.method_51448().method_22904(0.0, 0.0, 520.0);

            // Draw tooltip box
            int bgColor = 0xE0101828;
            int borderStart = tooltipColor;
            int borderEnd = darkenColor(tooltipColor, 0.6f);

            drawFancyTooltipBox(graphics, tooltipX, tooltipY, boxWidth, boxHeight, bgColor, borderStart, borderEnd);

            int textX = tooltipX + paddingH;
            int textY = tooltipY + paddingV;

            var theme = BattleUiThemePalette.getActiveBattleLogTheme();
            int tooltipTextColor = mixColors(theme.headerText(), 0xFFFFFFFF, 0.14F);
            int tooltipTextShadow = withAlpha(theme.headerTextShadow(), 220);

            // The shadow is drawn first, one pixel down and right, so the main text lands on top
            // of it.
            graphics.method_51439(font, tooltipText, textX + 1, textY + 1, tooltipTextShadow, false);
            graphics.method_51439(font, tooltipText, textX, textY, tooltipTextColor, false);

            // Draw tera type icon next to "Terastallize" text
            if (teraTypeName != null) {
                int iconX = textX + textWidth + iconPadding;
                // Centres the 14 px icon on the 9 px text line. (9 - 14) / 2 truncates toward zero
                // to -2, so the icon starts 2 px above the text top.
                int iconY = textY + (textHeight - iconSize) / 2;

                // Try Mega Showdown first
                boolean megaShowdownLoaded = Services.PLATFORM.isModLoaded("mega_showdown");

                // With mega_showdown loaded, the icon comes from a per-type 32x32 texture whose
                // path uses the lower-cased type name. Otherwise it comes from Cobblemon's shared
                // type sheet.
                if (megaShowdownLoaded) {
                    class_2960 teraIcon = class_2960.method_60654(
                            "mega_showdown:textures/gui/summary/tera_types/" + teraTypeName.toLowerCase() + ".png"
                    );

                    graphics.method_25293(teraIcon, iconX, iconY, iconSize, iconSize, 0.0F, 0.0F, 32, 32, 32, 32);
                } else {
                    // An unrecognised type name yields null and no icon, but totalWidth still
                    // reserves space for it.
                    ElementalType elementType = TypeIconRenderer.stringToElementalType(teraTypeName);
                    if (elementType != null) {
                        int iconSrcSize = 36;
                        int sheetWidth = 648;
                        int sheetHeight = 36;
                        // The types sheet is one 648 x 36 row of 36 px cells. The type's
                        // multiplier picks the column: multiplier 3 gives u = 108.
                        int textureX = elementType.getTextureXMultiplier() * iconSrcSize;

                        graphics.method_25293(
                                COBBLEMON_TYPES_SHEET,
                                iconX, iconY,
                                iconSize, iconSize,
                                textureX, 0.0F,
                                iconSrcSize, iconSrcSize,
                                sheetWidth, sheetHeight
                        );
                    }
                }
            }

            graphics.method_51448().method_22909();
            RenderSystem.disableBlend();

        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same layout as the gimmick tooltip, but with wider padding (6 and 4), a 4 px gap
     * above the button, and no icon.
     */
    private static void renderBackButtonTooltip(class_332 graphics, int buttonX, int buttonY) {
        try {
            class_2561 tooltipText = class_2561.method_43471("tooltip.cobblemon-battle-extras.back");
            int tooltipColor = 0xFFCCCCCC; // Subtle gray for back button

            class_327 font = class_310.method_1551().field_1772;
            int textWidth = font.method_27525(tooltipText);
            int textHeight = 9;

            int paddingH = 6;
            int paddingV = 4;
            int boxWidth = textWidth + paddingH * 2;
            int boxHeight = textHeight + paddingV * 2;

            int tooltipX = buttonX + 8 - boxWidth / 2;
            int tooltipY = buttonY - boxHeight - 4;

            int screenWidth = class_310.method_1551().method_22683().method_4486();
            if (tooltipX < 5) tooltipX = 5;
            if (tooltipX + boxWidth > screenWidth - 5) tooltipX = screenWidth - boxWidth - 5;
            if (tooltipY < 5) tooltipY = 5;

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            graphics.method_51448().method_22903();
            graphics.method_51448().method_22904(0.0, 0.0, 520.0);

            int bgColor = 0xE0101828;
            int borderStart = tooltipColor;
            int borderEnd = darkenColor(tooltipColor, 0.6f);

            drawFancyTooltipBox(graphics, tooltipX, tooltipY, boxWidth, boxHeight, bgColor, borderStart, borderEnd);

            int textX = tooltipX + paddingH;
            int textY = tooltipY + paddingV;

            var theme = BattleUiThemePalette.getActiveBattleLogTheme();
            int tooltipTextColor = mixColors(theme.headerText(), 0xFFFFFFFF, 0.10F);
            int tooltipTextShadow = withAlpha(theme.headerTextShadow(), 220);

            graphics.method_51439(font, tooltipText, textX + 1, textY + 1, tooltipTextShadow, false);
            graphics.method_51439(font, tooltipText, textX, textY, tooltipTextColor, false);

            graphics.method_51448().method_22909();
            RenderSystem.disableBlend();

        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws type icons right to left in the bottom-right corner of each switch tile. Only objects
     * whose class name contains "SwitchTile" are used. A failure on one tile skips only that tile.
     */
    private static void renderSwitchScreenTypeIcons(class_332 graphics) {
        if (cachedTiles == null || cachedTiles.length == 0) return;
        
        try {
            int iconSrcSize = 36;
            int sheetWidth = 648;
            int sheetHeight = 36;
            int displaySize = 12;
            int iconSpacing = 1;
            int teraIconSize = 32;
            
            boolean megaShowdownLoaded = isMegaShowdownLoadedCached();
            for (Object tile : cachedTiles) {
                if (tile == null) continue;
                String tileClassName = tile.getClass().getName();
                if (!tileClassName.contains("SwitchTile")) continue;
                
                try {
                    int tileX = getTileX(tile);
                    int tileY = getTileY(tile);
                    int tileWidth = getTileWidth(tile);
                    int tileHeight = getTileHeight(tile);
                    
                    if (tileX <= 0 || tileY <= 0) continue;
                    
                    Object pokemon = getPokemonFromSwitchTile(tile);
                    if (pokemon == null) continue;
                    
                    String pokemonName = getPokemonSpeciesName(pokemon);
                    SwitchTypeIconCacheData typeData = getSwitchTypeIconCacheData(pokemon, pokemonName);
                    if (typeData == null) continue;
                    
                    boolean isTerastallized = typeData.terastallized;
                    String teraType = typeData.teraType;
                    List<ElementalType> types = typeData.types;
                    
                    // Stellar is only recognised with mega_showdown loaded. It draws a single
                    // stellar icon and is the only case that goes on with an empty type list.
                    boolean isStellar = isTerastallized && megaShowdownLoaded && 
                                       teraType != null && teraType.equalsIgnoreCase("stellar");
                    
                    if ((types == null || types.isEmpty()) && !isStellar) continue;
                    
                    // Each icon ends at iconX - offsetX, so the first type sits rightmost and each
                    // later one steps 13 px (12 + 1) further left.
                    int iconX = tileX + tileWidth - 18;
                    int iconY = tileY + tileHeight - displaySize - 4;
                    
                    RenderSystem.enableBlend();
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                    
                    int offsetX = 0;
                    
                    if (isStellar) {
                        class_2960 stellarIcon = getTeraIconResource("stellar");
                        graphics.method_25293(stellarIcon, iconX - offsetX - displaySize, iconY, 
                                     displaySize, displaySize,
                                     0.0F, 0.0F, teraIconSize, teraIconSize, teraIconSize, teraIconSize);
                    } else {
                        for (ElementalType type : types) {
                            if (isTerastallized && megaShowdownLoaded) {
                                String typeName = type.getName();
                                class_2960 teraIcon = getTeraIconResource(typeName);
                                
                                graphics.method_25293(teraIcon, iconX - offsetX - displaySize, iconY, 
                                             displaySize, displaySize, 
                                             0.0F, 0.0F, teraIconSize, teraIconSize, teraIconSize, teraIconSize);
                            } else {
                                int textureX = type.getTextureXMultiplier() * iconSrcSize;
                                graphics.method_25293(
                                        COBBLEMON_TYPES_SHEET,
                                        iconX - offsetX - displaySize, iconY,
                                        displaySize, displaySize,
                                        textureX, 0.0F,
                                        iconSrcSize, iconSrcSize,
                                        sheetWidth, sheetHeight
                                );
                            }
                            offsetX += displaySize + iconSpacing;
                        }
                    }
                    
                    if (typeData.megaEvolved) {
                        int megaIconSrcSize = 64;
                        int megaIconDisplaySize = MEGA_ICON_SIZE_SWITCH;
                        
                        // This is the width of a drawn type row. With two types it is 2 * 12 + 1 =
                        // 25 px. With offset 5 and size 8, megaIconX = iconX - 25 - 8 - 2 + 5 =
                        // iconX - 30.
                        int typeIconsWidth = types.size() * displaySize + (types.size() - 1) * iconSpacing;
                        int megaIconX = iconX - typeIconsWidth - megaIconDisplaySize - 2 + MEGA_ICON_OFFSET_X_SWITCH;
                        int megaIconY = iconY + MEGA_ICON_OFFSET_Y_SWITCH;
                        
                        graphics.method_25293(
                                MEGA_ICON_SHEET,
                                megaIconX, megaIconY,
                                megaIconDisplaySize, megaIconDisplaySize,
                                0.0F, 0.0F,
                                megaIconSrcSize, megaIconSrcSize,
                                megaIconSrcSize, megaIconSrcSize
                        );
                    }
                    
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Draws a 5 px coloured square in each switch tile's top-left corner, showing that party
     * member's best defensive matchup against the current opponents. Tiles with a non-positive
     * bound, no Pokemon or no types get no square.
     */
    private static void renderSwitchScreenMatchupBorders(class_332 graphics) {
        if (cachedTiles == null || cachedTiles.length == 0) return;

        List<OpponentMatchupEntry> opponents = getActiveOpponentEntries();
        if (opponents.isEmpty()) return;

        for (Object tile : cachedTiles) {
            if (tile == null) continue;
            String tileClassName = tile.getClass().getName();
            if (!tileClassName.contains("SwitchTile")) continue;

            try {
                int tileX = getTileX(tile);
                int tileY = getTileY(tile);
                int tileWidth = getTileWidth(tile);
                int tileHeight = getTileHeight(tile);

                if (tileX <= 0 || tileY <= 0 || tileWidth <= 0 || tileHeight <= 0) continue;

                Object pokemon = getPokemonFromSwitchTile(tile);
                if (pokemon == null) continue;

                List<ElementalType> partyTypes = getTypesFromPokemon(pokemon);
                if (partyTypes == null || partyTypes.isEmpty()) continue;

                MatchupBorderColor borderColor = computeBestCaseBorderColor(partyTypes, opponents);
                int colorARGB = getMatchupBorderColorARGB(borderColor);
                // A zero colour comes only from NONE; such tiles get no pip.
                if (colorARGB == 0) continue;

                // Draw matchup indicator dot in top-left corner
                int pipSize = 5;
                int pipMargin = 3;
                graphics.method_25294(tileX + pipMargin, tileY + pipMargin,
                        tileX + pipMargin + pipSize, tileY + pipMargin + pipSize,
                        colorARGB);

            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Rebuilds the list at most every 500 ms. An empty or partly built list is cached just like a
     * full one. Opponents with no species name or no displayed types are left out.
     */
    private static List<OpponentMatchupEntry> getActiveOpponentEntries() {
        long now = System.currentTimeMillis();
        if (cachedOpponentEntries != null && now < opponentEntriesCacheExpiry) {
            return cachedOpponentEntries;
        }

        List<OpponentMatchupEntry> result = new ArrayList<>();
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle != null) {
                ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
                if (opponentSide != null) {
                    for (ClientBattleActor actor : opponentSide.getActors()) {
                        for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                            if (activePokemon == null) continue;
                            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                            if (battlePokemon == null) continue;

                            String speciesName = null;
                            try {
                                speciesName = battlePokemon.getSpecies().getName();
                            } catch (Throwable ignored) {
                            }
                            if (speciesName == null) continue;

                            String displayName = battlePokemon.getDisplayName().getString();

                            // Use getDisplayTypes to get the types currently shown for this Pokemon
                            List<ElementalType> types = TypeIconRenderer.getDisplayTypes(
                                    battlePokemon, speciesName, "opponent",
                                    battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null);

                            if (types == null || types.isEmpty()) continue;

                            // Resolve the species form matching the battle Pokemon's form name
                            Object matchedForm = resolveBattlePokemonForm(battlePokemon.getSpecies(), battlePokemon.getProperties().getForm());

                            result.add(new OpponentMatchupEntry(displayName, types, speciesName, matchedForm, battlePokemon));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[MatchupBorder] Error building opponent entries: {}", t.getMessage());
        }

        cachedOpponentEntries = result;
        // This is reached even after an exception above, so whatever was collected before the
        // failure is served until expiry.
        opponentEntriesCacheExpiry = now + 500;
        return result;
    }

    /**
     * Returns the species form whose name matches under formNamesMatch. Returns null for a null
     * species, a blank name, no match, or any failure calling getForms. A form whose getName call
     * fails is skipped, not treated as an error.
     */
    private static Object resolveBattlePokemonForm(Object species, String formName) {
        if (species == null || formName == null || formName.isBlank()) {
            return null;
        }
        try {
            Method getForms = species.getClass().getMethod("getForms");
            Object formsObj = getForms.invoke(species);
            if (formsObj instanceof Iterable<?> forms) {
                for (Object form : forms) {
                    if (form == null) continue;
                    String availableFormName;
                    try {
                        Method getName = form.getClass().getMethod("getName");
                        Object rawName = getName.invoke(form);
                        availableFormName = rawName == null ? null : rawName.toString();
                    } catch (Throwable ignored) {
                        continue;
                    }
                    if (availableFormName != null && formNamesMatch(availableFormName, formName)) {
                        return form;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Tries an exact match ignoring case first, then swaps underscores and hyphens in each
     * direction. Last, it compares with spaces, hyphens and underscores removed. For example,
     * "galar-zen" matches both "Galar_Zen" and "galarzen".
     */
    private static boolean formNamesMatch(String availableFormName, String formName) {
        if (availableFormName == null || formName == null) return false;
        if (availableFormName.equalsIgnoreCase(formName)) return true;
        if (availableFormName.equalsIgnoreCase(formName.replace("_", "-"))) return true;
        if (availableFormName.equalsIgnoreCase(formName.replace("-", "_"))) return true;
        String normalizedAvailable = availableFormName.replace(" ", "").replace("-", "").replace("_", "");
        String normalizedRequested = formName.replace(" ", "").replace("-", "").replace("_", "");
        return normalizedAvailable.equalsIgnoreCase(normalizedRequested);
    }

    /**
     * Treats each opponent type as an attack on the party Pokemon's first two types. If at least
     * one resisted hit (<= 0.5, which includes 0) and at least one super-effective hit (>= 2) are
     * both present, the result is YELLOW. Only weak gives RED, only resisted gives GREEN, and
     * neither gives GRAY. Empty lists give NONE.
     */
    private static MatchupBorderColor computeMatchupForOpponent(List<ElementalType> opponentTypes, List<ElementalType> partyTypes) {
        if (opponentTypes == null || opponentTypes.isEmpty()) return MatchupBorderColor.NONE;
        if (partyTypes == null || partyTypes.isEmpty()) return MatchupBorderColor.NONE;

        String partyType1 = partyTypes.get(0).getName().toLowerCase();
        String partyType2 = partyTypes.size() > 1 ? partyTypes.get(1).getName().toLowerCase() : null;

        boolean hasResist = false;
        boolean hasWeak = false;

        for (ElementalType opType : opponentTypes) {
            float eff = TypeChart.getEffectivenessAgainstTypes(opType.getName().toLowerCase(), partyType1, partyType2);
            if (eff <= 0.5f) hasResist = true;
            if (eff >= 2.0f) hasWeak = true;
        }

        if (hasResist && hasWeak) return MatchupBorderColor.YELLOW;
        if (hasWeak) return MatchupBorderColor.RED;
        if (hasResist) return MatchupBorderColor.GREEN;
        return MatchupBorderColor.GRAY;
    }

    /**
     * Keeps the highest-ranked colour across all opponents, so one favourable opponent outweighs
     * any number of unfavourable ones. On a tie, the earlier result stays.
     */
    private static MatchupBorderColor computeBestCaseBorderColor(List<ElementalType> partyTypes, List<OpponentMatchupEntry> opponents) {
        if (opponents == null || opponents.isEmpty()) return MatchupBorderColor.NONE;

        // Best case across ALL opponents: highest priority wins
        // GREEN(4) > YELLOW(3) > GRAY(2) > RED(1)
        MatchupBorderColor best = MatchupBorderColor.NONE;

        for (OpponentMatchupEntry opponent : opponents) {
            MatchupBorderColor color = computeMatchupForOpponent(opponent.types, partyTypes);
            if (matchupColorRank(color) > matchupColorRank(best)) {
                best = color;
            }
        }

        return best;
    }

    /**
     * This is the rank order used by computeBestCaseBorderColor. NONE is lowest, so any real
     * result replaces it.
     */
    private static int matchupColorRank(MatchupBorderColor c) {
        return switch (c) {
            case GREEN -> 4;
            case YELLOW -> 3;
            case GRAY -> 2;
            case RED -> 1;
            case NONE -> 0;
        };
    }

    /**
     * Every colour uses alpha 0xCC. NONE returns 0, which the caller reads as "draw no pip".
     */
    private static int getMatchupBorderColorARGB(MatchupBorderColor color) {
        return switch (color) {
            case GREEN -> 0xCC55FF66;   // Green (#55FF66)
            case RED -> 0xCCFF4444;     // Red (#FF4444)
            case YELLOW -> 0xCCFFDD22;  // Yellow (#FFDD22)
            case GRAY -> 0xCC999999;    // Gray (#999999)
            case NONE -> 0;
        };
    }

}
