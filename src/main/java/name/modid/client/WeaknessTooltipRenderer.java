/*
 * Draws a hover panel during a Cobblemon battle that lists the attacking types that hit the
 * hovered Pokemon for 4x, 2x or 0x, also 0.5x and 0.25x on the player's side, and its stat stage
 * changes in multi-Pokemon formats. init registers a HUD callback. On each frame
 * renderWeaknessTooltip checks the config switches, hit-tests the cursor against computed tile
 * rectangles and, on a hit, resolves the defender's types through getPokemonTypes before passing
 * them to renderWeaknessPanel. Types come from a randomizer class found by reflection, then from
 * TypeIconRenderer's display types, then from a reflective getTypes call. renderWeaknessPanel
 * sorts all 18 attack types by TypeChart multiplier into thread-local scratch lists, then sizes,
 * places and draws the panel with rectangle and gradient helpers and sprite-sheet icons.
 */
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * All members are static, so the reflection caches, randomizer fields and scratch buffers below
 * are shared by every call.
 */
public class WeaknessTooltipRenderer {
    /**
     * Hit-box geometry for renderWeaknessTooltip: tile width and height, the inset from the screen
     * edge, and the vertical step between stacked slots. The COMPACT_ values apply when the battle
     * has more than one Pokemon per side.
     */
    private static final int TILE_WIDTH = 140;
    private static final int COMPACT_TILE_WIDTH = 128;
    private static final int TILE_HEIGHT = 40;
    private static final int COMPACT_TILE_HEIGHT = 28;
    private static final int HORIZONTAL_INSET = 12;
    private static final int VERTICAL_INSET = 10;
    /**
     * Horizontal shift per slot, applied only to opponent tiles; player tiles all share one fixed
     * x.
     */
    private static final int HORIZONTAL_SPACING = 4;
    private static final int VERTICAL_SPACING = 40;
    private static final int COMPACT_VERTICAL_SPACING = 30;
    
    // Type icon rendering
    private static final class_2960 TYPE_SPRITE_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    /**
     * Also passed as the sheet height and as the size of the region read, so each icon is the
     * square from u to u + 36 across and 0 to 36 down.
     */
    private static final int ICON_SIZE = 36;  // Size of each icon in the sprite sheet (Source size)
    private static final int SPRITE_SHEET_WIDTH = 648;  // 18 types × 36 pixels
    /**
     * Each 36 px source icon is drawn at 10 px, and renderCompactRow steps icons 11 px apart,
     * which leaves a 1 px gap between them.
     */
    private static final int DISPLAY_ICON_SIZE = 10;  // Display icon size
    /**
     * The stat block is drawn under a 0.6 scale. One pip row spans 6 × (4 + 1) = 30 px before
     * scaling and 18 px after. Rows are stacked STAT_STAGE_LINE_SPACING apart in unscaled pixels.
     */
    private static final float STAT_STAGE_SCALE = 0.6f;
    private static final int STAT_STAGE_LINE_SPACING = 7;
    private static final int STAT_PIP_WIDTH = 4;
    private static final int STAT_PIP_GAP = 1;
    /**
     * Stage magnitudes above this are clamped to six pips in renderStatStages.
     */
    private static final int STAT_MAX_PIPS = 6;

    /**
     * ARGB ints with alpha in the top byte. Most panel layers are translucent, so each one tints
     * what was drawn before it; PANEL_BACKGROUND, for example, has alpha 0xE0.
     */
    private static final int PANEL_BACKGROUND = 0xE0101828;
    private static final int PANEL_TOP_STRIP = 0x4E24344A;
    private static final int PANEL_BOTTOM_STRIP = 0x3A1F2F42;
    private static final int PANEL_BODY_VEIL = 0x4610182A;
    private static final int PANEL_HEADER_GLOW = 0x74CCDCF2;
    private static final int PANEL_INNER_FRAME = 0x52D6E0EF;
    /**
     * Background tints for each multiplier row, passed as rowColor to renderCompactRow.
     */
    private static final int PANEL_ROW_4X = 0x312C223A;
    private static final int PANEL_ROW_2X = 0x2E2A2436;
    private static final int PANEL_ROW_HALF = 0x262F2538;
    private static final int PANEL_ROW_QUARTER = 0x00242D3A;
    private static final int PANEL_ROW_0X = 0x32232531;
    private static final int PANEL_ROW_STAT = 0x2A1A2738;
    /**
     * Shared by the 1 px accent of non-enhanced rows and the left edge of the stat block.
     */
    private static final int PANEL_ROW_EDGE = 0x82CBDCF8;
    private static final int PANEL_LABEL_SHADOW = 0x8A10182A;
    private static final int PANEL_LABEL_PLATE_BASE = 0xB0101828;
    private static final int PANEL_LABEL_PLATE_HIGHLIGHT = 0x26FFFFFF;
    /**
     * Used in three ways: the horizontal inset of each row, the top offset of the first row, and
     * the gap between the weakness and resistance sections. Changing it moves all three.
     */
    private static final int PANEL_ROW_INSET = 5;
    /**
     * Used only in the width calculation: the panel width is row content plus twice this value
     * plus 2.
     */
    private static final int PANEL_CONTENT_INSET = 7;

