/*
 * Draws per-mon battle HUD panels that show stat stage changes, exact or estimated stats, revealed
 * moves, abilities, held item and type matchups. It has three layouts: draggable edge tabs in
 * singles, compact strips under each tile when a side fields several mons, and panels hanging
 * below battle tiles. Each frame a pass collects one context or layout per active mon, finds which
 * one the cursor is over, updates that key's PanelAnimationState, then draws each panel with its
 * eased progress. Per-mon data comes through getPanelDataSnapshot, which caches it for 250 ms. The
 * state maps are pruned to the keys seen that frame, and dragging an edge tab writes offsets
 * transiently and saves them once the button is released.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/** Stat stage tabs, move display, ability list, and weakness calculator for active battle Pokemon. */
public final class BattleStatTabRenderer {
    /**
     * Full height of an expanded edge tab or tile hover panel; handleInput also clamps dragged
     * panels with it, so a panel can never be dropped lower than screenHeight - 110.
     */
    private static final int PANEL_HEIGHT = 110;
    /**
     * Height of a fully collapsed edge tab and of the baked collapsed texture. The eight stage
     * rows start at ROW_Y_OFFSET 4 with ROW_HEIGHT 9, so they end at 4 + 8 * 9 = 76, inside this
     * height.
     */
    private static final int COLLAPSED_PANEL_HEIGHT = 80;
    /**
     * Width of the stage strip that stays on screen when a tab is closed. Widths between this and
     * EXPANDED_WIDTH come from progress; e.g. progress 0.5 gives 24 + round(160 * 0.5) = 104.
     */
    private static final int COLLAPSED_WIDTH = 24;
    private static final int EXPANDED_WIDTH = 184;
    /**
     * Width of the panel hanging under a tile. It is used alike for drawing, for the hover hit
     * test and for the X clamp, so changing it keeps all three in step.
     */
    private static final int TILE_HOVER_EXPANDED_WIDTH = 160;
    /**
     * Gap added below the tile's bottom edge to get an edge tab's default Y, before the configured
     * offset is applied.
     */
    private static final int PANEL_TOP_OFFSET = 34;
    /**
     * Compact strip geometry: a 16 px strip holds two rows of 7 px cells starting 2 px in, four
     * cells per row. That fits all eight STAT_ROWS entries, since 2 + 2 * 7 = 16.
     */
    private static final int COMPACT_STRIP_HEIGHT = 16;
    private static final int COMPACT_STRIP_TOP_OFFSET = 2;
    private static final int COMPACT_STRIP_SIDE_INSET = 4;
    private static final int COMPACT_EXPANDED_WIDTH = 184;
    private static final int COMPACT_EXPANDED_HEIGHT = 110;
    private static final int COMPACT_STRIP_COLUMNS = 4;
    private static final int COMPACT_STRIP_ROW_HEIGHT = 7;
    private static final float COMPACT_STRIP_TEXT_SCALE = 0.42F;
    /**
     * Row pitch shared by strip rows, detail rows and separators. Separators sit one pixel above
     * each row start, at ROW_Y_OFFSET - 1 + i * ROW_HEIGHT.
     */
    private static final int ROW_HEIGHT = 9;
    private static final int ROW_Y_OFFSET = 4;
    /**
     * Length of the open and close slide in PanelAnimationState; progress is the elapsed
     * milliseconds divided by this value, then eased.
     */
    private static final long SLIDE_DURATION_MS = 180L;
    private static final float STRIP_TEXT_SCALE = 0.5F;
    private static final float DETAIL_TEXT_SCALE = 0.6F;
    private static final float MOVE_TEXT_SCALE = 0.55F;
    private static final float ABILITY_TEXT_SCALE = 0.56F;
    private static final float HELD_ITEM_TEXT_SCALE = 0.54F;
    /**
     * How long a PanelDataSnapshot is reused before stage maps, abilities, types and exact stats
     * are looked up again.
     */
    private static final long PANEL_CACHE_TTL_MS = 250L;
    /**
     * Only the first five STAT_ROWS entries get value rows in the detail area; accuracy, evasion
     * and crit appear only as stage strips.
     */
    private static final int BASE_STAT_ROW_COUNT = 5;
    /**
     * Y offsets inside an opponent detail area: section headers at 6, stat and move rows from 14,
     * ability and held item blocks at 60, and the type icon row at 100. The player area puts its
     * matchup rows at 64.
     */
    private static final int OPPONENT_SECTION_HEADER_Y = 6;
    private static final int OPPONENT_DETAIL_ROW_START_Y = 14;
    private static final int OPPONENT_ABILITY_SECTION_TOP = 60;
    private static final int PLAYER_MATCHUP_SECTION_TOP = 64;
    private static final int WEAKNESS_SECTION_TOP = 100;
    /**
     * Each type icon is drawn 7 px square with a 1 px gap, so a full row of 18 types is 18 * 7 +
     * 17 = 143 px wide.
     */
    private static final int WEAKNESS_ICON_SIZE = 7;
    private static final int WEAKNESS_ICON_GAP = 1;
    /**
     * Single-row sprite sheet of type icons, each TYPE_ICON_SIZE wide. 648 / 36 gives 18 columns,
     * one per TYPE_ORDER entry, and a type's column is found by its index there.
     */
    private static final class_2960 TYPE_SPRITE_SHEET =
            class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final int TYPE_ICON_SIZE = 36;
    private static final int TYPE_SPRITE_SHEET_WIDTH = 648;
    /**
     * Fixed order of type names. It sets the order icons are laid out in every matchup row and is
     * also the column index into TYPE_SPRITE_SHEET, so reordering it changes which icon each name
     * shows.
     */
    private static final String[] TYPE_ORDER = {
            "normal", "fire", "water", "grass", "electric", "ice",
            "fighting", "poison", "ground", "flying", "psychic", "bug",
            "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };
    /**
     * Move text colors keyed by lowercase type name; renderMoveSection falls back to the theme's
     * main text color for a missing or unknown type.
     */
    private static final Map<String, Integer> MOVE_TYPE_COLORS = createMoveTypeColors();
    /**
     * Each row holds a label key, an abbreviation key and the stage key used for the stage maps,
     * getExactStatValue and getStatBaseColor. The stage keys spell defence with a c, and those
     * switches must match these strings. The five base stats must stay first because of
     * BASE_STAT_ROW_COUNT.
     */
    private static final StatRow[] STAT_ROWS = new StatRow[]{
        new StatRow("battle.stat.attack", "battle.stat.abbr.attack", "attack"),
        new StatRow("battle.stat.defense", "battle.stat.abbr.defense", "defence"),
        new StatRow("battle.stat.special_attack", "battle.stat.abbr.special_attack", "specialattack"),
        new StatRow("battle.stat.special_defense", "battle.stat.abbr.special_defense", "specialdefence"),
        new StatRow("battle.stat.speed", "battle.stat.abbr.speed", "speed"),
        new StatRow("battle.stat.accuracy", "battle.stat.abbr.accuracy", "accuracy"),
        new StatRow("battle.stat.evasion", "battle.stat.abbr.evasion", "evasion"),
        new StatRow("battle.stat.crit", "battle.stat.abbr.crit", "crit")
    };
    /**
     * Open and close state per animation key for edge tabs and compact panels. Both paths build
     * keys as side:actor:rank, and each frame keeps only the keys seen in that frame.
     */
    private static final Map<String, PanelAnimationState> ANIMATION_STATES = new HashMap<>();
    /**
     * Separate state for tile hover panels, whose keys carry a tile-hover: prefix;
     * renderBattleTileHoverPanels clears it when the mode is off or no battle runs.
     */
    private static final Map<String, PanelAnimationState> TILE_HOVER_ANIMATION_STATES = new HashMap<>();
    /**
     * Snapshots keyed by buildPanelCacheKey. render empties this map when edge tabs are off or
     * there is no battle; otherwise an expired entry is replaced on its next lookup.
     */
    private static final Map<String, PanelDataSnapshot> PANEL_DATA_CACHE = new HashMap<>();

    /**
     * Set by ensureRandomizerReflection. The checked flag is set before the lookup, so a missing
     * randomizer class is searched for only once; available becomes true only after every method
     * handle below was found.
     */
    private static volatile boolean randomizerReflectionChecked = false;
    private static volatile boolean randomizerReflectionAvailable = false;
    /**
     * Static methods of the randomizer client class, looked up by name and invoked with a null
     * receiver in resolveRandomizerTypeNames.
     */
    private static Method randomizerGetWildPokemonTypes;
    private static Method randomizerHasOpponentPokemonTypes;
    private static Method randomizerGetOpponentPokemonTypes;
    private static Method randomizerIsRunActive;
    private static Method randomizerIsRandomTypes;
    private static Method randomizerGetTypesForPokemon;
    /**
     * Generated collapsed-strip textures: one map goes from cache key to texture id, the other
     * from id to texture object, so both can be released together in clearCollapsedStripTextures.
     */
    private static final Map<String, class_2960> COLLAPSED_STRIP_TEXTURES = new HashMap<>();
    private static final Map<class_2960, class_1043> COLLAPSED_STRIP_DYNAMIC_TEXTURES = new HashMap<>();
    /**
     * Hex string of the theme colors the cached textures were built from; when the resolved colors
     * change, every cached texture is dropped.
     */
    private static String collapsedStripThemeKey = "";
    /**
     * Button state from the previous handleInput call; a drag starts only on the frame where the
     * button goes from up to down.
     */
    private static boolean wasMousePressed = false;

    /**
     * Drag state: which side is dragged, the cursor's distance from the panel's top-left at press
     * time, and that panel's default strip X and Y, so new positions can be stored as offsets from
     * the defaults.
     */
    private static boolean isDragging = false;
    private static boolean draggingPlayerSide = false;
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;
    private static int dragDefaultStripX = 0;
    private static int dragDefaultY = 0;
    /**
     * Set once a drag has moved the panel, so the layout is written out on release only when
     * something changed.
     */
    private static boolean pendingLayoutSave = false;

    private BattleStatTabRenderer() {
    }

    /** Cached per-mon render data so expensive reflection/scans do not run every frame. */
    private static final class PanelDataSnapshot {
        /**
         * Absolute System.currentTimeMillis time; the snapshot is served while this is at or after
         * the current time.
         */
        private final long expiresAt;
        /**
         * Stage map, possible abilities, lowercase defender types and exact stats. Types are empty
         * while collapsed, abilities are empty except for an expanded opponent, and exact stats
         * are empty except for an expanded player.
         */
        private final Map<String, Integer> stages;
        private final List<AbilityEntry> possibleAbilities;
        private final List<String> defenderTypes;
        private final Map<Stat, Integer> exactPlayerStats;

        private PanelDataSnapshot(
                long expiresAt,
                Map<String, Integer> stages,
                List<AbilityEntry> possibleAbilities,
                List<String> defenderTypes,
                Map<Stat, Integer> exactPlayerStats
        ) {
            this.expiresAt = expiresAt;
            this.stages = stages;
            this.possibleAbilities = possibleAbilities;
            this.defenderTypes = defenderTypes;
            this.exactPlayerStats = exactPlayerStats;
        }
    }

    /**
     * Registers the edge tab draw with the HUD render event only when the cobblemon mod is loaded;
     * without it no callback is registered at all.
     */
    public static void init() {
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            return;
        }

        Services.EVENTS.registerHudRender((gui, tickDelta) -> {
            // Any Throwable thrown during a frame is swallowed, so a failure while drawing skips
            // that frame's panels instead of escaping the HUD callback.
            try {
                render(gui);
            } catch (Throwable ignored) {
            }
        });
    }

    /** Whether stat/type summaries should hang below the battle tiles instead of edge strips. */
    public static boolean useBattleTileHoverPanels() {
        // True only when edge tabs are off, the tooltip option is on and battle tiles are shown.
        // render returns at once when edge tabs are off, so whenever this is true the edge tab
        // path draws nothing in the same frame.
        return !BattleExtrasConfig.useEdgeStatTabs()
                && BattleExtrasConfig.isWeaknessTooltipEnabled()
                && !BattleExtrasConfig.isHideBattleTilesEnabled();
    }

    /** Renders compact hover details directly beneath each active Pokemon tile. */
    public static void renderBattleTileHoverPanels(class_332 gui) {
        // Dropping all states when the mode is off or no battle runs means panels start closed the
        // next time they appear.
        if (!useBattleTileHoverPanels()) {
            TILE_HOVER_ANIMATION_STATES.clear();
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            TILE_HOVER_ANIMATION_STATES.clear();
            return;
        }

        // Called every frame with the current battle, before any revealed info is read further
        // down.
        RevealedBattleInfo.onBattleStart(battle);

        class_310 mc = class_310.method_1551();
        // More than one mon per side selects compact tile placement, and the same flag is passed
        // on to the tile placement calculation.
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        // A grabbed cursor yields -1 for both coordinates, which the hover resolver treats as no
        // hover, so every panel slides closed while the cursor is grabbed.
        boolean mouseGrabbed = mc.field_1729.method_1613();
        double mouseX = mouseGrabbed ? -1.0 : mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480();
        double mouseY = mouseGrabbed ? -1.0 : mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        ThemeColors colors = resolveColors();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        Set<String> activeKeys = new HashSet<>();
        List<TileHoverPanelContext> contexts = new ArrayList<>();

        collectTileHoverPanelContexts(mc, battle, BattleSideHelper.getPlayerSide(battle), true, isCompact, activeKeys, contexts);
        collectTileHoverPanelContexts(mc, battle, BattleSideHelper.getOpponentSide(battle), false, isCompact, activeKeys, contexts);

        // At most one key is hovered; every other context is set unhovered below, so its panel
        // slides closed.
        String hoveredKey = resolveHoveredTileHoverPanel(contexts, mouseX, mouseY, screenWidth, screenHeight);
        for (TileHoverPanelContext context : contexts) {
            // States are created here before drawing, so a mon that appeared this frame starts at
            // progress 0.
            PanelAnimationState state = TILE_HOVER_ANIMATION_STATES.computeIfAbsent(context.animationKey(), ignored -> new PanelAnimationState());
            state.setHovered(context.animationKey().equals(hoveredKey));
        }

        // Drawn only after all hover flags are set; player contexts come first in the list, so
        // opponent panels are drawn after them.
        for (TileHoverPanelContext context : contexts) {
            renderBattleTileHoverPanel(gui, mc.field_1772, context, opacity, colors, screenWidth, screenHeight);
        }

        // Drops the states of mons that are no longer active, so a mon that returns later starts
        // closed.
        TILE_HOVER_ANIMATION_STATES.keySet().retainAll(activeKeys);
    }

    /**
     * Edge tab pass registered in init. With edge tabs off or no battle it clears animation state,
     * the data cache and drag state; multi-mon formats go to the compact strips without input
     * handling, and singles get edge tabs plus drag handling.
     */
    private static void render(class_332 gui) {
        if (!BattleExtrasConfig.useEdgeStatTabs()) {
            ANIMATION_STATES.clear();
            PANEL_DATA_CACHE.clear();
            resetInteractionState();
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            ANIMATION_STATES.clear();
            PANEL_DATA_CACHE.clear();
            resetInteractionState();
            return;
        }

        class_310 mc = class_310.method_1551();
        // More than one mon per side means compact strips instead of edge tabs.
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        
        boolean mouseGrabbed = mc.field_1729.method_1613();
        double mouseX = mouseGrabbed ? -1.0 : mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480();
        double mouseY = mouseGrabbed ? -1.0 : mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        ThemeColors colors = resolveColors();
        Set<String> activeKeys = new HashSet<>();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Compact panels do not use drag offsets, so any drag in progress is reset before drawing
        // them.
        if (isCompact) {
            resetInteractionState();
            renderCompactPanels(gui, mc, battle, mouseX, mouseY, opacity, colors, activeKeys);
            ANIMATION_STATES.keySet().retainAll(activeKeys);
            return;
        }

        // renderSideTabs fills layouts in draw order, and handleInput then hit-tests them from
        // last to first.
        List<PanelLayout> layouts = new ArrayList<>();
        renderSideTabs(gui, mc, battle, BattleSideHelper.getPlayerSide(battle), true, isCompact, screenWidth, mouseX, mouseY, opacity, colors, activeKeys, layouts);
        renderSideTabs(gui, mc, battle, BattleSideHelper.getOpponentSide(battle), false, isCompact, screenWidth, mouseX, mouseY, opacity, colors, activeKeys, layouts);
        handleInput(mc, layouts, screenWidth, screenHeight);
        // Pruning after both sides ran keeps states only for keys added this frame.
        ANIMATION_STATES.keySet().retainAll(activeKeys);
    }

    /**
     * Same steps as the tile hover pass: collect contexts for both sides, pick the single hovered
     * key, update every state, then draw each panel.
     */
    private static void renderCompactPanels(
            class_332 gui,
            class_310 mc,
            ClientBattle battle,
            double mouseX,
            double mouseY,
            float opacity,
        ThemeColors colors,
            Set<String> activeKeys
    ) {
        List<CompactPanelContext> contexts = new ArrayList<>();
        collectCompactPanelContexts(mc, battle, BattleSideHelper.getPlayerSide(battle), true, activeKeys, contexts);
        collectCompactPanelContexts(mc, battle, BattleSideHelper.getOpponentSide(battle), false, activeKeys, contexts);

        String hoveredKey = resolveHoveredCompactPanel(contexts, mouseX, mouseY);
        for (CompactPanelContext context : contexts) {
            PanelAnimationState state = ANIMATION_STATES.computeIfAbsent(context.animationKey(), ignored -> new PanelAnimationState());
            state.setHovered(context.animationKey().equals(hoveredKey));
        }

        for (CompactPanelContext context : contexts) {
            renderCompactPanel(gui, mc.field_1772, context, opacity, colors);
        }
    }

