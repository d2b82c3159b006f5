/*
 * Draws battle HUD extras on each frame while a client battle is active: stat stage rows or
 * compact strips, a speed readout inside each battle tile, side-wide screen labels, and volatile
 * status icons with hover tooltips. init registers a HUD callback that calls render. render walks
 * the player side and then the opponent side, resolves each active Pokémon's stat stages through
 * BattleMessageSubscriber with name and object fallbacks, and passes computed positions to the
 * drawing helpers. Layout depends on whether the format puts more than one Pokémon on a side. The
 * state read here lives in BattleMessageSubscriber, BattleExtrasConfig and the Cobblemon client;
 * the class itself holds only static final constants.
 */
package name.modid.client;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1044;
import net.minecraft.class_1047;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders stat stage HUD elements, speed ranges, screens and volatile status icons during battles.
 */
public class StatStageRenderer {

    /**
     * Canonical stat keys, exactly the values normalizeStageHudStatKey produces for known stats.
     * The array order sets the top-to-bottom row order in renderStats. In the compact strip it
     * sets row-major cell order across four columns, so the first four keys fill the top row and
     * accuracy, evasion and crit fill the bottom row.
     */
    private static final String[] CLASSIC_STAGE_HUD_ORDER = {
            "attack", "defence", "specialattack", "specialdefence",
            "speed", "accuracy", "evasion", "crit"
    };
    /**
     * The strip height fits two 6-pixel rows that start 2 pixels below the strip top (2 + 6 + 6 =
     * 14), which leaves room for the 1-pixel border and the bottom shadow line.
     */
    private static final int COMPACT_CLASSIC_STRIP_HEIGHT = 16;
    private static final int COMPACT_CLASSIC_COLUMNS = 4;
    private static final int COMPACT_CLASSIC_ROW_HEIGHT = 6;
    private static final float COMPACT_CLASSIC_TEXT_SCALE = 0.34F;
    /**
     * Compact pips are 2 wide with a 1-pixel gap, so six pips take 6 * 2 + 5 * 1 = 17 pixels to
     * the right of the label. A stage beyond 6 in magnitude is clamped to six filled pips.
     */
    private static final int COMPACT_CLASSIC_PIP_WIDTH = 2;
    private static final int COMPACT_CLASSIC_PIP_HEIGHT = 3;
    private static final int COMPACT_CLASSIC_PIP_GAP = 1;
    private static final int COMPACT_CLASSIC_MAX_PIPS = 6;
    private static final String UP_ARROW = "\u2191";
    private static final String DOWN_ARROW = "\u2193";
    // Custom icon textures
    private static final class_2960 LEECH_SEED_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/leech_seed.png");
    private static final class_2960 TAILWIND_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/tailwind.png");
    private static final class_2960 UNGROUNDED_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/ungrounded.png");
    private static final class_2960 GROUNDED_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/grounded.png");
    private static final class_2960 INGRAIN_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/ingrain.png");
    private static final class_2960 AQUA_RING_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/aqua_ring.png");
    private static final class_2960 SUBSTITUTE_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/substitute.png");
    private static final class_2960 EMBARGO_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/embargo.png");
    private static final class_2960 HEAL_BLOCK_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/heal_block.png");
    private static final class_2960 CONFUSION_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/confusion.png");
    private static final class_2960 TAUNT_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/taunt.png");
    private static final class_2960 ENCORE_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/encore.png");
    private static final class_2960 SALT_CURE_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/salt_cure.png");
    private static final class_2960 INFESTATION_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/infestation.png");
    private static final class_2960 IDENTIFIED_ICON = class_2960.method_60655(
            "cobblemon-battle-extras", "textures/gui/identified.png");
    /**
     * ICON_SIZE is the on-screen square each status icon occupies, and ICON_TEXTURE_SIZE is the
     * source PNG size, so each icon is drawn at a 4:1 reduction. ICON_SIZE also sets the hover box
     * in renderStatusTooltip and the horizontal step between icons.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXTURE_SIZE = 64;

    /**
     * Call once during client setup; each call registers one more HUD callback, so calling it
     * twice would draw everything twice per frame.
     */
    public static void init() {
        Services.EVENTS.registerHudRender((graphics, tickDelta) -> {
            try {
                // Any Throwable from render is swallowed. That frame's drawing stops wherever the
                // failure happened, but the game's HUD keeps rendering and the next frame tries
                // again from the start.
                render(graphics);
            } catch (Throwable ignored) {
                // Prevent HUD errors from breaking rendering
            }
        });
        CobblemonBattleInfoClient.debug("StatStageRenderer initialized");
    }

    /**
     * Runs on every HUD frame. It returns at once when no battle exists and otherwise handles each
     * side in two passes. The first pass counts active Pokémon that have battle data. The second
     * pass draws stats, speed, screens and volatile icons for each of them, and each feature is
     * gated by its own BattleExtrasConfig switch.
     */
    private static void render(class_332 gui) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // No battle means nothing is drawn and no lookups are made, so this also covers the time
        // between battles.
        if (battle == null) return;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();

        // Check if this is a co-op/multi battle (2v2, 3v3)
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;

        // Local layout constants in GUI pixels: tiles start 10 below the top edge, and consecutive
        // slots are 40 apart in singles or 30 apart in compact layout.
        final int VERTICAL_INSET = 10; // Inset from top/bottom edge
        final int VERTICAL_SPACING = 40; // Spacing for singles
        final int COMPACT_VERTICAL_SPACING = 30; // Reduced spacing for coop

        // Get opacity from settings (0.0 = 0%, 1.0 = 100%)
        float opacity = BattleOpacityHelper.getBattleOpacity();