    // Type order; the index is also the column of the type in the sprite sheet
    private static final String[] TYPE_ORDER = {
        "normal", "fire", "water", "grass", "electric", "ice",
        "fighting", "poison", "ground", "flying", "psychic", "bug",
        "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };

    // Maps for fast lookup
    private static final Map<String, Integer> TYPE_INDEX = new HashMap<>();
    /**
     * Reflection caches keyed by runtime class. The MISS sets remember classes that lack the
     * method, so getMethod is not retried every frame. The key carries no method name, so each
     * method name needs its own cache and miss set.
     */
    private static final Map<Class<?>, Method> GET_UUID_METHOD_CACHE = new HashMap<>();
    private static final Set<Class<?>> GET_UUID_METHOD_MISS = new HashSet<>();
    private static final Map<Class<?>, Method> GET_TYPES_METHOD_CACHE = new HashMap<>();
    private static final Set<Class<?>> GET_TYPES_METHOD_MISS = new HashSet<>();
    /**
     * Set once by ensureRandomizerReflection. The Method fields are meaningful only when
     * randomizerReflectionAvailable is true.
     */
    private static boolean randomizerReflectionChecked = false;
    private static boolean randomizerReflectionAvailable = false;
    private static Class<?> randomizerClientClass;
    private static Method randomizerGetWildPokemonTypes;
    private static Method randomizerHasOpponentPokemonTypes;
    private static Method randomizerGetOpponentPokemonTypes;
    private static Method randomizerIsRunActive;
    private static Method randomizerIsRandomTypes;
    private static Method randomizerGetTypesForPokemon;
    static {
        // Builds the name-to-column lookup from TYPE_ORDER. For example, fire maps to 1, so its
        // icon starts at u = 36 in the sheet.
        for (int i = 0; i < TYPE_ORDER.length; i++) {
            TYPE_INDEX.put(TYPE_ORDER[i], i);
        }
    }

    // Scratch buffers to avoid per-frame allocations in hot render path
    private static final ThreadLocal<ArrayList<String>> SCRATCH_4X = ThreadLocal.withInitial(() -> new ArrayList<String>(6));
    /**
     * One list per multiplier bucket per thread, cleared and refilled at the start of each
     * renderWeaknessPanel call. Their contents are valid only until the next call on the same
     * thread.
     */
    private static final ThreadLocal<ArrayList<String>> SCRATCH_2X = ThreadLocal.withInitial(() -> new ArrayList<String>(8));
    private static final ThreadLocal<ArrayList<String>> SCRATCH_HALF = ThreadLocal.withInitial(() -> new ArrayList<String>(8));
    private static final ThreadLocal<ArrayList<String>> SCRATCH_QUARTER = ThreadLocal.withInitial(() -> new ArrayList<String>(6));
    private static final ThreadLocal<ArrayList<String>> SCRATCH_0X = ThreadLocal.withInitial(() -> new ArrayList<String>(6));

    // Type colors (ARGB) used for the panel border accent
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    static {
        // Only the first defender type is looked up here, for the border accent. A type missing
        // from this map falls back to grey 0xFF808080.
        TYPE_COLORS.put("normal", 0xFFA8A878);    // Normal - tan/beige
        TYPE_COLORS.put("fire", 0xFFF08030);      // Fire - red-orange
        TYPE_COLORS.put("water", 0xFF6890f0);     // Water - blue
        TYPE_COLORS.put("electric", 0xFFf8d030);   // Electric - yellow
        TYPE_COLORS.put("grass", 0xFF78c850);     // Grass - green
        TYPE_COLORS.put("ice", 0xFF98d8d8);       // Ice - light blue
        TYPE_COLORS.put("fighting", 0xFFc03028);  // Fighting - dark red
        TYPE_COLORS.put("poison", 0xFFa040a0);    // Poison - purple
        TYPE_COLORS.put("ground", 0xFFe0c068);    // Ground - tan/yellow
        TYPE_COLORS.put("flying", 0xFFa890f0);    // Flying - light purple/blue
        TYPE_COLORS.put("psychic", 0xFFf85888);   // Psychic - pink/red
        TYPE_COLORS.put("bug", 0xFFa8b820);       // Bug - yellow-green
        TYPE_COLORS.put("rock", 0xFFb8a038);      // Rock - brown/tan
        TYPE_COLORS.put("ghost", 0xFF705898);     // Ghost - purple
        TYPE_COLORS.put("dragon", 0xFF7038f8);    // Dragon - dark purple/blue
        TYPE_COLORS.put("dark", 0xFF705848);      // Dark - dark brown
        TYPE_COLORS.put("steel", 0xFFb8b8d0);     // Steel - silver/gray
        TYPE_COLORS.put("fairy", 0xFFEE99AC);     // Fairy - pink
    }

    /**
     * Initialize the weakness tooltip renderer
     */
    public static void init() {
        // Without the cobblemon mod loaded, no HUD callback is registered, so none of the
        // rendering below runs.
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            return;
        }

        // The callback fires on each HUD render and ignores tickDelta. Because it catches
        // Throwable, a failure anywhere in the chain below, including reflection errors, only
        // skips that frame's panel.
        Services.EVENTS.registerHudRender((guiGraphics, tickDelta) -> {
            try {
                renderWeaknessTooltip(guiGraphics);
            } catch (Throwable ignored) {
                // Never let rendering error crash the mod
            }
        });

        CobblemonBattleInfoClient.debug("Weakness tooltip renderer initialized");
    }

    /**
     * Render weakness chart when hovering over a Pokemon panel
     */
    private static void renderWeaknessTooltip(class_332 gui) {
        // Check if weakness tooltip is enabled in config
        if (!BattleExtrasConfig.isWeaknessTooltipEnabled()) {
            return;
        }

        // When tile hover panels are active, drawing is handed off entirely and the hit-testing
        // below is skipped.
        if (BattleStatTabRenderer.useBattleTileHoverPanels()) {
            BattleStatTabRenderer.renderBattleTileHoverPanels(gui);
            return;
        }

        // Legacy style: used only when edge tabs are disabled by user.
        if (BattleExtrasConfig.useEdgeStatTabs()) {
            return;
        }

        // Outside a battle there are no tiles to hover.
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }


        class_310 mc = class_310.method_1551();
        // No panel is drawn while mc.field_1729.method_1613() returns true.
        if (mc.field_1729.method_1613()) {
            return;
        }

        // screenWidth and both scaled mouse coordinates use method_4486 and method_4502, so the
        // tile rectangles and the cursor are compared in the same units.
        int screenWidth = mc.method_22683().method_4486();
        // Rescales the raw cursor position by the ratio method_4486 / method_4480, and the next
        // line does the same with the vertical pair. Example: a raw x of 1920 with a ratio of 480
        // / 1920 gives mouseX = 480.
        double mouseX = mc.field_1729.method_1603() * (double)mc.method_22683().method_4486() / (double)mc.method_22683().method_4480();
        double mouseY = mc.field_1729.method_1604() * (double)mc.method_22683().method_4502() / (double)mc.method_22683().method_4507();