    private static void collectTileHoverPanelContexts(
            class_310 mc,
            ClientBattle battle,
            ClientBattleSide side,
            boolean playerSide,
            boolean isCompact,
            Set<String> activeKeys,
            List<TileHoverPanelContext> contexts
    ) {
        if (side == null) {
            return;
        }

        // Counting first is needed for the mirror: with two opponents, rank 0 gets visual rank 2 -
        // 0 - 1 = 1 and rank 1 gets 0.
        int totalMons = 0;
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon.getBattlePokemon() != null) {
                    totalMons++;
                }
            }
        }

        int rank = 0;
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon == null) {
                    continue;
                }
                // Opponent ranks are mirrored as in collectCompactPanelContexts, so each panel sits
                // on its own tile.
                CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(
                        mc,
                        battle,
                        activePokemon,
                        playerSide,
                        playerSide ? rank : (totalMons - rank - 1),
                        isCompact
                );
                // The key uses the unmirrored rank and the actor's showdown id; the tile-hover:
                // prefix keeps it apart from edge tab and compact keys.
                String animationKey = "tile-hover:" + (playerSide ? "player:" : "opponent:") + activePokemon.getActorShowdownId() + ":" + rank;
                activeKeys.add(animationKey);
                contexts.add(new TileHoverPanelContext(activePokemon, battlePokemon, placement, playerSide, animationKey));
                rank++;
            }
        }
    }

    private static String resolveHoveredTileHoverPanel(
            List<TileHoverPanelContext> contexts,
            double mouseX,
            double mouseY,
            int screenWidth,
            int screenHeight
    ) {
        if (mouseX < 0 || mouseY < 0) {
            return null;
        }

        for (int index = contexts.size() - 1; index >= 0; index--) {
            TileHoverPanelContext context = contexts.get(index);
            // Returns the key whose tile, or opened panel, contains the cursor, walking from last
            // to first so the panel drawn last wins when two overlap. A state missing here is
            // created at progress 0.
            PanelAnimationState state = TILE_HOVER_ANIMATION_STATES.computeIfAbsent(context.animationKey(), ignored -> new PanelAnimationState());
            int tileX = Math.round(context.placement().x());
            int tileY = context.placement().y();
            int tileWidth = context.placement().width();
            int tileHeight = context.placement().height();
            int panelX = getTileHoverPanelX(context, screenWidth);
            int panelY = getTileHoverPanelY(context, screenHeight);
            int panelHeight = Math.round(PANEL_HEIGHT * state.getProgress());
            // Bounds are inclusive on both ends, and the panel area counts only while it has some
            // height, so a closed panel does not take hover away from a tile.
            boolean withinTile = mouseX >= tileX && mouseX <= tileX + tileWidth && mouseY >= tileY && mouseY <= tileY + tileHeight;
            boolean withinPanel = panelHeight > 0 && mouseX >= panelX && mouseX <= panelX + TILE_HOVER_EXPANDED_WIDTH && mouseY >= panelY && mouseY <= panelY + panelHeight;
            if (withinTile || withinPanel) {
                return context.animationKey();
            }
        }

        return null;
    }

    /**
     * Player panels align with the tile's left edge and opponent panels with its right edge, then
     * X is clamped to the screen. E.g. an opponent tile at x 300 and width 120 wants 260, and on a
     * 400 px wide screen it is clamped to 240.
     */
    private static int getTileHoverPanelX(TileHoverPanelContext context, int screenWidth) {
        int tileX = Math.round(context.placement().x());
        int desiredX = context.playerSide() ? tileX : tileX + context.placement().width() - TILE_HOVER_EXPANDED_WIDTH;
        return Math.max(0, Math.min(screenWidth - TILE_HOVER_EXPANDED_WIDTH, desiredX));
    }

    /**
     * Starts one pixel above the tile bottom so panel and tile touch, and is clamped so a full
     * PANEL_HEIGHT panel stays on screen.
     */
    private static int getTileHoverPanelY(TileHoverPanelContext context, int screenHeight) {
        int desiredY = context.placement().y() + context.placement().height() - 1;
        return Math.max(0, Math.min(screenHeight - PANEL_HEIGHT, desiredY));
    }

    /**
     * Draws one tile hover panel whose height grows with the eased progress; nothing is drawn
     * while that height rounds to 0.
     */
    private static void renderBattleTileHoverPanel(
            class_332 gui,
            class_327 font,
            TileHoverPanelContext context,
            float opacity,
            ThemeColors colors,
            int screenWidth,
            int screenHeight
    ) {
        PanelAnimationState animationState = TILE_HOVER_ANIMATION_STATES.computeIfAbsent(context.animationKey(), ignored -> new PanelAnimationState());
        int detailHeight = Math.round(PANEL_HEIGHT * animationState.getProgress());
        if (detailHeight <= 0) {
            return;
        }

        int panelX = getTileHoverPanelX(context, screenWidth);
        int panelY = getTileHoverPanelY(context, screenHeight);
        String sideKey = context.playerSide() ? "player" : "opponent";
        ClientBattlePokemon battlePokemon = context.battlePokemon();
        String displayName = battlePokemon.getDisplayName().getString();
        String speciesName = battlePokemon.getSpecies().getName();
        // Always requested as expanded, so the snapshot includes types, abilities or exact stats
        // even while the panel is still opening.
        PanelDataSnapshot panelData = getPanelDataSnapshot(context.activePokemon(), battlePokemon, true, context.playerSide(), sideKey, displayName, speciesName);

        // Paired with the method_22909 at the end of this method; draws in between use the 0, 0,
        // 420 offset passed next, the same offset the edge and compact panels use.
        gui.method_51448().method_22903();
        gui.method_51448().method_22904(0.0, 0.0, 420.0);

        int border = BattleOpacityHelper.applyOpacity(colors.border(), opacity);
        int panelTop = BattleOpacityHelper.applyOpacity(colors.panelTop(), opacity);
        int panelBottom = BattleOpacityHelper.applyOpacity(colors.panelBottom(), opacity);
        int shadow = BattleOpacityHelper.applyOpacity(colors.shadow(), opacity);

        // Border first, then a gradient inset by one pixel, then one-pixel sheen and shadow lines
        // along the top and bottom inside the border.
        fillRoundedRect(gui, panelX, panelY, TILE_HOVER_EXPANDED_WIDTH, detailHeight, border);
        fillRoundedGradient(gui, panelX + 1, panelY + 1, TILE_HOVER_EXPANDED_WIDTH - 2, Math.max(0, detailHeight - 2), panelTop, panelBottom);
        gui.method_25294(panelX + 2, panelY + 1, panelX + TILE_HOVER_EXPANDED_WIDTH - 2, panelY + 2, BattleOpacityHelper.applyOpacity(colors.topSheen(), opacity));
        gui.method_25294(panelX + 2, panelY + detailHeight - 2, panelX + TILE_HOVER_EXPANDED_WIDTH - 2, panelY + detailHeight - 1, shadow);

        int guiWidth = class_310.method_1551().method_22683().method_4486();
        int guiHeight = class_310.method_1551().method_22683().method_4502();
        // Bounds are the panel grown by 2 px on each side and clamped to the GUI size. They follow
        // detailHeight, so content drawn before method_44380 below gets bounds that match the
        // current animated height.
        gui.method_44379(Math.max(0, panelX - 2), Math.max(0, panelY - 2), Math.min(guiWidth, panelX + TILE_HOVER_EXPANDED_WIDTH + 2), Math.min(guiHeight, panelY + detailHeight + 2));
        renderExpandedTileHoverContent(gui, font, context, panelData, panelX, panelY, opacity, colors);
        gui.method_44380();
        gui.method_51448().method_22909();
    }

    private static void renderExpandedTileHoverContent(
            class_332 gui,
            class_327 font,
            TileHoverPanelContext context,
            PanelDataSnapshot panelData,
            int detailX,
            int detailY,
            float opacity,
            ThemeColors colors
    ) {
        ClientBattlePokemon battlePokemon = context.battlePokemon();
        int detailLeft = detailX + 6;
        int detailRight = detailX + TILE_HOVER_EXPANDED_WIDTH - 6;
        int detailWidth = detailRight - detailLeft;
        int separator = BattleOpacityHelper.applyOpacity(colors.separator(), opacity);

        // Separators between the five base rows land 12, 21, 30 and 39 px below the panel top,
        // from ROW_Y_OFFSET - 1 + i * ROW_HEIGHT.
        for (int i = 1; i < BASE_STAT_ROW_COUNT; i++) {
            int separatorY = detailY + ROW_Y_OFFSET - 1 + i * ROW_HEIGHT;
            gui.method_25294(detailLeft - 1, separatorY, detailRight + 1, separatorY + 1, separator);
        }

        if (context.playerSide()) {
            for (int i = 0; i < BASE_STAT_ROW_COUNT; i++) {
                StatRow row = STAT_ROWS[i];
                int rowY = detailY + ROW_Y_OFFSET + i * ROW_HEIGHT;
                // A missing stage key counts as stage 0.
                int stageValue = panelData.stages.getOrDefault(row.stageKey(), 0);
                // The isChoiceItemBoostedStat highlight shows only when the stage is 0, because
                // renderDetailRow gives a non-zero stage its own color first.
                boolean choiceBoosted = LocalBattlePartyTracker.isChoiceItemBoostedStat(context.activePokemon(), battlePokemon, row.stageKey());
                // An exact stat from the local party is preferred; otherwise the value resolved by
                // CustomBattleTileRenderer is used. The stage multiplier is applied to whichever
                // one is chosen.
                Integer exactPlayerStat = getExactStatValue(panelData.exactPlayerStats, row.stageKey());
                int baseStatValue = exactPlayerStat != null
                        ? exactPlayerStat
                        : CustomBattleTileRenderer.resolveBaseStat(battlePokemon, row.stageKey());
                String valueText = Integer.toString(applyStatStage(baseStatValue, stageValue));
                renderDetailRow(gui, font, row, valueText, stageValue, choiceBoosted, detailLeft, detailRight, detailWidth, rowY, opacity, colors);
            }

            renderPlayerMatchupSection(gui, panelData.defenderTypes, detailLeft, detailRight, detailY + PLAYER_MATCHUP_SECTION_TOP, opacity, colors);
            return;
        }

        String speciesName = battlePokemon.getSpecies().getName();
        RevealedBattleInfo.PokemonRevealedInfo revealedInfo = RevealedBattleInfo.getRevealedInfo(speciesName);
        int columnGap = 8;
        // The stats column takes about half the inner width, but at least 58 px. For the 160 px
        // panel the inner width is 148, so 148 / 2 - 4 = 70, and the moves column starts 78 px
        // from detailLeft.
        int statsColumnRight = detailLeft + Math.max(58, (detailWidth / 2) - 4);
        int movesColumnLeft = statsColumnRight + columnGap;
        int movesColumnRight = detailRight;
        int headerY = detailY + OPPONENT_SECTION_HEADER_Y;
        int headerColor = BattleOpacityHelper.applyOpacity(colors.textDim(), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int dividerColor = BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 170), opacity);
        drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.stats"), detailLeft, headerY, headerColor, shadowColor, DETAIL_TEXT_SCALE);
        drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.moves"), movesColumnLeft, headerY, headerColor, shadowColor, DETAIL_TEXT_SCALE);
        // One-pixel vertical divider 2 px right of the stats column, running from near the headers
        // to 5 px above the type icon row.
        gui.method_25294(statsColumnRight + 2, detailY + 5, statsColumnRight + 3, detailY + WEAKNESS_SECTION_TOP - 5, dividerColor);

        for (int i = 0; i < BASE_STAT_ROW_COUNT; i++) {
            StatRow row = STAT_ROWS[i];
            int rowY = detailY + OPPONENT_DETAIL_ROW_START_Y + i * ROW_HEIGHT;
            int stageValue = panelData.stages.getOrDefault(row.stageKey(), 0);
            // Opponent values are ranges estimated from base stat and level, with the stage
            // applied to both ends of the range.
            String valueText = formatEstimatedStatRange(battlePokemon, row.stageKey(), stageValue);
            renderDetailRow(gui, font, row, valueText, stageValue, false, detailLeft, statsColumnRight, statsColumnRight - detailLeft, rowY, opacity, colors);
        }

        renderMoveSection(gui, font, revealedInfo, movesColumnLeft, movesColumnRight, detailY + OPPONENT_DETAIL_ROW_START_Y, opacity, colors);
        renderAbilitySection(gui, font, panelData.possibleAbilities, resolveRevealedAbilityId(speciesName), resolveRevealedAbilityDisplay(speciesName), detailLeft, statsColumnRight, detailY + OPPONENT_ABILITY_SECTION_TOP, opacity, colors);
        renderHeldItemSection(gui, font, revealedInfo, speciesName, movesColumnLeft, movesColumnRight, detailY + OPPONENT_ABILITY_SECTION_TOP, opacity, colors);
        renderWeaknessSection(gui, panelData.defenderTypes, detailLeft, detailRight, detailY + WEAKNESS_SECTION_TOP, opacity, colors);
    }

    private static void collectCompactPanelContexts(
            class_310 mc,
            ClientBattle battle,
            ClientBattleSide side,
            boolean playerSide,
            Set<String> activeKeys,
            List<CompactPanelContext> contexts
    ) {
        if (side == null) {
            return;
        }

        List<ActiveClientBattlePokemon> activeMons = new ArrayList<>();
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                if (activePokemon.getBattlePokemon() == null) {
                    continue;
                }
                activeMons.add(activePokemon);
            }
        }

        int totalMons = activeMons.size();
        for (int rank = 0; rank < totalMons; rank++) {
            ActiveClientBattlePokemon activePokemon = activeMons.get(rank);
            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            // Mirrors opponent order as the tile hover collector does; e.g. three opponents map
            // ranks 0, 1, 2 to visual ranks 2, 1, 0.
            int visualRank = playerSide ? rank : (totalMons - rank - 1);
            CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(
                    mc,
                    battle,
                    activePokemon,
                    playerSide,
                    visualRank,
                    true
            );

            // Same key format as edge tabs, and both live in ANIMATION_STATES; render runs only
            // one of the two paths per frame.
            String animationKey = (playerSide ? "player:" : "opponent:") + activePokemon.getActorShowdownId() + ":" + rank;
            activeKeys.add(animationKey);
            contexts.add(new CompactPanelContext(activePokemon, battlePokemon, placement, playerSide, animationKey));
        }
    }

    /**
     * Same back-to-front hit test as the tile hover version, over the strip and, while it has
     * height, the detail panel below it.
     */
    private static String resolveHoveredCompactPanel(List<CompactPanelContext> contexts, double mouseX, double mouseY) {
        if (mouseX < 0 || mouseY < 0) {
            return null;
        }

        for (int index = contexts.size() - 1; index >= 0; index--) {
            CompactPanelContext context = contexts.get(index);
            PanelAnimationState state = ANIMATION_STATES.computeIfAbsent(context.animationKey(), ignored -> new PanelAnimationState());

            int stripX = getCompactStripX(context.placement());
            int stripY = getCompactStripY(context.placement());
            int stripWidth = getCompactStripWidth(context.placement());
            int detailX = getCompactExpandedX(context.placement(), context.playerSide());
            int detailY = getCompactExpandedY(context.placement());
            int detailHeight = Math.round(COMPACT_EXPANDED_HEIGHT * state.getProgress());

            boolean withinStrip = mouseX >= stripX && mouseX <= stripX + stripWidth && mouseY >= stripY && mouseY <= stripY + COMPACT_STRIP_HEIGHT;
            boolean withinDetail = detailHeight > 0 && mouseX >= detailX && mouseX <= detailX + COMPACT_EXPANDED_WIDTH && mouseY >= detailY && mouseY <= detailY + detailHeight;
            if (withinStrip || withinDetail) {
                return context.animationKey();
            }
        }

        return null;
    }

    /**
     * Draws one side's edge tabs and records each panel's bounds and default position in layouts
     * for handleInput. Sizes are computed twice: first from last frame's progress to hit-test the
     * cursor, then again after setHovered, so the drawn size matches the updated state.
     */
    private static void renderSideTabs(
            class_332 gui,
            class_310 mc,
            ClientBattle battle,
            ClientBattleSide side,
            boolean playerSide,
            boolean isCompact,
            int screenWidth,
            double mouseX,
            double mouseY,
            float opacity,
            ThemeColors colors,
            Set<String> activeKeys,
            List<PanelLayout> layouts
    ) {
        if (side == null) {
            return;
        }

        int rank = 0;
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon == null) {
                    continue;
                }

                // Edge tabs pass the unmirrored rank, unlike the other two layouts.
                CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, playerSide, rank, isCompact);
                String animationKey = (playerSide ? "player:" : "opponent:") + activePokemon.getActorShowdownId() + ":" + rank;
                activeKeys.add(animationKey);

                PanelAnimationState animationState = ANIMATION_STATES.computeIfAbsent(animationKey, ignored -> new PanelAnimationState());
                
                // Override dragging state so it gets locked to fully open preview while dragging
                float progress = animationState.getProgress();
                if (isDragging && draggingPlayerSide == playerSide) {
                    progress = 1.0f;
                }
                
                // Width and height grow linearly with progress: at progress 1 the panel is
                // EXPANDED_WIDTH by PANEL_HEIGHT, at 0 it is 24 by 80.
                int currentWidth = COLLAPSED_WIDTH + Math.round((EXPANDED_WIDTH - COLLAPSED_WIDTH) * progress);
                int currentHeight = COLLAPSED_PANEL_HEIGHT + Math.round((PANEL_HEIGHT - COLLAPSED_PANEL_HEIGHT) * progress);
                
                // Get offsets
                int defaultStripX = playerSide ? 0 : screenWidth - COLLAPSED_WIDTH;
                int defaultPanelY = placement.y() + placement.height() + PANEL_TOP_OFFSET;
                
                int stripOffsetX = playerSide ? BattleExtrasConfig.getPlayerStatTabOffsetX() : BattleExtrasConfig.getOpponentStatTabOffsetX();
                int panelOffsetY = playerSide ? BattleExtrasConfig.getPlayerStatTabOffsetY() : BattleExtrasConfig.getOpponentStatTabOffsetY();
                
                // Player strips default to the left screen edge and opponent strips to the right
                // edge minus the strip width; the configured offsets move the strip, and the panel
                // is placed from the strip.
                int stripX = defaultStripX + stripOffsetX;
                int panelY = defaultPanelY + panelOffsetY;
                // Opponent panels grow leftward from their strip: on a 400 px screen with zero
                // offsets the strip is at 376, and a fully open panel starts at 376 - 160 = 216.
                int panelX = playerSide ? stripX : (stripX - (currentWidth - COLLAPSED_WIDTH));

                // Check hover based on current animation size
                boolean hovered = mouseX >= panelX && mouseX <= panelX + currentWidth && mouseY >= panelY && mouseY <= panelY + currentHeight;
                
                if (isDragging && draggingPlayerSide == playerSide) {
                    hovered = true; // keep it open while dragging
                }
                
                // The state records start and end times only on changes, so calling this every
                // frame does not restart the slide.
                animationState.setHovered(hovered);
                progress = animationState.getProgress();
                if (isDragging && draggingPlayerSide == playerSide) {
                    progress = 1.0f;
                }
                
                currentWidth = COLLAPSED_WIDTH + Math.round((EXPANDED_WIDTH - COLLAPSED_WIDTH) * progress);
                currentHeight = COLLAPSED_PANEL_HEIGHT + Math.round((PANEL_HEIGHT - COLLAPSED_PANEL_HEIGHT) * progress);
                
                panelX = playerSide ? stripX : (stripX - (currentWidth - COLLAPSED_WIDTH));

                // The layout gets the drawn bounds plus the defaults, so handleInput can turn an
                // absolute drag position back into offsets.
                layouts.add(new PanelLayout(playerSide, panelX, panelY, currentWidth, currentHeight, defaultStripX, defaultPanelY));
                renderPanel(gui, mc.field_1772, activePokemon, battlePokemon, playerSide, panelX, panelY, currentWidth, currentHeight, opacity, colors);
                rank++;
            }
        }
    }

    /**
     * The compact strip starts 4 px inside the tile, is the tile width minus 8 but never narrower
     * than 64 px, and sits 2 px below the tile.
     */
    static int getCompactStripX(CustomBattleTileRenderer.TilePlacement placement) {
        return Math.round(placement.x()) + COMPACT_STRIP_SIDE_INSET;
    }

    static int getCompactStripY(CustomBattleTileRenderer.TilePlacement placement) {
        return placement.y() + placement.height() + COMPACT_STRIP_TOP_OFFSET;
    }

    static int getCompactStripWidth(CustomBattleTileRenderer.TilePlacement placement) {
        return Math.max(64, placement.width() - (COMPACT_STRIP_SIDE_INSET * 2));
    }

    /**
     * Player detail panels align with the strip's left edge and opponent panels with its right
     * edge, so they can extend past the tile; no screen clamp is applied here.
     */
    private static int getCompactExpandedX(CustomBattleTileRenderer.TilePlacement placement, boolean playerSide) {
        int stripX = getCompactStripX(placement);
        int stripWidth = getCompactStripWidth(placement);
        return playerSide ? stripX : (stripX + stripWidth - COMPACT_EXPANDED_WIDTH);
    }

    /**
     * Overlaps the strip's bottom row by one pixel.
     */
    private static int getCompactExpandedY(CustomBattleTileRenderer.TilePlacement placement) {
        return getCompactStripY(placement) + COMPACT_STRIP_HEIGHT - 1;
    }

    /**
     * Draws one compact strip and, while its height is above zero, the detail panel below it. The
     * strip of every active mon is drawn each frame, open or not.
     */
    private static void renderCompactPanel(class_332 gui, class_327 font, CompactPanelContext context, float opacity, ThemeColors colors) {
        ClientBattlePokemon battlePokemon = context.battlePokemon();
        boolean playerSide = context.playerSide();
        String sideKey = playerSide ? "player" : "opponent";
        String displayName = battlePokemon.getDisplayName().getString();
        String speciesName = battlePokemon.getSpecies().getName();

        PanelAnimationState animationState = ANIMATION_STATES.computeIfAbsent(context.animationKey(), ignored -> new PanelAnimationState());
        int stripX = getCompactStripX(context.placement());
        int stripY = getCompactStripY(context.placement());
        int stripWidth = getCompactStripWidth(context.placement());
        int detailX = getCompactExpandedX(context.placement(), playerSide);
        int detailY = getCompactExpandedY(context.placement());
        int detailHeight = Math.round(COMPACT_EXPANDED_HEIGHT * animationState.getProgress());
        // The expanded flag is part of the cache key, so the closed and opening states use
        // separate snapshots; the closed one lacks types and abilities.
        boolean expanded = detailHeight > 0;

        PanelDataSnapshot panelData = getPanelDataSnapshot(context.activePokemon(), battlePokemon, expanded, playerSide, sideKey, displayName, speciesName);
        Map<String, Integer> stages = panelData.stages;
        List<AbilityEntry> possibleAbilities = panelData.possibleAbilities;
        List<String> defenderTypes = panelData.defenderTypes;
        Map<Stat, Integer> exactPlayerStats = panelData.exactPlayerStats;

        // Two method_22903 calls here and further down are matched by method_22909 calls: the
        // inner one closes with the detail block, the outer one at the end of the method.
        gui.method_51448().method_22903();
        gui.method_51448().method_22904(0.0, 0.0, 420.0);

        int border = BattleOpacityHelper.applyOpacity(colors.border(), opacity);
        int borderLight = BattleOpacityHelper.applyOpacity(colors.borderHighlight(), opacity);
        int panelTop = BattleOpacityHelper.applyOpacity(colors.panelTop(), opacity);
        int panelBottom = BattleOpacityHelper.applyOpacity(colors.panelBottom(), opacity);
        int stripTop = BattleOpacityHelper.applyOpacity(colors.stripTop(), opacity);
        int stripBottom = BattleOpacityHelper.applyOpacity(colors.stripBottom(), opacity);
        int separator = BattleOpacityHelper.applyOpacity(colors.separator(), opacity);
        int shadow = BattleOpacityHelper.applyOpacity(colors.shadow(), opacity);

        fillRoundedRect(gui, stripX, stripY, stripWidth, COMPACT_STRIP_HEIGHT, borderLight);
        fillRoundedGradient(gui, stripX + 1, stripY + 1, stripWidth - 2, COMPACT_STRIP_HEIGHT - 2, stripTop, stripBottom);
        gui.method_25294(stripX + 2, stripY + 1, stripX + stripWidth - 2, stripY + 2, BattleOpacityHelper.applyOpacity(colors.topSheen(), opacity));
        gui.method_25294(stripX + 2, stripY + COMPACT_STRIP_HEIGHT - 2, stripX + stripWidth - 2, stripY + COMPACT_STRIP_HEIGHT - 1, shadow);
        renderCompactStageStrip(gui, font, stages, stripX, stripY, stripWidth, opacity, colors);

        // The detail block adds a further 40 on the third axis over the strip's offset, and its
        // bounds come from the current animated height.
        if (detailHeight > 0) {
            gui.method_51448().method_22903();
            gui.method_51448().method_22904(0.0, 0.0, 40.0);
            fillRoundedRect(gui, detailX, detailY, COMPACT_EXPANDED_WIDTH, detailHeight, border);
            fillRoundedGradient(gui, detailX + 1, detailY + 1, COMPACT_EXPANDED_WIDTH - 2, Math.max(0, detailHeight - 2), panelTop, panelBottom);
            gui.method_25294(detailX + 2, detailY + 1, detailX + COMPACT_EXPANDED_WIDTH - 2, detailY + 2, BattleOpacityHelper.applyOpacity(colors.topSheen(), opacity));
            gui.method_25294(detailX + 2, detailY + detailHeight - 2, detailX + COMPACT_EXPANDED_WIDTH - 2, detailY + detailHeight - 1, shadow);

            int guiWidth = class_310.method_1551().method_22683().method_4486();
            int guiHeight = class_310.method_1551().method_22683().method_4502();
            gui.method_44379(Math.max(0, detailX - 2), Math.max(0, detailY - 2), Math.min(guiWidth, detailX + COMPACT_EXPANDED_WIDTH + 2), Math.min(guiHeight, detailY + detailHeight + 2));

            int detailLeft = detailX + 6;
            int detailRight = detailX + COMPACT_EXPANDED_WIDTH - 6;
            int detailWidth = detailRight - detailLeft;
            // Same five-row separators as the tile hover panel, 12 to 39 px below detailY.
            for (int i = 1; i < BASE_STAT_ROW_COUNT; i++) {
                int separatorY = detailY + ROW_Y_OFFSET - 1 + i * ROW_HEIGHT;
                gui.method_25294(detailLeft - 1, separatorY, detailRight + 1, separatorY + 1, separator);
            }

            if (playerSide) {
                for (int i = 0; i < BASE_STAT_ROW_COUNT; i++) {
                    StatRow row = STAT_ROWS[i];
                    int rowY = detailY + ROW_Y_OFFSET + i * ROW_HEIGHT;
                    int stageValue = stages.getOrDefault(row.stageKey(), 0);
                    boolean choiceBoosted = LocalBattlePartyTracker.isChoiceItemBoostedStat(context.activePokemon(), battlePokemon, row.stageKey());
                    Integer exactPlayerStat = getExactStatValue(exactPlayerStats, row.stageKey());
                    int baseStatValue = exactPlayerStat != null
                            ? exactPlayerStat
                            : CustomBattleTileRenderer.resolveBaseStat(battlePokemon, row.stageKey());
                    String valueText = Integer.toString(applyStatStage(baseStatValue, stageValue));
                    renderDetailRow(gui, font, row, valueText, stageValue, choiceBoosted, detailLeft, detailRight, detailWidth, rowY, opacity, colors);
                }

                renderPlayerMatchupSection(gui, defenderTypes, detailLeft, detailRight, detailY + PLAYER_MATCHUP_SECTION_TOP, opacity, colors);
            } else {
                RevealedBattleInfo.PokemonRevealedInfo revealedInfo = RevealedBattleInfo.getRevealedInfo(speciesName);
                int columnGap = 8;
                // The inner width here is 184 - 12 = 172, so the stats column is 172 / 2 - 4 = 82
                // px wide and the moves column starts 90 px from detailLeft.
                int statsColumnRight = detailLeft + Math.max(58, (detailWidth / 2) - 4);
                int movesColumnLeft = statsColumnRight + columnGap;
                int movesColumnRight = detailRight;
                int headerY = detailY + OPPONENT_SECTION_HEADER_Y;
                int headerColor = BattleOpacityHelper.applyOpacity(colors.textDim(), opacity);
                int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
                int dividerColor = BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 170), opacity);
                drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.stats"), detailLeft, headerY, headerColor, shadowColor, DETAIL_TEXT_SCALE);
                drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.moves"), movesColumnLeft, headerY, headerColor, shadowColor, DETAIL_TEXT_SCALE);
                gui.method_25294(statsColumnRight + 2, detailY + 5, statsColumnRight + 3, detailY + WEAKNESS_SECTION_TOP - 5, dividerColor);
                for (int i = 0; i < BASE_STAT_ROW_COUNT; i++) {
                    StatRow row = STAT_ROWS[i];
                    int rowY = detailY + OPPONENT_DETAIL_ROW_START_Y + i * ROW_HEIGHT;
                    int stageValue = stages.getOrDefault(row.stageKey(), 0);
                    String valueText = formatEstimatedStatRange(battlePokemon, row.stageKey(), stageValue);
                    renderDetailRow(gui, font, row, valueText, stageValue, false, detailLeft, statsColumnRight, statsColumnRight - detailLeft, rowY, opacity, colors);
                }
                renderMoveSection(gui, font, revealedInfo, movesColumnLeft, movesColumnRight, detailY + OPPONENT_DETAIL_ROW_START_Y, opacity, colors);
                renderAbilitySection(gui, font, possibleAbilities, resolveRevealedAbilityId(speciesName), resolveRevealedAbilityDisplay(speciesName), detailLeft, statsColumnRight, detailY + OPPONENT_ABILITY_SECTION_TOP, opacity, colors);
                renderHeldItemSection(gui, font, revealedInfo, speciesName, movesColumnLeft, movesColumnRight, detailY + OPPONENT_ABILITY_SECTION_TOP, opacity, colors);
                renderWeaknessSection(gui, defenderTypes, detailLeft, detailRight, detailY + WEAKNESS_SECTION_TOP, opacity, colors);
            }

            gui.method_44380();
            gui.method_51448().method_22909();
        }

        gui.method_51448().method_22909();
    }

    /**
     * Lays the eight stage cells out four per row in two rows, and the last column takes whatever
     * width is left. For a 112 px strip, cells are (112 - 4) / 4 = 27 px; the fourth starts at x +
     * 83 and gets x + 112 - 2 - (x + 83) = 27 px.
     */
    private static void renderCompactStageStrip(class_332 gui, class_327 font, Map<String, Integer> stages, int x, int y, int width, float opacity, ThemeColors colors) {
        int contentLeft = x + 2;
        int contentTop = y + 2;
        // With the 64 px minimum strip, (64 - 4) / 4 = 15 is raised to 18, so the fourth cell
        // starts at x + 56 and takes the remaining 6 px.
        int cellWidth = Math.max(18, (width - 4) / COMPACT_STRIP_COLUMNS);
        for (int i = 0; i < STAT_ROWS.length; i++) {
            StatRow row = STAT_ROWS[i];
            int cellColumn = i % COMPACT_STRIP_COLUMNS;
            int cellRow = i / COMPACT_STRIP_COLUMNS;
            int cellX = contentLeft + cellColumn * cellWidth;
            int cellY = contentTop + cellRow * COMPACT_STRIP_ROW_HEIGHT;
            int actualCellWidth = cellColumn == COMPACT_STRIP_COLUMNS - 1 ? (x + width - 2 - cellX) : cellWidth;
            renderCompactStageStripCell(gui, font, row, stages.getOrDefault(row.stageKey(), 0), cellX, cellY, actualCellWidth, opacity, colors);
        }
    }

    /**
     * Each cell tints theme colors toward the stat's accent. The label uses the accent itself, and
     * the value uses the stage color unless the stage is 0.
     */
    private static void renderCompactStageStripCell(class_332 gui, class_327 font, StatRow row, int stageValue, int x, int y, int width, float opacity, ThemeColors colors) {
        int accent = getStatBaseColor(row.stageKey(), colors);
        int cellBorder = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.borderHighlight(), accent, 0.18F), 90), opacity);
        int cellTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.stripTop(), accent, 0.12F), 222), opacity);
        int cellBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.stripBottom(), accent, 0.08F), 210), opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(accent, opacity);
        int valueColor = BattleOpacityHelper.applyOpacity(stageValue == 0 ? colors.valueText() : getStageColor(stageValue), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);

        fillRoundedRect(gui, x, y, width - 1, 6, cellBorder);
        fillRoundedGradient(gui, x + 1, y + 1, width - 3, 4, cellTop, cellBottom);
        int textY = y + 1;
        drawShadowedTextScaled(gui, font, localize(row.abbreviationKey()), x + 2, textY, labelColor, shadowColor, COMPACT_STRIP_TEXT_SCALE);
        String stageText = formatStage(stageValue);
        int valueWidth = getScaledTextWidth(font, stageText, COMPACT_STRIP_TEXT_SCALE);
        // The value is right-aligned 3 px from the cell's edge but never starts less than 10 px
        // from its left, keeping it clear of the label.
        drawShadowedTextScaled(gui, font, stageText, x + Math.max(10, width - valueWidth - 3), textY, valueColor, shadowColor, COMPACT_STRIP_TEXT_SCALE);
    }

    /**
     * Edge tab dragging, run after both sides are drawn. A press that starts over a panel begins a
     * drag; while the button is held the panel follows the cursor and its position is written as
     * transient offsets; on release the layout is saved if it moved.
     */
    private static void handleInput(class_310 mc, List<PanelLayout> layouts, int screenWidth, int screenHeight) {
        boolean mouseGrabbed = mc.field_1729.method_1613();
        long windowHandle = mc.method_22683().method_4490();
        // The mouse is mapped from window pixels to scaled GUI units with the same ratio the
        // layouts use, so the hit tests line up.
        int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507());
        // A grabbed cursor counts as released, which ends any drag and saves a pending layout.
        boolean isMouseDown = !mouseGrabbed && GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        
        PanelLayout hoveredLayout = null;
        // Back-to-front search, so the panel drawn last wins if two overlap.
        for (int i = layouts.size() - 1; i >= 0; i--) {
            PanelLayout layout = layouts.get(i);
            if (mouseX >= layout.x() && mouseX <= layout.x() + layout.width() &&
                mouseY >= layout.y() && mouseY <= layout.y() + layout.height()) {
                hoveredLayout = layout;
                break;
            }
        }
        
        if (isMouseDown) {
            // Only a fresh press, with the button up last frame, over a panel starts a drag;
            // holding the button and moving onto a panel does not.
            if (!wasMousePressed && hoveredLayout != null) {
                isDragging = true;
                draggingPlayerSide = hoveredLayout.playerSide();
                // The grab point is kept relative to the panel, so the panel does not jump to the
                // cursor.
                dragOffsetX = mouseX - hoveredLayout.x();
                dragOffsetY = mouseY - hoveredLayout.y();
                dragDefaultStripX = hoveredLayout.defaultStripX();
                dragDefaultY = hoveredLayout.defaultY();
            } else if (isDragging) {
                // During a drag renderSideTabs forces progress to 1, so the panel is treated at
                // its full EXPANDED_WIDTH here.
                int currentWidth = EXPANDED_WIDTH;
                int newPanelX = mouseX - dragOffsetX;
                int newPanelY = mouseY - dragOffsetY;
                
                // Clamp to screen bounds
                newPanelX = Math.max(0, Math.min(screenWidth - currentWidth, newPanelX));
                newPanelY = Math.max(0, Math.min(screenHeight - PANEL_HEIGHT, newPanelY));
                
                // For opponents the strip is the panel's right end: dropping the panel at x 200
                // puts the strip at 200 + 184 - 24 = 360, which with a default strip X of 376 is
                // an offset of -16.
                int newStripX = draggingPlayerSide ? newPanelX : (newPanelX + currentWidth - COLLAPSED_WIDTH);
                
                int offsetX = newStripX - dragDefaultStripX;
                int offsetY = newPanelY - dragDefaultY;
                // Offsets are applied on every move but only marked pending; the save happens on
                // release.
                BattleExtrasConfig.setStatTabOffsetsTransient(draggingPlayerSide, offsetX, offsetY);
                pendingLayoutSave = true;
            }
        } else {
            // Saves once per release, and only if a drag moved the panel; isDragging is cleared on
            // every release.
            if (wasMousePressed && pendingLayoutSave) {
                BattleExtrasConfig.saveStatTabLayout();
                pendingLayoutSave = false;
            }
            isDragging = false;
        }
        // Stored for edge detection on the next frame.
        wasMousePressed = isMouseDown;
    }

    /**
     * Clears press and drag tracking but leaves the configured offsets in place; offsets from an
     * unfinished drag stay applied without being saved.
     */
    private static void resetInteractionState() {
        wasMousePressed = false;
        isDragging = false;
        pendingLayoutSave = false;
    }

    /**
     * Draws one edge tab: a strip of eight stage rows on the screen-edge side and, once the tab is
     * wide enough, a detail area on the inner side. The strip is drawn at every width, so a closed
     * tab shows just the strip.
     */
    private static void renderPanel(class_332 gui, class_327 font, ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon,
                                    boolean playerSide, int x, int y, int width, int height, float opacity, ThemeColors colors) {
        String sideKey = playerSide ? "player" : "opponent";
        String displayName = battlePokemon.getDisplayName().getString();
        String speciesName = battlePokemon.getSpecies().getName();

        // Opponent strips are the rightmost 24 px, with the detail area from the panel's left edge
        // plus 5 to 4 px short of the strip; player panels mirror this.
        int stripX = playerSide ? x : (x + width - COLLAPSED_WIDTH);
        int detailLeft = playerSide ? (stripX + COLLAPSED_WIDTH + 4) : (x + 5);
        int detailRight = playerSide ? (x + width - 5) : (stripX - 4);
        // Details need more than 52 px of width, i.e. round(160 * progress) of at least 29, which
        // is reached at about progress 0.18.
        boolean expanded = width > (COLLAPSED_WIDTH + 28) && detailRight > detailLeft;

        PanelDataSnapshot panelData = getPanelDataSnapshot(activePokemon, battlePokemon, expanded, playerSide, sideKey, displayName, speciesName);
        Map<String, Integer> stages = panelData.stages;
        List<AbilityEntry> possibleAbilities = panelData.possibleAbilities;
        List<String> defenderTypes = panelData.defenderTypes;
        Map<Stat, Integer> exactPlayerStats = panelData.exactPlayerStats;

        gui.method_51448().method_22903();
        gui.method_51448().method_22904(0.0, 0.0, 420.0);

        int border = BattleOpacityHelper.applyOpacity(colors.border(), opacity);
        int borderLight = BattleOpacityHelper.applyOpacity(colors.borderHighlight(), opacity);
        int panelTop = BattleOpacityHelper.applyOpacity(colors.panelTop(), opacity);
        int panelBottom = BattleOpacityHelper.applyOpacity(colors.panelBottom(), opacity);
        int stripTop = BattleOpacityHelper.applyOpacity(colors.stripTop(), opacity);
        int stripBottom = BattleOpacityHelper.applyOpacity(colors.stripBottom(), opacity);
        int separator = BattleOpacityHelper.applyOpacity(colors.separator(), opacity);
        int shadow = BattleOpacityHelper.applyOpacity(colors.shadow(), opacity);
        int stripEdgeShadow = BattleOpacityHelper.applyOpacity(withAlpha(colors.shadow(), 156), opacity);
        int stripInnerHighlight = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.borderHighlight(), colors.textMain(), 0.28F), 118), opacity);

        fillRoundedRect(gui, x, y, width, height, border);
        fillRoundedGradient(gui, x + 1, y + 1, width - 2, height - 2, panelTop, panelBottom);
        gui.method_25294(x + 2, y + 1, x + width - 2, y + 2, BattleOpacityHelper.applyOpacity(colors.topSheen(), opacity));
        gui.method_25294(x + 2, y + height - 2, x + width - 2, y + height - 1, shadow);

        // The strip shell rounds only its outer corners through the leftSide flag, so it joins the
        // detail area flush on the inner edge.
        fillStripShell(gui, stripX, y, COLLAPSED_WIDTH, height, playerSide, borderLight);
        fillStripGradient(gui, stripX + 1, y + 1, COLLAPSED_WIDTH - 2, height - 2, playerSide, stripTop, stripBottom);
        
        // An edge shadow on the strip's inner side and a highlight on its outer side, mirrored for
        // the opponent.
        if (playerSide) {
            gui.method_25294(stripX + COLLAPSED_WIDTH - 2, y + 2, stripX + COLLAPSED_WIDTH - 1, y + height - 2, stripEdgeShadow);
            gui.method_25294(stripX + 1, y + 2, stripX + 2, y + height - 2, stripInnerHighlight);
        } else {
            gui.method_25294(stripX + 1, y + 2, stripX + 2, y + height - 2, stripEdgeShadow);
            gui.method_25294(stripX + COLLAPSED_WIDTH - 2, y + 2, stripX + COLLAPSED_WIDTH - 1, y + height - 2, stripInnerHighlight);
        }
        
        int guiWidth = class_310.method_1551().method_22683().method_4486();
        int guiHeight = class_310.method_1551().method_22683().method_4502();
        // Bounds reach 6 px above and 8 px below the panel, more than the detail panels use, and
        // are clamped to the GUI size.
        int scissorLeft = Math.max(0, x - 2);
        int scissorTop = Math.max(0, y - 6);
        int scissorRight = Math.min(guiWidth, x + width + 2);
        int scissorBottom = Math.min(guiHeight, y + height + 8);
        gui.method_44379(scissorLeft, scissorTop, scissorRight, scissorBottom);

        // Separators run the full panel width for all eight rows, where the detail-only panels
        // draw four.
        for (int i = 1; i < STAT_ROWS.length; i++) {
            int separatorY = y + ROW_Y_OFFSET - 1 + i * ROW_HEIGHT;
            gui.method_25294(x + 2, separatorY, x + width - 2, separatorY + 1, separator);
        }

        for (int i = 0; i < STAT_ROWS.length; i++) {
            StatRow row = STAT_ROWS[i];
            int rowY = y + ROW_Y_OFFSET + i * ROW_HEIGHT;
            int stageValue = stages.getOrDefault(row.stageKey(), 0);
            // Strip text starts 3 px into the strip.
            renderStageStripRow(gui, font, row, stageValue, stripX + 3, rowY, opacity, colors);
        }

        if (expanded) {
            int detailWidth = detailRight - detailLeft;

            if (playerSide) {
                for (int i = 0; i < BASE_STAT_ROW_COUNT; i++) {
                    StatRow row = STAT_ROWS[i];
                    int rowY = y + ROW_Y_OFFSET + i * ROW_HEIGHT;
                    int stageValue = stages.getOrDefault(row.stageKey(), 0);
                    boolean choiceBoosted = LocalBattlePartyTracker.isChoiceItemBoostedStat(activePokemon, battlePokemon, row.stageKey());
                    Integer exactPlayerStat = getExactStatValue(exactPlayerStats, row.stageKey());
                    int baseStatValue = exactPlayerStat != null
                            ? exactPlayerStat
                            : CustomBattleTileRenderer.resolveBaseStat(battlePokemon, row.stageKey());
                    String valueText = Integer.toString(applyStatStage(baseStatValue, stageValue));
                    renderDetailRow(gui, font, row, valueText, stageValue, choiceBoosted, detailLeft, detailRight, detailWidth, rowY, opacity, colors);
                }

                // === PLAYER PANEL: Show stats + type matchup ===
                renderPlayerMatchupSection(gui, defenderTypes, detailLeft, detailRight, y + PLAYER_MATCHUP_SECTION_TOP, opacity, colors);
            } else {
                // === OPPONENT PANEL: Show stats + moves + abilities + held items + type matchup ===
                RevealedBattleInfo.PokemonRevealedInfo revealedInfo = RevealedBattleInfo.getRevealedInfo(speciesName);
                int columnGap = 8;
                // For a full 184 px tab the inner width is 184 - 24 - 9 = 151 px on either side,
                // giving a 71 px stats column.
                int statsColumnRight = detailLeft + Math.max(58, (detailWidth / 2) - 4);
                int movesColumnLeft = statsColumnRight + columnGap;
                int movesColumnRight = detailRight;
                int headerY = y + OPPONENT_SECTION_HEADER_Y;
                int headerColor = BattleOpacityHelper.applyOpacity(colors.textDim(), opacity);
                int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
                int dividerColor = BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 170), opacity);
                drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.stats"), detailLeft, headerY, headerColor, shadowColor, DETAIL_TEXT_SCALE);
                drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.moves"), movesColumnLeft, headerY, headerColor, shadowColor, DETAIL_TEXT_SCALE);
                gui.method_25294(statsColumnRight + 2, y + 5, statsColumnRight + 3, y + WEAKNESS_SECTION_TOP - 5, dividerColor);

                for (int i = 0; i < BASE_STAT_ROW_COUNT; i++) {
                    StatRow row = STAT_ROWS[i];
                    int rowY = y + OPPONENT_DETAIL_ROW_START_Y + i * ROW_HEIGHT;
                    int stageValue = stages.getOrDefault(row.stageKey(), 0);
                    String valueText = formatEstimatedStatRange(battlePokemon, row.stageKey(), stageValue);
                    renderDetailRow(gui, font, row, valueText, stageValue, false, detailLeft, statsColumnRight, statsColumnRight - detailLeft, rowY, opacity, colors);
                }

                renderMoveSection(gui, font, revealedInfo, movesColumnLeft, movesColumnRight, y + OPPONENT_DETAIL_ROW_START_Y, opacity, colors);
                renderAbilitySection(gui, font, possibleAbilities, resolveRevealedAbilityId(speciesName), resolveRevealedAbilityDisplay(speciesName), detailLeft, statsColumnRight, y + OPPONENT_ABILITY_SECTION_TOP, opacity, colors);
                renderHeldItemSection(gui, font, revealedInfo, speciesName, movesColumnLeft, movesColumnRight, y + OPPONENT_ABILITY_SECTION_TOP, opacity, colors);
                renderWeaknessSection(gui, defenderTypes, detailLeft, detailRight, y + WEAKNESS_SECTION_TOP, opacity, colors);
            }
        }

        gui.method_44380();
        gui.method_51448().method_22909();
    }

    /**
     * Draws one row of the strip: a tinted box, the stat's abbreviation on the left and the signed
     * stage on the right.
     */
    private static void renderStageStripRow(class_332 gui, class_327 font, StatRow row, int stageValue, int x, int y, float opacity, ThemeColors colors) {
        int labelColor = BattleOpacityHelper.applyOpacity(getStatBaseColor(row.stageKey(), colors), opacity);
        int rowAccent = getStatBaseColor(row.stageKey(), colors);
        int rowFillTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.stripTop(), rowAccent, 0.18F), 232), opacity);
        int rowFillBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.stripBottom(), rowAccent, 0.10F), 220), opacity);
        int rowBorder = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.borderHighlight(), rowAccent, 0.25F), 110), opacity);
        int rowSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.topSheen(), rowAccent, 0.22F), 104), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int rowBoxX = x - 2;
        int rowBoxY = y;
        int rowBoxWidth = COLLAPSED_WIDTH - 2;
        int rowBoxHeight = ROW_HEIGHT - 1;
        fillRoundedRect(gui, rowBoxX, rowBoxY, rowBoxWidth, rowBoxHeight, rowBorder);
        fillRoundedGradient(gui, rowBoxX + 1, rowBoxY + 1, rowBoxWidth - 2, rowBoxHeight - 2, rowFillTop, rowFillBottom);
        gui.method_25294(rowBoxX + 2, rowBoxY + 1, rowBoxX + rowBoxWidth - 2, rowBoxY + 2, rowSheen);
        // 9 is the font line height
        int textY = y + Math.max(0, Math.round((9.0F - 9.0F * STRIP_TEXT_SCALE) / 2.0F) - 1) + 1;
        drawShadowedTextScaled(gui, font, localize(row.abbreviationKey()), x, textY, labelColor, shadowColor, STRIP_TEXT_SCALE);

        int valueColor = BattleOpacityHelper.applyOpacity(stageValue == 0 ? colors.valueText() : getStageColor(stageValue), opacity);
        String stageText = formatStage(stageValue);
        int valueWidth = getScaledTextWidth(font, stageText, STRIP_TEXT_SCALE);
        // The value's right edge sits 7 px short of x + COLLAPSED_WIDTH, and x is already 3 px
        // into the strip.
        drawShadowedTextScaled(gui, font, stageText, x + COLLAPSED_WIDTH - 7 - valueWidth, textY, valueColor, shadowColor, STRIP_TEXT_SCALE);
    }

    /**
     * Draws a label and value row: the value is right-aligned at right, and the label is cut with
     * an ellipsis to leave 6 px before the value.
     */
    private static void renderDetailRow(class_332 gui, class_327 font, StatRow row, String value, int stageValue, boolean highlightBoostedValue, int left, int right, int availableWidth, int y, float opacity, ThemeColors colors) {
        String label = localize(row.labelKey()) + ":";
        int labelColor = BattleOpacityHelper.applyOpacity(getStatBaseColor(row.stageKey(), colors), opacity);
        // A non-zero stage picks the stage color; with stage 0, a boosted value borrows the
        // positive-stage color.
        int valueColor = BattleOpacityHelper.applyOpacity(
                stageValue != 0
                        ? getStageColor(stageValue)
                        : (highlightBoostedValue ? getStageColor(1) : colors.valueText()),
                opacity
        );
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int textY = y + 2;
        int valueWidth = getScaledTextWidth(font, value, DETAIL_TEXT_SCALE);
        int valueX = right - valueWidth;
        int maxLabelWidth = Math.max(0, availableWidth - valueWidth - 6);
        String trimmedLabel = trimToWidth(font, label, maxLabelWidth, DETAIL_TEXT_SCALE);
        drawShadowedTextScaled(gui, font, trimmedLabel, left, textY, labelColor, shadowColor, DETAIL_TEXT_SCALE);
        drawShadowedTextScaled(gui, font, value, valueX, textY, valueColor, shadowColor, DETAIL_TEXT_SCALE);
    }

    /**
     * Lists up to three ability names under the section title and highlights the one revealed in
     * battle.
     */
    private static void renderAbilitySection(class_332 gui, class_327 font, List<AbilityEntry> abilityEntries, String revealedAbilityId, String revealedAbilityDisplay, int left, int right, int y, float opacity, ThemeColors colors) {
        int dividerColor = BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 220), opacity);
        int dividerShadow = BattleOpacityHelper.applyOpacity(withAlpha(colors.shadow(), 196), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(colors.textDim(), opacity);
        int defaultAbilityColor = mixColors(colors.textDim(), 0xFF0A0D14, 0.42F);
        gui.method_25294(left - 1, y - 2, right + 1, y - 1, dividerColor);
        gui.method_25294(left - 1, y - 1, right + 1, y, dividerShadow);

        drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.abilities"), left, y + 1, labelColor, shadowColor, ABILITY_TEXT_SCALE);

        // Copied because the snapshot may hold an immutable empty list, and entries are inserted
        // into the copy below.
        List<AbilityEntry> displayEntries = new ArrayList<>(abilityEntries);
        // Matching compares normalizeId forms, so a revealed name Swift Swim matches an entry with
        // id swift_swim.
        String normalizedRevealedId = normalizeId(revealedAbilityId);
        String normalizedRevealedDisplay = normalizeId(revealedAbilityDisplay);
        boolean foundRevealed = false;
        for (AbilityEntry entry : displayEntries) {
            if (!normalizedRevealedId.isBlank() && normalizedRevealedId.equals(normalizeId(entry.id()))) {
                foundRevealed = true;
                break;
            }
            if (!normalizedRevealedDisplay.isBlank() && normalizedRevealedDisplay.equals(normalizeId(entry.displayName()))) {
                foundRevealed = true;
                break;
            }
        }
        // A revealed ability that is not among the form's listed ones is put first as a synthetic
        // entry, so it is always among the three shown lines.
        if (!foundRevealed && revealedAbilityDisplay != null && !revealedAbilityDisplay.isBlank()) {
            displayEntries.add(0, new AbilityEntry(normalizedRevealedId, revealedAbilityDisplay, true));
        }

        // With nothing to show, a single unhighlighted localized unknown line is drawn.
        if (displayEntries.isEmpty()) {
            displayEntries.add(new AbilityEntry("", localize("battle.common.unknown"), false));
        }

        int maxWidth = Math.max(0, right - left);
        int lineY = y + 10;
        // At most three names, 7 px apart, starting 10 px below the section's y.
        int lines = Math.min(3, displayEntries.size());
        for (int i = 0; i < lines; i++) {
            AbilityEntry entry = displayEntries.get(i);
            boolean highlighted = (!normalizedRevealedId.isBlank() && normalizedRevealedId.equals(normalizeId(entry.id())))
                    || (!normalizedRevealedDisplay.isBlank() && normalizedRevealedDisplay.equals(normalizeId(entry.displayName())))
                    || entry.syntheticReveal();
            String lineText = trimToWidth(font, entry.displayName(), maxWidth, ABILITY_TEXT_SCALE);
            // The highlight is the same color getStageColor uses for positive stages.
            int textColor = BattleOpacityHelper.applyOpacity(highlighted ? 0xFF7BFF92 : defaultAbilityColor, opacity);
            drawShadowedTextScaled(gui, font, lineText, left, lineY + i * 7, textColor, shadowColor, ABILITY_TEXT_SCALE);
        }
    }

    /**
     * Four move rows: revealed moves in the order of the reveal list, colored by type, and the
     * remaining rows as ???; only the first four revealed moves can show.
     */
    private static void renderMoveSection(class_332 gui, class_327 font, RevealedBattleInfo.PokemonRevealedInfo revealedInfo, int left, int right, int y, float opacity, ThemeColors colors) {
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int hiddenColor = BattleOpacityHelper.applyOpacity(mixColors(colors.textDim(), 0xFF0A0D14, 0.34F), opacity);
        int availableWidth = Math.max(0, right - left);
        List<RevealedBattleInfo.PokemonRevealedInfo.MoveInfo> moves = revealedInfo != null ? revealedInfo.getMoves() : List.of();

        for (int i = 0; i < 4; i++) {
            int rowY = y + i * ROW_HEIGHT;
            String moveText;
            int textColor;
            if (i < moves.size()) {
                RevealedBattleInfo.PokemonRevealedInfo.MoveInfo move = moves.get(i);
                moveText = trimToWidth(font, move.displayName, availableWidth, MOVE_TEXT_SCALE);
                // Move types are lowercased before the lookup, so Fire and fire share a color.
                textColor = BattleOpacityHelper.applyOpacity(
                        MOVE_TYPE_COLORS.getOrDefault(move.type != null ? move.type.toLowerCase(Locale.ROOT) : "", colors.textMain()),
                        opacity
                );
            } else {
                moveText = "???";
                textColor = hiddenColor;
            }
            drawShadowedTextScaled(gui, font, moveText, left, rowY + 2, textColor, shadowColor, MOVE_TEXT_SCALE);
        }
    }

    /**
     * Shows the opponent's held item name and a 12 px icon slot at the right of the column; an
     * unknown item shows ??? and an empty slot.
     */
    private static void renderHeldItemSection(class_332 gui, class_327 font, RevealedBattleInfo.PokemonRevealedInfo revealedInfo, String speciesName, int left, int right, int y, float opacity, ThemeColors colors) {
        int dividerColor = BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 220), opacity);
        int dividerShadow = BattleOpacityHelper.applyOpacity(withAlpha(colors.shadow(), 196), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(colors.textDim(), opacity);
        int hiddenColor = BattleOpacityHelper.applyOpacity(mixColors(colors.textDim(), 0xFF0A0D14, 0.34F), opacity);
        BattleOpacityHelper.applyOpacity(colors.valueText(), opacity);
        int revealedValueColor = BattleOpacityHelper.applyOpacity(mixColors(colors.valueText(), 0xFFFFFFFF, 0.22F), opacity);
        int slotBorder = BattleOpacityHelper.applyOpacity(withAlpha(colors.borderHighlight(), 210), opacity);
        int slotFillTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.panelTop(), 0xFF0A0D14, 0.22F), 236), opacity);
        int slotFillBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.panelBottom(), 0xFF040507, 0.28F), 236), opacity);
        int slotSheen = BattleOpacityHelper.applyOpacity(withAlpha(colors.topSheen(), 124), opacity);

        gui.method_25294(left - 1, y - 2, right + 1, y - 1, dividerColor);
        gui.method_25294(left - 1, y - 1, right + 1, y, dividerShadow);
        drawShadowedTextScaled(gui, font, localizeSectionTitle("battle.edge_tab.section.held_item"), left, y + 1, labelColor, shadowColor, ABILITY_TEXT_SCALE);

        // Id and display name come from revealed info first; a blank id falls back to the message
        // subscriber's record for the species, and a blank name is built from the id.
        String itemId = revealedInfo != null ? revealedInfo.getHeldItem() : null;
        String itemDisplay = revealedInfo != null ? formatHeldItemDisplayName(revealedInfo.getHeldItemDisplay()) : null;
        boolean consumed = revealedInfo != null && revealedInfo.isHeldItemConsumed();

        if ((itemId == null || itemId.isBlank()) && speciesName != null) {
            itemId = BattleMessageSubscriber.getHeldItem("opponent", speciesName);
        }
        if ((itemDisplay == null || itemDisplay.isBlank()) && itemId != null) {
            itemDisplay = formatItemNameFromId(itemId);
        }
        // Formatted again so a name built from the id also gets suffix splitting.
        itemDisplay = formatHeldItemDisplayName(itemDisplay);

        // Either an id or a display name is enough to count as revealed.
        boolean revealed = (itemId != null && !itemId.isBlank()) || (itemDisplay != null && !itemDisplay.isBlank());
        int slotSize = 12;
        int slotX = right - slotSize;
        int slotY = y + 10;
        int textRight = slotX - 4;
        int availableWidth = Math.max(0, textRight - left);
        String itemText = revealed ? itemDisplay : "???";
        itemText = trimToWidth(font, itemText, availableWidth, HELD_ITEM_TEXT_SCALE);
        // Item text ends 4 px before the slot; a consumed item's text is darkened toward a fixed
        // dark color.
        drawShadowedTextScaled(
                gui,
                font,
                itemText,
                left,
                y + 12,
                revealed
                        ? (consumed ? BattleOpacityHelper.applyOpacity(mixColors(colors.valueText(), 0xFF171A22, 0.35F), opacity) : revealedValueColor)
                        : hiddenColor,
                shadowColor,
                HELD_ITEM_TEXT_SCALE
        );
        fillRoundedRect(gui, slotX - 1, slotY - 1, slotSize + 2, slotSize + 2, slotBorder);
        fillRoundedGradient(gui, slotX, slotY, slotSize, slotSize, slotFillTop, slotFillBottom);
        gui.method_25294(slotX + 1, slotY, slotX + slotSize - 1, slotY + 1, slotSheen);

        // A consumed item's sprite is drawn at 82 percent of the opacity and then crossed out.
        if (revealed) {
            renderHeldItemSprite(gui, slotX, slotY, itemId, itemDisplay, consumed ? opacity * 0.82F : opacity);
            if (consumed) {
                renderConsumedItemOverlay(gui, slotX, slotY, opacity);
            }
        }
    }

    /**
     * Draws all 18 type icons in a centered row, with a multiplier over each type that hits for
     * double or more or for less than neutral; neutral types are dimmed. Nothing is drawn while
     * defender types are empty, as they are in a collapsed snapshot.
     */
    private static void renderWeaknessSection(class_332 gui, List<String> defenderTypes, int left, int right, int y, float opacity, ThemeColors colors) {
        if (defenderTypes.isEmpty()) {
            return;
        }

        int dividerColor = BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 200), opacity);
        int dividerShadow = BattleOpacityHelper.applyOpacity(withAlpha(colors.shadow(), 180), opacity);
        gui.method_25294(left - 1, y - 6, right + 1, y - 5, dividerColor);
        gui.method_25294(left - 1, y - 5, right + 1, y - 4, dividerShadow);

        int availableWidth = Math.max(0, right - left);
        int stripWidth = (TYPE_ORDER.length * WEAKNESS_ICON_SIZE) + ((TYPE_ORDER.length - 1) * WEAKNESS_ICON_GAP);
        // The 143 px row is centered; in a 172 px wide area it starts (172 - 143) / 2 = 14 px in,
        // and an area narrower than the row starts it at left.
        int iconStartX = left + Math.max(0, (availableWidth - stripWidth) / 2);
        int iconY = y;

        for (int index = 0; index < TYPE_ORDER.length; index++) {
            String attackType = TYPE_ORDER[index];
            float effectiveness = calculateEffectiveness(attackType, defenderTypes);
            boolean isWeak = effectiveness >= 2.0f;
            // The resisted case includes immunity: any value from 0 up to but not including 1.
            boolean isResist = effectiveness >= 0.0f && effectiveness < 1.0f;
            boolean highlighted = isWeak || isResist;
            int iconX = iconStartX + (index * (WEAKNESS_ICON_SIZE + WEAKNESS_ICON_GAP));
            // Brightness is 1.30 for x4, 1.12 for x2, 1.05 for x0, 0.95 for other resisted types
            // and 0.38 for neutral; neutral icons also drop to 58 percent alpha.
            float iconBrightness = highlighted
                    ? (isWeak ? (effectiveness >= 4.0f ? 1.30f : 1.12f) : (effectiveness <= 0.0f ? 1.05f : 0.95f))
                    : 0.38f;
            float iconAlpha = opacity * (highlighted ? 1.0f : 0.58f);
            renderTypeIconScaled(gui, iconX, iconY, attackType, iconAlpha, iconBrightness, WEAKNESS_ICON_SIZE);

            if (highlighted) {
                String multiplierText;
                int multiplierColor;
                if (isWeak) {
                    multiplierText = effectiveness >= 4.0f ? "x4" : "x2";
                    multiplierColor = BattleOpacityHelper.applyOpacity(effectiveness >= 4.0f ? 0xFFFF7777 : 0xFFFFC266, opacity);
                } else {
                    // Quarter and half resistances use fraction glyphs, and anything at or below
                    // 0.25 shows the quarter.
                    multiplierText = effectiveness <= 0.0f ? "x0" : (effectiveness <= 0.25f ? "¼" : "½");
                    multiplierColor = BattleOpacityHelper.applyOpacity(effectiveness <= 0.0f ? 0xFF9AD3FF : 0xFF7BC2FF, opacity);
                }
                // Fraction glyphs get the larger 0.60 scale; labels starting with x get 0.44.
                float multiplierScale = "x0".equals(multiplierText)
                        ? 0.44F
                        : (isResist ? 0.60F : 0.44F);
                // Multiplier text sits 4 px above the icon and 1 px in from its left.
                drawShadowedTextScaled(
                        gui,
                    class_310.method_1551().field_1772,
                        multiplierText,
                        iconX + 1,
                        iconY - 4,
                        multiplierColor,
                        BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                        multiplierScale
                );
            }
        }
    }

    /**
     * Player-side matchup: two labelled icon rows, one for types hitting for x2 or more and one
     * for types resisted or blocked. Relative to y, the first header is at y - 2 with its icons at
     * y + 8, the second header at y + 17 with icons at y + 27.
     */
    private static void renderPlayerMatchupSection(class_332 gui, List<String> defenderTypes, int left, int right, int y, float opacity, ThemeColors colors) {
        if (defenderTypes.isEmpty()) {
            return;
        }

        BattleOpacityHelper.applyOpacity(withAlpha(colors.separator(), 200), opacity);
        BattleOpacityHelper.applyOpacity(withAlpha(colors.shadow(), 180), opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(colors.textDim(), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);

        int sectionTop = y - 1;
        int stripX = left;
        int stripRight = right - 2;
        // Icons are centered in the width that ends 2 px before right.
        int stripWidth = Math.max(0, stripRight - stripX);
        float headerScale = 0.52F;

        drawShadowedTextScaled(gui, class_310.method_1551().field_1772, localizeSectionTitle("battle.edge_tab.section.weaknesses"), left, sectionTop - 1, labelColor, shadowColor, headerScale);
        renderPlayerMatchupStrip(gui, defenderTypes, MatchupStripMode.WEAKNESSES, stripX, sectionTop + 9, stripWidth, opacity, colors);

        int secondSectionTop = sectionTop + 19;
        drawShadowedTextScaled(gui, class_310.method_1551().field_1772, localizeSectionTitle("battle.edge_tab.section.resistances"), left, secondSectionTop - 1, labelColor, shadowColor, headerScale);
        renderPlayerMatchupStrip(gui, defenderTypes, MatchupStripMode.RESISTANCES, stripX, secondSectionTop + 9, stripWidth, opacity, colors);
    }

    /**
     * Draws all 18 icons; those passing mode.include are bright with their multiplier above, and
     * the rest drop to 0.38 brightness and 58 percent alpha. The row is centered as in the
     * opponent row.
     */
    private static void renderPlayerMatchupStrip(class_332 gui, List<String> defenderTypes, MatchupStripMode mode, int startX, int y, int availableWidth, float opacity, ThemeColors colors) {
        int iconSize = WEAKNESS_ICON_SIZE;
        int iconGap = WEAKNESS_ICON_GAP;
        int stripWidth = (TYPE_ORDER.length * iconSize) + Math.max(0, (TYPE_ORDER.length - 1) * iconGap);
        int iconX = startX + Math.max(0, (availableWidth - stripWidth) / 2);

        for (String attackType : TYPE_ORDER) {
            float effectiveness = calculateEffectiveness(attackType, defenderTypes);
            boolean highlighted = mode.include(effectiveness);
            float brightness = highlighted
                    ? (mode == MatchupStripMode.WEAKNESSES
                        ? (effectiveness >= 4.0f ? 1.30f : 1.12f)
                        : (effectiveness <= 0.0f ? 1.05f : 0.95f))
                    : 0.38f;
            float alpha = opacity * (highlighted ? 1.0f : 0.58f);
            renderTypeIconScaled(gui, iconX, y, attackType, alpha, brightness, iconSize);

            if (highlighted) {
                String multiplierText = mode.multiplierText(effectiveness);
                float textScale = "x0".equals(multiplierText)
                        ? 0.44F
                        : (mode == MatchupStripMode.RESISTANCES ? 0.60F : 0.44F);
                drawShadowedTextScaled(
                        gui,
                        class_310.method_1551().field_1772,
                        multiplierText,
                        iconX + 1,
                        y - 4,
                        mode.multiplierColor(effectiveness, opacity),
                        BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                        textScale
                );
            }

            iconX += iconSize + iconGap;
        }
    }

    /**
     * Filters for the two player-side rows, with the same thresholds, labels and colors as the
     * opponent row, split by mode.
     */
    private enum MatchupStripMode {
        WEAKNESSES {
            @Override
            boolean include(float effectiveness) {
                // Double or more counts; x4 is shown at 4 and above, otherwise x2.
                return effectiveness >= 2.0f;
            }

            @Override
            String multiplierText(float effectiveness) {
                return effectiveness >= 4.0f ? "x4" : "x2";
            }

            @Override
            int multiplierColor(float effectiveness, float opacity) {
                return BattleOpacityHelper.applyOpacity(effectiveness >= 4.0f ? 0xFFFF7777 : 0xFFFFC266, opacity);
            }
        },
        RESISTANCES {
            @Override
            boolean include(float effectiveness) {
                // From 0 up to but not including 1; x0 is shown at 0 or below, ¼ at 0.25 or below,
                // otherwise ½.
                return effectiveness >= 0.0f && effectiveness < 1.0f;
            }

            @Override
            String multiplierText(float effectiveness) {
                if (effectiveness <= 0.0f) {
                    return "x0";
                }
                return effectiveness <= 0.25f ? "¼" : "½";
            }

            @Override
            int multiplierColor(float effectiveness, float opacity) {
                return BattleOpacityHelper.applyOpacity(effectiveness <= 0.0f ? 0xFF9AD3FF : 0xFF7BC2FF, opacity);
            }
        };

        abstract boolean include(float effectiveness);

        abstract String multiplierText(float effectiveness);

        abstract int multiplierColor(float effectiveness, float opacity);
    }

    /**
     * Shorthand that treats the mon as an opponent.
     */
    private static List<String> resolveDisplayTypeNames(ClientBattlePokemon battlePokemon, String speciesName) {
        return resolveDisplayTypeNames(battlePokemon, speciesName, "opponent");
    }

    /**
     * Lowercase type names for the matchup rows. Randomizer types win when any are found;
     * otherwise the display types from TypeIconRenderer are used. Returns an empty list for a null
     * mon or when no types resolve.
     */
    private static List<String> resolveDisplayTypeNames(ClientBattlePokemon battlePokemon, String speciesName, String side) {
        List<String> randomizedTypes = resolveRandomizerTypeNames(battlePokemon, speciesName, side);
        if (!randomizedTypes.isEmpty()) {
            return randomizedTypes;
        }

        List<String> types = new ArrayList<>();
        if (battlePokemon == null) {
            return types;
        }

        // The uuid is read by reflection, and a missing method gives an empty string.
        String pokemonUuid = stringValue(invokeNoArg(battlePokemon, "getUuid"));
        List<ElementalType> displayTypes = TypeIconRenderer.getDisplayTypes(
                battlePokemon,
                speciesName,
                side,
                pokemonUuid
        );

        if (displayTypes == null) {
            return types;
        }

        for (ElementalType type : displayTypes) {
            if (type != null && type.getName() != null) {
                types.add(type.getName().toLowerCase(Locale.ROOT));
            }
        }

        return types;
    }

    /**
     * Asks the optional randomizer client for this mon's types, in order: wild mon types; for
     * opponents, opponent types when the randomizer reports it has some; for the player, types by
     * species when a run with random types is active. The first non-empty answer is lowercased and
     * deduplicated.
     */
    private static List<String> resolveRandomizerTypeNames(ClientBattlePokemon battlePokemon, String speciesName, String side) {
        List<String> types = new ArrayList<>();
        if (battlePokemon == null) {
            return types;
        }

        String pokemonUuid = stringValue(invokeNoArg(battlePokemon, "getUuid"));
        // Every randomizer lookup goes by uuid, so a mon without one gets no randomized types.
        if (pokemonUuid.isEmpty()) {
            return types;
        }

        // A missing randomizer, including the repeat ClassNotFoundException after a failed first
        // lookup, is silent; other failures are logged at debug level, and both fall through to
        // the empty result.
        try {
            ensureRandomizerReflection();
            if (!randomizerReflectionAvailable) {
                return types;
            }

            appendRandomizerTypeNames(types, (String[]) randomizerGetWildPokemonTypes.invoke(null, pokemonUuid));
            if (!types.isEmpty()) {
                return deduplicateTypeNames(types);
            }

            if ("opponent".equals(side)) {
                Boolean hasOpponentTypes = (Boolean) randomizerHasOpponentPokemonTypes.invoke(null);
                if (Boolean.TRUE.equals(hasOpponentTypes)) {
                    appendRandomizerTypeNames(types, (String[]) randomizerGetOpponentPokemonTypes.invoke(null, pokemonUuid));
                    if (!types.isEmpty()) {
                        return deduplicateTypeNames(types);
                    }
                }
            }

            if ("player".equals(side)) {
                Boolean runActive = (Boolean) randomizerIsRunActive.invoke(null);
                Boolean randomTypes = (Boolean) randomizerIsRandomTypes.invoke(null);
                if (Boolean.TRUE.equals(runActive) && Boolean.TRUE.equals(randomTypes)) {
                    appendRandomizerTypeNames(types, (String[]) randomizerGetTypesForPokemon.invoke(null, speciesName, pokemonUuid));
                    if (!types.isEmpty()) {
                        return deduplicateTypeNames(types);
                    }
                }
            }
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[BattleStatTabRenderer] Failed to resolve randomizer types for matchup strip: {}", t.getMessage());
        }

        // Immutable empty list, after which resolveDisplayTypeNames uses its own path.
        return List.of();
    }

    /**
     * Skips null and blank names and adds the rest to out in lowercase.
     */
    private static void appendRandomizerTypeNames(List<String> out, String[] typeNames) {
        if (typeNames == null) {
            return;
        }
        for (String typeName : typeNames) {
            if (typeName != null && !typeName.isBlank()) {
                out.add(typeName.toLowerCase(Locale.ROOT));
            }
        }
    }

    /**
     * Keeps first occurrences in order; e.g. fire, fire, water becomes fire, water.
     */
    private static List<String> deduplicateTypeNames(List<String> typeNames) {
        return new ArrayList<>(new LinkedHashSet<>(typeNames));
    }

    /**
     * Looks up the randomizer client class and its six static methods once. The checked flag is
     * set before the lookup, so if the class or a method is missing, available stays false and
     * every later call throws ClassNotFoundException at once instead of searching again.
     */
    private static void ensureRandomizerReflection() throws ClassNotFoundException, NoSuchMethodException {
        if (randomizerReflectionChecked) {
            if (!randomizerReflectionAvailable) {
                throw new ClassNotFoundException("Randomizer reflection not available");
            }
            return;
        }

        randomizerReflectionChecked = true;
        Class<?> randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
        randomizerGetWildPokemonTypes = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
        randomizerHasOpponentPokemonTypes = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
        randomizerGetOpponentPokemonTypes = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
        randomizerIsRunActive = randomizerClientClass.getMethod("isRunActive");
        randomizerIsRandomTypes = randomizerClientClass.getMethod("isRandomTypes");
        randomizerGetTypesForPokemon = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
        randomizerReflectionAvailable = true;
    }

    /**
     * Draws the item's icon scaled to 0.65, one pixel inside the slot, with opacity applied
     * through the shader color, which is reset to opaque afterwards; any failure draws nothing.
     */
    private static void renderHeldItemSprite(class_332 gui, int x, int y, String itemId, String itemDisplayName, float opacity) {
        try {
            class_1792 item = resolveHeldItem(itemId, itemDisplayName);
            // A null item or the class_1802.field_8162 item means there is nothing to draw.
            if (item == null || item == class_1802.field_8162) {
                return;
            }

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
            gui.method_51448().method_22903();
            gui.method_51448().method_46416(x + 1.0F, y + 1.0F, 6.0F);
            gui.method_51448().method_22905(0.65F, 0.65F, 1.0F);
            gui.method_51427(new class_1799(item), 0, 0);
            gui.method_51448().method_22909();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolves an item from id and display name. Candidates are first tried as direct registry ids
     * in insertion order; only if none hits is every registry key scanned, matching normalized
     * paths by equality or by either one ending with the other.
     */
    private static class_1792 resolveHeldItem(String itemId, String itemDisplayName) {
        Set<String> candidates = new LinkedHashSet<>();
        addHeldItemCandidates(candidates, itemId);
        addHeldItemCandidates(candidates, itemDisplayName);

        for (String candidate : candidates) {
            class_1792 direct = tryResolveHeldItemDirect(candidate);
            if (direct != null) {
                return direct;
            }
        }

        for (String candidate : candidates) {
            String normalizedCandidate = normalizeRegistryItemKey(candidate);
            if (normalizedCandidate.isBlank()) {
                continue;
            }

            // The scan returns the first matching key in registry iteration order; a namespaced
            // candidate such as cobblemon:life_orb matches the path life_orb because the candidate
            // ends with it.
            for (class_2960 key : class_7923.field_41178.method_10235()) {
                String normalizedPath = normalizeRegistryItemKey(key.method_12832());
                if (normalizedCandidate.equals(normalizedPath)
                        || normalizedCandidate.endsWith(normalizedPath)
                        || normalizedPath.endsWith(normalizedCandidate)) {
                    class_1792 item = class_7923.field_41178.method_10223(key);
                    if (item != null && item != class_1802.field_8162) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Adds spelling variants of one value; the set keeps insertion order and drops duplicates. For
     * Life Orb the variants reduce to life orb and life_orb.
     */
    private static void addHeldItemCandidates(Set<String> candidates, String value) {
        if (value == null || value.isBlank()) {
            return;
        }

        String normalized = value.toLowerCase(Locale.ROOT).trim();
        candidates.add(normalized);
        candidates.add(normalized.replace(" ", "_"));
        // normalized is already lowercase, so convertToSnakeCase only turns spaces and hyphens
        // into underscores here.
        candidates.add(convertToSnakeCase(normalized));
        candidates.add(addUnderscoreBeforeCommonSuffixes(normalized));

        // Variants without an item: or namespace prefix are added after the full ones, so the full
        // forms are tried first.
        String stripped = stripHeldItemPrefixes(normalized);
        if (!stripped.isBlank()) {
            candidates.add(stripped);
            candidates.add(stripped.replace(" ", "_"));
            candidates.add(convertToSnakeCase(stripped));
            candidates.add(addUnderscoreBeforeCommonSuffixes(stripped));
        }
        
        // Blank variants, e.g. from a value that is only a namespace prefix, are removed.
        candidates.removeIf(c -> c == null || c.isBlank());
    }

    /**
     * Tries the normalized candidate as a full id, then under the minecraft namespace. A null
     * parse or the class_1802.field_8162 item moves on to the next form, and null means no direct
     * hit.
     */
    private static class_1792 tryResolveHeldItemDirect(String candidate) {
        if (candidate == null || candidate.isBlank()) {
            return null;
        }

        String normalized = normalizeRegistryItemKey(candidate);
        if (normalized.isBlank()) {
            return null;
        }

        class_2960 directId = class_2960.method_12829(normalized);
        if (directId != null) {
            class_1792 direct = class_7923.field_41178.method_10223(directId);
            if (direct != null && direct != class_1802.field_8162) {
                return direct;
            }
        }

        class_2960 minecraftId = class_2960.method_12829("minecraft:" + normalized);
        if (minecraftId != null) {
            class_1792 direct = class_7923.field_41178.method_10223(minecraftId);
            if (direct != null && direct != class_1802.field_8162) {
                return direct;
            }
        }

        return null;
    }

    /**
     * Example: " Heavy-Duty Boots " becomes heavy_duty_boots; colons are kept, so namespaced ids
     * stay parseable.
     */
    private static String normalizeRegistryItemKey(String value) {
        if (value == null) {
            return "";
        }

        return value.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }

    /**
     * Inserts an underscore before each uppercase letter after the first character and turns
     * spaces and hyphens into underscores; e.g. ChoiceBand becomes choice_band.
     */
    private static String convertToSnakeCase(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char current = value.charAt(index);
            if (Character.isUpperCase(current) && result.length() > 0) {
                result.append('_');
            }
            if (current == ' ' || current == '-') {
                result.append('_');
            } else {
                result.append(Character.toLowerCase(current));
            }
        }

        return result.toString();
    }

    /**
     * Splits a fixed list of joined held item names, e.g. lifeorb becomes life_orb; other text is
     * left alone.
     */
    private static String addUnderscoreBeforeCommonSuffixes(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        return value
                .replace("choiceband", "choice_band")
                .replace("choicescarf", "choice_scarf")
                .replace("choicespecs", "choice_specs")
                .replace("lifeorb", "life_orb")
                .replace("focussash", "focus_sash")
                .replace("heavydutyboots", "heavy_duty_boots")
                .replace("assaultvest", "assault_vest")
                .replace("boosterenergy", "booster_energy")
                .replace("covertcloak", "covert_cloak")
                .replace("rockyhelmet", "rocky_helmet")
                .replace("clearamulet", "clear_amulet")
                .replace("loadeddice", "loaded_dice");
    }

    /**
     * Drops an item: prefix, a minecraft: prefix and then any other namespace before the first
     * colon; e.g. item:cobblemon:life_orb becomes life_orb. A colon at the very end is kept, since
     * nothing would follow it.
     */
    private static String stripHeldItemPrefixes(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        String stripped = value;
        if (stripped.startsWith("item:")) {
            stripped = stripped.substring(5);
        }
        if (stripped.startsWith("minecraft:")) {
            stripped = stripped.substring(10);
        }

        int namespaceSeparator = stripped.indexOf(':');
        if (namespaceSeparator >= 0 && namespaceSeparator < stripped.length() - 1) {
            stripped = stripped.substring(namespaceSeparator + 1);
        }

        return stripped.trim();
    }

    /**
     * Splits a known suffix off a joined name, e.g. "lifeorb" becomes "Life Orb". The whole name
     * must be longer than the suffix, and suffixes are tried in list order. Otherwise, as for a name
     * that already has its space ("Focus Sash"), each word is capitalised.
     */
    private static String formatHeldItemDisplayName(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }

        String[] suffixes = {
                "sash", "orb", "berry", "herb", "seed", "band", "belt", "scarf", "lens", "vest",
                "clay", "rock", "gem", "plate", "card", "ball", "bell", "fang", "claw", "mail",
                "incense", "powder", "juice", "candy", "scale", "stone"
        };
        String lower = trimmed.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            // E.g. sitrusberry ends with berry and becomes Sitrus Berry, and choicescarf becomes
            // Choice Scarf because no earlier suffix in the list matches it.
            if (lower.endsWith(suffix) && !lower.endsWith(" " + suffix) && lower.length() > suffix.length()) {
                int splitPoint = trimmed.length() - suffix.length();
                String prefix = capitalizeFirst(trimmed.substring(0, splitPoint));
                String suffixPart = capitalizeFirst(trimmed.substring(splitPoint));
                return prefix + " " + suffixPart;
            }
        }

        // Multi-word names get each word's first letter raised, and the rest of each word keeps
        // its case.
        if (trimmed.indexOf(' ') >= 0) {
            String[] words = trimmed.split("\\s+");
            StringBuilder builder = new StringBuilder();
            for (String word : words) {
                if (word.isBlank()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(capitalizeFirst(word));
            }
            return builder.toString();
        }
        
        return capitalizeFirst(trimmed);
    }

    /**
     * Builds a readable name from an id: prefixes stripped, underscores to spaces and each word's
     * first letter raised, e.g. cobblemon:choice_band becomes Choice Band. Returns null when
     * nothing is left.
     */
    private static String formatItemNameFromId(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return null;
        }

        String normalized = stripHeldItemPrefixes(itemId).replace('_', ' ').trim();
        if (normalized.isBlank()) {
            return null;
        }

        String[] words = normalized.split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * Raises only the first character; null and empty values come back unchanged.
     */
    private static String capitalizeFirst(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Draws an X over the 12 px slot from ten one-pixel squares per diagonal, one running from
     * (1,1) to (10,10) and the other from (10,1) to (1,10) relative to the slot. Depth testing is
     * turned off for it and turned back on afterwards.
     */
    private static void renderConsumedItemOverlay(class_332 gui, int slotX, int slotY, float opacity) {
        int crossColor = BattleOpacityHelper.applyOpacity(0xFFFF6E85, opacity);
        gui.method_51452();
        RenderSystem.disableDepthTest();
        gui.method_51448().method_22903();
        gui.method_51448().method_22904(0.0, 0.0, 400.0);
        for (int i = 0; i < 10; i++) {
            gui.method_25294(slotX + 1 + i, slotY + 1 + i, slotX + 2 + i, slotY + 2 + i, crossColor);
            gui.method_25294(slotX + 10 - i, slotY + 1 + i, slotX + 11 - i, slotY + 2 + i, crossColor);
        }
        gui.method_51448().method_22909();
        gui.method_51452();
        RenderSystem.enableDepthTest();
    }

        /**
         * Only the first two defender types are passed on, and an empty list counts as neutral, 1.
         */
        private static float calculateEffectiveness(String attackType, List<String> defenderTypes) {
            if (defenderTypes.isEmpty()) {
                return 1.0f;
            }

            String defenderType1 = defenderTypes.get(0);
            String defenderType2 = defenderTypes.size() > 1 ? defenderTypes.get(1) : null;
            return TypeChart.getEffectivenessAgainstTypes(attackType, defenderType1, defenderType2);
        }

    /**
     * Draws one type icon at displaySize from its 36 px column in the sheet, tinted by brightness
     * on all three color channels and faded by alpha; unknown type names draw nothing.
     */
    private static void renderTypeIconScaled(
            class_332 gui,
            int x,
            int y,
            String type,
            float alpha,
            float brightness,
            int displaySize
    ) {
        int typeIndex = getTypeIndex(type);
        if (typeIndex < 0) {
            return;
        }

        // Column offset; e.g. water is index 2, so u = 72.
        int u = typeIndex * TYPE_ICON_SIZE;
        gui.method_51452();
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0.0F, 0.0F, 100.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Brightness above 1 is passed through; only negative values are clamped.
        float clampedBrightness = Math.max(0.0F, brightness);
        RenderSystem.setShaderColor(clampedBrightness, clampedBrightness, clampedBrightness, alpha);
        gui.method_25293(
                TYPE_SPRITE_SHEET,
                x,
                y,
                displaySize,
                displaySize,
                u,
                0,
                TYPE_ICON_SIZE,
                TYPE_ICON_SIZE,
                TYPE_SPRITE_SHEET_WIDTH,
                36
        );
        // The shader color goes back to opaque white so later draws are not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        gui.method_51448().method_22909();
        gui.method_51452();
    }

    /**
     * Case-insensitive index into TYPE_ORDER, and -1 for null or an unknown name.
     */
    private static int getTypeIndex(String type) {
        if (type == null) {
            return -1;
        }

        String normalized = type.toLowerCase(Locale.ROOT);
        for (int index = 0; index < TYPE_ORDER.length; index++) {
            if (TYPE_ORDER[index].equals(normalized)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Stage map for a side, looked up by display name first and by species name when that finds
     * nothing; an empty immutable map means no recorded stages.
     */
    private static Map<String, Integer> resolveStages(String side, String displayName, String speciesName) {
        Map<String, Integer> displayStages = BattleMessageSubscriber.getStatStagesForPokemon(side, displayName);
        if (!displayStages.isEmpty()) {
            return displayStages;
        }

        Map<String, Integer> speciesStages = BattleMessageSubscriber.getStatStagesForPokemon(side, speciesName);
        if (!speciesStages.isEmpty()) {
            return speciesStages;
        }

        return Map.of();
    }

    /**
     * Returns a snapshot for this mon and panel state, reusing a cached one until its expiry
     * passes. A new snapshot always holds stages, but possible abilities only for an expanded
     * opponent, types only when expanded and exact stats only for an expanded player.
     */
    private static PanelDataSnapshot getPanelDataSnapshot(
            ActiveClientBattlePokemon activePokemon,
            ClientBattlePokemon battlePokemon,
            boolean expanded,
            boolean playerSide,
            String sideKey,
            String displayName,
            String speciesName
    ) {
        long now = System.currentTimeMillis();
        String cacheKey = buildPanelCacheKey(battlePokemon, expanded, playerSide, displayName, speciesName);
        PanelDataSnapshot cached = PANEL_DATA_CACHE.get(cacheKey);
        // Reused while expiresAt is at or after now, so each snapshot lives for
        // PANEL_CACHE_TTL_MS.
        if (cached != null && cached.expiresAt >= now) {
            return cached;
        }

        PanelDataSnapshot snapshot = new PanelDataSnapshot(
                now + PANEL_CACHE_TTL_MS,
                resolveStages(sideKey, displayName, speciesName),
                expanded && !playerSide ? resolvePossibleAbilities(battlePokemon) : List.of(),
            expanded ? resolveDisplayTypeNames(battlePokemon, speciesName, sideKey) : List.of(),
                expanded && playerSide ? LocalBattlePartyTracker.getExactPlayerStats(activePokemon, battlePokemon) : Map.of()
        );
        PANEL_DATA_CACHE.put(cacheKey, snapshot);
        return snapshot;
    }

    /**
     * The key is side, expanded or collapsed, uuid and level joined by bars, e.g.
     * opponent|expanded|UUID|50. Without a uuid, species|displayName is used instead, and a level
     * change starts a new key.
     */
    private static String buildPanelCacheKey(ClientBattlePokemon battlePokemon, boolean expanded, boolean playerSide, String displayName, String speciesName) {
        String uuid = battlePokemon != null && battlePokemon.getUuid() != null
                ? battlePokemon.getUuid().toString()
                : speciesName + "|" + displayName;
        int level = battlePokemon != null ? battlePokemon.getLevel() : 0;
        return (playerSide ? "player" : "opponent") + "|" + (expanded ? "expanded" : "collapsed") + "|" + uuid + "|" + level;
    }

    /**
     * Maps the five base stage keys to Cobblemon stat constants; accuracy, evasion, crit or an
     * empty map give null, so callers fall back to the resolved stat.
     */
    private static Integer getExactStatValue(Map<Stat, Integer> exactPlayerStats, String statKey) {
        if (exactPlayerStats == null || exactPlayerStats.isEmpty()) {
            return null;
        }

        return switch (statKey) {
            case "attack" -> exactPlayerStats.get(Stats.ATTACK);
            case "defence" -> exactPlayerStats.get(Stats.DEFENCE);
            case "specialattack" -> exactPlayerStats.get(Stats.SPECIAL_ATTACK);
            case "specialdefence" -> exactPlayerStats.get(Stats.SPECIAL_DEFENCE);
            case "speed" -> exactPlayerStats.get(Stats.SPEED);
            default -> null;
        };
    }

    /**
     * Fixed accent per stage key, shared by labels and tinted boxes; a null or unknown key uses
     * the theme's dim text.
     */
    private static int getStatBaseColor(String statKey, ThemeColors colors) {
        if (statKey == null) {
            return colors.textDim();
        }
        return switch (statKey) {
            case "attack" -> 0xFFE46C65;
            case "defence" -> 0xFFFFA24D;
            case "specialattack" -> 0xFF6FA8FF;
            case "specialdefence" -> 0xFFC68BFF;
            case "speed" -> 0xFFF4E36B;
            case "accuracy" -> 0xFF66D9EF;
            case "evasion" -> 0xFF7FE7B4;
            case "crit" -> 0xFFFF7AD9;
            default -> colors.textDim();
        };
    }

    /**
     * Lists the abilities of the mon's form through reflection: each entry's template gives an id
     * and a display key. Entries are deduplicated by normalized id, or by display name when the id
     * is blank, and an empty list is returned when no ability list is reachable.
     */
    private static List<AbilityEntry> resolvePossibleAbilities(ClientBattlePokemon battlePokemon) {
        List<AbilityEntry> entries = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Object formData = resolveFormDataObject(battlePokemon);
        Iterable<?> iterable = asIterable(invokeNoArg(formData, "getAbilities"));
        if (iterable == null) {
            return entries;
        }

        for (Object potential : iterable) {
            Object template = invokeNoArg(potential, "getTemplate");
            String abilityId = stringValue(invokeNoArg(template, "getName"));
            String displayKey = stringValue(invokeNoArg(template, "getDisplayName"));
            String displayName = resolveAbilityDisplayName(abilityId, displayKey);
            String dedupeKey = normalizeId(abilityId.isBlank() ? displayName : abilityId);
            if (dedupeKey.isBlank() || !seen.add(dedupeKey)) {
                continue;
            }
            entries.add(new AbilityEntry(abilityId, displayName, false));
        }

        return entries;
    }

    /**
     * Finds an object to read abilities from, in order: the mon's own form, the species form named
     * in its properties, the form of a mon created from those properties, and finally the species.
     */
    private static Object resolveFormDataObject(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }

        Object directForm = invokeNoArg(battlePokemon, "getForm");
        if (directForm != null) {
            return directForm;
        }

        Object properties = invokeNoArg(battlePokemon, "getProperties");
        if (properties != null) {
            Object propertyForm = invokeNoArg(properties, "getForm");
            Object species = battlePokemon.getSpecies();
            if (propertyForm instanceof String formName && species != null) {
                Object resolvedForm = invokeStringMethod(species, "getForm", formName);
                if (resolvedForm != null) {
                    return resolvedForm;
                }
            }

            Object createdPokemon = invokeNoArg(properties, "create");
            Object createdForm = invokeNoArg(createdPokemon, "getForm");
            if (createdForm != null) {
                return createdForm;
            }
        }

        return battlePokemon.getSpecies();
    }

    /**
     * Empty string when nothing is revealed for the species.
     */
    private static String resolveRevealedAbilityId(String speciesName) {
        RevealedBattleInfo.PokemonRevealedInfo info = RevealedBattleInfo.getRevealedInfo(speciesName);
        return info != null ? info.getAbility() : "";
    }

    private static String resolveRevealedAbilityDisplay(String speciesName) {
        RevealedBattleInfo.PokemonRevealedInfo info = RevealedBattleInfo.getRevealedInfo(speciesName);
        return info != null ? info.getAbilityDisplay() : "";
    }

    /**
     * Display keys not under cobblemon.ability. are used as they are. Keys under it are
     * translated, and if the translation is just the key again, the id is turned into a title,
     * e.g. swift_swim becomes Swift Swim.
     */
    private static String resolveAbilityDisplayName(String abilityId, String displayKey) {
        if (displayKey != null && !displayKey.isBlank()) {
            if (!displayKey.startsWith("cobblemon.ability.")) {
                return displayKey;
            }
            String translated = class_2561.method_43471(displayKey).getString();
            if (!translated.equals(displayKey)) {
                return translated;
            }
        }
        return formatIdentifierToTitle(abilityId);
    }

    /**
     * Positive stages get a plus sign: 2 gives +2, 0 gives 0 and -1 gives -1.
     */
    private static String formatStage(int stageValue) {
        if (stageValue > 0) {
            return "+" + stageValue;
        }
        return Integer.toString(stageValue);
    }

    /**
     * Positive, negative and zero stages each get their own fixed color.
     */
    private static int getStageColor(int stageValue) {
        if (stageValue > 0) {
            return 0xFF7BFF92;
        }
        if (stageValue < 0) {
            return 0xFFFF8A8A;
        }
        return 0xFFB8C0D0;
    }

    /**
     * Maps the active battle log theme onto the thirteen ThemeColors components by position, with
     * fixed alphas and mixes; the argument order must match the record's component order.
     */
    private static ThemeColors resolveColors() {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        return new ThemeColors(
                withAlpha(theme.panelBgGradient(), 228),
                withAlpha(theme.panelBgBottom(), 222),
                withAlpha(mixColors(theme.headerBgLight(), theme.headerAccent(), 0.18F), 234),
                withAlpha(mixColors(theme.headerBg(), theme.panelBgGradient(), 0.26F), 226),
                withAlpha(theme.borderColor(), 210),
                withAlpha(theme.borderHighlight(), 186),
                withAlpha(mixColors(theme.borderColor(), theme.panelBgBottom(), 0.54F), 124),
                theme.headerText(),
                mixColors(theme.dimText(), theme.headerText(), 0.16F),
                withAlpha(theme.headerTextShadow(), 168),
                theme.headerAccent(),
            withAlpha(mixColors(theme.panelBgBottom(), 0xFF040508, 0.58F), 112),
            withAlpha(mixColors(theme.headerText(), 0xFFFFFFFF, 0.28F), 88)
        );
    }

    /**
     * Replaces the alpha byte, e.g. withAlpha(0xFF123456, 128) gives 0x80123456; alpha is expected
     * in 0 to 255.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Linear blend of all four channels including alpha, with amount clamped to 0..1; mixing
     * opaque black and white at 0.5 gives 128 in each color channel.
     */
    private static int mixColors(int first, int second, float amount) {
        float clamped = Math.max(0.0F, Math.min(1.0F, amount));
        int firstAlpha = (first >>> 24) & 0xFF;
        int firstRed = (first >>> 16) & 0xFF;
        int firstGreen = (first >>> 8) & 0xFF;
        int firstBlue = first & 0xFF;

        int secondAlpha = (second >>> 24) & 0xFF;
        int secondRed = (second >>> 16) & 0xFF;
        int secondGreen = (second >>> 8) & 0xFF;
        int secondBlue = second & 0xFF;

        int alpha = Math.round(firstAlpha + (secondAlpha - firstAlpha) * clamped);
        int red = Math.round(firstRed + (secondRed - firstRed) * clamped);
        int green = Math.round(firstGreen + (secondGreen - firstGreen) * clamped);
        int blue = Math.round(firstBlue + (secondBlue - firstBlue) * clamped);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Fills a rectangle with cut corners: the outer rows are inset 2 px and the next rows 1 px.
     * Sizes under 5 get a plain rectangle, and empty sizes draw nothing.
     */
    private static void fillRoundedRect(class_332 gui, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25294(x, y, x + width, y + height, color);
            return;
        }

        gui.method_25294(x + 2, y, x + width - 2, y + 1, color);
        gui.method_25294(x + 1, y + 1, x + width - 1, y + 2, color);
        gui.method_25294(x, y + 2, x + width, y + height - 2, color);
        gui.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, color);
        gui.method_25294(x + 2, y + height - 1, x + width - 2, y + height, color);
    }

    /**
     * Same shape as fillRoundedRect; the two top rows use topColor, the two bottom rows
     * bottomColor, and the middle band runs the gradient between them.
     */
    private static void fillRoundedGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        gui.method_25296(x + 2, y, x + width - 2, y + 1, topColor, topColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        gui.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        gui.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.method_25296(x + 2, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
    }

    /**
     * Rounds only the two left corners when leftSide is set, otherwise only the right ones; the
     * other side stays square.
     */
    private static void fillStripShell(class_332 gui, int x, int y, int width, int height, boolean leftSide, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25294(x, y, x + width, y + height, color);
            return;
        }

        if (leftSide) {
            gui.method_25294(x + 2, y, x + width, y + 1, color);
            gui.method_25294(x + 1, y + 1, x + width, y + 2, color);
            gui.method_25294(x, y + 2, x + width, y + height - 2, color);
            gui.method_25294(x + 1, y + height - 2, x + width, y + height - 1, color);
            gui.method_25294(x + 2, y + height - 1, x + width, y + height, color);
        } else {
            gui.method_25294(x, y, x + width - 2, y + 1, color);
            gui.method_25294(x, y + 1, x + width - 1, y + 2, color);
            gui.method_25294(x, y + 2, x + width, y + height - 2, color);
            gui.method_25294(x, y + height - 2, x + width - 1, y + height - 1, color);
            gui.method_25294(x, y + height - 1, x + width - 2, y + height, color);
        }
    }

    /**
     * Gradient version of fillStripShell with the same corner rules.
     */
    private static void fillStripGradient(class_332 gui, int x, int y, int width, int height, boolean leftSide, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        if (leftSide) {
            gui.method_25296(x + 2, y, x + width, y + 1, topColor, topColor);
            gui.method_25296(x + 1, y + 1, x + width, y + 2, topColor, topColor);
            gui.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
            gui.method_25296(x + 1, y + height - 2, x + width, y + height - 1, bottomColor, bottomColor);
            gui.method_25296(x + 2, y + height - 1, x + width, y + height, bottomColor, bottomColor);
        } else {
            gui.method_25296(x, y, x + width - 2, y + 1, topColor, topColor);
            gui.method_25296(x, y + 1, x + width - 1, y + 2, topColor, topColor);
            gui.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
            gui.method_25296(x, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
            gui.method_25296(x, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
        }
    }

    /**
     * Image versions of the shapes above, used to bake the collapsed strip texture; they draw
     * through fillImageRect and fillImageVerticalGradient.
     */
    private static void fillRoundedRect(class_1011 image, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            fillImageRect(image, x, y, x + width, y + height, color);
            return;
        }

        fillImageRect(image, x + 2, y, x + width - 2, y + 1, color);
        fillImageRect(image, x + 1, y + 1, x + width - 1, y + 2, color);
        fillImageRect(image, x, y + 2, x + width, y + height - 2, color);
        fillImageRect(image, x + 1, y + height - 2, x + width - 1, y + height - 1, color);
        fillImageRect(image, x + 2, y + height - 1, x + width - 2, y + height, color);
    }

    private static void fillRoundedGradient(class_1011 image, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            fillImageVerticalGradient(image, x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        fillImageVerticalGradient(image, x + 2, y, x + width - 2, y + 1, topColor, topColor);
        fillImageVerticalGradient(image, x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        fillImageVerticalGradient(image, x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        fillImageVerticalGradient(image, x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        fillImageVerticalGradient(image, x + 2, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
    }

    private static void fillStripShell(class_1011 image, int x, int y, int width, int height, boolean leftSide, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            fillImageRect(image, x, y, x + width, y + height, color);
            return;
        }

        if (leftSide) {
            fillImageRect(image, x + 2, y, x + width, y + 1, color);
            fillImageRect(image, x + 1, y + 1, x + width, y + 2, color);
            fillImageRect(image, x, y + 2, x + width, y + height - 2, color);
            fillImageRect(image, x + 1, y + height - 2, x + width, y + height - 1, color);
            fillImageRect(image, x + 2, y + height - 1, x + width, y + height, color);
        } else {
            fillImageRect(image, x, y, x + width - 2, y + 1, color);
            fillImageRect(image, x, y + 1, x + width - 1, y + 2, color);
            fillImageRect(image, x, y + 2, x + width, y + height - 2, color);
            fillImageRect(image, x, y + height - 2, x + width - 1, y + height - 1, color);
            fillImageRect(image, x, y + height - 1, x + width - 2, y + height, color);
        }
    }

    private static void fillStripGradient(class_1011 image, int x, int y, int width, int height, boolean leftSide, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            fillImageVerticalGradient(image, x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        if (leftSide) {
            fillImageVerticalGradient(image, x + 2, y, x + width, y + 1, topColor, topColor);
            fillImageVerticalGradient(image, x + 1, y + 1, x + width, y + 2, topColor, topColor);
            fillImageVerticalGradient(image, x, y + 2, x + width, y + height - 2, topColor, bottomColor);
            fillImageVerticalGradient(image, x + 1, y + height - 2, x + width, y + height - 1, bottomColor, bottomColor);
            fillImageVerticalGradient(image, x + 2, y + height - 1, x + width, y + height, bottomColor, bottomColor);
        } else {
            fillImageVerticalGradient(image, x, y, x + width - 2, y + 1, topColor, topColor);
            fillImageVerticalGradient(image, x, y + 1, x + width - 1, y + 2, topColor, topColor);
            fillImageVerticalGradient(image, x, y + 2, x + width, y + height - 2, topColor, bottomColor);
            fillImageVerticalGradient(image, x, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
            fillImageVerticalGradient(image, x, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
        }
    }

    /**
     * Fills a rectangle of right - left by bottom - top pixels; fully transparent colors and empty
     * rectangles are skipped.
     */
    private static void fillImageRect(class_1011 image, int left, int top, int right, int bottom, int color) {
        if (((color >>> 24) & 0xFF) == 0 || right <= left || bottom <= top) {
            return;
        }

        image.method_4326(left, top, right - left, bottom - top, color);
    }

    /**
     * Fills one row at a time, each blended between the two colors; a 3 px tall area uses blend
     * amounts 0, 0.5 and 1, and a 1 px area uses just topColor.
     */
    private static void fillImageVerticalGradient(class_1011 image, int left, int top, int right, int bottom, int topColor, int bottomColor) {
        if (right <= left || bottom <= top) {
            return;
        }

        int height = Math.max(1, bottom - top);
        for (int row = 0; row < height; row++) {
            float progress = height <= 1 ? 0.0F : (float) row / (float) (height - 1);
            int color = mixColors(topColor, bottomColor, progress);
            fillImageRect(image, left, top + row, right, top + row + 1, color);
        }
    }

    /**
     * Draws a shadow 1 unit right and down, then the text. At scale 1 it draws directly; otherwise
     * x and y are divided by the scale before method_22905(scale, scale, 1), so the text still
     * lands at x, y. E.g. x 10 at scale 0.5 is passed as 20, and the shadow offset becomes half a
     * pixel.
     */
    private static void drawShadowedTextScaled(class_332 gui, class_327 font, String text, int x, int y, int color, int shadowColor, float scale) {
        if (Math.abs(scale - 1.0F) < 0.001F) {
            gui.method_51433(font, text, x + 1, y + 1, shadowColor, false);
            gui.method_51433(font, text, x, y, color, false);
            return;
        }

        float inverseScale = 1.0F / scale;
        int scaledX = Math.round(x * inverseScale);
        int scaledY = Math.round(y * inverseScale);
        gui.method_51448().method_22903();
        gui.method_51448().method_22905(scale, scale, 1.0F);
        gui.method_51433(font, text, scaledX + 1, scaledY + 1, shadowColor, false);
        gui.method_51433(font, text, scaledX, scaledY, color, false);
        gui.method_51448().method_22909();
    }

    /**
     * Draws a closed strip from a baked texture at full strip size, then only the row text over
     * it, under the same 420 offset used elsewhere.
     */
    private static void renderCollapsedPanelFast(class_332 gui, class_327 font, Map<String, Integer> stages, int x, int y, float opacity, ThemeColors colors, boolean playerSide) {
        class_2960 texture = getCollapsedStripTexture(colors, playerSide);
        gui.method_51448().method_22903();
        gui.method_51448().method_22904(0.0, 0.0, 420.0);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        gui.method_25290(
            texture,
            x,
            y,
            0.0F,
            0.0F,
            COLLAPSED_WIDTH,
            COLLAPSED_PANEL_HEIGHT,
            COLLAPSED_WIDTH,
            COLLAPSED_PANEL_HEIGHT
        );
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        for (int i = 0; i < STAT_ROWS.length; i++) {
            StatRow row = STAT_ROWS[i];
            int rowY = y + ROW_Y_OFFSET + i * ROW_HEIGHT;
            int stageValue = stages.getOrDefault(row.stageKey(), 0);
            renderStageStripTextOnly(gui, font, row, stageValue, x + 3, rowY, opacity, colors);
        }

        gui.method_51448().method_22909();
    }

    /**
     * Returns the baked strip texture for the current colors and side, building and registering it
     * on first use. The key is the hex of nine theme colors; when it changes, all earlier textures
     * are released first.
     */
    private static class_2960 getCollapsedStripTexture(ThemeColors colors, boolean playerSide) {
        String themeKey = Integer.toHexString(colors.border())
                + "|" + Integer.toHexString(colors.borderHighlight())
                + "|" + Integer.toHexString(colors.panelTop())
                + "|" + Integer.toHexString(colors.panelBottom())
                + "|" + Integer.toHexString(colors.stripTop())
                + "|" + Integer.toHexString(colors.stripBottom())
                + "|" + Integer.toHexString(colors.separator())
                + "|" + Integer.toHexString(colors.textMain())
                + "|" + Integer.toHexString(colors.topSheen());
        if (!themeKey.equals(collapsedStripThemeKey)) {
            clearCollapsedStripTextures();
            collapsedStripThemeKey = themeKey;
        }

        String cacheKey = themeKey + "|" + (playerSide ? "player" : "opponent");
        class_2960 cached = COLLAPSED_STRIP_TEXTURES.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // The texture path includes the side and the hash of the cache key, so each theme and side
        // pair gets its own id.
        class_2960 textureId = class_2960.method_60655(
                "cobblemon-battle-extras",
            "generated/stat_tab_collapsed/" + (playerSide ? "player_" : "opponent_") + Integer.toHexString(cacheKey.hashCode())
        );
        class_1043 texture = new class_1043(createCollapsedStripImage(colors, playerSide));
        texture.method_4527(false, false);
        class_310.method_1551().method_1531().method_4616(textureId, texture);
        COLLAPSED_STRIP_TEXTURES.put(cacheKey, textureId);
        COLLAPSED_STRIP_DYNAMIC_TEXTURES.put(textureId, texture);
        return textureId;
    }

    /**
     * Releases each registered texture through the texture manager and closes it, then clears both
     * maps.
     */
    private static void clearCollapsedStripTextures() {
        class_310 mc = class_310.method_1551();
        for (Map.Entry<class_2960, class_1043> entry : COLLAPSED_STRIP_DYNAMIC_TEXTURES.entrySet()) {
            mc.method_1531().method_4615(entry.getKey());
            entry.getValue().close();
        }
        COLLAPSED_STRIP_DYNAMIC_TEXTURES.clear();
        COLLAPSED_STRIP_TEXTURES.clear();
    }

    /**
     * Bakes a closed edge tab into a 24 by 80 image: panel border and fill, strip shell and
     * gradient for the side, sheen and shadow lines, edge shade and highlight, seven row
     * separators and eight tinted row boxes.
     */
    private static class_1011 createCollapsedStripImage(ThemeColors colors, boolean playerSide) {
        class_1011 image = new class_1011(COLLAPSED_WIDTH, COLLAPSED_PANEL_HEIGHT, true);
        int border = colors.border();
        int borderLight = colors.borderHighlight();
        int panelTop = colors.panelTop();
        int panelBottom = colors.panelBottom();
        int stripTop = colors.stripTop();
        int stripBottom = colors.stripBottom();
        // Separators are baked fully opaque.
        int separator = withAlpha(colors.separator(), 0xFF);
        int shadow = colors.shadow();
        int stripEdgeShadow = withAlpha(colors.shadow(), 156);
        int stripInnerHighlight = withAlpha(mixColors(colors.borderHighlight(), colors.textMain(), 0.28F), 132);

        fillRoundedRect(image, 0, 0, COLLAPSED_WIDTH, COLLAPSED_PANEL_HEIGHT, border);
        fillRoundedGradient(image, 1, 1, COLLAPSED_WIDTH - 2, COLLAPSED_PANEL_HEIGHT - 2, panelTop, panelBottom);
        fillStripShell(image, 0, 0, COLLAPSED_WIDTH, COLLAPSED_PANEL_HEIGHT, playerSide, borderLight);
        fillStripGradient(image, 1, 1, COLLAPSED_WIDTH - 2, COLLAPSED_PANEL_HEIGHT - 2, playerSide, stripTop, stripBottom);

        fillImageRect(image, 2, 1, COLLAPSED_WIDTH - 2, 2, colors.topSheen());
        fillImageRect(image, 2, COLLAPSED_PANEL_HEIGHT - 2, COLLAPSED_WIDTH - 2, COLLAPSED_PANEL_HEIGHT - 1, shadow);

        if (playerSide) {
            fillImageRect(image, COLLAPSED_WIDTH - 2, 2, COLLAPSED_WIDTH - 1, COLLAPSED_PANEL_HEIGHT - 2, stripEdgeShadow);
            fillImageRect(image, 1, 2, 2, COLLAPSED_PANEL_HEIGHT - 2, stripInnerHighlight);
        } else {
            fillImageRect(image, 1, 2, 2, COLLAPSED_PANEL_HEIGHT - 2, stripEdgeShadow);
            fillImageRect(image, COLLAPSED_WIDTH - 2, 2, COLLAPSED_WIDTH - 1, COLLAPSED_PANEL_HEIGHT - 2, stripInnerHighlight);
        }

        for (int index = 1; index < STAT_ROWS.length; index++) {
            // 3 + index * 9 equals ROW_Y_OFFSET - 1 + index * ROW_HEIGHT, the same spacing
            // renderPanel draws.
            int separatorY = 3 + index * ROW_HEIGHT;
            fillImageRect(image, 2, separatorY, COLLAPSED_WIDTH - 2, separatorY + 1, separator);
        }

        for (int index = 0; index < STAT_ROWS.length; index++) {
            StatRow row = STAT_ROWS[index];
            int rowY = ROW_Y_OFFSET + index * ROW_HEIGHT;
            int rowAccent = getStatBaseColor(row.stageKey(), colors);
            // Row tints here are stronger and more opaque than those in renderStageStripRow.
            int rowFillTop = withAlpha(mixColors(colors.stripTop(), rowAccent, 0.34F), 0xF8);
            int rowFillBottom = withAlpha(mixColors(colors.stripBottom(), rowAccent, 0.22F), 0xEC);
            int rowBorder = withAlpha(mixColors(colors.borderHighlight(), rowAccent, 0.34F), 0x94);
            int rowSheen = withAlpha(mixColors(colors.topSheen(), rowAccent, 0.32F), 0x8A);
            int rowBoxX = 1;
            int rowBoxY = rowY;
            int rowBoxWidth = COLLAPSED_WIDTH - 2;
            int rowBoxHeight = ROW_HEIGHT - 1;

            fillRoundedRect(image, rowBoxX, rowBoxY, rowBoxWidth, rowBoxHeight, rowBorder);
            fillRoundedGradient(image, rowBoxX + 1, rowBoxY + 1, rowBoxWidth - 2, rowBoxHeight - 2, rowFillTop, rowFillBottom);
            fillImageRect(image, rowBoxX + 2, rowBoxY + 1, rowBoxX + rowBoxWidth - 2, rowBoxY + 2, rowSheen);
        }

        return image;
    }

    /**
     * Text part of a strip row for the baked texture path; a non-zero stage uses its own positive
     * and negative colors, and zero uses the theme's main text color.
     */
    private static void renderStageStripTextOnly(class_332 gui, class_327 font, StatRow row, int stageValue, int x, int y, float opacity, ThemeColors colors) {
        int labelColor = BattleOpacityHelper.applyOpacity(getStatBaseColor(row.stageKey(), colors), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        int valueColor = BattleOpacityHelper.applyOpacity(stageValue == 0 ? colors.textMain() : (stageValue > 0 ? 0xFF65FF91 : 0xFFFF7474), opacity);
        // 9 is the font line height
        int textY = y + Math.max(0, Math.round((9.0F - 9.0F * STRIP_TEXT_SCALE) / 2.0F) - 1) + 1;
        drawShadowedTextScaled(gui, font, localize(row.abbreviationKey()), x, textY, labelColor, shadowColor, STRIP_TEXT_SCALE);
        String stageText = formatStage(stageValue);
        int valueWidth = getScaledTextWidth(font, stageText, STRIP_TEXT_SCALE);
        drawShadowedTextScaled(gui, font, stageText, x + COLLAPSED_WIDTH - 7 - valueWidth, textY, valueColor, shadowColor, STRIP_TEXT_SCALE);
    }

    /**
     * Text width times scale, rounded.
     */
    private static int getScaledTextWidth(class_327 font, String text, float scale) {
        return Math.round(font.method_1727(text) * scale);
    }

    /**
     * Returns the text if it fits; otherwise characters are cut off the end until the rest plus
     * ... fits, and when even ... alone is too wide the result is just .... Null gives an empty
     * string.
     */
    private static String trimToWidth(class_327 font, String text, int maxWidth, float scale) {
        if (text == null) {
            return "";
        }
        if (getScaledTextWidth(font, text, scale) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = getScaledTextWidth(font, ellipsis, scale);
        String working = text;
        while (!working.isEmpty() && getScaledTextWidth(font, working, scale) + ellipsisWidth > maxWidth) {
            working = working.substring(0, working.length() - 1);
        }
        return working + ellipsis;
    }

    /**
     * Calls a public no-argument method by name; a null target or any failure gives null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same for a public method taking one String; a null argument also gives null.
     */
    private static Object invokeStringMethod(Object target, String methodName, String argument) {
        if (target == null || argument == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(methodName, String.class).invoke(target, argument);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Accepts an Iterable directly, or whatever a toList() call returns when that is Iterable;
     * otherwise null.
     */
    private static Iterable<?> asIterable(Object value) {
        if (value instanceof Iterable<?> iterable) {
            return iterable;
        }

        Object list = invokeNoArg(value, "toList");
        if (list instanceof Iterable<?> listIterable) {
            return listIterable;
        }

        return null;
    }

    /**
     * Null becomes an empty string, anything else its toString.
     */
    private static String stringValue(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Stage multiplier: positive stages scale by (2+s)/2 and negative ones by 2/(2-s), truncated. For
     * example, 100 at +2 gives 200 and 100 at -2 gives 50. The result is never below 1. A stat of
     * 0 or less, or a stage of 0, is returned unchanged.
     */
    private static int applyStatStage(int statValue, int stageValue) {
        if (statValue <= 0 || stageValue == 0) {
            return statValue;
        }

        double adjusted;
        if (stageValue > 0) {
            adjusted = statValue * (2.0 + stageValue) / 2.0;
        } else {
            adjusted = statValue * 2.0 / (2.0 - stageValue);
        }
        // The cast truncates, e.g. 101 at -1 is 101 * 2 / 3 = 67.33, so 67.
        return Math.max(1, (int) adjusted);
    }

    /**
     * Shows the stat range a mon of this base stat and level could have, with the stage applied to
     * both ends. E.g. base 100 at level 50 gives 94 and 167, which at +1 become 141 and 250, shown
     * as 141-250; an unknown base stat or level shows ?.
     */
    private static String formatEstimatedStatRange(ClientBattlePokemon battlePokemon, String statKey, int stageValue) {
        int baseStat = CustomBattleTileRenderer.resolveBaseStat(battlePokemon, statKey);
        int level = battlePokemon != null ? battlePokemon.getLevel() : 0;
        if (baseStat <= 0 || level <= 0) {
            return "?";
        }

        int minStat = calculateEstimatedStat(baseStat, level, 0, 0, 0.9);
        int maxStat = calculateEstimatedStat(baseStat, level, 31, 252, 1.1);
        minStat = applyStatStage(minStat, stageValue);
        maxStat = applyStatStage(maxStat, stageValue);
        // Ordered in case the ends come out reversed; equal ends print a single number.
        if (minStat > maxStat) {
            int swap = minStat;
            minStat = maxStat;
            maxStat = swap;
        }
        return minStat == maxStat ? Integer.toString(minStat) : minStat + "-" + maxStat;
    }

    /**
     * Estimates a stat as floor((2*base + iv + floor(ev/4)) * level/100) + 5, times the nature
     * factor, floored and at least 1. For base 100 at level 50: the minimum (0 IV, 0 EV, 0.9) is
     * floor(105*0.9) = 94 and the maximum (31 IV, 252 EV, 1.1) is floor(152*1.1) = 167.
     */
    private static int calculateEstimatedStat(int baseStat, int level, int iv, int ev, double natureMultiplier) {
        double stat = Math.floor(((2.0 * baseStat) + iv + Math.floor(ev / 4.0)) * level / 100.0) + 5.0;
        return Math.max(1, (int) Math.floor(stat * natureMultiplier));
    }

    /**
     * Lowercases and removes every character outside a to z and 0 to 9, so Swift Swim and
     * swift_swim both become swiftswim; null or blank gives an empty string.
     */
    private static String normalizeId(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Splits on hyphens and underscores and writes each part with a capital first letter and the
     * rest lowercase, e.g. SWIFT-SWIM becomes Swift Swim; nothing usable gives the localized
     * unknown text.
     */
    private static String formatIdentifierToTitle(String id) {
        if (id == null || id.isBlank()) {
            return localize("battle.common.unknown");
        }

        String[] parts = id.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.isEmpty() ? localize("battle.common.unknown") : builder.toString();
    }

    /**
     * Fast start and slow finish: 0.5 maps to 1 - 0.5^3 = 0.875.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    private static String localize(String key) {
        return class_2561.method_43471(key).getString();
    }

    /**
     * Section titles are shown in square brackets.
     */
    private static String localizeSectionTitle(String key) {
        return "[" + localize(key) + "]";
    }

    /**
     * labelKey and abbreviationKey are translation keys; stageKey is the plain key used by the
     * stage maps and the stat switches.
     */
    private record StatRow(String labelKey, String abbreviationKey, String stageKey) {
    }

    /**
     * syntheticReveal marks an entry added only because the ability was revealed and was not found
     * among the form's abilities; such an entry is always highlighted.
     */
    private record AbilityEntry(String id, String displayName, boolean syntheticReveal) {
    }

    /**
     * Built once for MOVE_TYPE_COLORS; the keys are the same lowercase names as in TYPE_ORDER.
     */
    private static Map<String, Integer> createMoveTypeColors() {
        Map<String, Integer> colors = new HashMap<>();
        colors.put("normal", 0xFFC6C6A7);
        colors.put("fire", 0xFFF08030);
        colors.put("water", 0xFF6890F0);
        colors.put("electric", 0xFFF8D030);
        colors.put("grass", 0xFF78C850);
        colors.put("ice", 0xFF98D8D8);
        colors.put("fighting", 0xFFC03028);
        colors.put("poison", 0xFFA040A0);
        colors.put("ground", 0xFFE0C068);
        colors.put("flying", 0xFFA890F0);
        colors.put("psychic", 0xFFF85888);
        colors.put("bug", 0xFFA8B820);
        colors.put("rock", 0xFFB8A038);
        colors.put("ghost", 0xFF705898);
        colors.put("dragon", 0xFF7038F8);
        colors.put("dark", 0xFF705848);
        colors.put("steel", 0xFFB8B8D0);
        colors.put("fairy", 0xFFEE99AC);
        return colors;
    }

    /**
     * Drawn bounds of one edge tab plus its default strip X and Y, which handleInput subtracts to
     * store offsets.
     */
    private record PanelLayout(boolean playerSide, int x, int y, int width, int height, int defaultStripX, int defaultY) {
    }

    /**
     * One per active mon per frame; animationKey links it to its PanelAnimationState.
     */
    private record CompactPanelContext(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon,
                                       CustomBattleTileRenderer.TilePlacement placement, boolean playerSide, String animationKey) {
    }

    private record TileHoverPanelContext(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon,
                                         CustomBattleTileRenderer.TilePlacement placement, boolean playerSide,
                                         String animationKey) {
    }

    /**
     * Resolved colors for one frame, each in ARGB form; valueText holds the theme's header accent.
     */
    private record ThemeColors(
            int panelTop,
            int panelBottom,
            int stripTop,
            int stripBottom,
            int border,
            int borderHighlight,
            int separator,
            int textMain,
            int textDim,
            int textShadow,
            int valueText,
            int shadow,
            int topSheen
    ) {
    }

    /**
     * Slide state for one panel key. Progress eases from 0 to 1 over SLIDE_DURATION_MS after
     * hovering starts and from 1 to 0 after it ends; e.g. 90 ms after either change the linear
     * value is 0.5, which eases to 0.875.
     */
    private static final class PanelAnimationState {
        private boolean hovered;
        private long hoverStartTime;
        private long hoverEndTime;

        private float getProgress() {
            long now = System.currentTimeMillis();
            if (hovered) {
                // A zero timestamp means no change has been recorded yet, which reads as closed.
                if (hoverStartTime == 0L) {
                    return 0.0F;
                }
                float progress = (now - hoverStartTime) / (float) SLIDE_DURATION_MS;
                return BattleStatTabRenderer.easeOutCubic(Math.min(1.0F, progress));
            }

            if (hoverEndTime == 0L) {
                return 0.0F;
            }

            float progress = 1.0F - ((now - hoverEndTime) / (float) SLIDE_DURATION_MS);
            return BattleStatTabRenderer.easeOutCubic(Math.max(0.0F, progress));
        }

        /**
         * Timestamps change only on transitions, so calling this every frame with the same value
         * keeps the slide running.
         */
        private void setHovered(boolean hovered) {
            if (hovered && !this.hovered) {
                hoverStartTime = System.currentTimeMillis();
            } else if (!hovered && this.hovered) {
                hoverEndTime = System.currentTimeMillis();
            }
            this.hovered = hovered;
        }
    }
}