        // The helper decides which battle side belongs to the local player, so "player" and
        // "opponent" here follow the viewer rather than side order in the battle object.
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);

        // Render player side (left) - stats on LEFT, icons under portrait
        // Portrait is at x=14, y=16 + slot*50, size 35x33
        // Count total player Pokemon for proper indexing
        int totalPlayerPokemon = 0;
        // The count must be complete before drawing, because the compact screen label is placed
        // below the last portrait. Only entries with non-null battle data are counted, matching
        // the drawing loop, which skips the same entries.
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                if (active.getBattlePokemon() != null) {
                    totalPlayerPokemon++;
                }
            }
        }

        // playerSlot advances only for drawn Pokémon, so an empty active slot does not leave a gap
        // in the vertical layout.
        int playerSlot = 0;
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon != null) {
                    String displayName = pokemon.getDisplayName().getString();
                    String speciesName = pokemon.getSpecies().getName();
                    // Try display name first (actual nickname), then species name
                    Map<String, Integer> stats = findStatsForPokemon("player", displayName);
                    // The species retry is skipped when the display name already equals the
                    // species name, because that lookup has just failed.
                    if (stats.isEmpty() && !displayName.equals(speciesName)) {
                        stats = findStatsForPokemon("player", speciesName);
                    }
                    // Fallback: try getting stat changes directly from the Pokemon object
                    if (stats.isEmpty()) {
                        // The last fallback reads stages straight from the battle Pokémon. Its
                        // keys come back as short forms such as "atk", and
                        // normalizeClassicStageHudStats later maps them to the same canonical keys
                        // as the subscriber data.
                        stats = getStatsFromPokemon(pokemon);
                    }

                    // Stats display on left side (compact strip for multi battles with custom top tiles)
                    if (BattleExtrasConfig.isStatStagesEnabled() && !BattleExtrasConfig.useEdgeStatTabs()) {
                        // The Z offset of 100 inside this push/pop pair lifts the stat display
                        // above what is already drawn. In compact layout without custom top tiles
                        // neither branch runs, so no stat display appears at all.
                        gui.method_51448().method_22903();
                        gui.method_51448().method_46416(0.0F, 0.0F, 100.0F);
                        if (isCompact && BattleExtrasConfig.useCustomTopBattleTiles()) {
                            renderCompactClassicStatsStrip(gui, mc, battle, active, stats, true, playerSlot, opacity);
                        } else if (!isCompact) {
                            int baseX = 8;
                            // Singles rows start below the tile; for slot 1 the first row sits at
                            // 10 + 40 + 58 = 108.
                            int baseY = VERTICAL_INSET + (playerSlot * VERTICAL_SPACING) + 58;
                            renderStats(gui, mc, stats, baseX, baseY, false, opacity, false);
                        }
                        gui.method_51448().method_22909();
                    }

                    // Speed range inside the battle tile
                    if (BattleExtrasConfig.isSpeedRangeEnabled() && !BattleExtrasConfig.isHideBattleTilesEnabled() && !BattleExtrasConfig.isCustomBattleTilesEnabled()) {
                        int speedX, speedY;
                        // The speed label is drawn only when the stock tiles are visible, because
                        // the coordinates below are offsets into those tiles.
                        if (isCompact) {
                            int actorYOffset = BattleSideHelper.getCompactActorVerticalOffset(battle, active, true);
                            speedX = 108 + 4;
                            // Multi-actor battles shift the label by
                            // COOP_PLAYER_SPEED_LABEL_X_OFFSET, which is -6, moving it toward the
                            // left screen edge.
                            if (BattleSideHelper.isMultiActorBattle(battle)) speedX += COOP_PLAYER_SPEED_LABEL_X_OFFSET; // Match custom tile left margin
                            // Example: slot 1 with an actor offset of 0 gives 10 + 30 + 0 + 22 =
                            // 62.
                            speedY = VERTICAL_INSET + (playerSlot * COMPACT_VERTICAL_SPACING) + actorYOffset + 22; // 22 = speed text offset inside tile
                        } else {
                            // Single mode: position inside the tile
                            speedX = 112;
                            // Singles example: slot 0 gives y = 10 + 0 + 30 = 40, with x fixed at
                            // 112.
                            speedY = VERTICAL_INSET + (playerSlot * VERTICAL_SPACING) + 30;
                        }
                        // The "player" side string makes renderSpeedRange try to resolve an exact
                        // speed before falling back to a min-max range.
                        renderSpeedRange(gui, mc, active, pokemon, speedX, speedY, false, opacity, "player", screenWidth);
                    }

                    // Screen overlays for player (pass alignRight = false for left side)
                    // For multi battles: only show on the first Pokemon
                    if (BattleExtrasConfig.isScreensDisplayEnabled() && (!isCompact || playerSlot == 0)) {
                        // Screens belong to the whole side, so in compact layout only slot 0 draws
                        // them, as one line under the last portrait. In singles each slot gets its
                        // own label next to its type icons.
                        Map<String, Integer> playerScreens = BattleMessageSubscriber.getScreensForSide("player");
                        int portraitX = PORTRAIT_X_OFFSET;
                        // For slot 0 these give portraitY 16 and typeIconsY 50, the same values as
                        // PORTRAIT_Y_OFFSET and TYPE_ICON_BASE_Y. Each further slot moves both
                        // down by 50.
                        int portraitY = VERTICAL_INSET + 6 + (playerSlot * 50);
                        int numTypes = getTypeCount(pokemon);
                        int typeIconsY = VERTICAL_INSET + 40 + (playerSlot * 50);
                        renderScreenOverlays(gui, mc, playerScreens, portraitX, portraitY, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, false, opacity, numTypes, typeIconsY, screenWidth, isCompact, totalPlayerPokemon);
                    }

                    // Volatile status icons
                    if (BattleExtrasConfig.isVolatileStatusIconsEnabled()) {
                        // Status icons start at x 165 and extend to the right, on the same row as
                        // the portrait top.
                        int statusX = 165;
                        int statusY = VERTICAL_INSET + 6 + (playerSlot * 50);
                        renderVolatileStatus(gui, mc, speciesName, statusX, statusY, false, opacity, "player");
                    }

                    playerSlot++;
                }
            }
        }

        // Render opponent side (right) - stats on RIGHT
        // Note: Opponent indices appear backwards on screen due to team display order
        // Count total opponent Pokemon for proper screen positioning (but use forward index for battle data)
        int totalOpponentPokemon = 0;
        // The opponent count is needed before drawing, because reversedSlot = total - oppSlot - 1.
        // With two opponents, the first one iterated gets screen slot 1 and the second gets slot
        // 0.
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                if (active.getBattlePokemon() != null) {
                    totalOpponentPokemon++;
                }
            }
        }

        // Use forward index (oppSlot) for looking up battle data, but reversed for screen position
        int oppSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon != null) {
                    String displayName = pokemon.getDisplayName().getString();
                    String speciesName = pokemon.getSpecies().getName();
                    // Use lookup with fallback: try display name first, then species name
                    Map<String, Integer> stats = findStatsForPokemon("opponent", displayName);
                    if (stats.isEmpty() && !displayName.equals(speciesName)) {
                        stats = findStatsForPokemon("opponent", speciesName);
                    }
                    // Fallback: try getting stat changes directly from the Pokemon object
                    if (stats.isEmpty()) {
                        stats = getStatsFromPokemon(pokemon);
                    }

                    // Use reversed index for screen position (index 0 at bottom, index 1 at top)
                    int reversedSlot = totalOpponentPokemon - oppSlot - 1;

                    // Stats display on right side (compact strip for multi battles with custom top tiles)
                    if (BattleExtrasConfig.isStatStagesEnabled() && !BattleExtrasConfig.useEdgeStatTabs()) {
                        gui.method_51448().method_22903();
                        gui.method_51448().method_46416(0.0F, 0.0F, 100.0F);
                        if (isCompact && BattleExtrasConfig.useCustomTopBattleTiles()) {
                            renderCompactClassicStatsStrip(gui, mc, battle, active, stats, false, reversedSlot, opacity);
                        } else if (!isCompact) {
                            // With alignRight set, renderStats draws each row so it ends at x =
                            // screenWidth - 18 and grows leftward.
                            int baseX = screenWidth - 18;
                            // The opponent rows start at +54 rather than the player's +58, so the
                            // two sides are not placed identically.
                            int baseY = VERTICAL_INSET + (reversedSlot * VERTICAL_SPACING) + 54;
                            renderStats(gui, mc, stats, baseX, baseY, true, opacity, false);
                        }
                        gui.method_51448().method_22909();
                    }

                    // Speed range inside the battle tile
                    if (BattleExtrasConfig.isSpeedRangeEnabled() && !BattleExtrasConfig.isHideBattleTilesEnabled() && !BattleExtrasConfig.isCustomBattleTilesEnabled()) {
                        int speedX, speedY;
                        if (isCompact) {
                            int actorYOffset = BattleSideHelper.getCompactActorVerticalOffset(battle, active, false);
                            // Example: on a 480-wide screen this is 480 - 140 = 340. Multi-actor
                            // battles add 6, moving the label toward the right edge.
                            speedX = screenWidth - 101 - 35 - 4; // Right-aligned left of portrait minus gap
                            if (BattleSideHelper.isMultiActorBattle(battle)) speedX += COOP_OPPONENT_SPEED_LABEL_X_OFFSET; // Match custom tile right margin
                            speedY = VERTICAL_INSET + (reversedSlot * COMPACT_VERTICAL_SPACING) + actorYOffset + 22; // 22 = speed text offset inside tile
                        } else {
                            // Single mode: position inside the tile
                            speedX = screenWidth - 145;
                            // Singles opponent example: reversed slot 0 gives y 40 and x =
                            // screenWidth - 145.
                            speedY = VERTICAL_INSET + (reversedSlot * VERTICAL_SPACING) + 30;
                        }
                        renderSpeedRange(gui, mc, active, pokemon, speedX, speedY, true, opacity, "opponent", screenWidth);
                    }

                    // Screen overlays for opponent (pass alignRight = true for right side)
                    // For multi battles: only show on the first Pokemon
                    if (BattleExtrasConfig.isScreensDisplayEnabled() && (!isCompact || oppSlot == 0)) {
                        Map<String, Integer> oppScreens = BattleMessageSubscriber.getScreensForSide("opponent");
                        // The opponent portrait mirrors the player's: its left edge is screenWidth
                        // - 35 - 14, so it ends 14 pixels from the right edge.
                        int portraitX = screenWidth - PORTRAIT_WIDTH - PORTRAIT_X_OFFSET;
                        int portraitY = VERTICAL_INSET + 6 + (reversedSlot * 50);
                        int numTypes = getTypeCount(pokemon);
                        int typeIconsY = VERTICAL_INSET + 40 + (reversedSlot * 50);
                        renderScreenOverlays(gui, mc, oppScreens, portraitX, portraitY, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, true, opacity, numTypes, typeIconsY, screenWidth, isCompact, totalOpponentPokemon);
                    }

                    // Volatile status icons
                    if (BattleExtrasConfig.isVolatileStatusIconsEnabled()) {
                        // With alignRight true, renderVolatileStatus lays icons out leftward from
                        // this x, mirroring the player's rightward row from 165.
                        int statusX = screenWidth - 165;
                        int statusY = VERTICAL_INSET + 6 + (reversedSlot * 50);
                        renderVolatileStatus(gui, mc, speciesName, statusX, statusY, true, opacity, "opponent");
                    }

                    // oppSlot stays the forward index, and reversedSlot is derived from it on each
                    // iteration.
                    oppSlot++;
                }
            }
        }
    }

    /**
     * Finds stat stages for a Pokemon by name on the given side.
     */
    private static Map<String, Integer> findStatsForPokemon(String side, String searchName) {
        // Null or empty names short-circuit to an immutable empty map. Callers test isEmpty on the
        // result and never write to it.
        if (searchName == null || searchName.isEmpty()) return Collections.emptyMap();

        Map<String, Integer> stats = BattleMessageSubscriber.getStatStagesForPokemon(side, searchName);
        // A null result and an empty result from the subscriber are treated alike, so the caller
        // moves on to its next fallback in both cases.
        if (stats != null && !stats.isEmpty()) return stats;

        return Collections.emptyMap();
    }

    /**
     * Get stats from the Pokemon object's getStatChanges() method as a fallback.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Integer> getStatsFromPokemon(ClientBattlePokemon pokemon) {
        // Any failure, null input or empty stat changes gives an immutable empty map. Otherwise
        // the result is a new HashMap owned by the caller.
        if (pokemon == null) return Collections.emptyMap();

        try {
            Map<?, Integer> statChanges = pokemon.getStatChanges();
            if (statChanges == null || statChanges.isEmpty()) return Collections.emptyMap();

            Map<String, Integer> result = new HashMap<>();
            for (var entry : statChanges.entrySet()) {
                // Null and zero stages are dropped, so an empty result means "no changes", which
                // lets render's isEmpty checks treat it like a failed lookup.
                if (entry.getValue() != null && entry.getValue() != 0) {
                    // Keys are identified by their lowercased toString. A key printing as
                    // SPECIAL_ATTACK becomes "special_attack" and is stored as "spa".
                    String statName = entry.getKey().toString().toLowerCase(Locale.ROOT);
                    // Map Cobblemon stat names to our keys
                    switch (statName) {
                        case "attack" -> result.put("atk", entry.getValue());
                        case "defence", "defense" -> result.put("def", entry.getValue());
                        case "special_attack" -> result.put("spa", entry.getValue());
                        case "special_defence", "special_defense" -> result.put("spd", entry.getValue());
                        case "speed" -> result.put("spe", entry.getValue());
                        case "accuracy" -> result.put("accuracy", entry.getValue());
                        case "evasion" -> result.put("evasion", entry.getValue());
                        // Stats outside the known list keep their lowercased name.
                        // normalizeStageHudStatKey later strips underscores and spaces and may
                        // still map them, for example "critical_hit" becomes "crit".
                        default -> result.put(statName, entry.getValue());
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    /**
     * Finds stat stages for a Pokemon by name, using multiple lookup strategies.
     * The battle info uses nicknames which may differ from species names.
     */
    private static Map<String, Integer> findStatsForPokemon(String searchName) {
        // Search order, each step reached only when the previous one found nothing: exact
        // subscriber lookup; a case-insensitive equal key among keys without a "player_" or
        // "opponent_" prefix; then, for names of at least three characters, a key that contains
        // the name or is contained in it.
        if (searchName == null || searchName.isEmpty()) return Collections.emptyMap();

        // First try exact lookup with the given name
        Map<String, Integer> stats = BattleMessageSubscriber.getStatStagesForPokemon(searchName);
        if (stats != null && !stats.isEmpty()) return stats;

        // If no stats found, try to find by matching any stored Pokemon name
        Map<String, Map<String, Integer>> allStats = BattleMessageSubscriber.getAllStatStages();
        String searchLower = searchName.toLowerCase();

        // The side-prefixed keys are skipped so that a bare name cannot match another side's
        // entry.
        for (var entry : allStats.entrySet()) {
            String keyLower = entry.getKey().toLowerCase();
            // Skip the side prefix keys
            if (keyLower.startsWith("player_") || keyLower.startsWith("opponent_")) {
                continue;
            }
            if (keyLower.equals(searchLower)) {
                return entry.getValue();
            }
        }

        // Partial match: key contains the search name or vice versa
        if (searchName.length() >= 3) {
            // When several keys qualify, the iteration order of the map returned by
            // getAllStatStages decides which one is returned.
            for (var entry : allStats.entrySet()) {
                String keyLower = entry.getKey().toLowerCase();
                if (keyLower.startsWith("player_") || keyLower.startsWith("opponent_")) {
                    continue;
                }
                // Both strings must be at least three characters long. Searching "pika" matches a
                // stored "Pikachu", and searching "pikachu" also matches a stored "pika".
                if (entry.getKey().length() >= 3 && (keyLower.contains(searchLower) || searchLower.contains(keyLower))) {
                    return entry.getValue();
                }
            }
        }

        return Collections.emptyMap();
    }

    /**
     * Renders stat stages in a vertical list.
     */
    private static int renderStats(class_332 gui, class_310 mc, Map<String, Integer> stats,
                                    int x, int y, boolean alignRight, float opacity, boolean isCompact) {
        // When the classic HUD is set to stay visible, all eight rows are drawn with empty pips
        // even at stage 0. Edge stat tabs switch this off because they take over stat display.
        boolean alwaysShowEmptyRows = BattleExtrasConfig.isClassicStatStageHudAlwaysVisible() && !BattleExtrasConfig.useEdgeStatTabs();
        Map<String, Integer> normalizedStats = normalizeClassicStageHudStats(stats);
        // Change detection runs on the normalized map, so keys that normalize to nothing are
        // ignored, and a map holding only zeros counts as unchanged.
        boolean hasChanges = normalizedStats.values().stream().anyMatch(v -> v != null && v != 0);
        // The return value is the vertical space used, so 0 tells a caller that nothing was drawn.
        if (!hasChanges && !alwaysShowEmptyRows) return 0;

        // Compact mode shrinks text to 0.6 and row spacing to 8; render passes false, so its rows
        // use 0.75 and 10.
        float scale = isCompact ? 0.6f : 0.75f;
        int lineSpacing = isCompact ? 8 : 10;
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();

        // Everything until the matching pop at the end is drawn in scaled space, so each
        // coordinate below is divided by scale first.
        gui.method_51448().method_22903();
        gui.method_51448().method_22905(scale, scale, 1.0f);

        int lineY = y;
        for (String statKey : CLASSIC_STAGE_HUD_ORDER) {
            // Missing keys default to 0, which matters only when empty rows are forced visible.
            int val = normalizedStats.getOrDefault(statKey, 0);
            if (!alwaysShowEmptyRows && val == 0) continue;

            String statLabel = getEdgeStyleStageHudLabel(statKey);
            int absVal = Math.abs(val);
            // A zero stage is not positive, so it takes the negative color. It fills no pips, so
            // only the empty pip color is ever seen on such a row.
            boolean isPositive = val > 0;
            int accentColor = getEdgeStyleStageHudAccent(statKey);
            int statColor = isPositive ? COLOR_POSITIVE : COLOR_NEGATIVE;
            int stageColor = BattleOpacityHelper.applyOpacity(statColor, opacity);
            // Example of the blend: mixing the theme's bottom color 42 percent toward near-black,
            // then forcing alpha 176 (0xB0), gives a dark, partly see-through slot for unfilled
            // pips.
            int emptyPipColor = BattleOpacityHelper.applyOpacity(
                    withAlpha(
                            mixColors(theme.panelBgBottom(), 0xFF05070B, 0.42f),
                            176),
                    opacity);
            int labelColor = BattleOpacityHelper.applyOpacity(accentColor, opacity);
            int shadowColor = BattleOpacityHelper.applyOpacity(theme.headerTextShadow(), opacity);
            // Border, two background bands and sheen all blend the theme toward the stat's accent,
            // each with its own amount and alpha. applyOpacity then scales the result by the user
            // opacity.
            int rowBorder = BattleOpacityHelper.applyOpacity(
                    withAlpha(
                            mixColors(theme.borderHighlight(), accentColor, 0.30f),
                            132),
                    opacity);
            int rowBgTop = BattleOpacityHelper.applyOpacity(
                    withAlpha(
                            mixColors(theme.panelBgGradient(), accentColor, 0.18f),
                            232),
                    opacity);
            int rowBgBottom = BattleOpacityHelper.applyOpacity(
                    withAlpha(
                            mixColors(theme.panelBgBottom(), accentColor, 0.10f),
                            220),
                    opacity);
            int rowSheen = BattleOpacityHelper.applyOpacity(
                    withAlpha(
                            mixColors(theme.headerText(), accentColor, 0.20f),
                            96),
                    opacity);

            // Positions are converted into scaled space so the row lands at the requested screen
            // pixel. For example, x = 8 at scale 0.75 becomes 10, which maps back to about 8 on
            // screen.
            int scaledX = (int) (x / scale);
            int scaledY = (int) (lineY / scale);
            int labelWidth = mc.field_1772.method_1727(statLabel);
            int pipWidth = 4;
            int pipGap = 1;
            int maxPips = 6;
            // Six pips 4 wide with 1-pixel gaps take 6 * 4 + 5 * 1 = 29 units.
            int pipsWidth = maxPips * pipWidth + (maxPips - 1) * pipGap;
            // The row holds the label, a 5-unit gap, the pips and 6 units of right padding. A
            // label 18 wide gives 18 + 5 + 29 + 6 = 58.
            int rowWidth = labelWidth + 5 + pipsWidth + 6;
            int rowHeight = 9;
            // Right-aligned rows end at x, so their left edge moves left as the label gets wider.
            int drawX = alignRight ? scaledX - rowWidth : scaledX;

            // Fill order matters: the border rectangle extends 2 units out, the top band covers it
            // one unit in, the bottom band paints over the lower half, and the 1-unit sheen goes
            // on last.
            gui.method_25294(drawX - 2, scaledY - 1, drawX + rowWidth + 2, scaledY + rowHeight + 1, rowBorder);
            gui.method_25294(drawX - 1, scaledY, drawX + rowWidth + 1, scaledY + rowHeight, rowBgTop);
            gui.method_25294(drawX - 1, scaledY + rowHeight / 2, drawX + rowWidth + 1, scaledY + rowHeight, rowBgBottom);
            gui.method_25294(drawX, scaledY, drawX + rowWidth, scaledY + 1, rowSheen);
            // The shadow copy is drawn one unit down and right before the label, so the label
            // stays on top of it.
            gui.method_51433(mc.field_1772, statLabel, drawX + 1, scaledY + 1, shadowColor, false);
            gui.method_51433(mc.field_1772, statLabel, drawX, scaledY, labelColor, false);

            int pipStartX = drawX + labelWidth + 5;
            int pipY = scaledY + 2;
            int pipHeight = 5;
            // All six slots are always drawn. A stage above 6 fills all six pips and a stage of -3
            // fills the first three, so direction is shown only by color.
            for (int i = 0; i < maxPips; i++) {
                int pipX = pipStartX + i * (pipWidth + pipGap);
                boolean filled = i < absVal;
                if (filled) {
                    gui.method_25294(pipX, pipY, pipX + pipWidth, pipY + pipHeight, stageColor);
                    // The translucent strip over the top unit of each filled pip has an alpha byte
                    // of 0x40 and is also scaled by opacity.
                    int centerHighlight = isPositive ? 0x4000FF00 : 0x40FF0000;
                    gui.method_25294(pipX, pipY, pipX + pipWidth, pipY + 1, BattleOpacityHelper.applyOpacity(centerHighlight, opacity));
                } else {
                    gui.method_25294(pipX, pipY, pipX + pipWidth, pipY + pipHeight, emptyPipColor);
                }
            }

            lineY += lineSpacing;
        }

        gui.method_51448().method_22909();
        // Example: three visible rows at spacing 10 return 30.
        return lineY - y;
    }

    /**
     * Draws one 16-pixel panel at a spot given by CustomBattleTileRenderer and
     * BattleStatTabRenderer for this Pokémon, then fills it with eight cells in two rows of four.
     * The panel is skipped when no stage differs from zero, unless the classic HUD is set to stay
     * visible. Unlike renderStats, it draws every cell, including zero stages.
     */
    private static void renderCompactClassicStatsStrip(class_332 gui, class_310 mc, ClientBattle battle,
                                                       ActiveClientBattlePokemon activePokemon, Map<String, Integer> stats,
                                                       boolean playerSide, int rank, float opacity) {
        Map<String, Integer> normalizedStats = normalizeClassicStageHudStats(stats);
        boolean hasChanges = normalizedStats.values().stream().anyMatch(v -> v != null && v != 0);
        if (!hasChanges && !BattleExtrasConfig.isClassicStatStageHudAlwaysVisible()) return;

        // rank is the on-screen slot: forward for the player side and reversed for the opponent,
        // matching how render calls it.
        CustomBattleTileRenderer.TilePlacement placement =
                CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, playerSide, rank, true);
        int stripX = BattleStatTabRenderer.getCompactStripX(placement);
        int stripY = BattleStatTabRenderer.getCompactStripY(placement);
        int stripWidth = BattleStatTabRenderer.getCompactStripWidth(placement);

        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        int border = BattleOpacityHelper.applyOpacity(
                mixColors(theme.borderHighlight(), theme.panelBgGradient(), 0.25f),
                opacity);
        int top = BattleOpacityHelper.applyOpacity(withAlpha(theme.panelBgGradient(), 232), opacity);
        int bottom = BattleOpacityHelper.applyOpacity(withAlpha(theme.panelBgBottom(), 224), opacity);
        int sheen = BattleOpacityHelper.applyOpacity(withAlpha(theme.headerText(), 68), opacity);
        int shadow = BattleOpacityHelper.applyOpacity(withAlpha(theme.panelBgBottom(), 210), opacity);

        // Five layered fills: the full border, the top color one pixel in, the bottom color over
        // the lower half, a sheen line at the top, and a shadow line along the bottom.
        gui.method_25294(stripX, stripY, stripX + stripWidth, stripY + COMPACT_CLASSIC_STRIP_HEIGHT, border);
        gui.method_25294(stripX + 1, stripY + 1, stripX + stripWidth - 1, stripY + COMPACT_CLASSIC_STRIP_HEIGHT - 1, top);
        gui.method_25294(stripX + 1, stripY + 1 + (COMPACT_CLASSIC_STRIP_HEIGHT / 2), stripX + stripWidth - 1, stripY + COMPACT_CLASSIC_STRIP_HEIGHT - 1, bottom);
        gui.method_25294(stripX + 2, stripY + 1, stripX + stripWidth - 2, stripY + 2, sheen);
        gui.method_25294(stripX + 2, stripY + COMPACT_CLASSIC_STRIP_HEIGHT - 2, stripX + stripWidth - 2, stripY + COMPACT_CLASSIC_STRIP_HEIGHT - 1, shadow);

        int contentLeft = stripX + 2;
        int contentTop = stripY + 2;
        // Example: a strip 100 wide gives (100 - 4) / 4 = 24 per cell. Narrow strips keep 18 per
        // cell, and the last column then absorbs the difference.
        int cellWidth = Math.max(18, (stripWidth - 4) / COMPACT_CLASSIC_COLUMNS);

        for (int index = 0; index < CLASSIC_STAGE_HUD_ORDER.length; index++) {
            String statKey = CLASSIC_STAGE_HUD_ORDER[index];
            int stageValue = normalizedStats.getOrDefault(statKey, 0);
            // Row-major placement: index 5 (accuracy) goes to column 1 of row 1, 6 pixels below
            // the first row.
            int cellColumn = index % COMPACT_CLASSIC_COLUMNS;
            int cellRow = index / COMPACT_CLASSIC_COLUMNS;
            int cellX = contentLeft + cellColumn * cellWidth;
            int cellY = contentTop + cellRow * COMPACT_CLASSIC_ROW_HEIGHT;
            // The last column stretches or shrinks to end 2 pixels inside the strip. With width
            // 100 it is 98 - 74 = 24, the same as the others; with width 70 it is 68 - 56 = 12.
            int actualCellWidth = cellColumn == COMPACT_CLASSIC_COLUMNS - 1
                    ? (stripX + stripWidth - 2) - cellX
                    : cellWidth;
            renderCompactClassicStageCell(gui, mc, statKey, stageValue, cellX, cellY, actualCellWidth, opacity, theme);
        }
    }

    /**
     * Draws one cell: a framed background tinted by the stat's accent, the scaled label, and six
     * small pips after it. All colors are passed through the user opacity.
     */
    private static void renderCompactClassicStageCell(class_332 gui, class_310 mc, String statKey, int stageValue,
                                                      int x, int y, int width, float opacity,
                                                      BattleUiThemePalette.Theme theme) {
        int accentColor = getEdgeStyleStageHudAccent(statKey);
        // A zero stage takes the negative color, but it fills no pips, so that color is not
        // visible.
        int stageColor = stageValue > 0 ? COLOR_POSITIVE : COLOR_NEGATIVE;
        int cellBorder = BattleOpacityHelper.applyOpacity(
                withAlpha(
                        mixColors(theme.borderHighlight(), accentColor, 0.28f),
                        88),
                opacity);
        int cellTop = BattleOpacityHelper.applyOpacity(
                withAlpha(
                        mixColors(theme.panelBgGradient(), accentColor, 0.16f),
                        220),
                opacity);
        int cellBottom = BattleOpacityHelper.applyOpacity(
                withAlpha(
                        mixColors(theme.panelBgBottom(), accentColor, 0.08f),
                        208),
                opacity);
        int rowSheen = BattleOpacityHelper.applyOpacity(
                withAlpha(
                        mixColors(theme.headerText(), accentColor, 0.18f),
                        72),
                opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(accentColor, opacity);
        int labelShadow = BattleOpacityHelper.applyOpacity(theme.headerTextShadow(), opacity);
        int emptyPipColor = BattleOpacityHelper.applyOpacity(
                withAlpha(
                        mixColors(theme.panelBgBottom(), 0xFF05070B, 0.42f),
                        168),
                opacity);
        int filledPipColor = BattleOpacityHelper.applyOpacity(stageColor, opacity);

        // Each fill stops one pixel short on the right and bottom, which leaves a 1-pixel gap
        // between neighboring cells.
        gui.method_25294(x, y, x + width - 1, y + COMPACT_CLASSIC_ROW_HEIGHT - 1, cellBorder);
        gui.method_25294(x + 1, y + 1, x + width - 2, y + COMPACT_CLASSIC_ROW_HEIGHT - 2, cellTop);
        gui.method_25294(x + 1, y + COMPACT_CLASSIC_ROW_HEIGHT - 2, x + width - 2, y + COMPACT_CLASSIC_ROW_HEIGHT - 1, cellBottom);
        gui.method_25294(x + 1, y + 1, x + width - 2, y + 2, rowSheen);

        String statLabel = getEdgeStyleStageHudLabel(statKey);
        drawCompactClassicText(gui, mc, statLabel, x + 1, y + 2, labelColor, labelShadow);

        // The label is drawn at scale 0.34, so the offset for the pips uses the scaled width. A
        // label 20 wide gives round(6.8) = 7, and pips then start at x + 10.
        int labelWidth = getScaledFontWidth(mc, statLabel, COMPACT_CLASSIC_TEXT_SCALE);
        int pipStartX = x + labelWidth + 3;
        int pipY = y + 2;
        // The magnitude is clamped to six, so a stage of ±8 still fills exactly six pips.
        int absVal = Math.min(COMPACT_CLASSIC_MAX_PIPS, Math.abs(stageValue));

        for (int pip = 0; pip < COMPACT_CLASSIC_MAX_PIPS; pip++) {
            int pipX = pipStartX + pip * (COMPACT_CLASSIC_PIP_WIDTH + COMPACT_CLASSIC_PIP_GAP);
            boolean filled = pip < absVal;
            gui.method_25294(pipX, pipY, pipX + COMPACT_CLASSIC_PIP_WIDTH, pipY + COMPACT_CLASSIC_PIP_HEIGHT,
                    filled ? filledPipColor : emptyPipColor);
            if (filled) {
                int centerHighlight = stageValue > 0 ? 0x4000FF00 : 0x40FF0000;
                gui.method_25294(pipX, pipY, pipX + COMPACT_CLASSIC_PIP_WIDTH, pipY + 1,
                        BattleOpacityHelper.applyOpacity(centerHighlight, opacity));
            }
        }
    }

    /**
     * Each pass translates first and scales second, so x and y stay in unscaled GUI pixels while
     * the glyphs shrink. The shadow pass is offset one unscaled pixel down and right and is drawn
     * first so the text covers it.
     */
    private static void drawCompactClassicText(class_332 gui, class_310 mc, String text, int x, int y, int color,
                                               int shadowColor) {
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x + 1, y + 1, 0.0F);
        gui.method_51448().method_22905(COMPACT_CLASSIC_TEXT_SCALE, COMPACT_CLASSIC_TEXT_SCALE, 1.0F);
        gui.method_51433(mc.field_1772, text, 0, 0, shadowColor, false);
        gui.method_51448().method_22909();

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0.0F);
        gui.method_51448().method_22905(COMPACT_CLASSIC_TEXT_SCALE, COMPACT_CLASSIC_TEXT_SCALE, 1.0F);
        gui.method_51433(mc.field_1772, text, 0, 0, color, false);
        gui.method_51448().method_22909();
    }

    /**
     * Rounds the unscaled text width times the scale; a width of 30 at 0.34 gives 10.
     */
    private static int getScaledFontWidth(class_310 mc, String text, float scale) {
        return Math.round(mc.field_1772.method_1727(text) * scale);
    }

    /**
     * Returns a new mutable map with null values and keys that normalize to empty dropped. When
     * two raw keys normalize to the same canonical key, such as "atk" and "attack", the one
     * iterated last wins.
     */
    private static Map<String, Integer> normalizeClassicStageHudStats(Map<String, Integer> stats) {
        if (stats == null || stats.isEmpty()) {
            return new HashMap<>();
        }

        Map<String, Integer> normalized = new HashMap<>();
        for (var entry : stats.entrySet()) {
            Integer value = entry.getValue();
            if (value == null) continue;
            String statKey = normalizeStageHudStatKey(entry.getKey());
            if (statKey.isEmpty()) continue;
            normalized.put(statKey, value);
        }
        return normalized;
    }

    /**
     * Lowercases, then removes spaces, dots and underscores before matching. "Sp. Atk" becomes
     * "spatk" and then "specialattack"; "special_defense" becomes "specialdefense" and then
     * "specialdefence". Unknown keys come back in their stripped form rather than empty.
     */
    private static String normalizeStageHudStatKey(String raw) {
        if (raw == null) return "";
        String key = raw.toLowerCase(java.util.Locale.ROOT)
                .replace(" ", "")
                .replace(".", "")
                .replace("_", "");
        return switch (key) {
            case "atk", "attack" -> "attack";
            case "def", "defense", "defence" -> "defence";
            case "spa", "spatk", "specialattack" -> "specialattack";
            case "spd", "spdef", "specialdefense", "specialdefence" -> "specialdefence";
            case "spe", "speed" -> "speed";
            case "acc", "accuracy" -> "accuracy";
            case "eva", "evasion" -> "evasion";
            case "crt", "crit", "critical", "criticalhit" -> "crit";
            default -> key;
        };
    }

    /**
     * Only the eight canonical keys resolve through a battle.stat.abbr translation key. Any other
     * key is shortened by abbreviateStatKey, so stats without a translation still get a short
     * label.
     */
    private static String getEdgeStyleStageHudLabel(String statKey) {
        String translationKey = switch (statKey) {
            case "attack" -> "battle.stat.abbr.attack";
            case "defence" -> "battle.stat.abbr.defense";
            case "specialattack" -> "battle.stat.abbr.special_attack";
            case "specialdefence" -> "battle.stat.abbr.special_defense";
            case "speed" -> "battle.stat.abbr.speed";
            case "accuracy" -> "battle.stat.abbr.accuracy";
            case "evasion" -> "battle.stat.abbr.evasion";
            case "crit" -> "battle.stat.abbr.crit";
            default -> null;
        };
        return translationKey != null ? class_2561.method_43471(translationKey).getString() : abbreviateStatKey(statKey);
    }

    /**
     * Fixed opaque ARGB accent for each canonical key; unknown keys get a neutral grey, so they
     * still render with a readable label.
     */
    private static int getEdgeStyleStageHudAccent(String statKey) {
        return switch (statKey) {
            case "attack" -> 0xFFE46C65;
            case "defence" -> 0xFFFFA24D;
            case "specialattack" -> 0xFF6FA8FF;
            case "specialdefence" -> 0xFFC68BFF;
            case "speed" -> 0xFFF4E36B;
            case "accuracy" -> 0xFF66D9EF;
            case "evasion" -> 0xFF7FE7B4;
            case "crit" -> 0xFFFF7AC8;
            default -> 0xFFCCCCCC;
        };
    }

    /**
     * Blends each ARGB channel separately and rounds the result; amount is clamped to 0..1. The
     * unsigned shifts keep the alpha byte correct for colors with the top bit set. Example: mixing
     * 0xFF000000 with 0xFFFFFFFF at 0.5 gives round(127.5) = 128 per color channel, alpha staying
     * 255.
     */
    private static int mixColors(int first, int second, float amount) {
        float clamped = Math.max(0.0f, Math.min(1.0f, amount));
        int a1 = (first >>> 24) & 0xFF;
        int r1 = (first >>> 16) & 0xFF;
        int g1 = (first >>> 8) & 0xFF;
        int b1 = first & 0xFF;
        int a2 = (second >>> 24) & 0xFF;
        int r2 = (second >>> 16) & 0xFF;
        int g2 = (second >>> 8) & 0xFF;
        int b2 = second & 0xFF;
        int a = Math.round(a1 + (a2 - a1) * clamped);
        int r = Math.round(r1 + (r2 - r1) * clamped);
        int g = Math.round(g1 + (g2 - g1) * clamped);
        int b = Math.round(b1 + (b2 - b1) * clamped);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Keeps the RGB bits and replaces alpha with the low byte of alpha. withAlpha(0xFF123456, 176)
     * gives 0xB0123456.
     */
    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Resolves common stat formats to short, in-battle friendly labels.
     */
    private static String abbreviateStatKey(String raw) {
        // Null becomes empty and surrounding whitespace is trimmed. Exact short forms are checked
        // first, and substring rules run after them in a fixed order, so "Special Attack" matches
        // the special rule before the plain "attack" rule could give ATK.
        if (raw == null) return "";
        String s = raw.trim();
        if (s.isEmpty()) return s;

        String upper = s.toUpperCase(java.util.Locale.ROOT);
        // Short forms / common variants
        switch (upper) {
            // Exact, case-insensitive short forms: SP.AT, SPATK and SPA become SP.ATK; SP. DEF,
            // SPDEF and SPD become SP.DEF; the others are returned uppercased as they are.
            case "ATK", "DEF", "SPE", "ACC", "EVA", "CRIT",
                    "SP.ATK", "SP.AT", "SPATK", "SPA", "SP. DEF", "SP.DEF", "SPDEF", "SPD" -> {
                // Normalize common variants to the canonical compact forms used in battle
                return switch (upper) {
                    case "SP.AT", "SPATK", "SPA" -> "SP.ATK";
                    case "SP. DEF", "SPDEF", "SPD" -> "SP.DEF";
                    default -> upper;
                };
            }
        }

        String lower = s.toLowerCase(java.util.Locale.ROOT);

        // Special Attack / Special Defense mappings
        if (lower.contains("special") && lower.contains("attack")) return "SP.ATK";
        if (lower.contains("special") && lower.contains("def")) return "SP.DEF";
        if ((lower.contains("sp")) && (lower.contains("atk") || lower.contains("attack"))) return "SP.ATK";
        if ((lower.contains("sp")) && (lower.contains("def") || lower.contains("defense") || lower.contains("defence"))) return "SP.DEF";

        // Attack / Defense
        if (lower.contains("attack")) return "ATK";
        // Any text that reaches this point without a match, for example "Power", is returned
        // trimmed with its original casing.
        if (lower.contains("defense") || lower.contains("defence")) return "DEF";

        // Speed
        if (lower.contains("speed")) return "SPE";

        // Accuracy / Evasion / Critical Hit
        if (lower.contains("accuracy") || lower.contains("acc")) return "ACC";
        // The short "acc" and "eva" substrings also catch abbreviations that the exact-match
        // switch did not list, such as "Acc." or "Eva.".
        if (lower.contains("evasion") || lower.contains("evasiveness") || lower.contains("eva")) return "EVA";
        if (lower.contains("crit")) return "CRIT";

        // Spanish labels
        if (lower.contains("ataque") && !lower.contains("especial")) return "ATK";
        // The Spanish branch runs only after the English rules fail, and "especial" contains "sp",
        // so "Defensa Especial" is already caught by the "sp" + "def" rule above.
        if (lower.contains("defensa") && !lower.contains("especial")) return "DEF";
        if (lower.contains("especial") && lower.contains("ataque")) return "SP.ATK";
        if (lower.contains("especial") && lower.contains("defensa")) return "SP.DEF";
        if (lower.contains("velocidad")) return "SPE";
        if (lower.contains("precisi")) return "ACC";
        if (lower.contains("evasi")) return "EVA";
        if (lower.contains("cr\0edt") || lower.contains("crit")) return "CRIT";

        // Fallback: return original string
        return s;
    }

    /**
     * Renders active screen overlays with color-coded text.
     * Renders under the portrait area.
     *
     * @param x            X position (portrait X)
     * @param y            Y position (portrait Y)
     * @param numTypes     Number of type icons (1 for mono, 2 for dual type)
     * @param alignRight   If true, align text to the right edge (for opponent side)
     * @param screenWidth  Screen width (to position text appropriately)
     * @param isCompact    If true, use compact format for co-op mode
     * @param totalSlots   Total Pokemon slots (for co-op mode positioning)
     */
    private static void renderScreenOverlays(class_332 gui, class_310 mc, Map<String, Integer> screens,
                                              int x, int y, int width, int height, boolean alignRight, float opacity,
                                              int numTypes, int typeIconsY, int screenWidth, boolean isCompact, int totalSlots) {
        // A null or empty map means no screen is up, and nothing is drawn. Entries with null or
        // non-positive turns are skipped, so the label list and color list stay the same length
        // and in step.
        if (screens == null || screens.isEmpty()) return;

        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // Label order follows the map's iteration order. In compact layout the first surviving
        // entry also picks the color of the whole line.
        for (Map.Entry<String, Integer> entry : screens.entrySet()) {
            Integer turns = entry.getValue();
            if (turns != null && turns > 0) {
                String screenName = entry.getKey();
                int baseColor = getScreenColor(screenName);

                // Skip the translucent background fill in compact mode (Pokemon is too small)
                if (!isCompact) {
                    // Draw a translucent color overlay on the portrait
                    // Extract RGB from base color and add alpha for see-through effect
                    int r = (baseColor >> 16) & 0xFF;
                    // The base color's RGB is kept, and alpha is replaced with 0x60 times the
                    // opacity. At opacity 0.5 that is 96 * 0.5 = 48.
                    int g = (baseColor >> 8) & 0xFF;
                    int b = baseColor & 0xFF;
                    int baseAlpha = 0x60;  // about 38% opacity for overlay
                    int alpha = (int) (baseAlpha * opacity);
                    int overlayColor = (alpha << 24) | (r << 16) | (g << 8) | b;
                    // Each active screen paints over the full portrait rectangle, so several
                    // screens stack their tints.
                    gui.method_25294(x, y, x + width, y + height, overlayColor);
                }

                // Get screen abbreviation for text (no symbol needed - color indicates screen)
                String abbrev = getScreenAbbrev(screenName);

                // Text looks like "LS:5". Unknown screen names keep their full name before the
                // colon.
                labels.add(abbrev + ":" + turns);
                colors.add(baseColor);
            }
        }

        // Everything after this point uses a Z offset of 100 inside one push/pop, and the text
        // layer is skipped entirely when no entry had turns left.
        if (!labels.isEmpty()) {
            // Use high Z-level to render above model
            gui.method_51448().method_22903();
            gui.method_51448().method_46416(0.0F, 0.0F, 100.0F);

            // Compact layout draws a single line of all labels, spaced by one space, at 0.7 scale,
            // anchored 10 pixels in from the player's or opponent's screen edge.
            if (isCompact) {
                // Compact mode for co-op: render at fixed offset from edge
                // Player uses x=10, opponent uses screenWidth-10
                float scale = 0.7f;
                // The scale applies to everything up to the pop, so the positions below are
                // divided by 0.7.
                gui.method_51448().method_22905(scale, scale, 1.0f);

                // Build combined label text
                StringBuilder combined = new StringBuilder();
                for (int i = 0; i < labels.size(); i++) {
                    if (i > 0) combined.append(" ");
                    combined.append(labels.get(i));
                }
                String labelText = combined.toString();
                // The width is measured unscaled because it is subtracted in scaled space.
                int textWidth = mc.field_1772.method_1727(labelText);

                // Calculate Y position below the last portrait
                int bottomPortraitY = 10 + ((totalSlots - 1) * 30) + 35;

                // The line sits under the last compact tile: two slots give 10 + 30 + 35 = 75,
                // which is 107 in scaled units.
                int textX, textY;
                if (alignRight) {
                    // Right-aligned: measure text and position from right edge
                    textX = (int) ((screenWidth - 10) / scale) - textWidth;
                    // Right-aligned example: screen width 480 gives (470 / 0.7) = 671, minus the
                    // text width, so the text ends 10 pixels from the right edge.
                    textY = (int) (bottomPortraitY / scale);
                } else {
                    // Left-aligned: start at left edge + offset
                    textX = (int) (10 / scale);
                    textY = (int) (bottomPortraitY / scale);
                }

                // Use first color for combined text
                int textColor = BattleOpacityHelper.applyOpacity(colors.get(0), opacity);
                // The one shared color is opacity-adjusted like the rest, and the text is drawn
                // with a shadow.
                gui.method_51433(mc.field_1772, labelText, textX, textY, textColor, true);
            } else {
                // Full format for singles mode
                // Position text at the same Y as type icons
                int textY = typeIconsY + (TYPE_ICON_SIZE - mc.field_1772.field_2000) / 2;

                // Calculate type icons width to position text correctly
                int typeIconsWidth = numTypes * TYPE_ICON_SIZE + (numTypes - 1) * TYPE_ICON_SPACING;
                // Singles layout: the icon strip is numTypes * 14 wide plus 1 per gap, so two
                // types take 29 pixels and three take 44. The text sits 3 pixels beyond that
                // strip.
                int gap = 3; // gap between text and icons

                // Calculate total text width for alignment
                int totalWidth = 0;
                // Measuring the full width, including one space between labels, is needed only for
                // the opponent, whose text must end 3 pixels before the icons.
                for (int i = 0; i < labels.size(); i++) {
                    if (i > 0) totalWidth += mc.field_1772.method_1727(" ");
                    totalWidth += mc.field_1772.method_1727(labels.get(i));
                }

                int startX;
                if (alignRight) {
                    // For opponent: text should be right-aligned, ending just before type icons
                    int typeIconsRightEdge = screenWidth - 15;
                    // Opponent example with two types: the icons span screenWidth - 44 to
                    // screenWidth - 15, and the text starts at screenWidth - 44 - totalWidth - 3.
                    int typeIconsLeftEdge = typeIconsRightEdge - typeIconsWidth;
                    startX = typeIconsLeftEdge - totalWidth - gap;
                } else {
                    // For player: text starts after type icons with gap
                    int typeIconsLeftEdge = TYPE_ICON_BASE_X_PLAYER;
                    int typeIconsRightEdge = typeIconsLeftEdge + typeIconsWidth;
                    // Player example with two types: the icons run from 12 to 41, and the text
                    // starts at 44.
                    startX = typeIconsRightEdge + gap;
                }

                // Each label gets its own screen color, and the cursor advances by the label width
                // plus one space, matching the totalWidth sum above.
                int currentX = startX;
                for (int i = 0; i < labels.size(); i++) {
                    if (i > 0) {
                        currentX += mc.field_1772.method_1727(" ");
                    }

                    String label = labels.get(i);
                    int textColor = BattleOpacityHelper.applyOpacity(colors.get(i), opacity);
                    gui.method_51433(mc.field_1772, label, currentX, textY, textColor, true);
                    currentX += mc.field_1772.method_1727(label);
                }
            }

            // A single pop here undoes both the Z offset and, in compact layout, the 0.7 scale.
            gui.method_51448().method_22909();
        }
    }

    /**
     * Renders active screen overlays (for single Pokemon battles).
     * Draws a tinted overlay on the Pokemon portrait matching each screen type.
     */
    private static void renderScreenOverlays(class_332 gui, class_310 mc, Map<String, Integer> screens,
                                              int x, int y, int width, int height, boolean alignRight, float opacity,
                                              int numTypes, int typeIconsY, int screenWidth) {
        // Delegate to the full version with isCompact=false
        renderScreenOverlays(gui, mc, screens, x, y, width, height, alignRight, opacity, numTypes, typeIconsY, screenWidth, false, 1);
    }

    /**
     * Returns abbreviated name for screen display.
     */
    private static String getScreenAbbrev(String screen) {
        // Maps exact screen names to short tags; any other name is returned unchanged and ends up
        // in full in the label.
        return switch (screen) {
            case "Light Screen" -> "LS";
            case "Reflect" -> "Ref";
            case "Aurora Veil" -> "AV";  // Show "AV" - tint indicates Aurora Veil vs Reflect
            case "Safeguard" -> "SG";
            case "Mist" -> "Mst";
            case "Lucky Chant" -> "LC";
            default -> screen;
        };
    }

    /**
     * Returns 1 for mono-type Pokemon, 2 for dual-type Pokemon.
     * Accounts for Soak, Terastallization, and Add Type added types.
     */
    private static int getTypeCount(ClientBattlePokemon pokemon) {
        // Precedence: null or Terastallized gives 1; Soaked or transformed gives 1, or 2 with an
        // added type; otherwise the species type count, at least 1, plus 1 for an added type. Tera
        // returns before the added type is considered.
        if (pokemon == null) return 1;
        String pokemonName = pokemon.getSpecies().getName();

        // Check if a type was added
        String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
        // An added type counts only when the returned string is neither null nor empty.
        boolean hasAddedType = addedType != null && !addedType.isEmpty();

        // Terastallization makes it mono-type (display only 1 icon)
        if (BattleMessageSubscriber.isTerastallized(pokemonName)) {
            return 1;
        }

        // Soaked Pokemon is always mono-water (display only 1 icon, or 2 if added type)
        if (BattleMessageSubscriber.isSoaked(pokemonName)) {
            // Soak ignores the species' own types, so only the added type can raise the count to
            // 2.
            return hasAddedType ? 2 : 1;
        }

        // Check if Pokemon was transformed
        String transformedType = BattleMessageSubscriber.getTransformedType(pokemonName);
        // A non-empty transformed type is handled the same way as Soak.
        if (transformedType != null && !transformedType.isEmpty()) {
            // Transformed Pokemon displays only 1 type icon, or 2 if added type
            return hasAddedType ? 2 : 1;
        }

        // Get base type count
        int baseCount;
        // Types are counted by iterating, so any Iterable works. A null or empty result counts as
        // one type, which keeps the icon-width math from reaching 0 icons.
        try {
            Iterable<ElementalType> types = pokemon.getSpecies().getTypes();
            baseCount = 1;
            if (types != null) {
                int count = 0;
                for (ElementalType ignored : types) {
                    count++;
                }
                baseCount = count > 0 ? count : 1;
            }
        } catch (Exception e) {
            // If reading the species types fails, the count falls back to 1, or 2 with an added
            // type, the same result as the Soak case.
            return hasAddedType ? 2 : 1;
        }

        // Add 1 if an extra type was added
        return hasAddedType ? baseCount + 1 : baseCount;
    }

    /**
     * Returns the color for each screen type.
     */
    private static int getScreenColor(String screen) {
        // Any name not listed here renders in opaque white.
        return switch (screen) {
            case "Light Screen" -> COLOR_SCREEN_LIGHT;      // Yellow
            case "Reflect" -> COLOR_SCREEN_REFLECT;           // Pink
            case "Aurora Veil" -> COLOR_SCREEN_VEIL;       // Cyan
            case "Safeguard" -> COLOR_SCREEN_SAFEGUARD;         // Green
            case "Mist" -> COLOR_SCREEN_MIST;              // Light blue
            case "Lucky Chant" -> COLOR_SCREEN_LUCKY_CHANT;       // Gold
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Opaque ARGB colors for raised and lowered stages, shared by the stat rows, the compact cells
     * and the speed number.
     */
    private static final int COLOR_POSITIVE = 0xFF55FF55;
    private static final int COLOR_NEGATIVE = 0xFFFF5555;

    private static final int COLOR_SCREEN_LIGHT = 0xFFFFFF55;
    private static final int COLOR_SCREEN_REFLECT = 0xFFFF55AA;
    private static final int COLOR_SCREEN_VEIL = 0xFF55FFFF;
    private static final int COLOR_SCREEN_SAFEGUARD = 0xFF55FF55;
    private static final int COLOR_SCREEN_MIST = 0xFFAADDFF;
    private static final int COLOR_SCREEN_LUCKY_CHANT = 0xFFFFD700;
    /**
     * Player portrait geometry; the opponent portrait is mirrored at screenWidth - 35 - 14. The Y
     * offset of 16 is the same value render derives for slot 0 as 10 + 6.
     */
    private static final int PORTRAIT_WIDTH = 35;
    private static final int PORTRAIT_HEIGHT = 33;
    private static final int PORTRAIT_X_OFFSET = 14;
    private static final int PORTRAIT_Y_OFFSET = 16;

    /**
     * Type icon geometry used to place screen labels beside the icons. TYPE_ICON_BASE_Y matches
     * the slot-0 value render derives as 10 + 40.
     */
    private static final int TYPE_ICON_SIZE = 14;
    private static final int TYPE_ICON_SPACING = 1;
    private static final int TYPE_ICON_BASE_X_PLAYER = 12;
    private static final int TYPE_ICON_BASE_Y = 50;
    /**
     * Horizontal nudges for the compact speed label in multi-actor battles: the player's label
     * moves 6 left and the opponent's 6 right.
     */
    private static final int COOP_PLAYER_SPEED_LABEL_X_OFFSET = -6;
    private static final int COOP_OPPONENT_SPEED_LABEL_X_OFFSET = 6;

    /**
     * ARGB text colors. Tailwind, ungrounded, embargo and heal block colors tint the turn counters
     * drawn next to those icons.
     */
    private static final int COLOR_SUBSTITUTE = 0xFF55AAFF;
    private static final int COLOR_LEECH_SEED = 0xFF55FF55;
    private static final int COLOR_INGRAIN = 0xFF88AA44;
    private static final int COLOR_TAILWIND = 0xFF99DDFF;
    private static final int COLOR_UNGROUNDED = 0xFFFFDD55;
    private static final int COLOR_GROUNDED = 0xFF8B4513;
    private static final int COLOR_EMBARGO = 0xFF444444;
    private static final int COLOR_HEAL_BLOCK = 0xFFFF4444;
    private static final String SUBSTITUTE_SYMBOL = "\u2592";
    private static final String LEECH_SEED_SYMBOL = "\u2740";
    private static final String INGRAIN_SYMBOL = "\u2193";
    private static final String TAILWIND_SYMBOL = "\u21D2";

    /**
     * Renders volatile status icons (Substitute, Leech Seed, Tailwind, ...) as small textures.
     */
    private static void renderVolatileStatus(class_332 gui, class_310 mc, String speciesName,
                                             int x, int y, boolean alignRight, float opacity, String side) {
        float scale = 1.5f;
        // When tooltips cannot be drawn, NaN is passed instead of a mouse position.
        double mouseX = BattleHudTooltipHelper.canRenderTooltips(mc) ? BattleHudTooltipHelper.getMouseGuiX(mc) : Double.NaN;
        double mouseY = BattleHudTooltipHelper.canRenderTooltips(mc) ? BattleHudTooltipHelper.getMouseGuiY(mc) : Double.NaN;
        int iconGap = 2;
        // An icon with a turn counter advances the row by 26 pixels; a plain icon advances it by
        // 16 + 2 = 18.
        int iconWithTurnsWidth = 26;
        int iconOnlyWidth = ICON_SIZE + iconGap;

        // offset grows by the width of each drawn icon, so the icons pack together in the fixed
        // order below with no gaps for inactive effects.
        int offset = 0;

        // Aqua Ring
        if (BattleMessageSubscriber.hasAquaRing(side, speciesName)) {
            // Right-aligned rows grow leftward from x. The first icon's left edge is x - 16, and
            // after one plain icon the next is at x - 18 - 16.
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, AQUA_RING_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Aqua Ring"));
            offset += iconOnlyWidth;
        }

        // Ingrain
        if (BattleMessageSubscriber.isIngrained(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, INGRAIN_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Ingrain"));
            offset += iconOnlyWidth;
        }

        // Substitute
        if (BattleMessageSubscriber.hasSubstitute(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, SUBSTITUTE_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Substitute"));
            offset += iconOnlyWidth;
        }

        // Leech Seed
        if (BattleMessageSubscriber.isLeechSeeded(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, LEECH_SEED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Leech Seed"));
            offset += iconOnlyWidth;
        }

        // Tailwind (team effect displayed in this row)
        int tailwindTurns = BattleMessageSubscriber.getTailwindTurns(side);
        // Tailwind is read for the whole side without a species, so every Pokémon row on that side
        // shows the same icon and count.
        if (tailwindTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, TAILWIND_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Tailwind", tailwindTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_TAILWIND, opacity);
            // The turn count goes on the outer side of the icon: 8 pixels left of it for
            // right-aligned rows, or 1 pixel right of it otherwise, 4 pixels below the icon top.
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(tailwindTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        // Grounded (SmackDown) - takes priority over Ungrounded for display
        boolean isSmackDownGrounded = BattleMessageSubscriber.isSmackDownGrounded(side, speciesName);
        // Both values are read up front because the Grounded and Ungrounded icons exclude each
        // other.
        int ungroundedTurns = BattleMessageSubscriber.getUngroundedTurns(side, speciesName);
        // Don't show Grounded icon if Ingrain is active
        boolean showGroundedIcon = isSmackDownGrounded && !BattleMessageSubscriber.isIngrained(side, speciesName);

        // Grounded wins over Ungrounded. Ingrain suppresses the Grounded icon, and in that case
        // Ungrounded is shown when it has turns left.
        if (showGroundedIcon) {
            // Show Grounded icon - Pokemon is grounded by SmackDown (unless Ingrain is active)
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, GROUNDED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Grounded"));
            offset += iconOnlyWidth;
        } else if (ungroundedTurns > 0) {
            // Show Ungrounded icon with remaining turns
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, UNGROUNDED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Ungrounded", ungroundedTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_UNGROUNDED, opacity);
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(ungroundedTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        // Embargo (remaining turns)
        int embargoTurns = BattleMessageSubscriber.getEmbargoTurns(side, speciesName);
        // Embargo and Heal Block show only when their remaining turns are positive, and each
        // advances the row by the wider 26-pixel step.
        if (embargoTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, EMBARGO_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Embargo", embargoTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_EMBARGO, opacity);
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(embargoTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        // Heal Block (remaining turns)
        int healBlockTurns = BattleMessageSubscriber.getHealBlockTurns(side, speciesName);
        if (healBlockTurns > 0) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, HEAL_BLOCK_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470(formatTurnTooltip("Heal Block", healBlockTurns)));
            int textColor = BattleOpacityHelper.applyOpacity(COLOR_HEAL_BLOCK, opacity);
            int textX = alignRight ? drawX - 8 : drawX + ICON_SIZE + 1;
            gui.method_51433(mc.field_1772, String.valueOf(healBlockTurns), textX, y + 4, textColor, true);
            offset += iconWithTurnsWidth;
        }

        // Taunt (icon only)
        if (BattleMessageSubscriber.hasTaunt(side, speciesName)) {
            // Taunt, Encore, Salt Cure, Infestation, Confusion and Identified are simple flags.
            // Each draws a plain icon with a fixed tooltip and advances by 18.
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, TAUNT_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Taunt"));
            offset += iconOnlyWidth;
        }

        // Encore (icon only)
        if (BattleMessageSubscriber.hasEncore(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, ENCORE_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Encore"));
            offset += iconOnlyWidth;
        }

        // Salt Cure (icon only)
        if (BattleMessageSubscriber.isSaltCured(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, SALT_CURE_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Salt Cure"));
            offset += iconOnlyWidth;
        }

        // Infestation (icon only)
        if (BattleMessageSubscriber.hasInfestation(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, INFESTATION_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Infestation"));
            offset += iconOnlyWidth;
        }

        // Confusion (icon only)
        if (BattleMessageSubscriber.isConfused(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, CONFUSION_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Confusion"));
            offset += iconOnlyWidth;
        }

        // Identified (icon only)
        if (BattleMessageSubscriber.isIdentified(side, speciesName)) {
            int drawX = alignRight ? x - offset - ICON_SIZE : x + offset;
            renderIcon(gui, IDENTIFIED_ICON, drawX, y, ICON_SIZE, opacity);
            renderStatusTooltip(gui, mouseX, mouseY, drawX, y, class_2561.method_43470("Identified"));
            offset += iconOnlyWidth;
        }
    }

    /**
     * Appends the turn count in parentheses, for example "Tailwind (3)".
     */
    private static String formatTurnTooltip(String label, int turns) {
        return label + " (" + turns + ")";
    }

    /**
     * The hover box is the icon's ICON_SIZE square at the same position the icon was drawn, so the
     * tooltip lines up with the icon.
     */
    private static void renderStatusTooltip(class_332 gui, double mouseX, double mouseY, int x, int y, class_2561 tooltip) {
        if (BattleHudTooltipHelper.isHovered(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE)) {
            BattleHudTooltipHelper.renderCompactThemedTooltip(gui, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Derives the side from alignment: right-aligned rows read opponent data and left-aligned rows
     * read player data.
     */
    private static void renderVolatileStatus(class_332 gui, class_310 mc, String speciesName,
                                             int x, int y, boolean alignRight, float opacity) {
        renderVolatileStatus(gui, mc, speciesName, x, y, alignRight, opacity, alignRight ? "opponent" : "player");
    }

    /**
     * Renders a single symbol character with specified scale and color.
     */
    private static void renderSingleSymbol(class_332 gui, class_310 mc, String symbol, int color,
                                           int x, int y, float scale, float opacity) {
        // Translates to x, y before scaling, so the glyph grows from its top-left corner rather
        // than from the origin. The matching pop keeps the scale from affecting later draws.
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0.0F);
        gui.method_51448().method_22905(scale, scale, 1.0f);

        int finalColor = BattleOpacityHelper.applyOpacity(color, opacity);
        // Use shadow=true for better readability
        gui.method_51433(mc.field_1772, symbol, 0, 0, finalColor, true);

        gui.method_51448().method_22909();
    }

    /**
     * Renders a 64x64 PNG icon scaled to the specified size.
     */
    private static void renderIcon(class_332 gui, class_2960 texture, int x, int y, int size, float opacity) {
        // The Z offset of 100 keeps icons above the model. The shader color alpha carries the user
        // opacity, with blending on so that alpha takes effect.
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0.0F, 0.0F, 100.0F); // Render above model

        // Bind texture and enable smooth filtering
        class_1044 abstractTexture = class_310.method_1551().method_1531()
                .method_34590(texture, class_1047.method_4540());
        abstractTexture.method_4527(true, false);

        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);

        // Draw the full 64x64 texture scaled to target size
        gui.method_25293(texture, x, y, size, size, 0.0F, 0.0F, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

        // The shader color is reset to opaque white; otherwise the opacity would carry over into
        // whatever is drawn next.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        gui.method_51448().method_22909();
    }

    /**
     * Counts entries that are non-null and non-zero; a null map counts as zero lines.
     */
    private static int getStatLinesCount(Map<String, Integer> stats) {
        if (stats == null) return 0;
        return (int) stats.values().stream()
                .filter(v -> v != null && v != 0)
                .count();
    }

    // ==================== Speed Range Calculation ====================

    /**
     * Calculates minimum speed stat (0 IVs, 0 EVs).
     * Formula: floor(floor(((2 * base + 0 + 0) * level) / 100 + 5) * 0.9)
     */
    private static int calculateMinSpeed(int baseSpeed, int level) {
        // Example: base 100 at level 50 gives (200 * 50) / 100 + 5 = 105, then floor(94.5) = 94.
        int rawStat = ((2 * baseSpeed + 0 + 0) * level) / 100 + 5;
        return (int) Math.floor(rawStat * 0.9);
    }

    /**
     * Calculates maximum speed stat (31 IVs, 252 EVs).
     * Formula: floor(floor(((2 * base + 31 + 63) * level) / 100 + 5) * 1.1)
     */
    private static int calculateMaxSpeed(int baseSpeed, int level) {
        // Example: base 100 at level 50 gives (294 * 50) / 100 + 5 = 152, then floor(167.2) = 167.
        int rawStat = ((2 * baseSpeed + 31 + 63) * level) / 100 + 5;
        return (int) Math.floor(rawStat * 1.1);
    }

    /**
     * Applies stat stage modifiers to speed.
     * Stages range from -6 to +6.
     * Positive: multiply by (2 + stage) / 2
     * Negative: multiply by 2 / (2 - stage)
     */
    private static int applyStatStage(int speed, int stage) {
        // Integer math truncates: 100 at +2 gives 100 * 4 / 2 = 200, and 100 at -1 gives 200 / 3 =
        // 66. Stages are not clamped here.
        if (stage == 0) return speed;
        if (stage > 0) {
            return (speed * (2 + stage)) / 2;
        } else {
            return (speed * 2) / (2 - stage);
        }
    }

    /**
     * Gets the actual speed from party member when viewing your own Pokemon.
     * Uses multiple strategies to find the party Pokemon and read its actual speed.
     */
    private static Integer getActualPlayerSpeedFromParty(UUID pokemonUUID) {
        // Tries the client's cached party first, reading the "myParty" field and calling
        // "findByUUID" by reflection. If that fails, it tries the Cobblemon storage party for the
        // UUID of mc.field_1724. Any failure in either step falls through, and null means no match
        // was found.
        if (pokemonUUID == null) return null;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return null;

        try {
            Object storage = CobblemonClient.INSTANCE.getStorage();

            try {
                Field partyField = storage.getClass().getDeclaredField("myParty");
                partyField.setAccessible(true);
                Object clientParty = partyField.get(storage);
                // The reflective lookup works only if the storage object has a "myParty" field
                // whose value offers findByUUID(UUID); otherwise the catch below moves on to the
                // next strategy.
                Object cachedPartyPokemon = clientParty.getClass().getMethod("findByUUID", UUID.class).invoke(clientParty, pokemonUUID);
                if (cachedPartyPokemon instanceof Pokemon partyPokemon) {
                    return partyPokemon.getStat(Stats.SPEED);
                }
            } catch (Throwable ignored) {
                // Fall through to the server-backed lookup
            }
        } catch (Throwable ignored) {
            // Ignore client storage lookup failures and keep falling back
        }

        // The second strategy also needs mc.field_1687, because its method_30349 result is passed
        // to the party lookup.
        if (mc.field_1687 == null) return null;

        try {
            // Matches by UUID only, skipping null entries, and returns the first matching member's
            // speed.
            var party = Cobblemon.INSTANCE.getStorage().getParty(mc.field_1724.method_5667(), mc.field_1687.method_30349());
            for (Pokemon partyPokemon : party) {
                if (partyPokemon == null || !pokemonUUID.equals(partyPokemon.getUuid())) continue;
                return partyPokemon.getStat(Stats.SPEED);
            }
        } catch (Throwable ignored) {
            // Ignore party lookup failures and keep falling back
        }

        return null;
    }

    /**
     * Reads the speed of the currently selected client party slot, if the actor is the local player.
     */
    private static Integer getSelectedClientPartySpeedForLocalActor(ActiveClientBattlePokemon activePokemon) {
        // Returns a speed only when the active Pokémon's actor UUID equals the UUID of
        // mc.field_1724; any other actor gives null.
        if (activePokemon == null || activePokemon.getActor() == null) return null;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return null;
        if (!mc.field_1724.method_5667().equals(activePokemon.getActor().getUuid())) return null;

        try {
            Object storage = CobblemonClient.INSTANCE.getStorage();
            Field selectedSlotField = storage.getClass().getDeclaredField("selectedSlot");
            selectedSlotField.setAccessible(true);
            // A negative selected slot means there is no selection and gives null before the party
            // is touched.
            int selectedSlot = selectedSlotField.getInt(storage);
            if (selectedSlot < 0) return null;

            Field partyField = storage.getClass().getDeclaredField("myParty");
            partyField.setAccessible(true);
            Object clientParty = partyField.get(storage);
            // Any reflection failure or an out-of-range slot ends in the catch below, which
            // returns null.
            Object selectedPokemon = clientParty.getClass().getMethod("get", int.class).invoke(clientParty, selectedSlot);
            if (!(selectedPokemon instanceof Pokemon partyPokemon)) return null;

            return partyPokemon.getStat(Stats.SPEED);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Renders the speed stat on the 2D HUD.
     * - For own Pokemon: shows exact speed value
     * - For enemy Pokemon: shows speed range (min-max)
     * Colors indicate stat stage status:
     * - Red: Lowered (stage < 0)
     * - Green: Boosted (stage > 0)
     * - Light blue: Normal (stage == 0)
     *
     * @param x           X position for speed text
     * @param y           Y position for speed text
     * @param alignRight  Text alignment
     * @param opacity     Render opacity
     */
    private static void renderSpeedRange(class_332 gui, class_310 mc, ActiveClientBattlePokemon active,
                                         ClientBattlePokemon pokemon, int x, int y, boolean alignRight,
                                         float opacity, String side, int screenWidth) {
        // Resolves the base speed from the form that matches the Pokémon's aspects, falling back
        // to the species base stats. It then applies the side's speed stage and Tailwind, either
        // to an exact speed for the player's own Pokémon or to a computed min-max range, and draws
        // "SPD n" or "SPD a-b" on a small panel. Any failure is logged and nothing is drawn.
        try {
            // A base speed of 0 stands for "not found" through both lookups below.
            int baseSpeed = 0; // Default to 0 - if we can't get actual base speed, return early
            int level = pokemon.getLevel();
            // The lowercased species name, not the nickname, is the key for the speed stage lookup
            // further down.
            String pokemonName = pokemon.getSpecies().getName().toLowerCase();
            UUID pokemonUUID = pokemon.getUuid();
            String formName = "unknown";

            // Primary method: Get base speed from the Pokemon's form data
            try {
                Object species = pokemon.getSpecies();

                // First: try to get the actual form from the Pokemon's stored aspects
                Set<?> aspects = null;
                try {
                    // The aspects set is read reflectively from the battle Pokémon. A missing
                    // field leaves it null, which skips the form lookup.
                    Field aspectsField = pokemon.getClass().getDeclaredField("aspects");
                    aspectsField.setAccessible(true);
                    aspects = (Set<?>) aspectsField.get(pokemon);
                } catch (Exception ignored) {}

                if (species != null && aspects != null && !aspects.isEmpty()) {
                    // Try to get the form using the aspects
                    try {
                        // Form lookup by aspects lets forms whose speed differs from the base
                        // species show their own range.
                        Method getForm = species.getClass().getMethod("getForm", Set.class);
                        Object form = getForm.invoke(species, aspects);

                        if (form != null) {
                            formName = form.getClass().getSimpleName();
                            try {
                                Method getName = form.getClass().getMethod("getName");
                                formName = (String) getName.invoke(form);
                            } catch (Exception ignored) {}

                            // Get base stats from the form
                            Method getBaseStats = form.getClass().getMethod("getBaseStats");
                            Object baseStats = getBaseStats.invoke(form);
                            if (baseStats instanceof Map) {
                                Map<?, ?> statsMap = (Map<?, ?>) baseStats;
                                for (var entry : statsMap.entrySet()) {
                                    String statName = entry.getKey().toString().toLowerCase();
                                    // The first base-stat key whose lowercase name contains
                                    // "speed" or equals "spe" wins. A value that is not an Integer
                                    // throws here and is caught, leaving baseSpeed at 0.
                                    if (statName.contains("speed") || statName.equals("spe")) {
                                        baseSpeed = ((Integer) entry.getValue());
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }

            // Fallback: Try species base stats directly
            if (baseSpeed == 0) {
                // Runs only when the form path found nothing, reading the same kind of map from
                // the species itself; a failure here is logged.
                try {
                    Object species = pokemon.getSpecies();
                    if (species != null) {
                        Method getBaseStats = species.getClass().getMethod("getBaseStats");
                        Object baseStats = getBaseStats.invoke(species);
                        if (baseStats instanceof Map) {
                            Map<?, ?> statsMap = (Map<?, ?>) baseStats;
                            for (var entry : statsMap.entrySet()) {
                                String statName = entry.getKey().toString().toLowerCase();
                                if (statName.contains("speed") || statName.equals("spe")) {
                                    baseSpeed = (Integer) entry.getValue();
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    CobblemonBattleInfoClient.debug("[StatStageRenderer 2D Tile] Failed to get base speed: {}", t.getMessage());
                }
            }

            // Apply stat stage
            int speedStage = BattleMessageSubscriber.getStatStage(side, pokemonName, "speed");
            // Tailwind is checked for the whole side, matching the side-wide icon in
            // renderVolatileStatus.
            boolean hasTailwind = BattleMessageSubscriber.getTailwindTurns(side) > 0;

            Integer exactPlayerSpeed = null;
            // Only the player side tries for an exact speed; opponents always get a computed
            // range.
            if ("player".equals(side)) {
                // Check if this is the player's own Pokemon
                Pokemon actorPokemon = BattlePokemonSpeedResolver.findBattleActorPokemon(active);
                // If no exact speed can be resolved, the result is null or not positive, and the
                // player's Pokémon then falls back to a range like an opponent's.
                exactPlayerSpeed = BattlePokemonSpeedResolver.resolveDisplayedSpeed(actorPokemon);
            }

            // Only render if we have an exact speed or a valid base speed
            if ((exactPlayerSpeed == null || exactPlayerSpeed <= 0) && baseSpeed <= 0) {
                // Nothing is drawn when neither an exact speed nor a base speed is available, so
                // no "SPD" label appears without numbers.
                return;
            }

            String numbers;
            // The stage is applied before Tailwind: an exact 100 at +1 becomes 150, and Tailwind
            // then makes it 300.
            if (exactPlayerSpeed != null && exactPlayerSpeed > 0) {
                // Player's Pokemon - apply stat stage and tailwind to exact speed
                int displayedSpeed = applyStatStage(exactPlayerSpeed, speedStage);
                // Tailwind doubles speed
                if (hasTailwind) {
                    displayedSpeed = displayedSpeed * 2;
                }
                numbers = Integer.toString(displayedSpeed);
            } else {
                // Opponent's Pokemon - show speed range
                int minSpeed = calculateMinSpeed(baseSpeed, level);
                // Example at base 100, level 50, stage 0, no Tailwind: the range is 94-167.
                int maxSpeed = calculateMaxSpeed(baseSpeed, level);

                // Apply stat stage to both ends of range
                minSpeed = applyStatStage(minSpeed, speedStage);
                // Both ends get the same stage, so at -1 the 94-167 range becomes 62-111.
                maxSpeed = applyStatStage(maxSpeed, speedStage);

                // Tailwind doubles speed
                if (hasTailwind) {
                    minSpeed = minSpeed * 2;
                    maxSpeed = maxSpeed * 2;
                }
                // The hyphenated text is drawn as one string in a single color.
                numbers = minSpeed + "-" + maxSpeed;
            }

            // Build the display text: "SPD 150-170"
            String label = "SPD ";
            // The label and number are joined only for measuring; they are drawn separately below
            // so each can take its own color.
            String fullText = label + numbers;

            // Calculate text dimensions for background panel
            float scale = 0.75f;
            // The width and height are scaled to 0.75 so the panel fits the scaled text, with 2
            // pixels of horizontal and 1 pixel of vertical padding.
            int textWidth = (int)(mc.field_1772.method_1727(fullText) * scale);
            int textHeight = (int)(mc.field_1772.field_2000 * scale);
            int paddingH = 2;
            int paddingV = 1;
            // Example: text 60 wide unscaled gives (int) 45 + 4 = 49, and a text height of 9 gives
            // (int) 6.75 + 2 = 8.
            int panelWidth = textWidth + paddingH * 2;
            int panelHeight = textHeight + paddingV * 2;

            // Color scheme: label is always light blue, number color indicates stage status
            int labelColor = BattleOpacityHelper.applyOpacity(0xFF88CCFF, opacity); // Light blue label
            // The number color shows the stage direction: green when raised, red when lowered,
            // cyan at zero.
            int numberColor;
            if (speedStage > 0) {
                // Boosted: green tint
                numberColor = BattleOpacityHelper.applyOpacity(COLOR_POSITIVE, opacity);
            } else if (speedStage < 0) {
                // Lowered: red tint
                numberColor = BattleOpacityHelper.applyOpacity(COLOR_NEGATIVE, opacity);
            } else {
                // Normal: light cyan
                numberColor = BattleOpacityHelper.applyOpacity(0xFF66FFFF, opacity);
            }

            // Background panel colors - translucent dark with subtle border
            int bgColor = BattleOpacityHelper.applyOpacity(0xCC1A2A3A, opacity); // Semi-transparent dark blue
            // The top and left edges share a lighter line and the bottom and right a darker one,
            // drawn over the filled panel.
            int borderTop = BattleOpacityHelper.applyOpacity(0x6688CCFF, opacity); // Subtle highlight
            int borderBottom = BattleOpacityHelper.applyOpacity(0x33446688, opacity); // Subtle shadow

            // Calculate panel position
            int panelX = x - paddingH;
            // The panel starts padding pixels up and left of x, y, so the text drawn at x, y sits
            // inside it.
            int panelY = y - paddingV;

            // Render background panel
            gui.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, bgColor);

            // Top border (highlight)
            gui.method_25294(panelX, panelY, panelX + panelWidth, panelY + 1, borderTop);
            // Bottom border (shadow)
            gui.method_25294(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, borderBottom);
            // Left border
            gui.method_25294(panelX, panelY, panelX + 1, panelY + panelHeight, borderTop);
            // Right border
            gui.method_25294(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, borderBottom);

            // Render text on top of background
            gui.method_51448().method_22903();
            // The text is translated to x, y at Z 200, above the panel and the other overlays, and
            // then scaled, so the number can be offset by the unscaled label width.
            gui.method_51448().method_46416(x, y, 200.0F);
            gui.method_51448().method_22905(scale, scale, 1.0f);

            // Render label "SPD "
            gui.method_51433(mc.field_1772, label, 0, 0, labelColor, true);

            // Render number with stage-indicating color
            int labelWidth = mc.field_1772.method_1727(label);
            // The label width is measured unscaled because the draw happens inside the 0.75 scale.
            gui.method_51433(mc.field_1772, numbers, labelWidth, 0, numberColor, true);

            gui.method_51448().method_22909();
        } catch (Throwable t) {
            // Failures are reported through the client debug log and the frame continues; the
            // panel may already be drawn without its text.
            CobblemonBattleInfoClient.debug("[StatStageRenderer] Error rendering speed range: {}", t.getMessage());
        }
    }
}