        // The player side supplies the left-edge tiles and the opponent side the right-edge tiles.
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);

        // Determine if this is a compact format (doubles/multi)
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;

        // Count Pokemon
        int totalOpponentPokemon = 0;
        // Active Pokemon are only iterable here, so they are counted by walking them. The opponent
        // count sets the reversed order of the right-hand tiles.
        for (@SuppressWarnings("unused") ActiveClientBattlePokemon pokemon : opponentSide.getActiveClientBattlePokemon()) {
            totalOpponentPokemon++;
        }
        int totalPlayerPokemon = 0;
        for (@SuppressWarnings("unused") ActiveClientBattlePokemon pokemon : playerSide.getActiveClientBattlePokemon()) {
            totalPlayerPokemon++;
        }

        // Check player Pokemon tiles on the left (only for compact or singles)
        if (isCompact || totalPlayerPokemon == 1) {
            // playerSlot advances only for non-null battle Pokemon, so an empty active slot leaves
            // no gap in the computed stack.
            int playerSlot = 0;
            for (ClientBattleActor actor : playerSide.getActors()) {
                for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                    ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                    if (battlePokemon != null) {
                        int tileWidth = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
                        int tileHeight = isCompact ? COMPACT_TILE_HEIGHT : TILE_HEIGHT;
                        float x = HORIZONTAL_INSET;
                        // Player tiles stack downward from the top-left: slot 0 at y = 10, and
                        // slot 1 at y = 50 with singles spacing or y = 40 with compact spacing.
                        int y = VERTICAL_INSET + playerSlot * (isCompact ? COMPACT_VERTICAL_SPACING : VERTICAL_SPACING);

                        // Bounds are inclusive on all four edges. The first hit draws and returns,
                        // so where tiles overlap the earlier slot wins.
                        if (mouseX >= x && mouseX <= x + tileWidth && mouseY >= y && mouseY <= y + tileHeight) {
                            // Get Pokemon types for defense calculation
                            String pokemonName = battlePokemon.getSpecies().getName();
                            // The side tag decides which randomizer lookups apply and whether
                            // resistances are listed.
                            List<String> types = getPokemonTypes(battlePokemon, pokemonName, "player");
                            renderWeaknessPanel(gui, (int) mouseX, (int) mouseY, types, pokemonName, "player");
                            return;
                        }
                        playerSlot++;
                    }
                }
            }
        }

        // Check opponent Pokemon tiles on the right
        // Skipped when the battle info panel is enabled
        if (BattleExtrasConfig.isBattleInfoPanelEnabled()) {
            return;
        }
        
        // Opponent tiles are laid out in reverse. The first opponent gets the highest reversed
        // index and sits lowest on screen. Each later one moves up one step and 4 px left.
        int opponentSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    int tileWidth = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
                    int tileHeight = isCompact ? COMPACT_TILE_HEIGHT : TILE_HEIGHT;
                    
                    // Calculate x position (from right)
                    int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();
                    // (totalOpponentPokemon - opponentSlot - 1) is the reversed index. Doubles
                    // with slotCount 2, two opponents and tile width 128: slot 0 has reversed
                    // index 1, so x = screenWidth - 12 - 0 × 4 - 128; slot 1 has reversed index 0,
                    // so x = screenWidth - 144. In singles with slotCount 1 and one opponent, x =
                    // screenWidth - 152.
                    float x = screenWidth - HORIZONTAL_INSET - (slotCount - (totalOpponentPokemon - opponentSlot - 1) - 1) * HORIZONTAL_SPACING - tileWidth;
                    
                    // Uses the same reversed index. With two opponents and compact spacing, slot 0
                    // sits at y = 40 and slot 1 at y = 10.
                    int y = VERTICAL_INSET + (totalOpponentPokemon - opponentSlot - 1) * (isCompact ? COMPACT_VERTICAL_SPACING : VERTICAL_SPACING);

                    if (mouseX >= x && mouseX <= x + tileWidth && mouseY >= y && mouseY <= y + tileHeight) {
                        // Get Pokemon types for defense calculation
                        String pokemonName = battlePokemon.getSpecies().getName();
                        List<String> types = getPokemonTypes(battlePokemon, pokemonName, "opponent");
                        renderWeaknessPanel(gui, (int) mouseX, (int) mouseY, types, pokemonName, "opponent");
                        return;
                    }
                    opponentSlot++;
                }
            }
        }
    }

    /**
     * Get Pokemon types from battle pokemon or species
     */
    private static List<String> getPokemonTypes(Object battlePokemon, String pokemonName, String side) {
        // The first source that yields a non-empty list wins, in this order: randomizer wild
        // types, randomizer opponent types (opponent side only), randomizer run types (player side
        // only), TypeIconRenderer display types, then a reflective getTypes call. Every name is
        // lowercased with Locale.ROOT so it matches the TYPE_INDEX and TYPE_COLORS keys.
        List<String> types = new ArrayList<>(2);

        // Randomizer mode: return wild randomized types (if pokemon came from wild encounter)
        String pokemonUUID = getPokemonUuidString(battlePokemon);
        if (pokemonUUID != null) {
            try {
                // Throwing ClassNotFoundException sends the unavailable case to the quiet catch
                // below rather than the logging one.
                ensureRandomizerReflection();
                if (!randomizerReflectionAvailable) {
                    throw new ClassNotFoundException("Randomizer reflection not available");
                }

                // Wild types take priority on either side. A null or empty array falls through to
                // the next source.
                String[] wildTypes = (String[]) randomizerGetWildPokemonTypes.invoke(null, pokemonUUID);
                if (wildTypes != null && wildTypes.length > 0) {
                    for (String typeName : wildTypes) {
                        types.add(typeName.toLowerCase(java.util.Locale.ROOT));
                    }
                    CobblemonBattleInfoClient.debug("[WeaknessTooltip] Using wild randomized types for {}: {}", pokemonName, types);
                    return types;
                }

                // PvP randomizer mode: return opponent-assigned randomized types
                if ("opponent".equals(side)) {
                    Boolean hasOpponentTypes = (Boolean) randomizerHasOpponentPokemonTypes.invoke(null);
                    if (hasOpponentTypes != null && hasOpponentTypes) {
                        String[] opponentTypes = (String[]) randomizerGetOpponentPokemonTypes.invoke(null, pokemonUUID);
                        if (opponentTypes != null && opponentTypes.length > 0) {
                            for (String typeName : opponentTypes) {
                                types.add(typeName.toLowerCase(java.util.Locale.ROOT));
                            }
                            CobblemonBattleInfoClient.debug("[WeaknessTooltip] Using PvP opponent randomized types for {}: {}", pokemonName, types);
                            return types;
                        }
                    }
                }

                // Randomizer mode: return types if running randomizer with type randomization
                if ("player".equals(side) && (Boolean) randomizerIsRunActive.invoke(null) && (Boolean) randomizerIsRandomTypes.invoke(null)) {
                    String[] randomizedTypes = (String[]) randomizerGetTypesForPokemon.invoke(null, pokemonName, pokemonUUID);
                    if (randomizedTypes != null && randomizedTypes.length > 0) {
                        for (String typeName : randomizedTypes) {
                            types.add(typeName.toLowerCase(java.util.Locale.ROOT));
                        }
                        CobblemonBattleInfoClient.debug("[WeaknessTooltip] Using player randomized types for {}: {}", pokemonName, types);
                        return types;
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // Randomizer mod not installed
            } catch (Throwable t) {
                // Any other failure is only logged at debug level, and the method falls back to
                // the sources below.
                CobblemonBattleInfoClient.debug("[WeaknessTooltip] Error checking randomizer types: {}", t.getMessage());
            }
        }

        // 1) Use the types shown in the battle tile
        List<ElementalType> displayTypes = TypeIconRenderer.getDisplayTypes(battlePokemon, pokemonName, side, pokemonUUID);
        // A null display list returns the still-empty list at once and skips the reflective step.
        // An empty list falls through to reflection.
        if (displayTypes == null) {
            return types;
        }
        if (!displayTypes.isEmpty()) {
            for (ElementalType type : displayTypes) {
                types.add(type.getName().toLowerCase(java.util.Locale.ROOT));
            }
            return types;
        }

        // 2) Fallback to the battle Pokemon's own types via reflection
        try {
            // getTypes is looked up on the runtime class, and its result is used only if it is
            // Iterable. Elements that are not ElementalType are skipped, so the list can stay
            // empty.
            Method getTypes = getCachedNoArgMethod(battlePokemon.getClass(), "getTypes", GET_TYPES_METHOD_CACHE, GET_TYPES_METHOD_MISS);
            if (getTypes == null) return types;
            Object typesObj = getTypes.invoke(battlePokemon);
            if (typesObj instanceof Iterable<?>) {
                for (Object type : (Iterable<?>) typesObj) {
                    if (type instanceof ElementalType) {
                        types.add(((ElementalType) type).getName().toLowerCase(java.util.Locale.ROOT));
                    }
                }
            }
        } catch (Throwable ignored) {
            // Swallow reflection errors and return what we have
        }

        return types;
    }

    /**
     * Render the weakness chart panel at mouse position
     */
    private static void renderWeaknessPanel(class_332 gui, int mouseX, int mouseY, List<String> defenderTypes, String pokemonName, String side) {
        // Detect compact mode
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // Same compact test as renderWeaknessTooltip. Here it decides whether stat stages are
        // fetched.
        boolean isCompact = battle != null && battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;

        // Calculate weaknesses for each type using scratch buffers
        List<String> superEffective4x = SCRATCH_4X.get();
        List<String> superEffective2x = SCRATCH_2X.get();
        List<String> resistedHalf = SCRATCH_HALF.get();
        List<String> resistedQuarter = SCRATCH_QUARTER.get();
        List<String> immune = SCRATCH_0X.get();
        superEffective4x.clear();
        superEffective2x.clear();
        resistedHalf.clear();
        resistedQuarter.clear();
        immune.clear();
        // Resistances of 0.5x and 0.25x are sorted only for the player's own Pokemon. For
        // opponents, only weaknesses and immunities are listed.
        boolean showResistances = "player".equals(side);

        // Each attack type lands in at most one bucket. Checks run in order: immunity first, then
        // 4x, then 2x, then resistances. Example: 0.5 goes to resistedHalf on the player side and
        // is dropped on the opponent side; 0.125 would land in resistedQuarter because that test
        // is <= 0.25. A multiplier of exactly 1 is never listed.
        for (String attackType : TYPE_ORDER) {
            float effectiveness = calculateEffectiveness(attackType, defenderTypes);
            if (effectiveness == 0.0f) {
                immune.add(attackType);
            } else if (effectiveness >= 4.0f) {
                superEffective4x.add(attackType);
            } else if (effectiveness >= 2.0f) {
                superEffective2x.add(attackType);
            } else if (showResistances && effectiveness <= 0.25f) {
                resistedQuarter.add(attackType);
            } else if (showResistances && effectiveness < 1.0f) {
                resistedHalf.add(attackType);
            }
        }

        // Get stat changes (compact formats only)
        Map<String, Integer> stats = null;
        // Stat stages are fetched only in compact formats. In singles, stats stays null and
        // hasStatChanges stays false.
        boolean hasStatChanges = false;
        if (isCompact) {
            stats = BattleMessageSubscriber.getStatStagesForPokemon(side, pokemonName);
            hasStatChanges = hasNonZeroStatChange(stats);
        }

        // On the player side the immune row counts toward hasResistanceRows. On the opponent side
        // it is tracked by hasImmunityRows. Only hasResistanceRows can trigger the section gap.
        boolean hasWeaknessRows = !superEffective4x.isEmpty() || !superEffective2x.isEmpty();
        boolean hasResistanceRows = showResistances && (!resistedHalf.isEmpty() || !resistedQuarter.isEmpty() || !immune.isEmpty());
        boolean hasImmunityRows = !showResistances && !immune.isEmpty();

        // With an empty defenderTypes list every multiplier is 1.0 and no bucket fills, so the
        // panel appears only if there are stat changes.
        if (!hasWeaknessRows && !hasResistanceRows && !hasImmunityRows && !hasStatChanges) return;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Width is the widest row as measured by getCompactRowContentWidth. Each call must pass
        // the same label, count and style flag that renderCompactRow receives later, or text and
        // icons can overflow the panel.
        int rowContentWidth = 0;
        if (!superEffective4x.isEmpty()) {
            rowContentWidth = Math.max(rowContentWidth, getCompactRowContentWidth(mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x4"), superEffective4x.size(), showResistances));
        }
        if (!superEffective2x.isEmpty()) {
            rowContentWidth = Math.max(rowContentWidth, getCompactRowContentWidth(mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x2"), superEffective2x.size(), showResistances));
        }
        if (showResistances && !resistedHalf.isEmpty()) {
            rowContentWidth = Math.max(rowContentWidth, getCompactRowContentWidth(mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x05"), resistedHalf.size(), true));
        }
        if (showResistances && !resistedQuarter.isEmpty()) {
            rowContentWidth = Math.max(rowContentWidth, getCompactRowContentWidth(mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x025"), resistedQuarter.size(), true));
        }
        if (!immune.isEmpty()) {
            rowContentWidth = Math.max(rowContentWidth, getCompactRowContentWidth(mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x0"), immune.size(), showResistances));
        }

        // The width is at least 64, otherwise content plus 2 × 7 plus 2; content of 60 gives 76.
        // At this width renderCompactRow has content + 2 px available, so its centering offset is
        // 1 px.
        int panelWidth = Math.max(64, rowContentWidth + PANEL_CONTENT_INSET * 2 + 2);
        // Height budget: 6 px top padding, the rows, an optional section gap, an optional stat
        // block and 4 px bottom padding. It must match the steps currentY takes during drawing.
        int panelHeight = 6; // vertical padding

        // rowCount must agree with the rows drawn below. The immune row counts once on either
        // side.
        int rowCount = 0;
        if (!superEffective4x.isEmpty()) rowCount++;
        if (!superEffective2x.isEmpty()) rowCount++;
        if (showResistances) {
            if (!resistedHalf.isEmpty()) rowCount++;
            if (!resistedQuarter.isEmpty()) rowCount++;
            if (!immune.isEmpty()) rowCount++;
        } else if (!immune.isEmpty()) {
            rowCount++;
        }
        int rowHeight = 12;
        int rowGap = 2;
        int sectionGap = PANEL_ROW_INSET;
        boolean showResistanceSeparator = hasWeaknessRows && hasResistanceRows;
        // Example: three rows give 3 × 12 + 2 × 2 = 40, or 45 with the section gap, so the height
        // before stats is 6 + 45 + 4 = 55.
        int weaknessHeight = rowCount * rowHeight + (rowCount > 1 ? (rowCount - 1) * rowGap : 0);
        int sectionSpacing = showResistanceSeparator ? sectionGap : 0;
        panelHeight += weaknessHeight + sectionSpacing;

        // Add extra height for stat stages if any
        int statStageLines = 0;
        int statWidth = 0;
        if (hasStatChanges) {
            // Counts the same non-null, non-zero entries that renderStatStages draws, so the
            // reserved stat height matches the lines drawn.
            for (Integer val : stats.values()) {
                if (val != null && val != 0) statStageLines++;
            }
            if (statStageLines > 0) {
            panelHeight += PANEL_ROW_INSET;
            panelHeight += statStageLines * STAT_STAGE_LINE_SPACING;
            // Adds 8 to the widest scaled row, and the panel then needs statWidth + 12. A scaled
            // row of 31 needs at least 51, which is still under the 64 minimum.
            statWidth = getMaxStatStageRowWidth(mc, stats) + 8;
            }
        }
        panelWidth = Math.max(panelWidth, statWidth + 12);
        panelHeight += 4; // extra bottom padding below last row

        // Position panel near mouse, slightly offset
        int panelX = mouseX - panelWidth - 8;
        // The panel is first placed left of and below the cursor. If that crosses the left margin,
        // it moves to the right of the cursor, then is clamped to a 4 px right margin. If it would
        // cross the bottom margin, it flips above the cursor. Finally it is clamped to y = 4, so
        // the top edge stays on screen even for a very tall panel.
        int panelY = mouseY + 8;

        if (panelX < 4) {
            panelX = mouseX + 12;
        }
        if (panelX + panelWidth > screenWidth - 4) {
            panelX = screenWidth - panelWidth - 4;
        }
        if (panelY + panelHeight > screenHeight - 4) {
            panelY = mouseY - panelHeight - 8;
        }
        if (panelY < 4) {
            panelY = 4;
        }

        // Get primary type color for accent
        int borderColor = defenderTypes.isEmpty() ? 0xFF808080
                : TYPE_COLORS.getOrDefault(defenderTypes.get(0), 0xFF808080);
        // The darker accent keeps alpha and scales RGB by 0.6: fire's 0xFFF08030 becomes
        // 0xFF904C1C. The pair feeds the border gradients and the overlays.
        int borderColorDark = darkenColor(borderColor, 0.6f);

        // Depth testing and depth writes are off and blending is on while the panel draws. The
        // restore calls at the end of this method must stay matched with these.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // method_22903 here is paired with method_22909 before the render state is restored.
        // method_46416(0, 0, 6000) offsets the third coordinate by 6000 for everything drawn in
        // between.
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0, 0, 6000);

        // Main panel with stepped rounded corners
        drawRoundedTooltipBox(gui, panelX, panelY, panelWidth, panelHeight, 
                    PANEL_BACKGROUND, borderColor, borderColorDark);
        // Overlays are drawn after the base box so their translucent strips tint it.
        drawPanelOverlays(gui, panelX, panelY, panelWidth, panelHeight, borderColor, borderColorDark);

        // Draw weakness rows, each with its own background color
        int currentY = panelY + PANEL_ROW_INSET;
        // needsSeparator turns on after the first drawn row, so each later row gets the 2 px
        // rowGap and the first does not, which matches (rowCount - 1) × rowGap in the height
        // budget. Draw order is 4x, 2x, the section gap, 0x, 0.25x, then 0.5x.
        boolean needsSeparator = false;
        if (!superEffective4x.isEmpty()) {
            if (needsSeparator) currentY += rowGap;
            renderCompactRow(gui, mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x4"),
                superEffective4x, panelX, currentY, panelWidth, PANEL_ROW_4X, 0xFFFA9A9A, showResistances);
            currentY += rowHeight;
            needsSeparator = true;
        }
        if (!superEffective2x.isEmpty()) {
            if (needsSeparator) currentY += rowGap;
            renderCompactRow(gui, mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x2"),
                superEffective2x, panelX, currentY, panelWidth, PANEL_ROW_2X, 0xFFFFC77C, showResistances);
            currentY += rowHeight;
            needsSeparator = true;
        }
        // The gap is added only when both weakness and resistance rows exist, the same condition
        // under which sectionSpacing was budgeted.
        if (showResistanceSeparator) {
            currentY += sectionGap;
        }
        if (!immune.isEmpty()) {
            if (needsSeparator) currentY += rowGap;
            renderCompactRow(gui, mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x0"),
                immune, panelX, currentY, panelWidth, PANEL_ROW_0X, 0xFFBCC5D2, showResistances);
            currentY += rowHeight;
            needsSeparator = true;
        }
        if (showResistances && !resistedQuarter.isEmpty()) {
            if (needsSeparator) currentY += rowGap;
            renderCompactRow(gui, mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x025"),
                resistedQuarter, panelX, currentY, panelWidth, PANEL_ROW_QUARTER, 0xFF8FD7FF, true);
            currentY += rowHeight;
            needsSeparator = true;
        }
        if (showResistances && !resistedHalf.isEmpty()) {
            if (needsSeparator) currentY += rowGap;
            renderCompactRow(gui, mc, class_2561.method_43471("tooltip.cobblemon-battle-extras.weakness.multiplier.x05"),
                resistedHalf, panelX, currentY, panelWidth, PANEL_ROW_HALF, 0xFF92E2A8, true);
            currentY += rowHeight;
            needsSeparator = true;
        }

        // Here the stat block gets 3 px of spacing (PANEL_ROW_INSET - 2), while the height budget
        // reserved 5. It also gets a tinted background and a 1 px edge strip that cover all stat
        // lines.
        if (hasStatChanges) {
            // Extra spacing before the stat stage block
            if (needsSeparator) currentY += PANEL_ROW_INSET - 2;
            gui.method_25294(panelX + 3, currentY - 1, panelX + panelWidth - 3, currentY + statStageLines * STAT_STAGE_LINE_SPACING + 1, PANEL_ROW_STAT);
            gui.method_25294(panelX + 3, currentY - 1, panelX + 4, currentY + statStageLines * STAT_STAGE_LINE_SPACING + 1, PANEL_ROW_EDGE);
            renderStatStages(gui, mc, stats, panelX + 4, currentY);
        }

        // Restores everything changed at the start of the method, in reverse order.
        gui.method_51448().method_22909();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Draw a tooltip-style box with rounded corners using only filled rectangles.
     * The corners are stepped in, leaving a tooltip-like rounded look without shaders.
     */
    private static void drawRoundedTooltipBox(class_332 gui, int x, int y, int width, int height, int backgroundColor, int borderStart, int borderEnd) {
        // With r = 3 the outermost corner pixels stay empty. The interior fill starts 1 px in
        // along straight edges and 2 px in at the corners. The border runs only from 3 px past
        // each corner, and the notches below finish the corners.
        int r = 3; // corner radius/inset

        // Fill interior with simple pixel-art corner steps (approximate rounding)
        // Center rect
        gui.method_25294(x + r, y + r, x + width - r, y + height - r, backgroundColor);
        // Top center/left/right
        gui.method_25294(x + r, y + 1, x + width - r, y + r, backgroundColor);
        // Bottom center/left/right
        gui.method_25294(x + r, y + height - r, x + width - r, y + height - 1, backgroundColor);
        // Left center/right
        gui.method_25294(x + 1, y + r, x + r, y + height - r, backgroundColor);
        gui.method_25294(x + width - r, y + r, x + width - 1, y + height - r, backgroundColor);
        // Corner odd pixels step-in
        gui.method_25294(x + 2, y + 2, x + r, y + r, backgroundColor);
        gui.method_25294(x + width - r, y + 2, x + width - 2, y + r, backgroundColor);
        gui.method_25294(x + 2, y + height - r, x + r, y + height - 2, backgroundColor);
        gui.method_25294(x + width - r, y + height - r, x + width - 2, y + height - 2, backgroundColor);

        // Border (draw only straight edges, then "notches" in corners to imply rounding)
        gui.method_25296(x + r, y, x + width - r, y + 1, borderStart, borderEnd);                      // top
        // The bottom and right edges pass the two colors in the opposite order from the top and
        // left.
        gui.method_25296(x + r, y + height - 1, x + width - r, y + height, borderEnd, borderStart);     // bottom
        gui.method_25296(x, y + r, x + 1, y + height - r, borderStart, borderEnd);                      // left
        gui.method_25296(x + width - 1, y + r, x + width, y + height - r, borderEnd, borderStart);    // right

        // Top-left corner notches
        gui.method_25294(x + 1, y + 2, x + 2, y + r, borderStart);
        // Top-left notches use borderStart and bottom-right notches use borderEnd. The other two
        // corners use a 50% mix: 0xFFF08030 with 0xFF904C1C gives 0xFFC06626.
        gui.method_25294(x + 2, y + 1, x + r, y + 2, borderStart);
    // Top-right corner notches
    int topRightColor = mixColors(borderStart, borderEnd, 0.5f);
    gui.method_25294(x + width - 2, y + 2, x + width - 1, y + r, topRightColor);
    gui.method_25294(x + width - r, y + 1, x + width - 2, y + 2, topRightColor);
    // Bottom-left corner notches
    int bottomLeftColor = mixColors(borderStart, borderEnd, 0.5f);
    gui.method_25294(x + 1, y + height - r, x + 2, y + height - 2, bottomLeftColor);
    gui.method_25294(x + 2, y + height - 2, x + r, y + height - 1, bottomLeftColor);
        // Bottom-right corner notches
        gui.method_25294(x + width - 2, y + height - r, x + width - 1, y + height - 2, borderEnd);
        gui.method_25294(x + width - r, y + height - 2, x + width - 2, y + height - 1, borderEnd);
    }

    /**
     * Lays translucent tints over the box: a gradient across the top 16 rows and one across the
     * bottom 15, fixed strips near the top and bottom, a body veil, and a one-pixel inner frame
     * along the top and left. The min and max clamps keep the gradients inside panels shorter than
     * 17 px.
     */
    private static void drawPanelOverlays(class_332 gui, int x, int y, int width, int height, int borderStart, int borderEnd) {
        int topEnd = Math.min(y + 17, y + height - 2);
        if (topEnd > y + 1) {
            gui.method_25296(x + 1, y + 1, x + width - 1, topEnd, setColorAlpha(borderStart, 0x24), setColorAlpha(borderStart, 0x08));
        }

        int bottomStart = Math.max(y + 1, y + height - 16);
        if (bottomStart < y + height - 1) {
            gui.method_25296(x + 1, bottomStart, x + width - 1, y + height - 1, setColorAlpha(borderEnd, 0x06), setColorAlpha(borderEnd, 0x1E));
        }

        gui.method_25294(x + 3, y + 3, x + width - 3, y + 8, PANEL_TOP_STRIP);
        // For panels shorter than 20 px, the bottom strip's top is held at y + 8 so it cannot
        // start above the end of the top strip.
        gui.method_25294(x + 3, Math.max(y + 8, y + height - 12), x + width - 3, y + height - 3, PANEL_BOTTOM_STRIP);
        gui.method_25294(x + 3, y + 9, x + width - 3, y + height - 4, PANEL_BODY_VEIL);

        gui.method_25294(x + 2, y + 2, x + width - 2, y + 3, PANEL_INNER_FRAME);
        gui.method_25294(x + 2, y + 2, x + 3, y + height - 2, PANEL_INNER_FRAME);
    }

    /**
     * Draws a faded 1 px line at alpha 0x5C across the width, with a 2 × 2 near-white mark at its
     * center.
     */
    private static void drawSeparator(class_332 gui, int x, int y, int width, int color) {
        int lineColor = setColorAlpha(color, 0x5C);
        drawHorizontalLineWithFade(gui, x, x + width, y, lineColor, true, true);
        int centerX = x + width / 2;
        gui.method_25294(centerX - 1, y, centerX + 1, y + 2, setColorAlpha(0xFFFFFFFF, 0xA0));
    }

    /**
     * Mix two colors by a specified factor (0.0 = color1, 1.0 = color2)
     */
    private static int mixColors(int color1, int color2, float ratio) {
        // Linear mix per channel, truncated toward zero. Masking with 0xFF after the arithmetic
        // shift keeps ARGB values with a high alpha correct. Example: alphas 0xB0 and 0x3A at
        // ratio 0.35 give (int)(176 × 0.65 + 58 × 0.35) = (int)134.7 = 134.
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = (color1 & 0xFF);
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = (color2 & 0xFF);
        
        int a = (int)(a1 * (1 - ratio) + a2 * ratio);
        int r = (int)(r1 * (1 - ratio) + r2 * ratio);
        int g = (int)(g1 * (1 - ratio) + g2 * ratio);
        int b = (int)(b1 * (1 - ratio) + b2 * ratio);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Mirrors the layout in renderStatStages: label, a 3 px gap and 30 px of pips, scaled by 0.6
     * and rounded up. A label 18 px wide gives 51 × 0.6 = 30.6, so 31.
     */
    private static int getMaxStatStageRowWidth(class_310 mc, Map<String, Integer> stats) {
        int maxWidth = 0;
        for (Map.Entry<String, Integer> entry : stats.entrySet()) {
            Integer val = entry.getValue();
            if (val == null || val == 0) continue;
            String statLabel = abbreviateStatKey(entry.getKey());
            int labelWidth = mc.field_1772.method_1727(statLabel);
            int pipsWidth = STAT_MAX_PIPS * (STAT_PIP_WIDTH + STAT_PIP_GAP);
            int rowWidth = labelWidth + 3 + pipsWidth;
            int scaledWidth = (int) Math.ceil(rowWidth * STAT_STAGE_SCALE);
            if (scaledWidth > maxWidth) {
                maxWidth = scaledWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Render stat stages: per stat, a small label followed by 6 segmented pips
     * (green for positive, red for negative).
     */
    private static void renderStatStages(class_332 gui, class_310 mc, Map<String, Integer> stats, int x, int y) {
        // Drawing happens under a 0.6 scale, so positions are divided by the scale to land at the
        // intended unscaled spot: x = 100 becomes 166. lineY advances in unscaled pixels, 7 per
        // line.
        int lineY = y;
        gui.method_51448().method_22903();
        gui.method_51448().method_22905(STAT_STAGE_SCALE, STAT_STAGE_SCALE, 1.0f);

        for (Map.Entry<String, Integer> entry : stats.entrySet()) {
            Integer val = entry.getValue();
            if (val == null || val == 0) continue;
            String statLabel = abbreviateStatKey(entry.getKey());
            // The magnitude is clamped to 6 pips, and the sign only picks green or red. A value of
            // −2 fills two red pips and greys the other four.
            int absVal = Math.min(STAT_MAX_PIPS, Math.abs(val));
            boolean isPositive = val > 0;
            int filledColor = isPositive ? 0xFF55FF55 : 0xFFFF5555;
            int emptyColor = 0x66333333; // Grey out empty pips
            int labelColor = 0xFFCCCCCC; // Light grey for stat label

            int scaledX = (int)(x / STAT_STAGE_SCALE);
            int scaledY = (int)(lineY / STAT_STAGE_SCALE);
            int labelWidth = mc.field_1772.method_1727(statLabel);
            // A shadow is drawn 1 scaled pixel down and right first, then the label on top of it.
            gui.method_51433(mc.field_1772, statLabel, scaledX + 1, scaledY + 1, 0x40000000, false);
            gui.method_51433(mc.field_1772, statLabel, scaledX, scaledY, labelColor, false);
            int pipStartX = scaledX + labelWidth + 3;
            int pipY = scaledY + 2;
            int pipHeight = STAT_PIP_WIDTH + 1;

            for (int i = 0; i < STAT_MAX_PIPS; i++) {
                int pipX = pipStartX + i * (STAT_PIP_WIDTH + STAT_PIP_GAP);
                boolean filled = i < absVal;
                if (filled) {
                    gui.method_25294(pipX, pipY, pipX + STAT_PIP_WIDTH, pipY + pipHeight, filledColor);
                    int highlight = isPositive ? 0x5000FF00 : 0x50FF0000;
                    gui.method_25294(pipX, pipY, pipX + STAT_PIP_WIDTH, pipY + 1, highlight);
                } else {
                    gui.method_25294(pipX, pipY, pipX + STAT_PIP_WIDTH, pipY + pipHeight, emptyColor);
                }
            }

            lineY += STAT_STAGE_LINE_SPACING;
        }
        gui.method_51448().method_22909();
    }

    /**
     * Abbreviate stat names for compact display.
     */
    private static String abbreviateStatKey(String raw) {
        // Null gives an empty string. Otherwise the key is trimmed and uppercased. Exact short
        // codes are matched first. The keyword checks then test special attack and special defense
        // before plain attack and defense, so "Special Attack" becomes SP.ATK rather than ATK.
        // Anything unmatched is returned uppercased.
        if (raw == null) return "";
        String s = raw.trim().toUpperCase();
        // Common Cobblemon stat names (capitalized)
        if (s.isEmpty()) return s;
        switch (s) {
            case "ATK": case "DEF": case "SPE": case "ACC": case "EVA": case "CRIT": return s;
            case "SP.ATK": case "SP.AT": case "SPATK": case "SPA": return "SP.ATK";
            case "SP.DEF": case "SPDEF": case "SPD": return "SP.DEF";
            default:
                // Try to match human-friendly names
                String lower = s.toLowerCase();
                if (lower.contains("special") && lower.contains("attack")) return "SP.ATK";
                if (lower.contains("special") && lower.contains("def")) return "SP.DEF";
                if (lower.contains("attack")) return "ATK";
                if (lower.contains("defense") || lower.contains("defence")) return "DEF";
                if (lower.contains("speed")) return "SPE";
                if (lower.contains("accuracy")) return "ACC";
                if (lower.contains("evasion")) return "EVA";
                if (lower.contains("crit")) return "CRIT";
                // Fallback: use as-is
                return s;
        }
    }

    /**
     * Render a single compact row:
     *  - Dark background strip proportional to panel
     *  - Left label (x0 / x025)
     *  - Right : type icons (white)
     * Height ~12px
     */
    private static void renderCompactRow(class_332 gui, class_310 mc, class_2561 label, List<String> types,
                                         int x, int y, int panelWidth, int rowColor, int labelColor,
                                         boolean enhancedStyle) {
        // Ensure shader color is reset
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f,1f,1f,1f);
        // Shader color and blending are reset before the row and again before the icons, so each
        // part starts from a known state.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        // The row spans y − 1 to y + 11, exactly the 12 px rowHeight, and the label and icons are
        // drawn from y.
        int rowTop = y - 1;
        int rowBottom = y + 10 + 1;
        int rowLeft = x + PANEL_ROW_INSET;
        int rowRight = x + panelWidth - PANEL_ROW_INSET;

        // Row background and left accent.
        gui.method_25294(rowLeft, rowTop, rowRight, rowBottom, rowColor);
        // enhancedStyle, passed as true on the player side, gives a 2 px accent in the label color
        // at alpha 0x6E plus a label plate. Otherwise a 1 px PANEL_ROW_EDGE strip is drawn.
        if (enhancedStyle) {
            gui.method_25294(rowLeft, rowTop, rowLeft + 2, rowBottom, setColorAlpha(labelColor, 0x6E));
        } else {
            gui.method_25294(rowLeft, rowTop, rowLeft + 1, rowBottom, PANEL_ROW_EDGE);
        }

        // Measure content and center it in the row.
        int iconSpacing = 11;
        // Must stay identical to getCompactRowContentWidth. Example: panel width 80 gives 66 px
        // available. A label measuring 10 scales to 8, the plate is 16, the gap 4 and two icons
        // 22, for a total of 42. Content starts 12 px further in, at rowLeft + 14, and the icons
        // sit at rowLeft + 34 and + 45.
        int labelWidth = (int) Math.ceil(mc.field_1772.method_27525(label) * 0.80f);
        int iconsWidth = types.size() * iconSpacing;
        int labelPlateWidth = enhancedStyle ? labelWidth + 8 : labelWidth;
        int labelGap = enhancedStyle ? 4 : 2;
        int totalWidth = labelPlateWidth + labelGap + iconsWidth;
        int contentLeft = rowLeft + 2;
        int contentRight = rowRight - 2;
        int availableWidth = Math.max(0, contentRight - contentLeft);
        // The outer max keeps content aligned to the left edge instead of shifting left when it is
        // wider than the row.
        int startX = Math.max(contentLeft, contentLeft + (availableWidth - totalWidth) / 2);
        int labelDrawX = enhancedStyle ? startX + 4 : startX;
        int labelYOffset = 2;

        if (enhancedStyle) {
            int labelPlateX = startX;
            int labelPlateY = rowTop + 1;
            int labelPlateBottom = rowBottom - 1;
            // The plate blends the dark base 35% toward the label color at alpha 0x3A.
            int labelPlateColor = mixColors(PANEL_LABEL_PLATE_BASE, setColorAlpha(labelColor, 0x3A), 0.35f);
            gui.method_25294(labelPlateX, labelPlateY, labelPlateX + labelPlateWidth, labelPlateBottom, labelPlateColor);
            gui.method_25294(labelPlateX, labelPlateY, labelPlateX + 1, labelPlateBottom, setColorAlpha(labelColor, 0x82));
            gui.method_25296(labelPlateX + 1, labelPlateY, labelPlateX + labelPlateWidth, labelPlateY + 1, PANEL_LABEL_PLATE_HIGHLIGHT, 0x00FFFFFF);
        }

        gui.method_51448().method_22903();
        // The label is translated, then scaled to 0.8, matching the 0.80 factor used when
        // measuring its width.
        gui.method_51448().method_46416(labelDrawX, y + labelYOffset, 0);
        gui.method_51448().method_22905(0.80f, 0.80f, 1f);
        // Subtle shadow for readability on varied backgrounds.
        gui.method_51439(mc.field_1772, label, 1, 1, PANEL_LABEL_SHADOW, false);
        gui.method_51439(mc.field_1772, label, 0, 0, labelColor, false);
        gui.method_51448().method_22909();
        gui.method_51452();

        // Reset color before drawing icons
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f,1f,1f,1f);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        // Icons
        int iconsStartX = startX + labelPlateWidth + labelGap;
        // Icons step 11 px apart. An unknown type name draws nothing but still takes its slot.
        for (int i = 0; i < types.size(); i++) {
            renderTypeIcon(gui, types.get(i), iconsStartX + i * iconSpacing, y);
        }
    }

    /**
     * Repeats the measurement in renderCompactRow without drawing, so the panel can be sized
     * before any row is drawn.
     */
    private static int getCompactRowContentWidth(class_310 mc, class_2561 label, int typeCount, boolean enhancedStyle) {
                int iconSpacing = 11;
        int labelWidth = (int) Math.ceil(mc.field_1772.method_27525(label) * 0.80f);
                int iconsWidth = typeCount * iconSpacing;
        int labelPlateWidth = enhancedStyle ? labelWidth + 8 : labelWidth;
        int labelGap = enhancedStyle ? 4 : 2;
                return labelPlateWidth + labelGap + iconsWidth;
    }

    /**
     * Draws a 1 px line with optional transparent-to-opaque gradients at each end and a solid
     * middle. The fade length is width / 3 clamped to 2..10: width 30 gives 10, 12 gives 4 and 3
     * gives 2. The right fade never starts before the left fade ends, so a short line can be all
     * fade.
     */
    private static void drawHorizontalLineWithFade(class_332 gui, int startX, int endX, int y, int color, boolean fadeLeft, boolean fadeRight) {
        int width = endX - startX;
        if (width <= 0) return;
        // opaque keeps the color's own alpha; transparent is the same RGB at alpha 0.
        int opaque = setColorAlpha(color, (color >>> 24) & 0xFF);
        int transparent = setColorAlpha(color, 0);
        int fadeWidth = Math.min(10, Math.max(2, width / 3));
        int solidStart = startX;
        int solidEnd = endX;
        if (fadeLeft) {
            int leftFadeEnd = Math.min(endX, startX + fadeWidth);
            gui.method_25296(startX, y, leftFadeEnd, y + 1, transparent, opaque);
            solidStart = leftFadeEnd;
        }
        if (fadeRight) {
            int rightFadeStart = Math.max(solidStart, endX - fadeWidth);
            gui.method_25296(rightFadeStart, y, endX, y + 1, opaque, transparent);
            solidEnd = rightFadeStart;
        }
        if (solidEnd > solidStart) {
            gui.method_25294(solidStart, y, solidEnd, y + 1, opaque);
        }
    }

    /**
     * Replaces the top byte: setColorAlpha(0xFFF08030, 0x24) gives 0x24F08030. alpha is masked to
     * 8 bits.
     */
    private static int setColorAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Render a type icon from the sprite sheet
     */
    private static void renderTypeIcon(class_332 gui, String typeName, int x, int y) {
        // Unknown or blank names draw nothing. The column is u = index × 36, so water at index 2
        // reads from u = 72, and the 36 × 36 region is drawn at 10 × 10.
        int typeIndex = getTypeIndex(typeName);
        if (typeIndex < 0) return;
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Calculate u position in sprite sheet
        int u = typeIndex * ICON_SIZE;
        gui.method_25293(TYPE_SPRITE_SHEET, x, y, DISPLAY_ICON_SIZE, DISPLAY_ICON_SIZE, (float) u, 0, ICON_SIZE, ICON_SIZE, SPRITE_SHEET_WIDTH, ICON_SIZE);
    }

    /**
     * Get type index for icon rendering
     */
    private static int getTypeIndex(String typeName) {
        // Lowercasing with Locale.ROOT makes the lookup independent of the default locale.
        if (typeName == null || typeName.isBlank()) return -1;
        Integer index = TYPE_INDEX.get(typeName.toLowerCase(java.util.Locale.ROOT));
        return index != null ? index : -1;
    }

    /**
     * Calculate effectiveness for an attack type against the defender's types
     */
    private static float calculateEffectiveness(String attackType, List<String> defenderTypes) {
        // No types means a neutral 1.0 for every attack, which no bucket accepts. Only the first
        // two defender types reach TypeChart; any further entries are ignored.
        if (defenderTypes.isEmpty()) return 1.0f;
        String defenderType1 = defenderTypes.get(0);
        String defenderType2 = (defenderTypes.size() > 1) ? defenderTypes.get(1) : null;
        return TypeChart.getEffectivenessAgainstTypes(attackType, defenderType1, defenderType2);
    }

    /**
     * Darken a color by a factor (0.0 to 1.0)
     */
    private static int darkenColor(int color, float factor) {
        // Alpha is kept, and each RGB channel is multiplied and truncated: factor 0.6 turns 240
        // into 144.
        int a = (color >> 24) & 0xFF;
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Returns true on the first non-null, non-zero stage. A null or empty map counts as no change.
     */
    private static boolean hasNonZeroStatChange(Map<String, Integer> stats) {
        if (stats == null || stats.isEmpty()) return false;
        for (Integer value : stats.values()) {
            if (value != null && value != 0) return true;
        }
        return false;
    }

    /**
     * Calls a public no-arg getUuid found by reflection and returns its toString. A null argument,
     * a missing method, a null result or any thrown error all give null, which skips the
     * randomizer lookups.
     */
    private static String getPokemonUuidString(Object battlePokemon) {
        if (battlePokemon == null) return null;
        try {
            Method getUuid = getCachedNoArgMethod(battlePokemon.getClass(), "getUuid", GET_UUID_METHOD_CACHE, GET_UUID_METHOD_MISS);
            if (getUuid == null) return null;
            Object uuidObj = getUuid.invoke(battlePokemon);
            return uuidObj != null ? uuidObj.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Checks the miss set, then the cache, then getMethod, which finds only public methods,
     * inherited ones included. Only NoSuchMethodException is recorded as a miss. Other failures
     * propagate to the caller, which catches Throwable, and the lookup is retried next time.
     */
    private static Method getCachedNoArgMethod(Class<?> clazz, String methodName,
                                               Map<Class<?>, Method> cache, Set<Class<?>> misses) {
        if (clazz == null) return null;
        if (misses.contains(clazz)) return null;
        Method method = cache.get(clazz);
        if (method != null) return method;

        try {
            method = clazz.getMethod(methodName);
            cache.put(clazz, method);
            return method;
        } catch (NoSuchMethodException ignored) {
            misses.add(clazz);
            return null;
        }
    }

    /**
     * Runs its lookup at most once, because the checked flag is set before trying, so a failure is
     * not retried. Availability is all-or-nothing: if any of the six methods is missing,
     * randomizerReflectionAvailable stays false, even though earlier fields may already hold
     * values.
     */
    private static void ensureRandomizerReflection() {
        if (randomizerReflectionChecked) return;
        randomizerReflectionChecked = true;
        try {
            randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
            randomizerGetWildPokemonTypes = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
            randomizerHasOpponentPokemonTypes = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
            randomizerGetOpponentPokemonTypes = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
            randomizerIsRunActive = randomizerClientClass.getMethod("isRunActive");
            randomizerIsRandomTypes = randomizerClientClass.getMethod("isRandomTypes");
            randomizerGetTypesForPokemon = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
            randomizerReflectionAvailable = true;
        } catch (Throwable ignored) {
            randomizerReflectionAvailable = false;
        }
    }
}
