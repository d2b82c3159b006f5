package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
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
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Custom Battle Controller for keyboard and controller navigation.
 *
 * Draws the custom battle move tiles and caches per-tile data read from tile objects by
 * reflection. Tile identity, not equality, keys the snapshot cache.
 *
 * Builds the switch-tooltip matchup lines and resolves a Pokemon's current battle types. Every
 * member shown is static, so no instance state is kept between calls.
 *
 * All access to battle, party, move and ability objects goes through reflection by method or field
 * name. A renamed or missing member therefore makes a lookup fall through to the next source, or
 * return null or empty, rather than fail to compile.
 *
 * Static state and helpers that drive the battle screen from a selection index rather than the
 * mouse. They locate tiles by reflection and click them through a chain of fallbacks.
 *
 * Polls keyboard and controller input for battle menu navigation and holds the selection state the
 * tile queries read. All state is static, so there is one selection for the whole client.
 */
public class CustomBattleController {

    private record GeneralActionButtonStyle(String id, int accent, int accentDark) {}

    private record MoveTileVisualData(
        String moveName,
        int currentPp,
        int maxPp,
        boolean selectable,
        String categoryKey,
        int power,
        String moveTypeName,
        int typeColor,
        int typeTextureMultiplier
    ) {}

    // Controller navigation state
    private static boolean initialized = false;
    /**
     * In the general menu, 0 to 3 map to Fight, Bag, Switch and Run, as in getButtonName. The
     * index is reset to 0 after a successful click and at battle start and end.
     */
    private static int selectedButton = 0;
    private static boolean wasInBattle = false;
    private static class_437 lastRegisteredScreen = null;

    // Track current selection type and action selection class per turn
        /**
         * Values used here are "none", "general", "moves" and "switch". Only "moves" and "switch"
         * change how a tile is clicked.
         */
        private static String currentSelectionType = "none"; // For move/target selection navigation
    private static String lastActionSelectionClassName = "";

    // Dynamic button configuration based on detected UI
    private static int maxButtons = 4;
    /**
     * Move-screen index layout is moves 0..numMoveTiles-1, then Back at numMoveTiles, then gimmick
     * buttons from numMoveTiles+1 up to maxButtons-1.
     */
    private static int numMoveTiles = 4; // Number of actual move buttons; back and gimmick buttons follow them
    // Grid columns for target selection (detected from tile positions)
    private static int targetGridColumns = 2;

    // Button press tracking for held keys
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean selectPressed = false;
    private static boolean backPressed = false;
    // Rate limiting for handleInput to prevent too-fast navigation
    private static long lastInputTime = 0;
    /**
     * In milliseconds. Inputs arriving within 150 ms of the last accepted one are ignored.
     */
    private static final long INPUT_COOLDOWN = 150; // Prevent rapid-fire input

    /**
     * This holds System.currentTimeMillis() at the last keyboard move. It is read by the 80 ms
     * highlight delay.
     */
    private static long lastNavigationTime = 0L;
    /**
     * In milliseconds.
     */
    private static final long NAVIGATION_HIDE_DURATION = 80;

    // Suppress controller jump detection immediately after closing the BattleGUI.
    /**
     * Stays 0 until first set, so the 200 ms jump cooldown never applies before a battle end or
     * GUI close has been recorded.
     */
    private static long battleGuiClosedTime = 0; // Track when battle GUI last closed
    private static final long JUMP_SUPPRESS_DURATION = 200; // ms after GUI close

    // Track if we've auto-expanded the battle log this battle
    private static boolean hasAutoExpandedLog = false;

    // Default button dimensions
    private static int BUTTON_WIDTH = 139;
    private static int BUTTON_HEIGHT = 26;
    private static final int TYPE_SHEET_WIDTH = 648;
    private static final int TYPE_SHEET_HEIGHT = 36;
    /**
     * 648 / 36 gives 18 square icons across a single 36 px row.
     */
    private static final int TYPE_ICON_SOURCE_SIZE = 36;
    private static final int MOVE_TILE_TYPE_BADGE_SIZE = 16;
    /**
     * A 12 px icon centred in a 16 px badge leaves a 2 px margin on each side.
     */
    private static final int MOVE_TILE_TYPE_ICON_SIZE = 12;

    /**
     * Pixel adjustments for the mega marker on switch tiles. A positive X moves it right, and a
     * negative Y lifts it above the type row.
     */
    private static int MEGA_ICON_OFFSET_X_SWITCH = 5;
    private static int MEGA_ICON_OFFSET_Y_SWITCH = -5;
    private static int MEGA_ICON_SIZE_SWITCH = 8;

    // Track the current tiles for rendering and mouse detection
    /**
     * These are the switch screen's tile widgets, read only through the getTile* helpers. If null
     * or empty, neither the type icons nor the matchup pips are drawn.
     */
    private static Object[] cachedTiles = null;
    private static class_437 cachedScreen = null;
    private static Object cachedActionSelection = null;
    private static long cachedTilesExpiresAt = 0L;
    /**
     * Tiles are re-read at most every 50 ms. Within that window the cached array and snapshots are
     * reused.
     */
    private static final long TILE_CACHE_TTL_MS = 50L;
    /**
     * IdentityHashMap, so two tiles that compare equal still get separate snapshots. Entries are
     * never refreshed; only clearTileCaches or rebuildTileSnapshotCache replaces them.
     */
    private static final IdentityHashMap<Object, TileSnapshot> tileSnapshotCache = new IdentityHashMap<>();

    private record TileSnapshot(
            int x,
            int y,
            int width,
            int height,
            String label,
            String key,
            MoveTileVisualData moveData
    ) {}

    private static final long SWITCH_TOOLTIP_CACHE_TTL_MS = 750L;
        /**
         * Concurrent maps allow access from more than one thread. Both are emptied at battle start
         * and end.
         */
        private static final Map<String, SwitchTooltipCacheData> switchTooltipCache = new ConcurrentHashMap<>();
    private static final long SWITCH_TYPE_ICON_CACHE_TTL_MS = 1500L;
    private static final Map<Integer, SwitchTypeIconCacheData> switchTypeIconCache = new ConcurrentHashMap<>();
    private static final Map<String, class_2960> teraIconResourceCache = new ConcurrentHashMap<>();
    /** Cobblemon's type textures sheet - used to extract type icons for move buttons */
    private static final class_2960 COBBLEMON_TYPES_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final class_2960 MEGA_ICON_SHEET = class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");
    private static final String MEGA_SHOWDOWN_TERA_ICON_BASE = "mega_showdown:textures/gui/summary/tera_types/";
    private static Boolean cachedMegaShowdownLoaded = null;

    /**
     * Tooltip move data and box size stored under a string key until expiresAt, in epoch
     * milliseconds.
     */
    private static final class SwitchTooltipCacheData {
        private final String key;
        private final long expiresAt;
        private final List<MoveDisplayInfo> moveInfos;
        private final String abilityName;
        private final Integer speedStat;
        private final int boxWidth;
        private final int boxHeight;

        private SwitchTooltipCacheData(String key, long expiresAt, List<MoveDisplayInfo> moveInfos, String abilityName, Integer speedStat, int boxWidth, int boxHeight) {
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

    private enum MoveEffectivenessTint {
        NONE,
        SUPER_EFFECTIVE,
        NOT_VERY_EFFECTIVE
    }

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
     * Holds one finished tooltip line. Each one is produced by computeMatchupDisplayLines from one
     * opponent entry.
     */
    private static final class MatchupLineDisplay {
        final class_2561 component;
        MatchupLineDisplay(class_2561 component) {
            this.component = component;
        }
    }

    /**
     * Shared by every tile within one call and reused across calls until
     * opponentEntriesCacheExpiry, so the battle sides are not walked on each render.
     */
    private static List<OpponentMatchupEntry> cachedOpponentEntries = null;
    private static long opponentEntriesCacheExpiry = 0L;
    /**
     * Opponent entries are rebuilt at most twice a second.
     */
    private static final long OPPONENT_ENTRIES_CACHE_TTL_MS = 500L;

    public static void init() {
        // Guards against registering the tick and render handlers more than once.
        if (initialized) return;
        initialized = true;

        // Register client tick event to handle input
        Services.EVENTS.registerClientTick(CustomBattleController::onClientTick);

        // Register screen render event to draw on top of the battle GUI
        Services.EVENTS.registerScreenRender((screen, graphics, mouseX, mouseY, tickDelta) -> {
            // The render hook fires for every screen. Only the battle GUI gets the overlay.
            if (isBattleGUI(screen)) {
                onScreenRender(screen, graphics, mouseX, mouseY, tickDelta);
            }
        });

        CobblemonBattleInfoClient.debug("[CustomController] Initialized custom battle controller");
    }

    /**
     * Tracks battle start/end, auto-expands the battle log and handles controller input.
     */
    private static void onClientTick(class_310 mc) {
        // A throw anywhere ends this tick's handling, and wasInBattle is not updated if the battle
        // lookup itself fails.
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            boolean inBattle = battle != null;

            // Detect battle start/end
            if (inBattle && !wasInBattle) {
                onBattleStart();
            }
            if (!inBattle && wasInBattle) {
                onBattleEnd();
            }
            // This is updated only after both transition checks, so onBattleStart and onBattleEnd
            // each fire once per change of battle state.
            wasInBattle = inBattle;

            // Auto-expand log once per battle
            if (inBattle && isBattleGUI(mc.field_1755) && !hasAutoExpandedLog
                    && BattleExtrasConfig.isAutoExpandLogEnabled()) {
                autoExpandBattleLog(mc.field_1755);
                // The flag is set whether or not expansion worked, so expansion is attempted at
                // most once while the flag stays set.
                hasAutoExpandedLog = true;
            }

            // Battle start/end tracking and log auto-expansion above still run when controller
            // navigation is disabled.
            if (!BattleExtrasConfig.isControllerNavigationEnabled()) {
                return;
            }

            // Handle input every tick while battle GUI is open
            if (inBattle && isBattleGUI(mc.field_1755)) {
                handleInput(mc, mc.field_1755);
            }

            // Handle back button to reopen the battle GUI when it's minimised
            if (BattleExtrasConfig.isBButtonReenterBattleEnabled()
                    && inBattle && !isBattleGUI(mc.field_1755) && mc.field_1755 == null) {
                handleMinimisedBattleInput(battle);
            }
        } catch (Throwable e) {
            // Silent catch for any errors during tick handling
        }
    }

    private static boolean minimisedBackPressed = false; // Track if B was used to toggle the minimised state

    private static void handleMinimisedBattleInput(ClientBattle battle) {
        boolean backNow = isBackPressed();
        // Rising-edge check, so holding B reopens the GUI only once.
        if (backNow && !minimisedBackPressed) {
            CobblemonBattleInfoClient.debug("[CustomController] B pressed while battle minimised, opening BattleGUI");
            openBattleGUI();
            // Marks back as held in the in-GUI button state too, so that state starts from this
            // press rather than from released.
            backPressed = true;
        }
        minimisedBackPressed = backNow;
    }

    private static void onScreenRender(class_437 screen, class_332 graphics, int mouseX, int mouseY, float delta) {
        try {
            if (!isBattleGUI(screen)) {
                return;
            }

            // Render type icons on switch screen
            if (currentSelectionType.equals("switch") && BattleExtrasConfig.isTypeIconsEnabled()) {
                if (isSwitchScreenActive(screen)) {
                    renderSwitchScreenTypeIcons(graphics);
                }
            }

            if (currentSelectionType.equals("switch") && BattleExtrasConfig.isSwitchMatchupBorderEnabled()) {
                if (isSwitchScreenActive(screen)) {
                    renderSwitchScreenMatchupBorders(graphics);
                }
            }

            boolean renderedLingeringGeneralButtons = shouldRenderLingeringGeneralActionButtons(screen);

            if (renderedLingeringGeneralButtons) {
                renderCustomGeneralActionButtons(graphics, mouseX, mouseY);
            }

            renderMouseHoverTooltips(graphics, mouseX, mouseY);

            // The lingering pass and this pass never both run in one frame, so the general buttons
            // are drawn once. Lingering buttons go under the hover tooltips, and these go over
            // them.
            if (!renderedLingeringGeneralButtons && shouldHideNativeGeneralActionButtons()) {
                renderCustomGeneralActionButtons(graphics, mouseX, mouseY);
            }

            if (shouldRenderCustomMoveTiles()) {
                renderCustomMoveTiles(graphics, mouseX, mouseY);
            }
            renderMoveTileTooltip(graphics, mouseX, mouseY);

            // Draw our custom highlight AFTER vanilla renders (will be on top)
            if (!BattleExtrasConfig.isSelectionHighlightEnabled()) {
                return;
            }
            if (!BattleExtrasConfig.isControllerNavigationEnabled()) {
                return;
            }
            drawButtonHighlight(graphics, screen, mouseX, mouseY);
        } catch (Throwable e) {
            // Silent catch for any rendering errors
        }
    }

    private static boolean shouldRenderLingeringGeneralActionButtons(class_437 screen) {
        if (!BattleExtrasConfig.useCustomActionButtons()) {
            return false;
        }

        // Lingering buttons only apply once the native general selection is gone, that is, when
        // the action selection has left GeneralActionSelection but currentSelectionType is still
        // "general" and the switch screen is showing.
        if (!isBattleGUI(screen) || shouldHideNativeGeneralActionButtons()) {
            return false;
        }

        return "general".equals(currentSelectionType)
                && cachedTiles != null
                && cachedTiles.length > 0
                && isSwitchScreenActive(screen);
    }

    public static boolean shouldHideNativeGeneralActionButtons() {
        if (!BattleExtrasConfig.useCustomActionButtons()) {
            return false;
        }

        class_437 screen = class_310.method_1551().field_1755;
        if (!isBattleGUI(screen)) {
            return false;
        }

        try {
            Object actionSelection = getActionSelection(screen);
            // This is a substring match on the class name, so any class whose name contains
            // GeneralActionSelection counts.
            return actionSelection != null && actionSelection.getClass().getName().contains("GeneralActionSelection");
        } catch (Throwable ignored) {}

        return false;
    }

    public static boolean shouldHideNativeBattleOptionTile(Object tile) {
        if (!BattleExtrasConfig.useCustomActionButtons() || tile == null) {
            return false;
        }

        String key = getBattleOptionKey(tile);
        String label = getBattleOptionLabel(tile).toLowerCase(Locale.ROOT);
        // A tile is hidden if either its translation key or its lowercased label matches. Label
        // matches are substrings, so for example any label containing "run" is hidden.
        return key.contains(".fight")
                || key.contains(".switch")
                || key.contains(".capture")
                || key.contains(".bag")
                || key.contains(".run")
                || key.contains(".forfeit")
                || label.contains("fight")
                || label.contains("switch")
                || label.contains("catch")
                || label.contains("capture")
                || label.contains("bag")
                || label.contains("run")
                || label.contains("forfeit");
    }

    private static boolean shouldRenderCustomMoveTiles() {
        if (!BattleExtrasConfig.useCustomMoveTiles()) {
            return false;
        }

        class_437 screen = class_310.method_1551().field_1755;
        if (!isBattleGUI(screen)) {
            return false;
        }

        return hasRenderableMoveTiles(cachedTiles);
    }

    private static void renderCustomGeneralActionButtons(class_332 graphics, int mouseX, int mouseY) {
        Object[] tiles = cachedTiles;
        // General action buttons are drawn only while the general selection is current. Move tiles
        // use a separate path.
        if (tiles == null || tiles.length == 0 || !"general".equals(currentSelectionType)) {
            return;
        }

        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        class_327 font = class_310.method_1551().field_1772;
        for (Object tile : tiles) {
            if (tile == null) {
                continue;
            }

            String tileClassName = tile.getClass().getName();
            // Only tiles whose class name contains BattleOptionTile are redrawn. Other tile kinds
            // in the array are left to the native UI.
            if (!tileClassName.contains("BattleOptionTile")) {
                continue;
            }

            int x = getTileX(tile);
            int y = getTileY(tile);
            int width = getTileWidth(tile);
            int height = getTileHeight(tile);
            if (x <= 0 || y <= 0 || width <= 0 || height <= 0) {
                continue;
            }

            String label = getBattleOptionLabel(tile);
            GeneralActionButtonStyle style = resolveGeneralActionButtonStyle(tile, label);
            boolean hovered = isTileHovered(tile, mouseX, mouseY);
            boolean selected = isTileControllerSelected(tile);
            renderCustomGeneralActionButton(graphics, font, x, y, width, height, label, style, hovered, selected, theme);
        }
    }

    private static void renderCustomMoveTiles(class_332 graphics, int mouseX, int mouseY) {
        Object[] tiles = cachedTiles;
        if (tiles == null || tiles.length == 0) {
            return;
        }

        int tileCount = countRenderableMoveTiles(tiles);
        if (tileCount <= 0) {
            return;
        }

        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        class_327 font = class_310.method_1551().field_1772;
        float opacity = getCurrentActionSelectionOpacity();
        // When the action selection has almost faded out (at most 5% opacity), the custom tiles
        // are skipped entirely rather than drawn nearly invisible.
        if (opacity <= 0.05f) {
            return;
        }
        List<OpponentMatchupEntry> targetEntries = getActiveOpponentEntries();
        // Only the first tileCount entries are drawn, even if the cached array holds more.
        for (int index = 0; index < tileCount; index++) {
            Object tile = tiles[index];
            if (tile == null) {
                continue;
            }

            int x = getTileX(tile);
            int y = getTileY(tile);
            int width = getTileWidth(tile);
            int height = getTileHeight(tile);
            // Tiles with a zero or negative position or size are skipped. A tile placed exactly at
            // x = 0 or y = 0 is skipped too.
            if (x <= 0 || y <= 0 || width <= 0 || height <= 0) {
                continue;
            }

            MoveTileVisualData data = resolveMoveTileVisualData(tile);
            if (data == null) {
                continue;
            }

            boolean hovered = isTileHovered(tile, mouseX, mouseY);
            boolean selected = isTileControllerSelected(tile);
            renderCustomMoveTile(graphics, font, x, y, width, height, data, hovered, selected, opacity, targetEntries, theme);
        }
    }

    /**
     * Returns full opacity whenever no battle GUI, no action selection, or no numeric getOpacity
     * result is available.
     */
    private static float getCurrentActionSelectionOpacity() {
        class_437 screen = class_310.method_1551().field_1755;
        if (!isBattleGUI(screen)) {
            return 1f;
        }

        try {
            Object actionSelection = getActionSelection(screen);
            if (actionSelection == null) {
                return 1f;
            }

            Method getOpacityMethod = actionSelection.getClass().getMethod("getOpacity");
            Object result = getOpacityMethod.invoke(actionSelection);
            // Float is checked first to avoid boxing conversions. Any other Number is narrowed to
            // float.
            if (result instanceof Float value) {
                return value;
            }
            if (result instanceof Number number) {
                return number.floatValue();
            }
        } catch (Throwable ignored) {}

        return 1f;
    }

    /**
     * A cached snapshot's move data wins. Reflection runs only when there is no snapshot or it
     * carries no move data.
     */
    private static MoveTileVisualData resolveMoveTileVisualData(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null && snapshot.moveData() != null) {
            return snapshot.moveData();
        }

        return resolveMoveTileVisualDataUncached(tile);
    }

    private static MoveTileVisualData resolveMoveTileVisualDataUncached(Object tile) {
        try {
            // Tiles without a moveTemplate field, or whose value isn't a MoveTemplate, are not
            // move tiles and yield null.
            Field moveTemplateField = findFieldInHierarchy(tile.getClass(), "moveTemplate");
            if (moveTemplateField == null) {
                return null;
            }

            moveTemplateField.setAccessible(true);
            Object moveTemplateObject = moveTemplateField.get(tile);
            if (!(moveTemplateObject instanceof MoveTemplate moveTemplate)) {
                return null;
            }

            Object moveObject = null;
            Field moveField = findFieldInHierarchy(tile.getClass(), "move");
            if (moveField != null) {
                moveField.setAccessible(true);
                moveObject = moveField.get(tile);
            }

            Object elementalTypeObject = null;
            // A failed field read falls back to the template's type. A field that exists but holds
            // null falls back the same way below, so the tile type only stays null if the template
            // also returns null.
            try {
                Field elementalTypeField = findFieldInHierarchy(tile.getClass(), "elementalType");
                if (elementalTypeField != null) {
                    elementalTypeField.setAccessible(true);
                    elementalTypeObject = elementalTypeField.get(tile);
                }
            } catch (Throwable ignored) {
                elementalTypeObject = moveTemplate.getElementalType();
            }
            if (elementalTypeObject == null) {
                elementalTypeObject = moveTemplate.getElementalType();
            }

            String moveName;
            // If the display-name component can't be resolved, the raw move name is used instead.
            try {
                moveName = moveTemplate.getDisplayName().getString();
            } catch (Throwable ignored) {
                moveName = moveTemplate.getName();
            }

            // PP falls back to 100/100 when the tile has no move object or either getter fails, so
            // a tile whose PP can't be read still shows as full rather than empty.
            int currentPp = 100;
            int maxPp = 100;
            if (moveObject != null) {
                try {
                    Method getPpMethod = moveObject.getClass().getMethod("getPp");
                    Object result = getPpMethod.invoke(moveObject);
                    if (result instanceof Number number) {
                        currentPp = number.intValue();
                    }
                } catch (Throwable ignored) {}

                try {
                    // The lookup uses this exact method name. If it isn't found, the exception is
                    // swallowed and maxPp keeps its default of 100 while currentPp may still hold
                    // the real value.
                    Method getMaxPpMethod = moveObject.getClass().getMethod("getMaxpp");
                    Object result = getMaxPpMethod.invoke(moveObject);
                    if (result instanceof Number number) {
                        maxPp = number.intValue();
                    }
                } catch (Throwable ignored) {}
            }

            // A tile without a readable getSelectable is treated as selectable.
            boolean selectable = true;
            try {
                Method getSelectableMethod = tile.getClass().getMethod("getSelectable");
                Object result = getSelectableMethod.invoke(tile);
                if (result instanceof Boolean value) {
                    selectable = value;
                }
            } catch (Throwable ignored) {}

            // If getDamageCategory returns null, the getClass call throws inside the try below, so
            // categoryKey stays empty instead of aborting the whole tile.
            Object damageCategory = moveTemplate.getDamageCategory();
            String categoryKey = "";
            try {
                Method getNameMethod = damageCategory.getClass().getMethod("getName");
                Object result = getNameMethod.invoke(damageCategory);
                categoryKey = result != null ? result.toString().toLowerCase(Locale.ROOT) : "";
            } catch (Throwable ignored) {}

            // -1 marks an unknown colour and texture column. Both stay -1 when the type is null or
            // the reflective getters fail, and the renderer has to handle that case.
            int typeColor = -1;
            int typeTextureMultiplier = -1;
            String moveTypeName = "";
            if (elementalTypeObject != null) {
                try {
                    Method getNameMethod = elementalTypeObject.getClass().getMethod("getName");
                    Object result = getNameMethod.invoke(elementalTypeObject);
                    if (result != null) {
                        moveTypeName = result.toString();
                    }
                } catch (Throwable ignored) {}

                try {
                    Method getHueMethod = elementalTypeObject.getClass().getMethod("getHue");
                    Object result = getHueMethod.invoke(elementalTypeObject);
                    if (result instanceof Number number) {
                        typeColor = normalizeOpaqueColor(number.intValue());
                    }
                } catch (Throwable ignored) {}

                try {
                    Method getTextureXMethod = elementalTypeObject.getClass().getMethod("getTextureXMultiplier");
                    Object result = getTextureXMethod.invoke(elementalTypeObject);
                    if (result instanceof Number number) {
                        typeTextureMultiplier = number.intValue();
                    }
                } catch (Throwable ignored) {}
            }

            return new MoveTileVisualData(
                    moveName,
                    currentPp,
                    maxPp,
                    selectable,
                    categoryKey,
                    (int) Math.round(moveTemplate.getPower()),
                    moveTypeName,
                    typeColor,
                    typeTextureMultiplier
            );
        } catch (Throwable ignored) {
            return null;
        }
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
        drawRoundedGradientBox(graphics, badgeX, badgeY, MOVE_TILE_TYPE_BADGE_SIZE, MOVE_TILE_TYPE_BADGE_SIZE,
                badgeTop, badgeBottom, badgeBorder,
                BattleOpacityHelper.applyOpacity(withAlpha(mixColors(theme.borderColor(), typeColor, 0.5f), 240), opacity));
        graphics.method_25294(badgeX + 2, badgeY + 1, badgeX + MOVE_TILE_TYPE_BADGE_SIZE - 2, badgeY + 3, badgeSheen);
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
        int textureX = data.typeTextureMultiplier() * TYPE_ICON_SOURCE_SIZE;
        graphics.method_25293(COBBLEMON_TYPES_SHEET, x, y, MOVE_TILE_TYPE_ICON_SIZE, MOVE_TILE_TYPE_ICON_SIZE, textureX, 0.0f, TYPE_ICON_SOURCE_SIZE, TYPE_ICON_SOURCE_SIZE, TYPE_SHEET_WIDTH, TYPE_SHEET_HEIGHT);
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
        renderGeneralActionIcon(graphics, style.id(), iconSeparatorX + iconZoneWidth / 2, y + height / 2, accent, textColor, textShadow);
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

    /**
     * The hovered move tile's tooltip follows the mouse; else, after keyboard or gamepad
     * navigation, the selected tile's is pinned with its bottom just above that tile.
     */
    private static void renderMoveTileTooltip(class_332 graphics, int mouseX, int mouseY) throws ReflectiveOperationException {
        if (!BattleExtrasConfig.isMoveTooltipsEnabled() || !isMovesSelectionActive()) return;
        Object tile = null;
        int x = mouseX, anchorBottomY = -1;
        int[] selected = getSelectedTilePosition();
        if (isMouseHoveringAnyMoveTile()) {
            for (Object t : cachedTiles) if (isMoveLikeTile(t) && isTileHovered(t, mouseX, mouseY)) tile = t;
        } else if (lastNavigationTime > 0 && selected != null) {
            tile = cachedTiles[getSelectedTileIndex()];
            x = selected[0];
            anchorBottomY = selected[1] - 2;
        }
        Field templateField = tile == null ? null : findFieldInHierarchy(tile.getClass(), "moveTemplate");
        if (templateField == null) return;
        templateField.setAccessible(true);
        BattleLogMoveTooltipHelper.MoveTooltipData data = templateField.get(tile) instanceof MoveTemplate template
                ? BattleLogMoveTooltipHelper.getTooltipData(template.getName()) : null;
        if (data == null || data.lines().isEmpty()) return;
        if (BattleExtrasConfig.isVanillaStyleMoveTooltipsEnabled()) {
            CustomTooltipRenderer.renderVanillaStyleMoveTooltip(graphics, data.lines(), x, mouseY, data.typeHue(), data.type(), data.category(), anchorBottomY);
        } else {
            CustomTooltipRenderer.renderMoveTooltipWithIcons(graphics, data.lines(), x, mouseY, data.typeHue(), data.type(), data.category(), anchorBottomY);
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
            if (System.currentTimeMillis() - lastNavigationTime < NAVIGATION_HIDE_DURATION) {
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


	private static void drawFallbackHighlight(net.minecraft.class_332 graphics, net.minecraft.class_437 gui) {
		try {
			// Try to get the actual constants from the class
			int OPTION_ROOT_X = 6;
			// These defaults are used for any constant whose reflective read fails. Reads run in
			// order, so a failure part way keeps the values already read.
			int OPTION_VERTICAL_OFFSET = 101;
			int OPTION_HORIZONTAL_SPACING = 3;
			int OPTION_VERTICAL_SPACING = 3;
			int TILE_WIDTH = 139;  // BattleOptionTile.OPTION_WIDTH
			int TILE_HEIGHT = 39;  // BattleOptionTile.OPTION_HEIGHT

			try {
				// Use reflection to get positioning constants from BattleGUI class
				Class<?> battleGUIClass = gui.getClass();

				java.lang.reflect.Field rootXField = battleGUIClass.getDeclaredField("OPTION_ROOT_X");
				rootXField.setAccessible(true);
				// get(null) reads a static field. A non-static or non-int field throws, and the
				// rest of this block then keeps its defaults.
				OPTION_ROOT_X = (int) rootXField.get(null);

				java.lang.reflect.Field vertOffsetField = battleGUIClass.getDeclaredField("OPTION_VERTICAL_OFFSET");
				vertOffsetField.setAccessible(true);
				OPTION_VERTICAL_OFFSET = (int) vertOffsetField.get(null);

				java.lang.reflect.Field hSpacingField = battleGUIClass.getDeclaredField("OPTION_HORIZONTAL_SPACING");
				hSpacingField.setAccessible(true);
				OPTION_HORIZONTAL_SPACING = (int) hSpacingField.get(null);

				java.lang.reflect.Field vSpacingField = battleGUIClass.getDeclaredField("OPTION_VERTICAL_SPACING");
				vSpacingField.setAccessible(true);
				OPTION_VERTICAL_SPACING = (int) vSpacingField.get(null);
			} catch (Throwable ignored) {
				// Use defaults if reflection fails
			}

			try {
				// Try to read BattleOptionTile dimensions
				Class<?> tileClass = Class.forName("com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile");

				java.lang.reflect.Field widthField = tileClass.getDeclaredField("OPTION_WIDTH");
				widthField.setAccessible(true);
				TILE_WIDTH = (int) widthField.get(null);

				java.lang.reflect.Field heightField = tileClass.getDeclaredField("OPTION_HEIGHT");
				heightField.setAccessible(true);
				TILE_HEIGHT = (int) heightField.get(null);
			} catch (Throwable ignored) {
				// Use defaults if reflection fails
			}

			int screenHeight = net.minecraft.class_310.method_1551().method_22683().method_4502();

			// Map linear index to 2x2 grid position
			int row = selectedButton / 2;  // 0 for top, 1 for bottom
			// This assumes a 2x2 grid. Any index of 4 or more gives row 2 or more and is drawn as
			// the top row.
			int col = selectedButton % 2;  // 0 for left, 1 for right

			// Calculate Y position - bottom row tiles are anchored near the bottom of screen
			int bottomRowBottom = screenHeight - 10;
			int y;
			// Example with a screen height of 240 and the defaults: bottom row y = 230 - 39
			// = 191, top row y = 230 - 39 - 3 - 39 = 149. Right column x = 6 + 142 = 148.
			if (row == 1) {
				// Bottom row
				y = bottomRowBottom - TILE_HEIGHT;
			} else {
				// Top row
				y = bottomRowBottom - TILE_HEIGHT - OPTION_VERTICAL_SPACING - TILE_HEIGHT;
			}

			// Calculate X position based on column
			int x = OPTION_ROOT_X + col * (TILE_WIDTH + OPTION_HORIZONTAL_SPACING);

			// Draw a 1-pixel white border one pixel outside the tile
			int color = 0xFFFFFFFF; // WHITE

			// Top border
			graphics.method_25294(x - 2, y - 2,
					x + TILE_WIDTH + 2, y - 1, color);
			// Bottom border
			graphics.method_25294(x - 2, y + TILE_HEIGHT + 1,
					x + TILE_WIDTH + 2, y + TILE_HEIGHT + 2, color);
			// Left border
			graphics.method_25294(x - 2, y - 1,
					x - 1, y + TILE_HEIGHT + 1, color);
			// Right border
			graphics.method_25294(x + TILE_WIDTH + 1, y - 1,
					x + TILE_WIDTH + 2, y + TILE_HEIGHT + 1, color);

		} catch (Throwable t) {
			// Silently fail
		}
	}

	private static Object[] findBattleOptionTiles(net.minecraft.class_437 gui) {
		java.util.List<Object> tiles = new java.util.ArrayList<>();

		try {
			Object actionSelection = getActionSelection(gui);
			if (actionSelection == null) {
				// An empty name makes the next selection found count as changed.
				lastActionSelectionClassName = "";
				clearTileCaches();
				return null;
			}

			long now = System.currentTimeMillis();
			// The cache is reused only for the same screen object and the same selection object,
			// with a non-empty array, for up to 50 ms. A hit skips the type detection and the
			// selectedButton clamps below.
			if (gui == cachedScreen
					&& actionSelection == cachedActionSelection
					&& cachedTiles != null
					&& cachedTiles.length > 0
					&& cachedTilesExpiresAt >= now) {
				return cachedTiles;
			}

			String selectionClassName = actionSelection.getClass().getName();
			// This compares class names, not instances, so a new selection object of the same
			// class does not count as changed. It is only used to reset the target cursor.
			boolean selectionChanged = !selectionClassName.equals(lastActionSelectionClassName);

			// Checks use substring matching and the first match wins, so the order of these
			// branches decides the type for a class name matching more than one.
			if (selectionClassName.contains("GeneralActionSelection")) {
				currentSelectionType = "general";
				tiles = getTilesFromSelection(actionSelection, "getTiles");
				maxButtons = tiles.size();
			} else if (selectionClassName.contains("MoveSelection")) {
				currentSelectionType = "moves";
				tiles = getTilesFromSelection(actionSelection, "getMoveTiles");
				if (tiles.isEmpty()) {
					tiles = getTilesFromSelection(actionSelection, "getBaseTiles");
				}

				// numMoveTiles is taken before the back and gimmick buttons are appended, so
				// indices 0..numMoveTiles-1 are moves, then the back button, then gimmicks. It is
				// recomputed after sorting because null entries are dropped there.
				numMoveTiles = tiles.size();

				if (!tiles.isEmpty()) {
					Object[] sorted = sortTilesByPosition(tiles);
					tiles.clear();
					for (Object t : sorted) {
						if (t != null) {
							tiles.add(t);
						}
					}
					numMoveTiles = tiles.size();
				}

				Object backButton = getBackButton(actionSelection);
				if (backButton != null) {
					tiles.add(backButton);
				}

				java.util.List<Object> gimmickButtons = getAllGimmickButtons(actionSelection);
				for (Object b : gimmickButtons) {
					tiles.add(b);
				}

				maxButtons = tiles.size();
			} else if (selectionClassName.contains("SwitchPokemonSelection")) {
				currentSelectionType = "switch";
				tiles = getTilesFromSelection(actionSelection, "getTiles");

				Object backButton = getBackButton(actionSelection);
				if (backButton != null) {
					tiles.add(backButton);
				}

				maxButtons = tiles.size();
				refreshPartyPPData();
			} else if (selectionClassName.contains("TargetSelection")) {
				currentSelectionType = "target";
				tiles = getTilesFromSelection(actionSelection, "getTiles");

				if (tiles.isEmpty()) {
					tiles = findTilesInFields(actionSelection);
				}

				maxButtons = tiles.size();
			} else {
				currentSelectionType = "unknown";
				tiles = getTilesFromSelection(actionSelection, "getTiles");

				if (tiles.isEmpty()) {
					tiles = findTilesInFields(actionSelection);
				}

				maxButtons = tiles.size();
			}

			// With zero buttons selectedButton is left as it is, so it can stay out of range until
			// tiles appear again.
			if (selectedButton >= maxButtons && maxButtons > 0) {
				selectedButton = 0;
			}

			if (!tiles.isEmpty()) {
				Object[] result;
				if (currentSelectionType.equals("general")) {
					result = sortTilesByPosition(tiles);
				} else if (currentSelectionType.equals("target")) {
					result = sortTilesTopToBottomLeftToRight(tiles);
				} else {
					// Move and switch lists keep insertion order here. The moves were already
					// sorted above, and the back and gimmick buttons must stay after them.
					result = tiles.toArray();
				}

				if (currentSelectionType.equals("target")) {
					targetGridColumns = calculateTargetGridColumns(result);

					if (selectionChanged) {
						selectedButton = 0;
					}
				}

				if (selectedButton >= result.length && result.length > 0) {
					selectedButton = 0;
				}

				cachedTiles = result;
				cachedScreen = gui;
				cachedActionSelection = actionSelection;
				// The cache lives 50 ms, so tile lists re-read by reflection at most once per
				// window while nothing changes.
				cachedTilesExpiresAt = now + TILE_CACHE_TTL_MS;
				rebuildTileSnapshotCache(result);
				lastActionSelectionClassName = selectionClassName;
				return result;
			}

			lastActionSelectionClassName = selectionClassName;
		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error finding tiles: {}", t.getMessage());
		}

		// This is reached when the tile list is empty or an exception was thrown. The caches are
		// cleared and null is returned in both cases.
		clearTileCaches();
		return null;
	}


	private static Object getActionSelection(net.minecraft.class_437 gui) {
		try {
			// getMethod finds only public methods. If the method exists but throws, the outer
			// catch returns null without trying the field scan.
			java.lang.reflect.Method getSelectionMethod =
					gui.getClass().getMethod("getCurrentActionSelection");
			return getSelectionMethod.invoke(gui);
		} catch (NoSuchMethodException e) {
			Class<?> currentClass = gui.getClass();
			while (currentClass != null && currentClass != Object.class) {
				// Superclasses are walked too. The first field whose name contains "action" or
				// "selection" and whose value's class name contains "ActionSelection" is used.
				for (java.lang.reflect.Field f : currentClass.getDeclaredFields()) {
					String fieldName = f.getName().toLowerCase();
					if (fieldName.contains("action") || fieldName.contains("selection")) {
						try {
							f.setAccessible(true);
							Object value = f.get(gui);
							if (value != null && value.getClass().getName().contains("ActionSelection")) {
								return value;
							}
						} catch (Throwable t) {
							// Skip fields we can't access
						}
					}
				}
				currentClass = currentClass.getSuperclass();
			}
		} catch (Throwable t) {
			// Method exists but failed
		}
		return null;
	}


	/**
	 * This never returns null. A missing method, a non-List result or a failing call all give an
	 * empty list, and null elements are skipped.
	 */
	private static java.util.List<Object> getTilesFromSelection(Object actionSelection, String methodName) {
		java.util.List<Object> tiles = new java.util.ArrayList<>();
		try {
			java.lang.reflect.Method getTilesMethod = actionSelection.getClass().getMethod(methodName);
			Object tilesObj = getTilesMethod.invoke(actionSelection);
			if (tilesObj instanceof java.util.List<?> tilesList) {
				for (Object t : tilesList) {
					if (t != null) {
						tiles.add(t);
					}
				}
			}
		} catch (NoSuchMethodException e) {
		} catch (Throwable t) {
		}
		return tiles;
	}


	private static java.util.List<Object> findTilesInFields(Object actionSelection) {
		java.util.List<Object> tiles = new java.util.ArrayList<>();
		try {
			// Only fields declared on the concrete class are scanned. The first List field
			// yielding any element with "Tile" in its class name is returned alone.
			for (java.lang.reflect.Field f : actionSelection.getClass().getDeclaredFields()) {
				if (f.getName().toLowerCase().contains("tile") || f.getType().getName().contains("List")) {
					try {
						f.setAccessible(true);
						Object value = f.get(actionSelection);
						if (value instanceof java.util.List<?> tilesList) {
							for (Object t : tilesList) {
								if (t != null && t.getClass().getName().contains("Tile")) {
									tiles.add(t);
								}
							}
							if (!tiles.isEmpty()) {
								return tiles;
							}
						}
					} catch (Throwable t2) {
					}
				}
			}
		} catch (Throwable t) {
		}
		return tiles;
	}


	private static Object getBackButton(Object actionSelection) {
		try {
			java.lang.reflect.Method getBackButtonMethod =
					actionSelection.getClass().getMethod("getBackButton");
			// This may return null. The field lookup is tried only when the method is absent, not
			// when the call fails.
			return getBackButtonMethod.invoke(actionSelection);
		} catch (NoSuchMethodException e) {
			try {
				java.lang.reflect.Field backButtonField =
						actionSelection.getClass().getDeclaredField("backButton");
				backButtonField.setAccessible(true);
				return backButtonField.get(actionSelection);
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
		}
		return null;
	}


	/**
	 * Lookups run in this priority order. An empty getGimmickButtons list falls through to the
	 * next lookup, but a call that throws ends the search through the outer catch with null.
	 */
	private static Object getGimmickButton(Object actionSelection) {
		try {
			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getGimmickButtons");
				Object buttons = method.invoke(actionSelection);
				if (buttons instanceof java.util.List<?> buttonList && !buttonList.isEmpty()) {
					return buttonList.get(0);
				}
			} catch (NoSuchMethodException e) {
			}

			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getMegaTeraButton");
				Object button = method.invoke(actionSelection);
				if (button != null) {
					return button;
				}
			} catch (NoSuchMethodException e) {
			}

			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getGimmickButton");
				Object button = method.invoke(actionSelection);
				if (button != null) {
					return button;
				}
			} catch (NoSuchMethodException e) {
			}

			Class<?> currentClass = actionSelection.getClass();
			while (currentClass != null && currentClass != Object.class) {
				for (java.lang.reflect.Field f : currentClass.getDeclaredFields()) {
					String fieldName = f.getName().toLowerCase();
					if (fieldName.contains("mega") || fieldName.contains("tera") ||
							fieldName.contains("gimmick") || fieldName.contains("zmove") ||
							fieldName.contains("dynamax")) {
						try {
							f.setAccessible(true);
							Object value = f.get(actionSelection);
							if (value != null) {
								String className = value.getClass().getName().toLowerCase();
								if (className.contains("button") || className.contains("widget") ||
										className.contains("tile") || className.contains("component")) {
									return value;
								}
							}
						} catch (Throwable t) {
							// Skip
						}
					}
				}
				currentClass = currentClass.getSuperclass();
			}

			return null;
		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error finding gimmick button: {}", t.getMessage());
			return null;
		}
	}

	private static java.util.List<Object> getAllGimmickButtons(Object actionSelection) {
		java.util.List<Object> result = new java.util.ArrayList<>();
		try {
			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getGimmickButtons");
				Object buttons = method.invoke(actionSelection);
				if (buttons instanceof java.util.List<?> buttonList) {
					for (Object b : buttonList) {
						if (b != null && isGimmickButtonEnabled(b)) {
							result.add(b);
						}
					}
					if (!result.isEmpty()) {
						return result;
					}
				}
			} catch (NoSuchMethodException e) {
			}

			// This is reached when no enabled button came from the list. getGimmickButton may
			// return the first, disabled, list entry again, which the enabled check then rejects.
			Object singleButton = getGimmickButton(actionSelection);
			if (singleButton != null && isGimmickButtonEnabled(singleButton)) {
				result.add(singleButton);
			}

			return result;
		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error finding all gimmick buttons: {}", t.getMessage());
			return result;
		}
	}

	/**
	 * Sources are tried in order: field "active", isActive(), getEnabled(), field "enabled". A
	 * non-Boolean value moves on to the next one. An undetermined state, or a throwing call,
	 * counts as enabled.
	 */
	private static boolean isGimmickButtonEnabled(Object button) {
		if (button == null) return false;

		try {
			// Try to find the "active" field (which tracks enabled state)
			try {
				java.lang.reflect.Field activeField = null;

				// Search through class hierarchy for the "active" field
				Class<?> cls = button.getClass();
				while (cls != null && cls != Object.class) {
					try {
						activeField = cls.getDeclaredField("active");
						break;
					} catch (NoSuchFieldException e) {
						cls = cls.getSuperclass();
					}
				}

				if (activeField != null) {
					activeField.setAccessible(true);
					Object value = activeField.get(button);
					if (value instanceof Boolean) {
						boolean active = (Boolean) value;
						CobblemonBattleInfoClient.debug("[CustomController] Gimmick button active field: {}", active);
						return active;
					}
				}
			} catch (Throwable t) {
				// Field access failed, continue to other methods
			}

			// Check for isActive() method
			try {
				java.lang.reflect.Method isActiveMethod = button.getClass().getMethod("isActive");
				Object result = isActiveMethod.invoke(button);
				if (result instanceof Boolean) {
					boolean active = (Boolean) result;
					CobblemonBattleInfoClient.debug("[CustomController] Gimmick button isActive(): {}", active);
					return active;
				}
			} catch (NoSuchMethodException e) {
			}

			// Check for getEnabled() method
			try {
				java.lang.reflect.Method getEnabledMethod = button.getClass().getMethod("getEnabled");
				Object result = getEnabledMethod.invoke(button);
				if (result instanceof Boolean) {
					boolean enabled = (Boolean) result;
					CobblemonBattleInfoClient.debug("[CustomController] Gimmick button getEnabled(): {}", enabled);
					return enabled;
				}
			} catch (NoSuchMethodException e) {
			}

			// Check for enabled field in class hierarchy
			try {
				java.lang.reflect.Field enabledField = null;
				Class<?> cls = button.getClass();
				while (cls != null && cls != Object.class) {
					try {
						enabledField = cls.getDeclaredField("enabled");
						break;
					} catch (NoSuchFieldException e) {
						cls = cls.getSuperclass();
					}
				}

				if (enabledField != null) {
					enabledField.setAccessible(true);
					Object value = enabledField.get(button);
					if (value instanceof Boolean) {
						boolean enabled = (Boolean) value;
						CobblemonBattleInfoClient.debug("[CustomController] Gimmick button enabled field: {}", enabled);
						return enabled;
					}
				}
			} catch (Throwable t) {
			}

			// Default to enabled if we can't determine state
			CobblemonBattleInfoClient.debug("[CustomController] Could not determine gimmick button state, defaulting to enabled");
			return true;

		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error checking gimmick button enabled state: {}", t.getMessage());
			// Default to enabled
			return true;
		}
	}

	private static boolean isGimmickButton(Object tile) {
		if (tile == null) return false;
		String className = tile.getClass().getName();
		// Any class name containing "Tile" is rejected, including the gimmick tile names.
		return !className.contains("GimmickTile") && !className.contains("Tile") &&
				(className.contains("GimmickButton") || className.contains("DynamaxButton") ||
						className.contains("ZPowerButton") || className.contains("MegaButton") ||
						className.contains("TeraButton"));
	}


	private static void renderSelectionArrows(net.minecraft.class_332 graphics, int x, int y, int width, int height, boolean isLeftColumn) {
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		net.minecraft.class_327 font = mc.field_1772;

		long time = System.currentTimeMillis();

		// This bobs ±3 px with a period of about 942 ms (2π·150).
		float bobOffset = (float) Math.sin(time / 150.0) * 3.0f;

		float colorPhase = (float) (0.5 + 0.5 * Math.sin(time / 300.0));

		int red1 = 255, green1 = 50, blue1 = 50;
		int red2 = 255, green2 = 180, blue2 = 50;

		// This blends from (255,50,50) to (255,180,50). For example, phase 0.5 gives green 115.
		int r = (int) (red1 + (red2 - red1) * colorPhase);
		int g = (int) (green1 + (green2 - green1) * colorPhase);
		int b = (int) (blue1 + (blue2 - blue1) * colorPhase);

		float pulse = (float) (0.85 + 0.15 * Math.sin(time / 200.0));
		// Pulse is 0.85..1.0, so alpha runs from 216 to 255.
		int alpha = (int) (255 * pulse);

		int arrowColor = (alpha << 24) | (r << 16) | (g << 8) | b;
		int shadowColor = 0x80000000;
		int glowAlpha = (int) (180 * pulse);
		// The glow is the arrow color brightened by 30 per channel, capped at 255, at up to 180
		// alpha.
		int glowColor = (glowAlpha << 24) | (Math.min(255, r + 30) << 16) | (Math.min(255, g + 30) << 8) | Math.min(255, b + 30);

		String leftArrow = ">>";
		String rightArrow = "<<";

		// This centers vertically by offsetting half the gap between the tile height and
		// font.field_2000.
		int centerY = y + ((height - font.field_2000) / 2);
		float arrowScale = 1.2f;

		if (isLeftColumn) {
			// The width is multiplied by arrowScale so the gap of 4 px is kept at the scaled size.
			// For example, width 12 becomes 14.
			int arrowWidth = (int) (font.method_1727(leftArrow) * arrowScale);
			int leftArrowX = x - arrowWidth - 4 + (int) bobOffset;

			// Only the left arrow is clamped, so it stays at least 2 px from the left edge while
			// bobbing.
			if (leftArrowX < 2) {
				leftArrowX = 2;
			}

			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(leftArrowX, centerY, 0);
			graphics.method_51448().method_22905(arrowScale, arrowScale, 1.0f);

			// Draw order matters: shadow first, then glow offset either side, then the main color
			// on top so it covers them.
			graphics.method_51433(font, leftArrow, 1, 1, shadowColor, false);

			graphics.method_51433(font, leftArrow, -1, 0, glowColor, false);
			graphics.method_51433(font, leftArrow, 1, 0, glowColor, false);

			graphics.method_51433(font, leftArrow, 0, 0, arrowColor, false);

			graphics.method_51448().method_22909();
		} else {
			// The bob is subtracted on this side so both arrows move toward and away from the tile
			// together.
			int rightArrowX = x + width + 4 - (int) bobOffset;

			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(rightArrowX, centerY, 0);
			graphics.method_51448().method_22905(arrowScale, arrowScale, 1.0f);

			graphics.method_51433(font, rightArrow, 1, 1, shadowColor, false);

			graphics.method_51433(font, rightArrow, -1, 0, glowColor, false);
			graphics.method_51433(font, rightArrow, 1, 0, glowColor, false);

			graphics.method_51433(font, rightArrow, 0, 0, arrowColor, false);

			graphics.method_51448().method_22909();
		}
	}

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
                        int iconSrcSize = TYPE_ICON_SOURCE_SIZE;
                        int sheetWidth = TYPE_SHEET_WIDTH;
                        int sheetHeight = TYPE_SHEET_HEIGHT;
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
            int iconSrcSize = TYPE_ICON_SOURCE_SIZE;
            int sheetWidth = TYPE_SHEET_WIDTH;
            int sheetHeight = TYPE_SHEET_HEIGHT;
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
        opponentEntriesCacheExpiry = now + OPPONENT_ENTRIES_CACHE_TTL_MS;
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

    /**
     * Unified matchup computation: for each opponent, one loop over its types determines the
     * resist/weak/immune/super-weak flags, then label key + color, then one component
     * (matchup.vs, name, (, types colorized, ):, label colored).
     */
    private static List<MatchupLineDisplay> computeMatchupDisplayLines(List<OpponentMatchupEntry> opponents, List<ElementalType> partyTypes) {
        List<MatchupLineDisplay> lines = new ArrayList<>();
        // With no opponents or no party types there is nothing to compare, so the result is an
        // empty list rather than null.
        if (opponents == null || opponents.isEmpty() || partyTypes == null || partyTypes.isEmpty()) {
            return lines;
        }
        // Only the first two party types are compared. A single-typed party Pokemon passes null as
        // the second type.
        String partyType1 = partyTypes.get(0).getName().toLowerCase();
        String partyType2 = partyTypes.size() > 1 ? partyTypes.get(1).getName().toLowerCase() : null;

        for (OpponentMatchupEntry opponent : opponents) {
            // Opponents with no known types produce no line, so the result can be shorter than the
            // opponent list.
            if (opponent.types == null || opponent.types.isEmpty()) continue;

            // Track how each opponent type fares against the party Pokemon's types
            boolean hasResist = false;
            boolean hasWeak = false;
            boolean hasImmune = false;
            boolean hasSuperWeak = false;

            for (ElementalType opType : opponent.types) {
                // This is the opponent's type attacking the party Pokemon's type pair. For
                // example, 0.25 sets only hasResist, and 4.0 sets both hasSuperWeak and hasWeak.
                float eff = TypeChart.getEffectivenessAgainstTypes(opType.getName().toLowerCase(), partyType1, partyType2);
                // Exact float comparison works here because an immunity multiplier is exactly 0.
                if (eff == 0.0f) {
                    hasImmune = true;
                    hasResist = true; // immune counts as resist for mixed check
                } else if (eff <= 0.5f) {
                    hasResist = true;
                }
                // This is deliberately not an else-if: any value of 4.0 or more must also reach
                // the 2.0 check below.
                if (eff >= 4.0f) {
                    hasSuperWeak = true;
                }
                if (eff >= 2.0f) {
                    hasWeak = true;
                }
            }

            // Build type string component for display
            class_5250 typeComponent = class_2561.method_43473();
            for (int i = 0; i < opponent.types.size(); i++) {
                // The grey "/" goes only between types, never before the first one.
                if (i > 0) {
                    typeComponent.method_10852(class_2561.method_43470("/").method_27694(s -> s.method_36139(0xFF888888)));
                }
                ElementalType type = opponent.types.get(i);
                typeComponent.method_10852(BattleMessageColorizer.colorizeTypeComponent(type.getDisplayName()));
            }

            // Single if/else determines label key and color
            String labelKey;
            int labelColor;
            // The order of these branches matters. Mixed is checked first, so an immunity next to
            // a 4x weakness reads as mixed. Very weak must precede weak because every super-weak
            // case is also weak. Immune must precede resists because an immunity also sets
            // hasResist. Immune and resists share a colour and differ only in the label key.
            if (hasResist && hasWeak) {
                labelKey = "switch.tooltip.matchup.mixed";
                labelColor = 0xFFFFDD22;
            } else if (hasSuperWeak) {
                labelKey = "switch.tooltip.matchup.very_weak";
                labelColor = 0xFFFF4444;
            } else if (hasWeak) {
                labelKey = "switch.tooltip.matchup.weak";
                labelColor = 0xFFFF6666;
            } else if (hasImmune) {
                labelKey = "switch.tooltip.matchup.immune";
                labelColor = 0xFF55FF66;
            } else if (hasResist) {
                labelKey = "switch.tooltip.matchup.resists";
                labelColor = 0xFF55FF66;
            } else {
                labelKey = "switch.tooltip.matchup.neutral";
                labelColor = 0xFFAAAAAA;
            }

            // Build one component: "vs " + opponent.displayName + " (" + typeComponent + "): " + label
            class_5250 line = class_2561.method_43471("switch.tooltip.matchup.vs")
                .method_27694(s -> s.method_36139(0xFF888888))
                .method_10852(class_2561.method_43470(" ").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(class_2561.method_43470(opponent.displayName).method_27694(s -> s.method_36139(0xFFDDDDDD)))
                .method_10852(class_2561.method_43470(" (").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(typeComponent)
                .method_10852(class_2561.method_43470("): ").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(class_2561.method_43471(labelKey).method_27694(s -> s.method_36139(labelColor)));

            // The line reads "vs <name> (<types>): <label>" and is built from a translated prefix
            // and label with literal name and punctuation. All colours are opaque ARGB.
            lines.add(new MatchupLineDisplay(line));
        }
        return lines;
    }

    /**
     * Get ElementalType objects from a Pokemon.
     * Uses comprehensive fallback methods to handle different Pokemon class structures.
     * Also checks for Tera type override - if Pokemon is Terastallized, uses Tera type instead of natural types.
     * Also checks for Randomizer Run types - if the Randomizer mod is active, uses randomized types.
     */
    private static List<ElementalType> getTypesFromPokemon(Object pokemon) {
        // Sources are tried in a fixed priority: Randomizer, Soak, Tera, Mega, then natural types.
        // Soak and Tera return at once, so Roost and Burn Up are never applied to them. Mega
        // applies Roost but not Burn Up.
        List<ElementalType> result = new ArrayList<>();
        // Wrap everything in try-catch to prevent crashes
        try {
            // Check for Randomizer Run types first; if none are found, fall through to normal type resolution
            String pokemonName = getPokemonSpeciesName(pokemon);
            String pokemonUUID = getPokemonUuidString(pokemon);
            try {
                // The Randomizer is reached only by reflection, so this class runs without it
                // installed. ClassNotFoundException is expected then and is silent.
                Class<?> randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
                Method isRunActive = randomizerClientClass.getMethod("isRunActive");
                // A null return here fails the unboxing and lands in the Throwable catch below,
                // which skips the Randomizer path.
                boolean isActive = (Boolean) isRunActive.invoke(null);
                if (isActive) {
                    String[] randomizedTypes = null;
                    // First try by UUID if available
                    if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
                        // Each UUID lookup has its own catch, so a missing method falls through to
                        // the next lookup instead of ending the Randomizer path.
                        try {
                            Method hasOpponentTypes = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
                            if ((Boolean) hasOpponentTypes.invoke(null)) {
                                Method getOpponentTypes = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
                                randomizedTypes = (String[]) getOpponentTypes.invoke(null, pokemonUUID);
                            }
                        } catch (Throwable ignored) {}
                        if (randomizedTypes == null || randomizedTypes.length == 0) {
                            try {
                                Method getWildTypes = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
                                randomizedTypes = (String[]) getWildTypes.invoke(null, pokemonUUID);
                            } catch (Throwable ignored) {}
                        }
                    }
                    // Try species + UUID lookup
                    if ((randomizedTypes == null || randomizedTypes.length == 0) && pokemonUUID != null && !pokemonUUID.isEmpty() && pokemonName != null) {
                        // Unlike the UUID lookups, this call and the species lookup below are not
                        // wrapped individually. Any failure ends the whole Randomizer path and
                        // falls through to normal resolution.
                        Method getTypesForPokemon = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
                        randomizedTypes = (String[]) getTypesForPokemon.invoke(null, pokemonName, pokemonUUID);
                    }
                    // Try direct species type map
                    if ((randomizedTypes == null || randomizedTypes.length == 0) && pokemonName != null) {
                        Method getTypesForSpecies = randomizerClientClass.getMethod("getTypesForSpecies", String.class);
                        randomizedTypes = (String[]) getTypesForSpecies.invoke(null, pokemonName);
                    }
                    // Type names that do not resolve are dropped. If none resolve, the method
                    // falls through to the later sources instead of returning an empty list.
                    if (randomizedTypes != null && randomizedTypes.length > 0) {
                        // Convert string types to ElementalType objects
                        for (String typeName : randomizedTypes) {
                            ElementalType type = stringToElementalType(typeName);
                            if (type != null) {
                                result.add(type);
                            }
                        }
                        if (!result.isEmpty()) {
                            CobblemonBattleInfoClient.debug("[CustomBattleController] Got {} randomized types from Randomizer for {} (UUID: {})", result.size(), pokemonName, pokemonUUID);
                            return result;
                        }
                    }
                    // Run is active but no types were found: fall through to normal resolution
                }
            } catch (ClassNotFoundException e) {
                // Randomizer mod not installed - this is expected if not using it
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[CustomBattleController] Failed to get randomized types: {}", t.getMessage());
            }
            // Check for Soak override - if Soaked, always Water type
            // Only check the specific Pokemon being displayed, not the attacker
            if (pokemonName != null && BattleMessageSubscriber.isSoaked(pokemonName)) {
                // If "water" does not resolve, the Soak override is skipped and Tera is tried
                // next.
                ElementalType waterType = stringToElementalType("water");
                if (waterType != null) {
                    result.add(waterType);
                    return result; // Return immediately - Soak overrides everything
                }
            }
            // Check for Tera type override - Terastallization changes the Pokemon's type temporarily
            // Only check the specific Pokemon being displayed, not the attacker
            if (pokemonName != null) {
                // The override lookups receive only the species name, not the UUID.
                String teraType = BattleMessageSubscriber.getTeraType(pokemonName);
                if (teraType != null && !teraType.isEmpty()) {
                    ElementalType teraElementType = stringToElementalType(teraType);
                    if (teraElementType != null) {
                        result.add(teraElementType);
                        // Return immediately with Tera type - Terastallization changes the Pokemon's type
                        return result;
                    }
                }
            }

            // Check for Mega Evolution type override
            // Only check the specific Pokemon being displayed, not the attacker
            if (pokemonName != null) {
                List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(pokemonName);
                if (megaTypes != null && !megaTypes.isEmpty()) {
                    // Mega Evolution detected - use mega types instead of natural types
                    for (String typeName : megaTypes) {
                        ElementalType megaType = stringToElementalType(typeName);
                        if (megaType != null) {
                            result.add(megaType);
                        }
                    }
                    
                    // If we found mega types, apply Roost and return (Burn Up is not applied here)
                    if (!result.isEmpty()) {
                        // Check for Roost - if active, this Pokemon doesn't have Flying type
                        if (BattleMessageSubscriber.isRoosted(pokemonName)) {
                            // Roost removes Flying. A pure Flying Mega is left as Normal rather
                            // than typeless.
                            result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                            // If Pokemon is pure Flying type, it becomes Normal type
                            if (result.isEmpty()) {
                                ElementalType normalType = stringToElementalType("normal");
                                if (normalType != null) {
                                    result.add(normalType);
                                }
                            }
                        }
                        return result;
                    }
                }
            }
            // Method 1: getPrimaryType() and getSecondaryType()
            try {
                // The primary type is added before the secondary getter is looked up. If
                // getSecondaryType is missing, the primary still counts. A null secondary, as on a
                // single-typed Pokemon, is skipped by the instanceof check.
                Method getPrimary = pokemon.getClass().getMethod("getPrimaryType");
                Object primary = getPrimary.invoke(pokemon);
                if (primary instanceof ElementalType) {
                    result.add((ElementalType) primary);
                }
                Method getSecondary = pokemon.getClass().getMethod("getSecondaryType");
                Object secondary = getSecondary.invoke(pokemon);
                if (secondary instanceof ElementalType) {
                    result.add((ElementalType) secondary);
                }
            } catch (Throwable e) {
                // getPrimaryType() or getSecondaryType() not available
            }
            // Methods 2 to 4 run only when method 1 produced nothing, and each one runs only while
            // types is still null.
            if (!result.isEmpty()) {
                CobblemonBattleInfoClient.debug("[CustomBattleController] Got {} types from getPrimaryType/getSecondaryType for {} (UUID: {})", result.size(), pokemonName, pokemonUUID);
            } else {
                // Method 2: Pokemon -> Form -> Types
                Object types = null;
                try {
                    Method getForm = pokemon.getClass().getMethod("getForm");
                    Object form = getForm.invoke(pokemon);
                    if (form != null) {
                        Method getTypes = form.getClass().getMethod("getTypes");
                        types = getTypes.invoke(form);
                    }
                } catch (Throwable e) {
                    // Form.getTypes failed
                }
                // Method 3: Pokemon -> Species -> Types
                if (types == null) {
                    try {
                        Method getSpecies = pokemon.getClass().getMethod("getSpecies");
                        Object species = getSpecies.invoke(pokemon);
                        if (species != null) {
                            Method getTypes = species.getClass().getMethod("getTypes");
                            types = getTypes.invoke(species);
                        }
                    } catch (Throwable e) {
                        // Species.getTypes failed
                    }
                }
                // Method 4: Pokemon -> getTypes() directly (last resort)
                if (types == null) {
                    try {
                        Method getTypes = pokemon.getClass().getMethod("getTypes");
                        types = getTypes.invoke(pokemon);
                    } catch (Throwable e) {
                        // pokemon.getTypes failed
                    }
                }
                // Convert types to ElementalType list
                if (types instanceof Iterable) {
                    for (Object type : (Iterable<?>) types) {
                        if (type instanceof ElementalType) {
                            result.add((ElementalType) type);
                        }
                    }
                }
            }
            // Check for Roost - if active, this Pokemon doesn't have Flying type
            if (pokemonName != null && BattleMessageSubscriber.isRoosted(pokemonName) && !result.isEmpty()) {
                result.removeIf(type -> {
                    String typeName = type.getName().toLowerCase();
                    return typeName.equals("flying");
                });
                // If Pokemon is pure Flying type, it becomes Normal type
                if (result.isEmpty()) {
                    ElementalType normalType = stringToElementalType("normal");
                    if (normalType != null) {
                        result.add(normalType);
                    }
                }
            }
            // Check for Burn Up override - if Burn Up was used, this Pokemon no longer has Fire type
            if (pokemonName != null && BattleMessageSubscriber.hasBurnedUp(pokemonName) && !result.isEmpty()) {
                result.removeIf(type -> {
                    String typeName = type.getName().toLowerCase();
                    return typeName.equals("fire");
                });
            }
            return result;
        }  catch (Throwable e) {
            return result;
        }

    }

    /**
     * Get types directly from a Pokemon object, honoring only the Tera and Soak overrides
     * (Roost, Burn Up, Mega Evolution and Randomizer types are not applied).
     * 
     * @param pokemon The Pokemon object to get types from
     * @param pokemonName The species name, used for the override lookups and debugging
     * @return List of ElementalTypes from the Pokemon (empty if not found), or null for a Stellar Tera type
     */
    private static List<ElementalType> getTypesDirectlyFromPokemon(Object pokemon, String pokemonName) {
        // Here Tera is checked before Soak, the reverse of getTypesFromPokemon. Callers must tell
        // null (Stellar) apart from an empty list (nothing found).
        List<ElementalType> result = new ArrayList<>();
        
        // Check for Tera type override first - if Pokemon is Terastallized, use Tera type
        if (pokemonName != null) {
            String teraType = BattleMessageSubscriber.getTeraType(pokemonName);
            if (teraType != null && !teraType.isEmpty()) {
                // Special handling for Stellar type - it's not a regular type, can't be converted
                if (teraType.equalsIgnoreCase("Stellar")) {
                    // Stellar is returned as null rather than empty because it has no
                    // ElementalType to convert to.
                    return null;
                }
                ElementalType teraElementType = stringToElementalType(teraType);
                if (teraElementType != null) {
                    result.add(teraElementType);
                    return result; // Return Tera type if Pokemon is Terastallized
                }
            }
            
            // Check for Soak override - if Soaked, always Water type
            if (BattleMessageSubscriber.isSoaked(pokemonName)) {
                ElementalType waterType = stringToElementalType("water");
                if (waterType != null) {
                    result.add(waterType);
                }
                // Unlike getTypesFromPokemon, Soak returns even when "water" does not resolve,
                // which yields an empty list.
                return result; // Return immediately - Soak overrides everything
            }
        }

        // Get types from the Pokemon object via getPrimaryType() and getSecondaryType()
        try {
            // A null pokemon or a missing getter lands in the catch below, which logs and returns
            // whatever was added before the failure.
            Method getPrimary = pokemon.getClass().getMethod("getPrimaryType");
            Object primary = getPrimary.invoke(pokemon);
            if (primary instanceof ElementalType) {
                result.add((ElementalType) primary);
            }
            Method getSecondary = pokemon.getClass().getMethod("getSecondaryType");
            Object secondary = getSecondary.invoke(pokemon);
            if (secondary instanceof ElementalType) {
                result.add((ElementalType) secondary);
            }
            CobblemonBattleInfoClient.debug("[CustomBattleController] Got {} types from Pokemon.getPrimaryType/getSecondaryType for {}", result.size(), pokemonName);
        } catch (Throwable e) {
            CobblemonBattleInfoClient.debug("[CustomBattleController] Failed to get types from Pokemon for {}: {}", pokemonName, e.getMessage());
        }

        return result;
    }

    /**
     * Convert string type name to ElementalType using Cobblemon's type registry.
     */
    private static ElementalType stringToElementalType(String typeName) {
        // Null or empty names return null without a registry lookup. Every caller here checks for
        // null before adding.
        if (typeName == null || typeName.isEmpty()) return null;
        try {
            Class<?> elementalTypesClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalTypes");
            Method getMethod = elementalTypesClass.getMethod("get", String.class);
            // Names are lowercased before the lookup, so "Fire" and "fire" resolve the same way.
            Object result = getMethod.invoke(null, typeName.toLowerCase());
            // Any lookup failure, or a result that is not an ElementalType, becomes null rather
            // than an exception.
            return result instanceof ElementalType ? (ElementalType) result : null;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("Could not resolve type: {}", typeName);
            return null;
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
                    for (MatchupLineDisplay line : matchupLines) {
                        // Scaled text width plus padding on both sides plus 4 px. The box only
                        // ever grows to fit, never shrinks.
                        int lineW = (int) (class_310.method_1551().field_1772.method_27525(line.component) * matchupScale) + PADDING * 2 + 4;
                        if (lineW > boxWidth) boxWidth = lineW;
                    }
                }
            }

            int iconSrcSize = TYPE_ICON_SOURCE_SIZE;
            // The sheet is one row of 18 icons, each 36 px square, which makes it 648 by 36.
            int sheetWidth  = TYPE_SHEET_WIDTH;
            int sheetHeight = TYPE_SHEET_HEIGHT;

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
                    graphics.method_25293(COBBLEMON_TYPES_SHEET, iconX, iconY, ICON_SIZE, ICON_SIZE,
                            info.typeTextureX, 0, iconSrcSize, iconSrcSize, sheetWidth, sheetHeight);
                } else {
                    // The swatch is ICON_SIZE - 2 tall and shifted down 1 px, so it sits centred
                    // in the icon cell.
                    int centeredY = iconY + 1;
                    graphics.method_25294(iconX, centeredY, iconX + ICON_SIZE, centeredY + (ICON_SIZE - 2), info.fallbackTypeColor);
                }

                int nameX = tooltipX + PADDING + ICON_SIZE + ICON_GAP;
                graphics.method_25303(font, info.displayName, nameX, yOffset + 1, theme.headerText());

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
            int iconSrcSize = TYPE_ICON_SOURCE_SIZE;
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

    static String getHeldItemPath(Pokemon pokemon) {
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
     * Builds the damage line for a move against the opponent it hurts most. Returns null when
     * there is nothing to compare.
     */
    private static class_2561 buildBestSwitchMovePreviewLine(
            Object pokemon,
            String attackerName,
            MoveDisplayInfo moveInfo,
            List<OpponentMatchupEntry> opponents,
            boolean includeTargetName
    ) {
        // Returns null if the attacker is not a Pokémon, the name is blank, the move is missing,
        // or there are no opponents.
        if (!(pokemon instanceof Pokemon attackerPokemon)
                || attackerName == null
                || attackerName.isBlank()
                || moveInfo == null
                || moveInfo.moveTemplate == null
                || opponents == null
                || opponents.isEmpty()) {
            return null;
        }

        MoveDamagePreviewCalculator.DamagePreview bestPreview = null;
        String bestTargetName = null;

        for (OpponentMatchupEntry opponent : opponents) {
            MoveDamagePreviewCalculator.DamagePreview preview = calculateSwitchDamagePreview(
                    attackerPokemon,
                    attackerName,
                    moveInfo.moveTemplate,
                    opponent
            );
            if (preview == null) {
                continue;
            }

            // The highest maximum percent wins, and a tie there goes to the higher minimum.
            // Comparisons are strict, so on a full tie the earlier opponent is kept. If every
            // preview is null, both best values stay null and are passed on as null.
            if (bestPreview == null
                    || preview.maxPercent() > bestPreview.maxPercent()
                    || (preview.maxPercent() == bestPreview.maxPercent() && preview.minPercent() > bestPreview.minPercent())) {
                bestPreview = preview;
                bestTargetName = opponent.displayName;
            }
        }

        return MoveDamagePreviewCalculator.buildSwitchSummaryComponent(bestTargetName, bestPreview, includeTargetName);
    }

    private static MoveDamagePreviewCalculator.DamagePreview calculateSwitchDamagePreview(
            Pokemon attackerPokemon,
            String attackerName,
            MoveTemplate move,
            OpponentMatchupEntry opponent
    ) {
        // Moves without positive base power get no damage preview.
        if (attackerPokemon == null || move == null || opponent == null || move.getPower() <= 0.0D) {
            return null;
        }

            float typeEffectiveness = 1.0f;
        if (opponent.types == null || opponent.types.isEmpty()) {
            return null;
        }

        // Type names are compared in lower case on both sides.
        String moveType = move.getElementalType().getName().toLowerCase();
        for (ElementalType defenderType : opponent.types) {
            // A null defender type is skipped and leaves the product unchanged.
            if (defenderType == null) {
                continue;
            }
            typeEffectiveness *= TypeChart.getEffectivenessAgainstTypes(moveType, defenderType.getName().toLowerCase(), null);
        }

        // The multipliers of all defender types are multiplied together, e.g. 2 × 0.5 = 1, or 2 ×
        // 0 = 0. A product of zero or less means the move does nothing to this target, so no
        // preview is made.
        if (typeEffectiveness <= 0.0f) {
            return null;
        }

        int baseHp = getBaseStatValue(opponent.matchedForm, opponent.battlePokemon.getSpecies(), Stats.HP);
        int baseDef = getBaseStatValue(opponent.matchedForm, opponent.battlePokemon.getSpecies(), Stats.DEFENCE);
        int baseSpecialDef = getBaseStatValue(opponent.matchedForm, opponent.battlePokemon.getSpecies(), Stats.SPECIAL_DEFENCE);
        // A zero from getBaseStatValue means the lookup failed, so no preview is made.
        if (baseHp <= 0 || baseDef <= 0 || baseSpecialDef <= 0) {
            return null;
        }

        return MoveDamagePreviewCalculator.calculatePreview(
                new MoveDamagePreviewCalculator.AttackContext(
                        Math.max(1, attackerPokemon.getLevel()),
                        attackerPokemon.getStat(Stats.ATTACK),
                        attackerPokemon.getStat(Stats.SPECIAL_ATTACK),
                        resolveTrackedStatStage("player", "attack", attackerName, getPokemonDisplayName(attackerPokemon), attackerPokemon.getSpecies().getName()),
                        resolveTrackedStatStage("player", "special-attack", attackerName, getPokemonDisplayName(attackerPokemon), attackerPokemon.getSpecies().getName()),
                        getPokemonStatusId(attackerPokemon),
                        isPokemonGrounded("player", attackerName),
                        getHeldItemPath(attackerPokemon),
                        getAbilityName(attackerPokemon),
                        getHpRatio(attackerPokemon),
                        attackerPokemon.getStat(Stats.DEFENCE),
                        resolveTrackedStatStage("player", "defense", attackerName, getPokemonDisplayName(attackerPokemon), attackerPokemon.getSpecies().getName())
                ),
                new MoveDamagePreviewCalculator.DefenceContext(
                        Math.max(1, opponent.battlePokemon.getLevel()),
                        baseHp,
                        baseDef,
                        baseSpecialDef,
                        opponent.battlePokemon.getMaxHp(),
                        opponent.battlePokemon.isHpFlat(),
                        resolveTrackedStatStage("opponent", "defense", opponent.speciesName, opponent.displayName, getBattlePokemonSpeciesName(opponent.battlePokemon)),
                        resolveTrackedStatStage("opponent", "special-defense", opponent.speciesName, opponent.displayName, getBattlePokemonSpeciesName(opponent.battlePokemon)),
                        getBattlePokemonHpRatio(opponent.battlePokemon),
                        isPokemonGrounded("opponent", opponent.speciesName),
                        isRockType(opponent.types)
                ),
                move,
                typeEffectiveness,
                calculateSwitchStabMultiplier(move, attackerPokemon, attackerName)
        );
    }

    private static float calculateSwitchStabMultiplier(MoveTemplate move, Object pokemon, String pokemonName) {
        if (move == null || pokemon == null || pokemonName == null) {
            return 1.0f;
        }

        String moveType = move.getElementalType().getName().toLowerCase();
        String teraType = BattleMessageSubscriber.getTeraType("player", pokemonName);

        // A transformed type replaces every other type source. Mega types come next. Base plus
        // added types are used only when neither of those is set.
        String transformedType = BattleMessageSubscriber.getTransformedType("player", pokemonName);
        if (transformedType != null && !transformedType.isBlank()) {
            boolean currentTypeMatch = transformedType.equalsIgnoreCase(moveType);
            return resolveTeraAwareStabMultiplier(currentTypeMatch, teraType, moveType);
        }

        List<String> megaTypes = BattleMessageSubscriber.getMegaTypes("player", pokemonName);
        if (megaTypes != null && !megaTypes.isEmpty()) {
            boolean currentTypeMatch = false;
            for (String megaType : megaTypes) {
                if (megaType != null && megaType.equalsIgnoreCase(moveType)) {
                    currentTypeMatch = true;
                    break;
                }
            }
            return resolveTeraAwareStabMultiplier(currentTypeMatch, teraType, moveType);
        }

        boolean currentTypeMatch = false;
        for (ElementalType type : getBaseTypesFromPokemon(pokemon)) {
            if (type != null && type.getName().equalsIgnoreCase(moveType)) {
                currentTypeMatch = true;
                break;
            }
        }

        String addedType = BattleMessageSubscriber.getAddedType("player", pokemonName);
        if (addedType != null && addedType.equalsIgnoreCase(moveType)) {
            currentTypeMatch = true;
        }

        // With no tera type, any displayed type of the Pokémon that matches the move gives 1.5
        // outright, even when the base and added types did not match.
        if (teraType == null || teraType.isBlank()) {
            for (ElementalType displayType : getTypesFromPokemon(pokemon)) {
                if (displayType != null && displayType.getName().equalsIgnoreCase(moveType)) {
                    return 1.5f;
                }
            }
        }

        return resolveTeraAwareStabMultiplier(currentTypeMatch, teraType, moveType);
    }

    /**
     * Gives 2.0 when both the current type and the tera type match the move, 1.5 when exactly one
     * matches, and 1.0 when neither does.
     */
    private static float resolveTeraAwareStabMultiplier(boolean currentTypeMatch, String teraType, String moveType) {
        boolean teraTypeMatch = teraType != null && !teraType.isBlank() && teraType.equalsIgnoreCase(moveType);
        if (currentTypeMatch && teraTypeMatch) return 2.0f;
        if (!currentTypeMatch && !teraTypeMatch) return 1.0f;
        return 1.5f;
    }

    /**
     * Each type is read by reflection on its own, so a failure on one does not lose the other. The
     * result may hold zero, one or two types.
     */
    private static List<ElementalType> getBaseTypesFromPokemon(Object pokemon) {
        List<ElementalType> result = new ArrayList<>();
        if (pokemon == null) return result;
        try {
            Method getPrimaryType = pokemon.getClass().getMethod("getPrimaryType");
            Object primaryType = getPrimaryType.invoke(pokemon);
            if (primaryType instanceof ElementalType type) {
                result.add(type);
            }
        } catch (Throwable ignored) {}
        try {
            Method getSecondaryType = pokemon.getClass().getMethod("getSecondaryType");
            Object secondaryType = getSecondaryType.invoke(pokemon);
            if (secondaryType instanceof ElementalType type) {
                result.add(type);
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /**
     * The form's value is used only if it is a positive number. Otherwise the species map is read
     * and its number is returned as it stands. Callers treat anything at or below zero as missing.
     */
    private static int getBaseStatValue(Object formObj, Object speciesObj, Stat stat) {
        if (formObj != null) {
            try {
                Object baseStats = formObj.getClass().getMethod("getBaseStats").invoke(formObj);
                if (baseStats instanceof Map<?, ?> map) {
                    Object value = map.get(stat);
                    if (value instanceof Number n && n.intValue() > 0) {
                        return n.intValue();
                    }
                }
            } catch (Throwable ignored) {}
        }

        if (speciesObj == null) {
            return 0;
        }

        try {
            Object baseStats = speciesObj.getClass().getMethod("getBaseStats").invoke(speciesObj);
            if (!(baseStats instanceof Map<?, ?> map)) {
                return 0;
            }
            Object value = map.get(stat);
            return value instanceof Number n ? n.intValue() : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static float getBattlePokemonHpRatio(ClientBattlePokemon battlePokemon) {
        // A missing battle Pokémon counts as full HP.
        if (battlePokemon == null) {
            return 1.0f;
        }

        try {
            // With flat HP the stored value is divided by max HP. Otherwise the stored value is
            // returned as the ratio as it stands.
            if (battlePokemon.isHpFlat() && battlePokemon.getMaxHp() > 0) {
                return battlePokemon.getHpValue() / battlePokemon.getMaxHp();
            }
            return battlePokemon.getHpValue();
        } catch (Throwable ignored) {
            return 1.0f;
        }
    }

    private static boolean isPokemonGrounded(String side, String pokemonName) {
        if (pokemonName == null) {
            return false;
        }
        // The order matters here. Gravity grounds everything, and an active ungrounded effect then
        // beats the grounded and Smack Down flags.
        if (BattleMessageSubscriber.getGravityTurns() > 0) {
            return true;
        }
        if (BattleMessageSubscriber.getUngroundedTurns(side, pokemonName) > 0) {
            return false;
        }
        return BattleMessageSubscriber.isGrounded(pokemonName)
                || BattleMessageSubscriber.isSmackDownGrounded(side, pokemonName);
    }

    private static boolean isRockType(List<ElementalType> types) {
        if (types == null) {
            return false;
        }
        for (ElementalType type : types) {
            if (type != null && "rock".equalsIgnoreCase(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names are de-duplicated in the given order. The first name that has any tracked stages
     * decides the result, even if this stat has no entry for it. Gives 0 when no name has any
     * stages.
     */
    private static int resolveTrackedStatStage(String side, String stat, String... candidateNames) {
        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        if (candidateNames != null) {
            for (String candidateName : candidateNames) {
                if (candidateName != null && !candidateName.isBlank()) {
                    candidates.add(candidateName);
                }
            }
        }

        for (String candidate : candidates) {
            Map<String, Integer> stages = BattleMessageSubscriber.getStatStagesForPokemon(side, candidate);
            if (!stages.isEmpty()) {
                return BattleMessageSubscriber.getStatStage(side, candidate, stat);
            }
        }

        return 0;
    }

    private static String getPokemonDisplayName(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }
        try {
            return pokemon.getDisplayName() != null ? pokemon.getDisplayName().getString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String getBattlePokemonSpeciesName(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }
        try {
            return battlePokemon.getSpecies() != null ? battlePokemon.getSpecies().getName() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static SwitchTooltipCacheData getSwitchTooltipCache(String key) {
        if (key == null) {
            return null;
        }

        SwitchTooltipCacheData cached = switchTooltipCache.get(key);
        long now = System.currentTimeMillis();
        // Expired entries are removed only when they are read here.
        if (cached == null || now > cached.expiresAt) {
            if (cached != null) {
                switchTooltipCache.remove(key);
            }
            return null;
        }

        return cached;
    }

    private static void cacheSwitchTooltipData(
            String key,
            List<MoveDisplayInfo> moveInfos,
            String abilityName,
            Integer speedStat,
            int boxWidth,
            int boxHeight
    ) {
        if (key == null || moveInfos == null) {
            return;
        }

        // Entries live 750 ms. The move list is copied so that later changes to the caller's list
        // do not alter the cached tooltip.
        switchTooltipCache.put(
                key,
                new SwitchTooltipCacheData(
                        key,
                        System.currentTimeMillis() + SWITCH_TOOLTIP_CACHE_TTL_MS,
                        new ArrayList<>(moveInfos),
                        abilityName,
                        speedStat,
                        boxWidth,
                        boxHeight
                )
        );

    }

    /**
     * The loaded check runs on the first call, and its answer is reused after that.
     */
    private static boolean isMegaShowdownLoadedCached() {
        if (cachedMegaShowdownLoaded == null) {
            cachedMegaShowdownLoaded = Services.PLATFORM.isModLoaded("mega_showdown");
        }
        return cachedMegaShowdownLoaded;
    }

    private static class_2960 getTeraIconResource(String teraTypeName) {
        if (teraTypeName == null || teraTypeName.isEmpty()) {
            return null;
        }

        // Lower-casing the key makes "Fire" and "fire" share one identifier, e.g.
        // mega_showdown:textures/gui/summary/tera_types/fire.png.
        String key = teraTypeName.toLowerCase();
        return teraIconResourceCache.computeIfAbsent(key, type ->
                class_2960.method_60654("mega_showdown:textures/gui/summary/tera_types/" + type + ".png")
        );
    }

    private static SwitchTypeIconCacheData getSwitchTypeIconCacheData(Object pokemon, String pokemonName) {
        if (pokemon == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        pruneSwitchTypeIconCache(now);

        // Entries are keyed by object identity, not by content. A hit also needs the same name and
        // an unexpired time, so an object shown under a new name is looked up again.
        int key = System.identityHashCode(pokemon);
        SwitchTypeIconCacheData cached = switchTypeIconCache.get(key);
        if (cached != null
                && now <= cached.expiresAt
                && Objects.equals(cached.pokemonName, pokemonName)) {
            return cached;
        }

        boolean terastallized = pokemonName != null && BattleMessageSubscriber.isTerastallized(pokemonName);
        String teraType = pokemonName != null ? BattleMessageSubscriber.getTeraType(pokemonName) : null;
        boolean megaEvolved = pokemonName != null && BattleMessageSubscriber.isMegaEvolved(pokemonName);
        List<ElementalType> types = getTypesDirectlyFromPokemon(pokemon, pokemonName);

        // Entries live 1500 ms. The type list is copied so that later changes to the source list
        // do not reach the cache.
        SwitchTypeIconCacheData data = new SwitchTypeIconCacheData(
                now + SWITCH_TYPE_ICON_CACHE_TTL_MS,
                pokemonName,
                terastallized,
                teraType,
                megaEvolved,
                types != null ? new ArrayList<>(types) : null
        );
        switchTypeIconCache.put(key, data);
        return data;
    }

    /**
     * Nothing is pruned at 24 entries or fewer. Above that, expired entries are dropped, and if
     * more than 64 still remain the whole map is cleared.
     */
    private static void pruneSwitchTypeIconCache(long now) {
        if (switchTypeIconCache.size() <= 24) {
            return;
        }
        switchTypeIconCache.entrySet().removeIf(entry -> now > entry.getValue().expiresAt);
        if (switchTypeIconCache.size() > 64) {
            switchTypeIconCache.clear();
        }
    }

    private static List<MoveDisplayInfo> getMovesWithPPFromPokemon(Object pokemon) {
        List<MoveDisplayInfo> result = new ArrayList<>();
        try {
            // Get Pokemon name or species for tracking
            String pokemonName = getPokemonSpeciesName(pokemon);

            // Try common method names for moveset access
            Object moveSet = null;
            // Names are tried in order and the first non-null result wins. Any reflection failure
            // other than a missing method reaches the outer catch and ends the whole listing.
            for (String methodName : new String[]{"getMoveSet", "getMoves", "moveSet", "moves", "getMoveset"}) {
                try {
                    Method method = pokemon.getClass().getMethod(methodName);
                    moveSet = method.invoke(pokemon);
                    if (moveSet != null) break;
                } catch (NoSuchMethodException ignored) {}
            }

            if (moveSet == null) return result;

            // Get the actual list of moves
            Iterable<?> moveIterable = null;

            // Try getting moves list from moveSet
            try {
                // A getMoves list on the move set is preferred over iterating the move set itself.
                Method getMovesMethod = moveSet.getClass().getMethod("getMoves");
                Object movesObj = getMovesMethod.invoke(moveSet);
                if (movesObj instanceof Iterable<?>) {
                    moveIterable = (Iterable<?>) movesObj;
                }
            } catch (NoSuchMethodException ignored) {}

            // If moveSet itself is iterable
            if (moveIterable == null && moveSet instanceof Iterable<?>) {
                moveIterable = (Iterable<?>) moveSet;
            }

            if (moveIterable != null) {
                for (Object move : moveIterable) {
                    if (move == null) continue;

                    String moveName = null;
                    int currentPP = 0;
                    int maxPP = 0;

                    // Get move name
                    for (String methodName : new String[]{"getName", "getDisplayName", "name"}) {
                        try {
                            Method method = move.getClass().getMethod(methodName);
                            Object nameResult = method.invoke(move);
                            if (nameResult != null) {
                                moveName = nameResult.toString();
                                break;
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Try to get name from template if direct method failed
                    if (moveName == null) {
                        try {
                            Method getTemplate = move.getClass().getMethod("getTemplate");
                            Object template = getTemplate.invoke(move);
                            if (template != null) {
                                Method nameMethod = template.getClass().getMethod("getName");
                                Object nameResult = nameMethod.invoke(template);
                                if (nameResult != null) {
                                    moveName = nameResult.toString();
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Get current PP
                    try {
                        Method getPP = move.getClass().getMethod("getCurrentPp");
                        Object ppResult = getPP.invoke(move);
                        if (ppResult instanceof Number) {
                            currentPP = ((Number) ppResult).intValue();
                        }
                    } catch (NoSuchMethodException e1) {
                        try {
                            Method getPP = move.getClass().getMethod("getPp");
                            Object ppResult = getPP.invoke(move);
                            if (ppResult instanceof Number) {
                                currentPP = ((Number) ppResult).intValue();
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Get Max PP
                    try {
                        Method getMaxPP = move.getClass().getMethod("getMaxPp");
                        Object maxPPResult = getMaxPP.invoke(move);
                        if (maxPPResult instanceof Number) {
                            maxPP = ((Number) maxPPResult).intValue();
                        }
                    } catch (NoSuchMethodException e) {
                        // Try to get it from template
                        try {
                            Method getTemplate = move.getClass().getMethod("getTemplate");
                            Object template = getTemplate.invoke(move);
                            if (template != null) {
                                Method ppMethod = template.getClass().getMethod("getPp");
                                Object ppResult = ppMethod.invoke(template);
                                if (ppResult instanceof Number) {
                                    maxPP = ((Number) ppResult).intValue();
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // When only current PP is known it doubles as the max, so 15 current with 0
                    // max is shown as 15/15; both stay 0 when neither is found.
                    if (maxPP == 0 && currentPP > 0) maxPP = currentPP;

                    // Check if we have battle-tracked PP data and use it instead
                    if (moveName != null) {
                        // PP tracked during the battle replaces the values read from the move
                        // object. The first sighting of a move seeds the tracker with the object's
                        // values, and later calls then read back the tracked numbers. The key is
                        // the species name, which may be null.
                        int[] battleTrackedPP = BattleMessageSubscriber.getMovePP(pokemonName, moveName);
                        if (battleTrackedPP != null) {
                            currentPP = battleTrackedPP[0];
                            maxPP = battleTrackedPP[1];
                            CobblemonBattleInfoClient.debug("[CustomController] Using BATTLE-TRACKED PP for {}'s {} -> {}/{}",
                                pokemonName, moveName, currentPP, maxPP);
                        } else {
                            // Initialize tracking for this move
                            BattleMessageSubscriber.initializeMovePP(pokemonName, moveName, currentPP, maxPP);
                            CobblemonBattleInfoClient.debug("[CustomController] Initialized PP tracking for {}'s {} -> {}/{}",
                                pokemonName, moveName, currentPP, maxPP);
                        }
                    }

                    // Get move type
                    Object moveType = null;
                    // This stays null unless the template is a MoveTemplate, even when a type is
                    // still found through reflection.
                    MoveTemplate moveTemplate = null;

                    // Try to get type from template first
                    try {
                        // A missing getTemplate, or a template without getElementalType, both lead
                        // to trying getElementalType on the move itself.
                        Method getTemplate = move.getClass().getMethod("getTemplate");
                        Object template = getTemplate.invoke(move);
                        if (template != null) {
                            if (template instanceof MoveTemplate) {
                                moveTemplate = (MoveTemplate) template;
                            }
                            Method getElementalType = template.getClass().getMethod("getElementalType");
                            moveType = getElementalType.invoke(template);
                        }
                    } catch (NoSuchMethodException ignored) {
                        // Try direct method on move as fallback
                        try {
                            Method getElementalType = move.getClass().getMethod("getElementalType");
                            moveType = getElementalType.invoke(move);
                        } catch (NoSuchMethodException ignored2) {}
                    }

                    // Fallback for type methods
                    if (moveType == null) {
                        // getType is tried only when both elemental-type lookups gave null.
                        try {
                            Method getType = move.getClass().getMethod("getType");
                            moveType = getType.invoke(move);
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Moves with a null or empty name are left out. An empty name was still passed
                    // to PP tracking above.
                    if (moveName != null && !moveName.isEmpty()) {
                        // Format the display name (keep internal name separate)
                        String displayName = moveName;
                        double effectChance = 0.0;
                        String effectDescription = null;

                        // Try to get display name from template
                        try {
                            Method getTemplate = move.getClass().getMethod("getTemplate");
                            Object template = getTemplate.invoke(move);
                            if (template != null) {
                                // Try to get display name
                                try {
                                    Method getDisplayName = template.getClass().getMethod("getDisplayName");
                                    Object displayNameComponent = getDisplayName.invoke(template);
                                    // When the template has no display name the raw internal name
                                    // is kept unformatted; only an exception switches to
                                    // formatMoveName.
                                    if (displayNameComponent != null) {
                                        Method getString = displayNameComponent.getClass().getMethod("getString");
                                        displayName = getString.invoke(displayNameComponent).toString();
                                    }
                                } catch (Exception ex) {
                                    // Fallback to formatted name
                                    displayName = formatMoveName(moveName);
                                }

                                // Get effect chance
                                try {
                                    Method getEffectChance = template.getClass().getMethod("getEffectChance");
                                    Object chanceResult = getEffectChance.invoke(template);
                                    if (chanceResult instanceof Number) {
                                        effectChance = ((Number) chanceResult).doubleValue();
                                    }
                                } catch (Exception ignored) {}

                                // Mark that the move has a secondary effect
                                if (effectChance > 0) {
                                    // An empty string, not null, marks a move with a secondary
                                    // effect; null means none, so readers must test for null
                                    // rather than emptiness.
                                    effectDescription = "";
                                }
                            }
                        } catch (Exception e) {
                            // If we can't get from template, use formatted name
                            displayName = formatMoveName(moveName);
                        }

                        // Create move object with all info
                        result.add(new MoveDisplayInfo(moveName, displayName, moveTemplate, currentPP, maxPP, moveType,
                                effectChance, effectDescription));
                    }
                }
            }

            return result;
        } catch (Throwable e) {
            // Silently handle errors
        }
        // Errors are swallowed, so callers get whatever moves were collected before the failure,
        // possibly none.
        return result;
    }

    /**
     * Get the canonical species name for a Pokemon.
     */
    private static String getPokemonSpeciesName(Object pokemon) {
        // Lookup order is species name, then display name, then getName. The same Pokemon must
        // resolve to the same string each time, because PP tracking is keyed by it.
        if (pokemon == null) return null;

        try {
            // Try species first
            try {
                Method getSpecies = pokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(pokemon);
                if (species != null) {
                    Method getName = species.getClass().getMethod("getName");
                    Object nameObj = getName.invoke(species);
                    if (nameObj != null) {
                        return nameObj.toString();
                    }
                }
            } catch (NoSuchMethodException ignored) {}

            // Fallback to display name if species not accessible
            try {
                Method getDisplayName = pokemon.getClass().getMethod("getDisplayName");
                Object nameObj = getDisplayName.invoke(pokemon);
                if (nameObj != null) {
                    return nameObj.toString();
                }
            } catch (NoSuchMethodException ignored) {}

            // Last resort: try getName
            try {
                Method getName = pokemon.getClass().getMethod("getName");
                Object nameObj = getName.invoke(pokemon);
                // A null from getName ends the search with null.
                return (nameObj != null) ? nameObj.toString() : null;
            } catch (NoSuchMethodException ignored) {}
        } catch (Throwable ignored) {}

        return null;
    }

    /**
     * Extract the Pokemon UUID string from the given object or a Pokemon it wraps.
     */
    private static String getPokemonUuidString(Object pokemon) {
        if (pokemon == null) {
            return null;
        }

        // Only values that parse as a UUID are accepted, so a plain numeric id such as 42 is
        // skipped and the next name is tried.
        for (String methodName : new String[]{"getUuid", "getUUID", "uuid", "getId", "getIdAsString"}) {
            try {
                Method getUuidMethod = pokemon.getClass().getMethod(methodName);
                Object uuidObj = getUuidMethod.invoke(pokemon);
                if (uuidObj == null) {
                    continue;
                }

                String uuidStr = uuidObj.toString();
                if (!isValidUuidString(uuidStr)) {
                    continue;
                }

                return uuidStr;
            } catch (Throwable ignored) {
                // Continue trying other names.
            }
        }

        try {
            Class<?> clazz = pokemon.getClass();
            while (clazz != null && clazz != Object.class) {
                for (Field field : clazz.getDeclaredFields()) {
                    // The match is case-insensitive: any field name containing uuid, or one named
                    // exactly id.
                    String fieldName = field.getName().toLowerCase();
                    if (!fieldName.contains("uuid") && !fieldName.equals("id")) {
                        continue;
                    }

                    // If setAccessible or field.get throws, the rest of the field scan is
                    // abandoned and wrapper inspection follows.
                    field.setAccessible(true);
                    Object uuidObj = field.get(pokemon);
                    if (uuidObj == null) {
                        continue;
                    }

                    String uuidStr = uuidObj.toString();
                    if (isValidUuidString(uuidStr)) {
                        return uuidStr;
                    }
                }
                // Superclasses are walked up to but not including Object, since getDeclaredFields
                // misses inherited fields.
                clazz = clazz.getSuperclass();
            }
        } catch (Throwable ignored) {
            // Fall through to wrapper inspection.
        }

        for (String methodName : new String[]{"getPokemon", "pokemon", "getOriginalPokemon", "getEffectedPokemon"}) {
            try {
                Method method = pokemon.getClass().getMethod(methodName);
                Object inner = method.invoke(pokemon);
                // Skipping a wrapper that returns itself stops the recursive call below from
                // looping on the same object.
                if (inner == null || inner == pokemon) {
                    continue;
                }

                String innerUuid = getPokemonUuidString(inner);
                if (innerUuid != null && !innerUuid.isEmpty()) {
                    return innerUuid;
                }
            } catch (Throwable ignored) {
                // Continue trying other inner names.
            }
        }

        return null;
    }

    /**
     * Null and empty are rejected before parsing. Any string UUID.fromString rejects counts as
     * invalid rather than raising.
     */
    private static boolean isValidUuidString(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        try {
            java.util.UUID.fromString(value);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Get speed for tooltip - uses the displayed battle speed value.
     */
    private static Integer getActualSwitchTooltipSpeed(Object pokemon) {
        return BattlePokemonSpeedResolver.resolveDisplayedSpeed(pokemon);
    }

    /**
     * The outer key is the lowercased species name and the inner key the lowercased move name,
     * mapping to {currentPP, maxPP}.
     */
    private static final java.util.Map<String, java.util.Map<String, int[]>> cachedPartyPP = new java.util.concurrent.ConcurrentHashMap<>();
    private static void refreshPartyPPData() {
        // The cache is emptied before reading, so any early return or exception leaves it empty or
        // partly filled rather than stale.
        cachedPartyPP.clear();

        try {
            // Get party PP data using reflection
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Method getStorage = cobblemonClass.getMethod("getStorage");
            // The method is invoked with a null receiver, so getStorage has to be static for this
            // to work.
            Object storage = getStorage.invoke(null);
            if (storage == null) return;

            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc.field_1724 == null) return;

            // Get party using reflection
            Method getParty = storage.getClass().getMethod("getParty", net.minecraft.class_1657.class);
            Object party = getParty.invoke(storage, mc.field_1724);
            if (party == null) return;

            // Iterate party using reflection
            Method iterator = party.getClass().getMethod("iterator");
            Object iter = iterator.invoke(party);

            if (iter instanceof java.util.Iterator<?>) {
                java.util.Iterator<?> it = (java.util.Iterator<?>) iter;
                while (it.hasNext()) {
                    Object pokemon = it.next();
                    if (pokemon == null) continue;

                    // Get Pokemon species name
                    String pokemonName = getPokemonSpeciesName(pokemon);
                    if (pokemonName == null) continue;

                    java.util.Map<String, int[]> movePPMap = new java.util.concurrent.ConcurrentHashMap<>();

                    Object moveSet = null;
                    try {
                        Method getMoveSet = pokemon.getClass().getMethod("getMoveSet");
                        moveSet = getMoveSet.invoke(pokemon);
                    } catch (NoSuchMethodException ignored) {}

                    if (moveSet == null) continue;

                    Iterable<?> moveIterable = null;
                    try {
                        Method getMoves = moveSet.getClass().getMethod("getMoves");
                        Object movesObj = getMoves.invoke(moveSet);
                        if (movesObj instanceof Iterable<?>) {
                            moveIterable = (Iterable<?>) movesObj;
                        }
                    } catch (NoSuchMethodException ignored) {}

                    if (moveIterable == null && moveSet instanceof Iterable<?>) {
                        moveIterable = (Iterable<?>) moveSet;
                    }

                    if (moveIterable != null) {
                        for (Object move : moveIterable) {
                            if (move == null) continue;

                            String moveName = null;
                            int currentPP = 0;
                            int maxPP = 0;

                            // Get move name
                            try {
                                Method getName = move.getClass().getMethod("getName");
                                Object nameResult = getName.invoke(move);
                                if (nameResult != null) moveName = nameResult.toString();
                            } catch (NoSuchMethodException ignored) {
                                try {
                                    Method getTemplate = move.getClass().getMethod("getTemplate");
                                    Object template = getTemplate.invoke(move);
                                    if (template != null) {
                                        Method templateName = template.getClass().getMethod("getName");
                                        Object nameResult = templateName.invoke(template);
                                        if (nameResult != null) moveName = nameResult.toString();
                                    }
                                } catch (NoSuchMethodException ignored2) {}
                            }

                            // Get current PP
                            try {
                                Method getCurrentPp = move.getClass().getMethod("getCurrentPp");
                                Object ppResult = getCurrentPp.invoke(move);
                                if (ppResult instanceof Number) currentPP = ((Number) ppResult).intValue();
                            } catch (NoSuchMethodException ignored) {
                                try {
                                    Method getPp = move.getClass().getMethod("getPp");
                                    Object ppResult = getPp.invoke(move);
                                    if (ppResult instanceof Number) currentPP = ((Number) ppResult).intValue();
                                } catch (NoSuchMethodException ignored2) {}
                            }

                            // Get max PP
                            try {
                                // There is no template fallback here, so max PP stays 0 when
                                // getMaxPp is absent.
                                Method getMaxPp = move.getClass().getMethod("getMaxPp");
                                Object maxResult = getMaxPp.invoke(move);
                                if (maxResult instanceof Number) maxPP = ((Number) maxResult).intValue();
                            } catch (NoSuchMethodException ignored) {}

                            if (moveName != null && !moveName.isEmpty()) {
                                movePPMap.put(moveName.toLowerCase(), new int[]{currentPP, maxPP});
                            }
                        }
                    }

                    if (!movePPMap.isEmpty()) {
                        // Keys are lowercased, and a second party member of the same species
                        // overwrites the first. A Pokemon with no named moves is not cached at
                        // all.
                        cachedPartyPP.put(pokemonName.toLowerCase(), movePPMap);
                        CobblemonBattleInfoClient.debug("[CustomController] Cached PP for {}: {}", pokemonName, movePPMap.size() + " moves");
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[CustomController] Error refreshing party PP: {}", t.getMessage());
        }
    }

    /**
     * Get PP for a Pokemon's move from the party.
     * Returns [currentPP, maxPP] or null if not found.
     */
    private static int[] getPartyPokemonMovePP(String pokemonName, String moveName) {
        if (pokemonName == null || moveName == null) return null;

        String lowerPokemon = pokemonName.toLowerCase();
        String lowerMove = moveName.toLowerCase();

        java.util.Map<String, int[]> moves = cachedPartyPP.get(lowerPokemon);
        if (moves != null) {
            // Once the species is found, a missing move returns null without searching the other
            // Pokemon.
            return moves.get(lowerMove);
        }

        // Fallback: search all Pokemon
        for (java.util.Map<String, int[]> moveMap : cachedPartyPP.values()) {
            if (moveMap.containsKey(lowerMove)) {
                return moveMap.get(lowerMove);
            }
        }

        return null;
    }

    // ============================================================================================
    // CONTROL STATE
    // ============================================================================================

    // Cache for tera types by Pokemon UUID
    // Format: Pokemon UUID -> Tera Type Name
    private static final java.util.Map<String, String> cachedTeraTypes = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Clear the Tera type cache.
     */
    public static void clearTeraTypeCache() {
        cachedTeraTypes.clear();
        CobblemonBattleInfoClient.debug("[CustomController] Tera type cache cleared");
    }

    /**
     * These values match the GLFW key and action codes.
     */
    private static final int GLFW_KEY_UP = 265;
    private static final int GLFW_KEY_DOWN = 264;
    private static final int GLFW_KEY_LEFT = 263;
    private static final int GLFW_KEY_RIGHT = 262;
    private static final int GLFW_KEY_W = 87;
    private static final int GLFW_KEY_A = 65;
    private static final int GLFW_KEY_S = 83;
    private static final int GLFW_KEY_D = 68;
    private static final int GLFW_KEY_ENTER = 257;
    private static final int GLFW_KEY_KP_ENTER = 335;
    private static final int GLFW_KEY_SPACE = 32;
    private static final int GLFW_KEY_BACKSPACE = 259;
    private static final int GLFW_KEY_ESCAPE = 256;
    private static final int GLFW_PRESS = 1;
    private static final float STICK_DEADZONE = 0.5F;

    /**
     * Track mouse clicks on SwitchTiles to remember which Pokemon the player selected.
     */
    public static void recordSwitchSelectionFromMouseClick(class_437 gui, double mouseX, double mouseY, int button) {
        // Button 0 is the left mouse button; other buttons and a null screen are ignored.
        if (button != 0 || gui == null) return; // Only track left clicks

        Object[] tiles = cachedTiles;
        // The tiles are rescanned when the cache is empty, belongs to another screen, or the mode
        // is not switch.
        if ((tiles == null || tiles.length == 0) || cachedScreen != gui || !"switch".equals(currentSelectionType)) {
            tiles = findBattleOptionTiles(gui);
        }

        // The mode is checked again after the scan, so only switch mode records a choice.
        if (!"switch".equals(currentSelectionType) || tiles == null) return;

        // Find which SwitchTile was clicked
        for (Object tile : tiles) {
            if (tile == null) continue;
            String tileClass = tile.getClass().getName();

            // Tiles are recognised by class-name substring, so any class whose name contains
            // SwitchTile qualifies.
            if (tileClass.contains("SwitchTile")) {
                int tileX = getTileX(tile);
                int tileY = getTileY(tile);
                int tileW = getTileWidth(tile);
                int tileH = getTileHeight(tile);

                // Bounds are half-open: a tile at x=10 with width 20 covers 10 up to but not
                // including 30, so a click on a shared edge hits only one tile.
                if (mouseX >= tileX && mouseX < tileX + tileW &&
                    mouseY >= tileY && mouseY < tileY + tileH) {

                    rememberSwitchSelectionFromTile(tile);

                    // The first tile hit wins, and later overlapping tiles are not checked.
                    return;
                }
            }
        }
    }

    /**
     * Sources are tried in this order: synced data by UUID, the subscriber cache by species name,
     * the local player's party by UUID, getTeraType on the battle Pokemon, then
     * properties.create(). The first non-null, non-empty name wins. Null is returned when there is
     * no battle, no unanswered request, no active Pokemon, or every source fails. Any Throwable is
     * swallowed, so callers never see an exception.
     */
    private static String getActiveTeraType() {
        try {
            // Get active Pokemon from the current battle
            com.cobblemon.mod.common.client.battle.ClientBattle battle =
                com.cobblemon.mod.common.client.CobblemonClient.INSTANCE.getBattle();

            if (battle == null) {
                return null;
            }

            com.cobblemon.mod.common.client.battle.SingleActionRequest request =
                battle.getFirstUnansweredRequest();

            if (request == null) {
                return null;
            }

            com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon activePokemon =
                request.getActivePokemon();

            if (activePokemon == null) {
                return null;
            }

            // Get the Pokemon object
            Object battlePokemon = activePokemon.getBattlePokemon();
            if (battlePokemon == null) {
                return null;
            }

            // Get Pokemon UUID first - needed for party lookup
            java.util.UUID pokemonUuid = null;
            // Only NoSuchMethodException is handled here. Any other failure from invoke escapes to
            // the outer Throwable catch, ends the whole lookup with null and skips every later
            // source.
            try {
                java.lang.reflect.Method getUuidMethod = battlePokemon.getClass().getMethod("getUuid");
                Object uuidObj = getUuidMethod.invoke(battlePokemon);
                if (uuidObj instanceof java.util.UUID) {
                    pokemonUuid = (java.util.UUID) uuidObj;
                }
            } catch (NoSuchMethodException e) {
                // UUID not available, will try other methods
            }

            // First: try to get tera type from synced data
            if (pokemonUuid != null) {
                String syncedTeraType = name.modid.client.net.TeraTypeClientData.getTeraType(pokemonUuid.toString());
                // An empty synced value counts as absent and falls through to the next source.
                if (syncedTeraType != null && !syncedTeraType.isEmpty()) {
                    CobblemonBattleInfoClient.debug("[CustomController] Got tera type from synced data (PRIORITY 1): {}", syncedTeraType);
                    return syncedTeraType;
                }
            }

            // Try to get species name for BattleMessageSubscriber cache lookup
            String pokemonName = null;
            try {
                java.lang.reflect.Method getSpeciesMethod = battlePokemon.getClass().getMethod("getSpecies");
                Object species = getSpeciesMethod.invoke(battlePokemon);
                if (species != null) {
                    java.lang.reflect.Method getNameMethod = species.getClass().getMethod("getName");
                    pokemonName = (String) getNameMethod.invoke(species);
                }
            } catch (Exception e) {
                // Can't get species name
            }

            // Next: try BattleMessageSubscriber cache
            if (pokemonName != null) {
                // This cache is keyed by species name, not UUID. The "player"-scoped entry is
                // tried before the name-only entry.
                String subscriberTeraType = BattleMessageSubscriber.getTeraType("player", pokemonName);
                if (subscriberTeraType == null || subscriberTeraType.isEmpty()) {
                    subscriberTeraType = BattleMessageSubscriber.getTeraType(pokemonName);
                }
                if (subscriberTeraType != null && !subscriberTeraType.isEmpty()) {
                    CobblemonBattleInfoClient.debug("[CustomController] Got tera type from BattleMessageSubscriber: {}", subscriberTeraType);
                    if (pokemonUuid != null) {
                        // The subscriber result is also stored under the UUID string, but only
                        // when a UUID was found.
                        cachedTeraTypes.put(pokemonUuid.toString(), subscriberTeraType);
                    }
                    return subscriberTeraType;
                }
            }

            // Next: try to get tera type from party Pokemon by UUID
            if (pokemonUuid != null) {
                class_746 player = class_310.method_1551().field_1724;
                if (player != null) {
                    try {
                        // Try to get party using Cobblemon API
                        Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
                        java.lang.reflect.Field instanceField = cobblemonClass.getField("INSTANCE");
                        Object cobblemonInstance = instanceField.get(null);

                        if (cobblemonInstance != null) {
                            java.lang.reflect.Method getStorageMethod = cobblemonInstance.getClass().getMethod("getStorage");
                            Object storage = getStorageMethod.invoke(cobblemonInstance);

                            if (storage != null) {
                                // Get the player's party
                                Object party = null;
                                java.lang.reflect.Method getPartyMethod = null;

                                // Try to find getParty method with (UUID, RegistryAccess/Registries) signature
                                java.lang.reflect.Method[] methods = storage.getClass().getMethods();
                                Class<?> secondParamClass = null;

                                // The first two-argument getParty whose first parameter is UUID is
                                // used. getMethods() returns methods in no fixed order, so if
                                // several overloads match, which one is picked is not fixed.
                                for (java.lang.reflect.Method method : methods) {
                                    if (method.getName().equals("getParty") && method.getParameterCount() == 2) {
                                        Class<?>[] params = method.getParameterTypes();
                                        if (params[0] == java.util.UUID.class) {
                                            getPartyMethod = method;
                                            secondParamClass = params[1];
                                            break;
                                        }
                                    }
                                }

                                if (getPartyMethod != null && secondParamClass != null) {
                                    Object secondParam = null;
                                    // Figure out what second parameter to use (RegistryAccess or Registries enum)
                                    if (secondParamClass.isEnum()) {
                                        Object[] enumConstants = secondParamClass.getEnumConstants();
                                        if (enumConstants != null && enumConstants.length > 0) {
                                            secondParam = enumConstants[0]; // Try first enum value
                                        }
                                    } else if (secondParamClass.getName().contains("class_5455") || secondParamClass.getName().contains("RegistryAccess")) {
                                        // Try to get current registry access from minecraft world
                                        class_310 mc = class_310.method_1551();
                                        // With no world loaded there is no registry argument, so
                                        // the party source is skipped and the lookup moves on to
                                        // the battle Pokemon.
                                        if (mc.field_1687 != null) {
                                            secondParam = mc.field_1687.method_30349();
                                        }
                                    }

                                    if (secondParam != null) {
                                        party = getPartyMethod.invoke(storage, player.method_5667(), secondParam);
                                        if (party != null) {
                                            // Iterate through party to find Pokemon by UUID
                                            java.lang.reflect.Method iteratorMethod = party.getClass().getMethod("iterator");
                                            java.util.Iterator<?> iterator = (java.util.Iterator<?>) iteratorMethod.invoke(party);

                                            while (iterator.hasNext()) {
                                                Object pokemon = iterator.next();
                                                if (pokemon == null) continue;

                                                try {
                                                    java.lang.reflect.Method getUuidMethod = pokemon.getClass().getMethod("getUuid");
                                                    Object uuidObj = getUuidMethod.invoke(pokemon);

                                                    // equals is called on the known UUID, so a null
                                                    // uuidObj simply fails to match instead of throwing.
                                                    if (pokemonUuid.equals(uuidObj)) {
                                                        // Found matching Pokemon by UUID
                                                        java.lang.reflect.Method getTeraTypeMethod = pokemon.getClass().getMethod("getTeraType");
                                                        Object teraType = getTeraTypeMethod.invoke(pokemon);

                                                        if (teraType != null) {
                                                            String teraTypeName = getTeraTypeName(teraType);
                                                            if (teraTypeName != null) {
                                                                CobblemonBattleInfoClient.debug("[CustomController] Got tera type from party (PRIORITY 1): {}", teraTypeName);
                                                                return teraTypeName;
                                                            }
                                                        }
                                                        // The search stops at the UUID match even when its
                                                        // tera type cannot be named. The lookup then
                                                        // continues with the later sources instead of
                                                        // scanning further party members.
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    // Continue to next Pokemon
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type from party: {}", e.getMessage());
                    }
                }
            }

            // Next: try getTeraType directly on the BattlePokemon object
            try {
                // A missing getTeraType is ignored quietly. Any other failure is logged. Both
                // cases fall through to the properties fallback.
                java.lang.reflect.Method getTeraTypeMethod = battlePokemon.getClass().getMethod("getTeraType");
                Object teraType = getTeraTypeMethod.invoke(battlePokemon);

                if (teraType != null) {
                    String teraTypeName = getTeraTypeName(teraType);
                    if (teraTypeName != null) {
                        CobblemonBattleInfoClient.debug("[CustomController] Got tera type from battlePokemon: {}", teraTypeName);
                        return teraTypeName;
                    }
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            } catch (Exception e) {
                CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type from battlePokemon: {}", e.getMessage());
            }

            // This is the last source. Every failure on this path returns null.
            try {
                // Get properties from BattlePokemon (fallback - may not have current tera type in battle)
                java.lang.reflect.Method getPropertiesMethod =
                    battlePokemon.getClass().getMethod("getProperties");
                Object properties = getPropertiesMethod.invoke(battlePokemon);

                if (properties == null) {
                    return null;
                }

                // Get the Pokemon object from properties
                java.lang.reflect.Method createMethod = properties.getClass().getMethod("create");
                Object pokemon = createMethod.invoke(properties);

                if (pokemon == null) {
                    return null;
                }

                // Get tera type from Pokemon (fallback - may not have current tera type in battle)
                java.lang.reflect.Method getTeraTypeMethod = pokemon.getClass().getMethod("getTeraType");
                Object teraType = getTeraTypeMethod.invoke(pokemon);

                if (teraType == null) {
                    return null;
                }

                // Extract the type name
                String teraTypeName = getTeraTypeName(teraType);
                if (teraTypeName == null) {
                    return null;
                }
                CobblemonBattleInfoClient.debug("[CustomController] Got tera type from properties.create() (fallback): {}", teraTypeName);
                return teraTypeName;
            } catch (Exception e) {
                CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type from properties.create(): {}", e.getMessage());
                return null;
            }

        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[CustomController] Error getting active tera type: {}", t.getMessage());
            return null;
        }
    }

    /**
     * Extracts the tera type name from a TeraType or ElementalType object
     */
    private static String getTeraTypeName(Object teraType) {
        if (teraType == null) {
            return null;
        }

        // Try to get showdownId first
        try {
            // showdownId is preferred. getType().getName() is tried only when showdownId does not
            // exist. If showdownId exists but throws, or returns something that is not a String,
            // the result is null and getType is not tried.
            java.lang.reflect.Method showdownIdMethod = teraType.getClass().getMethod("showdownId");
            return (String) showdownIdMethod.invoke(teraType);
        } catch (NoSuchMethodException ignore) {
            // Try getType (for ElementalType) and get its name
            try {
                java.lang.reflect.Method getTypeMethod = teraType.getClass().getMethod("getType");
                Object elementalType = getTypeMethod.invoke(teraType);
                if (elementalType == null) {
                    return null;
                }
                java.lang.reflect.Method getNameMethod = elementalType.getClass().getMethod("getName");
                return (String) getNameMethod.invoke(elementalType);
            } catch (Exception e) {
                CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type name: {}", e.getMessage());
                return null;
            }
        } catch (Exception e) {
            CobblemonBattleInfoClient.debug("[CustomController] Failed to call showdownId: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Extract ability name from Pokemon object
     */
    private static String getAbilityFromPokemon(Object pokemon) {
        // Each getter that exists but returns null moves on to the next approach. An empty name
        // counts as missing. An exception other than NoSuchMethodException from any invoke aborts
        // the whole method with null.
        try {
            // Get the ability object
            Object ability = null;
            String[] abilityMethods = {"getAbility", "ability"};
            for (String methodName : abilityMethods) {
                try {
                    java.lang.reflect.Method method = pokemon.getClass().getMethod(methodName);
                    ability = method.invoke(pokemon);
                    if (ability != null) break;
                } catch (NoSuchMethodException e) {
                    // Try next method
                }
            }

            if (ability == null) return null;

            // Extract ability name - try multiple approaches
            String abilityName = null;

            // Try getDisplayName first
            try {
                java.lang.reflect.Method getDisplayName = ability.getClass().getMethod("getDisplayName");
                Object displayName = getDisplayName.invoke(ability);
                if (displayName != null) {
                    // Try getString() first, then toString()
                    try {
                        java.lang.reflect.Method getString = displayName.getClass().getMethod("getString");
                        Object text = getString.invoke(displayName);
                        if (text != null) {
                            abilityName = text.toString();
                        }
                    } catch (NoSuchMethodException e) {
                        // Fall back to toString
                        abilityName = displayName.toString();
                    }
                }
            } catch (NoSuchMethodException e) {
                // Try other methods
            }

            // Try getName() as fallback
            if (abilityName == null || abilityName.isEmpty()) {
                try {
                    java.lang.reflect.Method getName = ability.getClass().getMethod("getName");
                    Object nameValue = getName.invoke(ability);
                    if (nameValue != null) {
                        abilityName = nameValue.toString();
                    }
                } catch (NoSuchMethodException e) {
                    // Try getTemplate().getName() or getTemplate().getDisplayName()
                }
            }

            // Try getTemplate().getDisplayName() or getTemplate().getName()
            if (abilityName == null || abilityName.isEmpty()) {
                try {
                    java.lang.reflect.Method getTemplate = ability.getClass().getMethod("getTemplate");
                    Object template = getTemplate.invoke(ability);
                    if (template != null) {
                        // Try getDisplayName on template
                        try {
                            java.lang.reflect.Method getDisplayName = template.getClass().getMethod("getDisplayName");
                            Object displayName = getDisplayName.invoke(template);
                            if (displayName != null) {
                                try {
                                    java.lang.reflect.Method getString = displayName.getClass().getMethod("getString");
                                    Object text = getString.invoke(displayName);
                                    if (text != null) {
                                        abilityName = text.toString();
                                    }
                                } catch (NoSuchMethodException e) {
                                    abilityName = displayName.toString();
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            // Try getName on template
                        }

                        if (abilityName == null || abilityName.isEmpty()) {
                            java.lang.reflect.Method getName = template.getClass().getMethod("getName");
                            Object nameValue = getName.invoke(template);
                            if (nameValue != null) {
                                abilityName = nameValue.toString();
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // Couldn't get it
                }
            }

            // Clean up the name if we got one
            if (abilityName == null || abilityName.isEmpty()) {
                return null;
            }

            // Remove namespace prefix (e.g., "cobblemon:" or "minecraft:")
            if (abilityName.contains(":")) {
                abilityName = abilityName.substring(abilityName.indexOf(":") + 1);
            }

            // Remove package prefix if present (e.g., "ironbarbs" from "cobblemon.ability.ironbarbs")
            if (abilityName.contains(".")) {
                int lastDot = abilityName.lastIndexOf(".");
                if (lastDot >= 0 && lastDot < abilityName.length() - 1) {
                    abilityName = abilityName.substring(lastDot + 1);
                }
            }

            // Try translation keys before formatting
            // Try the key with the raw name (lowercase, as it appears in the key)
            String translationKey = "cobblemon.ability." + abilityName.toLowerCase();
            class_2561 translated = class_2561.method_43471(translationKey);
            String translatedName = translated.getString();

            // If we got a translation, return it (don't format - translations are already properly formatted)
            if (!translatedName.equals(translationKey)) {
                return translatedName;
            }

            // Only format if we couldn't get a translation
            return formatMoveName(abilityName);
        } catch (Throwable e) {
            return null;
        }
    }

        /**
         * Extract Pokemon from a switch button tile
         * Switch buttons should have a way to access the Pokemon they represent
         */
        private static Object getPokemonFromSwitchTile(Object switchTile) {
            try {
                // Try common getter methods
                String[] getterMethods = {"getPokemon", "pokemon", "getBattlePokemon"};
                for (String getterName : getterMethods) {
                    try {
                        java.lang.reflect.Method method = switchTile.getClass().getMethod(getterName);
                        Object result = method.invoke(switchTile);
                        if (result != null) {
                            return result;
                        }
                    } catch (NoSuchMethodException e) {
                        continue;
                    }
                }

                // Try field access
                Class<?> clazz = switchTile.getClass();
                while (clazz != null && clazz != Object.class) {
                    java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                    for (java.lang.reflect.Field field : fields) {
                        String fieldName = field.getName().toLowerCase();
                        if (fieldName.contains("pokemon")) {
                            field.setAccessible(true);
                            Object result = field.get(switchTile);
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }

                return null;
            } catch (Throwable e) {
                return null;
            }
        }

        /**
         * Nothing is recorded when the tile is null or no Pokemon can be read from it.
         */
        private static void rememberSwitchSelectionFromTile(Object tile) {
            if (tile == null) {
                return;
            }

            Object pokemon = getPokemonFromSwitchTile(tile);
            if (pokemon == null) {
                return;
            }

            // Bind this switch selection to the current battle request.
            LocalBattlePartyTracker.rememberSwitchSelectionForCurrentRequest(pokemon);
        }

    /**
     * Extract all moves from a Pokemon object
     */
    private static List<String> getMovesFromPokemon(Object pokemon) {
        List<String> moves = new ArrayList<>();
        try {
            // Try multiple ways to get the moveset
            Object moveSet = null;
            String[] moveSetMethods = {"getMoveSet", "getMoves", "moveSet", "moves", "getMoveset"};
            for (String methodName : moveSetMethods) {
                try {
                    java.lang.reflect.Method method = pokemon.getClass().getMethod(methodName);
                    moveSet = method.invoke(pokemon);
                    if (moveSet != null) break;
                } catch (NoSuchMethodException e) {
                    // Try next method
                }
            }

            // Try field access if method doesn't work
            if (moveSet == null) {
                Class<?> clazz = pokemon.getClass();
                // The break only leaves the inner loop. The moveSet == null condition is what
                // stops the climb to superclasses once any field whose name contains "move" holds
                // a value.
                while (clazz != null && clazz != Object.class && moveSet == null) {
                    java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                    for (java.lang.reflect.Field field : fields) {
                        String fieldName = field.getName().toLowerCase();
                        if (fieldName.contains("move")) {
                            field.setAccessible(true);
                            moveSet = field.get(pokemon);
                            if (moveSet != null) break;
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }

            if (moveSet == null) {
                return moves;
            }

            // Try to iterate moves
            Iterable<?> moveIterable = null;

            // Try getMoves() method first
            try {
                // A getMoves() result on the move set is preferred over iterating the move set
                // itself. toList() is used only when neither gives an Iterable.
                java.lang.reflect.Method getMovesMethod = moveSet.getClass().getMethod("getMoves");
                Object movesObj = getMovesMethod.invoke(moveSet);
                if (movesObj instanceof Iterable) {
                    moveIterable = (Iterable<?>) movesObj;
                }
            } catch (NoSuchMethodException e) {
                // Try direct Iterable
            }

            if (moveIterable == null && moveSet instanceof Iterable) {
                moveIterable = (Iterable<?>) moveSet;
            }

            // Try toList() as last resort
            if (moveIterable == null) {
                try {
                    java.lang.reflect.Method toListMethod = moveSet.getClass().getMethod("toList");
                    Object listObj = toListMethod.invoke(moveSet);
                    if (listObj instanceof Iterable) {
                        moveIterable = (Iterable<?>) listObj;
                    }
                } catch (NoSuchMethodException e) {
                    // Give up
                }
            }

            if (moveIterable != null) {
                for (Object move : moveIterable) {
                    if (move == null) continue;

                    String moveName = null;
                    // Getters are tried in this order. getTemplate is used only through its
                    // getName. Other results are turned into names with toString(), so the text
                    // depends on what the getter returns.
                    String[] nameMethods = {"getName", "getDisplayName", "name", "getTemplate"};
                    for (String nameMethod : nameMethods) {
                        try {
                            java.lang.reflect.Method method = move.getClass().getMethod(nameMethod);
                            Object result = method.invoke(move);
                            if (result != null) {
                                if (nameMethod.equals("getTemplate")) {
                                    if (result != null) {
                                        try {
                                            java.lang.reflect.Method getName = result.getClass().getMethod("getName");
                                            Object nameResult = getName.invoke(result);
                                            if (nameResult != null) {
                                                moveName = nameResult.toString();
                                                break;
                                            }
                                        } catch (NoSuchMethodException e) {
                                            // Continue
                                        }
                                    }
                                } else {
                                    moveName = result.toString();
                                    break;
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            // Try next method
                        }
                    }

                    if (moveName != null && !moveName.isEmpty()) {
                        moves.add(moveName);
                    }
                }
            }
        } catch (Throwable e) {
            // Return what was collected if extraction failed
        }
        return moves;
    }

    /**
     * Format move name from ID to proper capitalized format
     * e.g., "icy_wind" -> "Icy Wind"
     * e.g., "earthpower" -> "Earth Power"
     */
    private static String formatMoveName(String moveName) {
        if (moveName == null || moveName.isEmpty()) {
            return "";
        }

        // Remove prefixes like "cobblemon:" or "minecraft:" if present
        if (moveName.contains(":")) {
            moveName = moveName.substring(moveName.indexOf(":") + 1);
        }

        // Replace underscores with spaces
        String cleanedName = moveName.replace("_", " ");

        // If it's all one word and long, try to split concatenated words
        if (!cleanedName.contains(" ") && cleanedName.length() > 6) {
            // Try common word boundaries for Pokemon move names
            cleanedName = splitConcatenatedWords(cleanedName.toLowerCase());
        }

        // Capitalize each word
        String[] words = cleanedName.split(" ");
        // Empty pieces from repeated spaces are skipped, so the output has single spaces. The
        // first letter is upper-cased and the rest lower-cased: "THUNDER bolt" becomes "Thunder
        // Bolt".
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                if (result.length() > 0) result.append(" ");
                result.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    result.append(word.substring(1).toLowerCase());
                }
            }
        }
        return result.toString();
    }

    /**
     * Split concatenated words for move names
     * Examples:
     * "thunderbolt" -> "thunder bolt"
     * "earthpower" -> "earth power"
     * "icywind" -> "icy wind"
     */
    private static String splitConcatenatedWords(String name) {
        // Common Pokemon move word parts
        String[] parts = {
                "thunder", "shadow", "dragon", "psychic", "sacred", "ancient", "bullet", "cosmic", "double", "energy",
                "extreme", "future", "giga", "harsh", "heavy", "hyper", "leafy", "mega", "night", "origin", "phantom",
                "power", "quick", "rapid", "razor", "seismic", "signal", "solar", "spacial", "stealth", "strange",
                "super", "water", "weather", "wicked", "destiny", "natural", "refresh", "punishment", "confusion",
                "fire", "ice", "rock", "steel", "fairy", "dark", "ghost", "grass", "ground", "flying", "poison",
                "bug", "electric", "fighting", "normal", "beam", "blast", "blitz", "blow", "bomb", "breath", "buzz",
                "cannon", "charge", "claw", "combat", "crash", "cutter", "dance", "drain", "edge", "energy", "fang",
                "force", "gem", "gleam", "hammer", "head", "horn", "impact", "kick", "leaf", "meteor", "mash",
                "palm", "peck", "power", "pulse", "punch", "rage", "rush", "seed", "slam", "slash", "slide",
                "smash", "sneak", "speed", "spin", "storm", "strike", "sweep", "swing", "tackle", "tail",
                "terrain", "throw", "toss", "veil", "wave", "wheel", "whip", "wind", "wing", "gift", "bond", "switch",
                "gun", "ally", "stomping", "tantrum", "plot", "smack", "attack", "ball", "burst", "ray", "shot"
        };

        // The first entry in parts that is a prefix wins, in array order, not by length. A longer
        // part must come before any shorter part it starts with: "leafy" is listed before "leaf",
        // so "leafblade" does not match "leafy" and falls to "leaf", giving "leaf blade".
        String result = name.toLowerCase();
        StringBuilder output = new StringBuilder();

        // The loop always ends. Every pass either removes a non-empty part or a non-empty leading
        // slice, or appends the rest and breaks.
        while (!result.isEmpty()) {
            boolean foundMatch = false;

            // Try to find a word part at the start
            for (String part : parts) {
                if (result.startsWith(part)) {
                    if (output.length() > 0) output.append(" ");
                    output.append(part);
                    result = result.substring(part.length());
                    foundMatch = true;
                    break;
                }
            }

            // If no part starts the string, the earliest part found at index above zero splits it.
            // The text before that part becomes its own word. On equal start indexes the earlier
            // array entry wins, because the comparison is strict. Example: "earthpower" has no
            // prefix match, "power" is found at 5, so "earth" is emitted and "power" is then
            // matched as a prefix, giving "earth power".
            if (!foundMatch) {
                // Try finding word parts anywhere in remaining string
                boolean foundAnyMatch = false;
                int bestMatchStart = result.length();
                String bestMatch = null;

                for (String part : parts) {
                    int index = result.indexOf(part);
                    if (index > 0 && index < bestMatchStart) {
                        bestMatchStart = index;
                        bestMatch = part;
                    }
                }

                if (bestMatch != null && bestMatchStart > 0) {
                    // Add the part before the match as one word
                    if (output.length() > 0) output.append(" ");
                    output.append(result.substring(0, bestMatchStart));
                    result = result.substring(bestMatchStart);
                    foundAnyMatch = true;
                }

                if (!foundAnyMatch) {
                    // No more matches found, add rest as one word
                    if (output.length() > 0) output.append(" ");
                    output.append(result);
                    break;
                }
            }
        }

        return output.toString();
    }

    /**
     * Determine the specific gimmick type from a gimmick button
     */
    private static String getGimmickType(Object gimmickButton) {
        try {
            try {
                java.lang.reflect.Method getGimmick = gimmickButton.getClass().getMethod("getGimmick");
                Object gimmick = getGimmick.invoke(gimmickButton);
                if (gimmick != null) {
                    return gimmick.toString().toLowerCase();
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            }

            try {
                java.lang.reflect.Method getType = gimmickButton.getClass().getMethod("getType");
                Object type = getType.invoke(gimmickButton);
                if (type != null) {
                    return type.toString().toLowerCase();
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            }

            try {
                java.lang.reflect.Method getName = gimmickButton.getClass().getMethod("getName");
                Object nameValue = getName.invoke(gimmickButton);
                if (nameValue != null) {
                    return nameValue.toString().toLowerCase();
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            }

            // Try checking class fields
            Class<?> clazz = gimmickButton.getClass();
            // Every field of the button and its superclasses is read, and inaccessible or failing
            // fields are skipped one by one. The order of fields within a class is not fixed.
            while (clazz != null && clazz != Object.class) {
                java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                for (java.lang.reflect.Field f : fields) {
                    try {
                        f.setAccessible(true);
                        Object value = f.get(gimmickButton);
                        if (value != null) {
                            String valueStr = value.toString().toLowerCase();
                            if (valueStr.contains("mega") || valueStr.contains("tera") || 
                                valueStr.contains("dynamax") || valueStr.contains("zmove") ||
                                valueStr.contains("z_move") || valueStr.contains("gigantamax")) {
                                return valueStr;
                            }
                        }
                    } catch (Throwable ignore) {
                        // Continue
                    }
                }
                clazz = clazz.getSuperclass();
            }

            return "";
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error getting gimmick type: {}", t.getMessage());
            return "";
        }
    }

    /**
     * Check if a tile is the back button in battle UI
     */
    private static boolean isBackButton(Object tile) {
        if (tile == null) {
            return false;
        }

        String className = tile.getClass().getName();
        return className.contains("BackButton") || className.contains("BattleBackButton");
    }

    /**
     * Sort tiles into 4-corner positional indices [top-left, top-right, bottom-left, bottom-right].
     */
    private static Object[] sortTilesByPosition(List<Object> tiles) {
        int[][] positions = new int[tiles.size()][2];
        for (int i = 0; i < tiles.size(); i++) {
            positions[i][0] = getTileX(tiles.get(i));
            positions[i][1] = getTileY(tiles.get(i));
        }

        // Find the bounding box
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] pos : positions) {
            minX = Math.min(minX, pos[0]);
            maxX = Math.max(maxX, pos[0]);
            minY = Math.min(minY, pos[1]);
            maxY = Math.max(maxY, pos[1]);
        }

        // Midpoint for splitting into quadrants
        int midX = (minX + maxX) / 2;
        int midY = (minY + maxY) / 2;

        Object[] result = new Object[4];
        // Only the first four tiles are placed. Each one lands in the slot of its quadrant.
        for (int i = 0; i < tiles.size() && i < 4; i++) {
            Object tile = tiles.get(i);
            int x = positions[i][0];
            int y = positions[i][1];

            boolean isLeft = x < midX;
            boolean isTop = y < midY;

            int idx;
            if (isTop && isLeft) {
                idx = 0; // top-left
            } else if (isTop && !isLeft) {
                idx = 1; // top-right
            } else if (!isTop && isLeft) {
                idx = 2; // bottom-left
            } else {
                idx = 3; // bottom-right
            }

            result[idx] = tile;
        }

        return result;
    }

    /** Sort tiles top-to-bottom, then left-to-right. */
    private static Object[] sortTilesTopToBottomLeftToRight(List<Object> tiles) {
        List<Object> sorted = new java.util.ArrayList<>(tiles);
        sorted.sort((a, b) -> {
            int ay = getTileY(a);
            int by = getTileY(b);

            // Group by approximate rows first (slack for pixel rounding).
            if (Math.abs(ay - by) > 8) {
                return Integer.compare(ay, by);
            }
            return Integer.compare(getTileX(a), getTileX(b));
        });
        return sorted.toArray();
    }

    /**
     * Count target columns from tile x-coordinates; fall back to the button count
     * if no positions are known.
     */
    private static int calculateTargetGridColumns(Object[] tiles) {
        // Null or empty input yields 1 column, so grid math never divides by zero.
        if (tiles == null || tiles.length == 0) return 1;

        java.util.List<Integer> xPositions = new java.util.ArrayList<>();
        for (Object tile : tiles) {
            if (tile == null) continue;
            int x = getTileX(tile);
            // Tiles at x <= 0 are skipped. This includes tiles whose x could not be read, since
            // the readers return 0 on failure.
            if (x > 0) xPositions.add(x);
        }

        if (xPositions.isEmpty()) {
            // With no usable positions, all buttons are treated as one row.
            return Math.max(1, maxButtons);
        }

        xPositions.sort(Integer::compareTo);
        int uniqueColumns = 0;
        int lastX = Integer.MIN_VALUE;
        // A tile starts a new column only when its x is more than 10 px from the first x of the
        // current column. For example, xs 20, 25, 120, 128 give 2 columns.
        int gridTolerance = 10;

        for (int x : xPositions) {
            if (uniqueColumns == 0 || Math.abs(x - lastX) > gridTolerance) {
                uniqueColumns++;
                lastX = x;
            }
        }

        return Math.max(1, uniqueColumns);
    }

    /**
     * A snapshot, when one exists, takes precedence over reading the tile by reflection.
     */
    private static int getTileX(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.x();
        }
        return getTileXUncached(tile);
    }

    /**
     * Tries a public getX() first, then a field named x declared on the tile's own class. Values
     * are truncated toward zero, and 0 is returned if neither can be read.
     */
    private static int getTileXUncached(Object tile) {
        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getX");
            Object result = method.invoke(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f1) {}
        
        try {
            java.lang.reflect.Field field = tile.getClass().getDeclaredField("x");
            field.setAccessible(true);
            Object result = field.get(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f2) {}
        
        return 0;
    }

    private static int getTileY(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.y();
        }
        return getTileYUncached(tile);
    }

    private static int getTileYUncached(Object tile) {
        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getY");
            Object result = method.invoke(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f1) {}
        
        try {
            java.lang.reflect.Field field = tile.getClass().getDeclaredField("y");
            field.setAccessible(true);
            Object result = field.get(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f2) {}
        
        return 0;
    }

    private static int getTileWidth(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.width();
        }
        return getTileWidthUncached(tile);
    }

    /**
     * Class-name matches are checked in order and the first match wins. They take priority over
     * any OPTION_WIDTH or getWidth value the tile exposes.
     */
    private static int getTileWidthUncached(Object tile) {
        String tileClassName = tile.getClass().getName();
        if (tileClassName.contains("BackButton")) {
            return 24; // Back button width = 24
        }
        if (isGimmickButton(tile)) {
            return 20; // Gimmick button width = 20
        }
        if (tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile") || tileClassName.contains("DynamaxTile")) {
            return 91; // Move tiles and gimmick width = 91
        }
        if (tileClassName.contains("BattleTargetSelection")) {
            return 93; // Target selection = 93x33
        }
        if (tileClassName.contains("SwitchPokemonSelection")) {
            return 91; // Switch selection = 91x23
        }

        try {
            // OPTION_WIDTH is read as a static field, hence the null receiver.
            java.lang.reflect.Field widthField = tile.getClass().getDeclaredField("OPTION_WIDTH");
            widthField.setAccessible(true);
            Object value = widthField.get(null);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        } catch (Throwable e) {}

        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getWidth");
            Object result = method.invoke(tile);
            if (result instanceof Number) {
                int width = ((Number) result).intValue();
                // Widths from getWidth() are accepted only in the range 1..200. Anything else
                // falls through to the default.
                if (width > 0 && width <= 200) return width;
            }
        } catch (Throwable f) {}

        return BUTTON_WIDTH; // 139px default
    }

    private static int getTileHeight(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.height();
        }
        return getTileHeightUncached(tile);
    }

    private static int getTileHeightUncached(Object tile) {
        String tileClassName = tile.getClass().getName();
        CobblemonBattleInfoClient.debug("[CustomController] getTileHeight for class: {}", tileClassName);
        if (tileClassName.contains("BackButton")) {
            return 15; // Back button height = 15
        }
        if (isGimmickButton(tile)) {
            return 15; // Gimmick button height = 15
        }
        if (tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile") || tileClassName.contains("DynamaxTile")) {
            return 24; // Move tiles and gimmick height = 24
        }
        if (tileClassName.contains("BattleTargetSelection")) {
            return 33; // Target selection = 93x33
        }
        if (tileClassName.contains("SwitchPokemonSelection")) {
            return 23; // Switch selection = 91x23
        }

        try {
            // OPTION_HEIGHT is read as a static field, hence the null receiver.
            java.lang.reflect.Field heightField = tile.getClass().getDeclaredField("OPTION_HEIGHT");
            heightField.setAccessible(true);
            Object value = heightField.get(null);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        } catch (Throwable e) {}

        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getHeight");
            Object result = method.invoke(tile);
            if (result instanceof Number) {
                int height = ((Number) result).intValue();
                // Heights from getHeight() are accepted only in the range 1..100. Anything else
                // falls through to the default.
                if (height > 0 && height <= 100) return height;
            }
        } catch (Throwable f) {}

        return BUTTON_HEIGHT; // 26px default
    }

    private static boolean isBattleGUI(class_437 screen) {
        if (screen == null) return false;
        // A screen is recognised by class-name substring only.
        String className = screen.getClass().getName();
        return className.contains("BattleGUI");
    }

    /**
     * Reflection failures are swallowed, so a screen without mouseMoved(double, double) is left
     * unchanged.
     */
    private static void invokeMouseMoved(class_437 gui, double x, double y) {
        try {
            java.lang.reflect.Method method = gui.getClass().getMethod("mouseMoved", double.class, double.class);
            method.invoke(gui, x, y);
        } catch (Throwable e) {
        }
    }

    // Polls the controls and acts on buttons that were newly pressed
    private static void handleInput(class_310 mc, class_437 gui) {
        long now = System.currentTimeMillis();

        // Rate limiting: only allow one input action per 150ms
        if (now - lastInputTime < INPUT_COOLDOWN) {
            return;
        }

        boolean upNow = isUpPressed();
        boolean downNow = isDownPressed();
        boolean leftNow = isLeftPressed();
        boolean rightNow = isRightPressed();
        boolean selectNow = isSelectPressed();
        boolean backNow = isBackPressed();

        // Actions fire only on the press edge (down now, up on the last counted poll). Several
        // keys pressed in the same poll all act, in the order up, down, left, right, select, back.
        if (upNow && !upPressed) {
            navigateUp();
            lastInputTime = now;
        }

        if (downNow && !downPressed) {
            navigateDown();
            lastInputTime = now;
        }

        if (leftNow && !leftPressed) {
            navigateLeft();
            lastInputTime = now;
        }

        if (rightNow && !rightPressed) {
            navigateRight();
            lastInputTime = now;
        }

        if (selectNow && !selectPressed) {
            CobblemonBattleInfoClient.debug("[CustomController] SELECT pressed! Activating button {}", selectedButton);
            activateButton(gui);
            lastInputTime = now;
        }

        if (backNow && !backPressed) {
            CobblemonBattleInfoClient.debug("[CustomController] BACK pressed! Going back from {}", currentSelectionType);
            goBack(gui);
            lastInputTime = now;
        }

        // The previous key states are stored only after acting, so the edge tests above compare
        // against the last poll that got past the cooldown.
        upPressed = upNow;
        downPressed = downNow;
        leftPressed = leftNow;
        rightPressed = rightNow;
        selectPressed = selectNow;
        backPressed = backNow;
    }

    private static void navigateUp() {
        int cols = getGridColumns();

        // From Back or a gimmick, UP returns to the bottom-left move. With 4 moves and 2 columns,
        // (4-1)/2 = 1, so the target is 1*2 = 2. With no moves the target is 0.
        if (currentSelectionType.equals("moves") && selectedButton >= numMoveTiles) {
            int bottomMoveRow = (numMoveTiles - 1) / cols;
            int bottomLeftMove = bottomMoveRow * cols;
            if (bottomLeftMove < numMoveTiles) {
                selectedButton = bottomLeftMove;
            } else {
                selectedButton = 0;
            }
            lastNavigationTime = System.currentTimeMillis();
        } else if (currentSelectionType.equals("switch")) {
            // Switch screen layout: Pokemon tiles grid, then Back at the last index
            // When on Back, UP goes to the bottom-left Pokemon tile
            // When on Pokemon tiles, UP goes up by grid columns if possible
            int backButtonIndex = maxButtons - 1; // Back is at last index
            // On the switch screen Back is the last index, so every index below it is a Pokemon
            // tile.
            int numPokemonTiles = backButtonIndex;
            if (selectedButton == backButtonIndex) {
                // On Back - go to the bottom-left Pokemon tile
                int bottomPokemonRow = (numPokemonTiles - 1) / cols;
                int bottomLeftPokemon = bottomPokemonRow * cols;
                if (bottomLeftPokemon < numPokemonTiles) {
                    selectedButton = bottomLeftPokemon;
                } else {
                    selectedButton = 0;
                }
                lastNavigationTime = System.currentTimeMillis();
            } else {
                // On Pokemon tile - move up one row if there is one
                int newButton = selectedButton - cols;
                if (newButton >= 0) {
                    selectedButton = newButton;
                    lastNavigationTime = System.currentTimeMillis();
                }
            }
        } else {
            // Default behavior for other screens (grid navigation)
            int newButton = selectedButton - cols;
            if (newButton >= 0) {
                selectedButton = newButton;
                lastNavigationTime = System.currentTimeMillis();
            }
        }

        CobblemonBattleInfoClient.debug("[CustomController] UP -> Button {} (type: {}, numMoves: {})",
              selectedButton, currentSelectionType, numMoveTiles);
    }

    private static void navigateDown() {
        int cols = getGridColumns();

        // Only the move tiles move down. Back and gimmick indices (>= numMoveTiles) match no
        // branch, so DOWN leaves them where they are.
        if (currentSelectionType.equals("moves")) {
            int row = selectedButton / cols;
            int col = selectedButton % cols;
            int bottomMoveRow = (numMoveTiles - 1) / cols;

            if (selectedButton < numMoveTiles) {
                if (row == bottomMoveRow) {
                    int backButtonIndex = numMoveTiles;
                    int firstGimmickIndex = numMoveTiles + 1;

                    // From the bottom move row, column 0 goes to Back and column 1 goes to the
                    // first gimmick if one exists. Any other column, or column 1 with no gimmick,
                    // falls to Back when Back is within maxButtons.
                    if (col == 0) {
                        selectedButton = backButtonIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    } else if (col == 1 && maxButtons > firstGimmickIndex) {
                        selectedButton = firstGimmickIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    } else if (maxButtons > backButtonIndex) {
                        selectedButton = backButtonIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    }
                } else {
                    int newButton = selectedButton + cols;
                    if (newButton < numMoveTiles) {
                        selectedButton = newButton;
                        lastNavigationTime = System.currentTimeMillis();
                    } else if (newButton >= numMoveTiles) {
                        int backButtonIndex = numMoveTiles;
                        selectedButton = backButtonIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    }
                }
            }
        } else if (currentSelectionType.equals("switch")) {
            // Switch screen layout: Pokemon tiles grid, then Back at the last index
            // maxButtons includes Back, so numPokemonTiles = maxButtons - 1
            // Back button is at the last index (maxButtons - 1)
            int backButtonIndex = maxButtons - 1; // Back is at last index
            int numPokemonTiles = backButtonIndex;

            // From Back, DOWN has no effect.
            if (selectedButton < numPokemonTiles) {
                // On Pokemon tile - move down a row
                int newButton = selectedButton + cols;
                if (newButton < numPokemonTiles) {
                    selectedButton = newButton;
                    lastNavigationTime = System.currentTimeMillis();
                } else {
                    // Already at or past bottom - go to Back
                    selectedButton = backButtonIndex;
                    lastNavigationTime = System.currentTimeMillis();
                }
            }
            // If on Back (backButtonIndex), DOWN does nothing (already at bottom)
        } else {
            // Default behavior for other screens (grid navigation)
            int newButton = selectedButton + cols;
            if (newButton < maxButtons) {
                selectedButton = newButton;
                lastNavigationTime = System.currentTimeMillis();
            }
        }

        CobblemonBattleInfoClient.debug("[CustomController] DOWN -> Button {} (type: {}, numMoves: {})",
              selectedButton, currentSelectionType, numMoveTiles);
    }

    private static void navigateLeft() {
        int cols = getGridColumns();

        // Among Back and the gimmicks, LEFT walks down by one index but stops at Back. It never
        // re-enters the move grid.
        if (currentSelectionType.equals("moves") && selectedButton >= numMoveTiles) {
            int backButtonIndex = numMoveTiles;
            if (selectedButton > backButtonIndex) {
                selectedButton--;
                lastNavigationTime = System.currentTimeMillis();
            }
        } else if (selectedButton % cols > 0) {
            selectedButton--;
            lastNavigationTime = System.currentTimeMillis();
        }

        CobblemonBattleInfoClient.debug("[CustomController] LEFT -> Button {} (type: {})",
              selectedButton, currentSelectionType);
    }

    private static void navigateRight() {
        int cols = getGridColumns();

        if (currentSelectionType.equals("moves") && selectedButton >= numMoveTiles) {
            if (selectedButton + 1 < maxButtons) {
                selectedButton++;
                lastNavigationTime = System.currentTimeMillis();
            }
        } else if (currentSelectionType.equals("moves") && selectedButton < numMoveTiles) {
            int row = selectedButton / cols;
            int col = selectedButton % cols;
            int bottomMoveRow = (numMoveTiles - 1) / cols;
            int rightNeighbor = selectedButton + 1;

            if (col + 1 < cols && rightNeighbor < numMoveTiles) {
                selectedButton = rightNeighbor;
                lastNavigationTime = System.currentTimeMillis();
            } else if (col == 0 && row == bottomMoveRow && numMoveTiles % cols == 1) {
                int firstGimmickIndex = numMoveTiles + 1;
                if (maxButtons > firstGimmickIndex) {
                    selectedButton = firstGimmickIndex;
                    lastNavigationTime = System.currentTimeMillis();
                }
            }
        } else if (selectedButton % cols < cols - 1) {
            if (selectedButton + 1 < maxButtons) {
                selectedButton++;
                lastNavigationTime = System.currentTimeMillis();
            }
        }

        CobblemonBattleInfoClient.debug("[CustomController] RIGHT -> Button {} (type: {})",
              selectedButton, currentSelectionType);
    }

    // Target selection uses the detected column count; all other screens use a 2-column grid.
    private static int getGridColumns() {
        switch (currentSelectionType) {
            case "general": {
                return 2;
            }
            case "switch": {
                // Pokemon Selection: always 2 columns
                return 2;
            }
            case "moves":
                return 2;
            case "target": {
                // Target Selection: use dynamically detected column count
                return Math.max(1, targetGridColumns);
            }
            default: {
                // Fallback: treat as 2-column layout
                return 2;
            }
        }
    }

    /**
     * Click the currently selected button
     */
    private static void activateButton(class_437 gui) {
        try {
            Object[] tiles = findBattleOptionTiles(gui);
            // The closed flag is set before any click is attempted and before the tiles are
            // checked. It is set whether or not the Run click later succeeds.
            if ("general".equals(currentSelectionType) && selectedButton == 3) {
                setBattleGuiClosed();
                CobblemonBattleInfoClient.debug("[CustomController] Run button clicked, marking GUI closed for jump suppression");
            }
            // A null tile array, an index past the end, or a null tile skips straight to the
            // coordinate-based fallback.
            if (tiles != null && selectedButton < tiles.length && tiles[selectedButton] != null) {
                Object selectedTile = tiles[selectedButton];
                int x = getTileX(selectedTile);
                int y = getTileY(selectedTile);
                int width = getTileWidth(selectedTile);
                int height = getTileHeight(selectedTile);
                // This is the integer centre of the tile. For example, x = 6 and width = 139 give
                // centerX = 6 + 69 = 75.
                int centerX = x + width / 2;
                int centerY = y + height / 2;

                CobblemonBattleInfoClient.debug("[CustomController] ACTIVATE {} at tile ({}, {}) type: {}",
                    selectedButton, x, y, currentSelectionType);

                boolean clicked = false;

                // Special handling for back button - trigger navigation explicitly
                if (isBackButton(selectedTile)) {
                    boolean backHandled = false;
                    try {
                        Method onClickMethod = selectedTile.getClass().getMethod("onClick");
                        onClickMethod.invoke(selectedTile);
                        backHandled = true;
                        CobblemonBattleInfoClient.debug("[CustomController] back onClick() invoked");
                    } catch (Throwable ignored) {}

                    if (!backHandled) {
                        try {
                            Method m = selectedTile.getClass().getMethod("mouseClicked", double.class, double.class, int.class);
                            Object res = m.invoke(selectedTile, (double) centerX, (double) centerY, 0);
                            if (res instanceof Boolean && (Boolean) res) backHandled = true;
                        } catch (Throwable ignored) {}
                    }

                    if (!backHandled) {
                        try {
                            Method m2 = selectedTile.getClass().getMethod("mousePrimaryClicked", double.class, double.class);
                            Object res2 = m2.invoke(selectedTile, (double) centerX, (double) centerY);
                            if (res2 instanceof Boolean && (Boolean) res2) backHandled = true;
                        } catch (Throwable ignored) {}
                    }

                    if (!backHandled) {
                        try {
                            Method getOn = selectedTile.getClass().getMethod("getOnClick");
                            Object onClick = getOn.invoke(selectedTile);
                            if (onClick != null) {
                                Method invokeMethod = onClick.getClass().getMethod("invoke");
                                invokeMethod.invoke(onClick);
                                backHandled = true;
                            }
                        } catch (Throwable ignored) {}
                    }

                    if (!backHandled) {
                        goBack(gui);
                    }
                    // The method returns even when goBack ran, so a back tile never reaches the
                    // generic click chain or the hardcoded fallback. selectedButton is not reset
                    // here.
                    return;  // Always return for back button
                }

                // Special handling for Gimmick button in fight/move mode
                if (isGimmickButton(selectedTile)) {
                    boolean gimmickHandled = false;
                    CobblemonBattleInfoClient.debug("[CustomController] Activating gimmick button: {}", selectedTile.getClass().getName());
                    
                    // Get the actionSelection to access gimmick buttons and update tiles
                    Object actionSelection = getActionSelection(gui);
                    
                    if (actionSelection != null) {
                        try {
                            // Get all gimmick buttons
                            Method getGimmickButtons = actionSelection.getClass().getMethod("getGimmickButtons");
                            Object buttons = getGimmickButtons.invoke(actionSelection);
                            
                            // All other gimmick buttons are switched off before the selected one
                            // is toggled, so at most one gimmick stays on. A failure on one button
                            // is ignored and doesn't stop the loop.
                            if (buttons instanceof List<?> buttonList) {
                                // Turn OFF all OTHER gimmick buttons
                                for (Object button : buttonList) {
                                    if (button != selectedTile) {
                                        try {
                                            Method setToggled = button.getClass().getMethod("setToggled", boolean.class);
                                            setToggled.invoke(button, false);
                                        } catch (Throwable ignored) {}
                                    }
                                }
                            }
                            
                            // Toggle the current gimmick button
                            Method toggleMethod = selectedTile.getClass().getMethod("toggle");
                            Object toggleResult = toggleMethod.invoke(selectedTile);
                            // Any result that is not Boolean true counts as off, and the base
                            // tiles are restored.
                            boolean isToggled = (toggleResult instanceof Boolean) && (Boolean) toggleResult;
                            
                            // Now switch the moveTiles based on toggle state
                            Method setMoveTiles = actionSelection.getClass().getMethod("setMoveTiles", List.class);
                            
                            if (isToggled) {
                                // Gimmick is ON - use gimmickTiles
                                Method getTiles = selectedTile.getClass().getMethod("getTiles");
                                Object gimmickTiles = getTiles.invoke(selectedTile);
                                setMoveTiles.invoke(actionSelection, gimmickTiles);
                                CobblemonBattleInfoClient.debug("[CustomController] Gimmick toggled ON - using gimmick tiles");
                            } else {
                                // Gimmick is OFF - restore base tiles
                                Method getBaseTiles = actionSelection.getClass().getMethod("getBaseTiles");
                                Object baseTiles = getBaseTiles.invoke(actionSelection);
                                setMoveTiles.invoke(actionSelection, baseTiles);
                                CobblemonBattleInfoClient.debug("[CustomController] Gimmick toggled OFF - using base tiles");
                            }
                            
                            gimmickHandled = true;
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] Gimmick full toggle failed: {}", t.getMessage());
                        }
                    }
                    
                    // If full toggle failed, fall back to simple button toggle
                    if (!gimmickHandled) {
                        // This path toggles the button only. The move tiles shown are not
                        // switched.
                        try {
                            Method toggleMethod = selectedTile.getClass().getMethod("toggle");
                            Object result = toggleMethod.invoke(selectedTile);
                            gimmickHandled = true;
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick toggle() succeeded, result: {}", result);
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick toggle() failed: {}", t.getMessage());
                        }
                    }
                    
                    // onClick() fallback
                    if (!gimmickHandled) {
                        try {
                            Method onClickMethod = selectedTile.getClass().getMethod("onClick");
                            onClickMethod.invoke(selectedTile);
                            gimmickHandled = true;
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick onClick() succeeded");
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick onClick() failed: {}", t.getMessage());
                        }
                    }
                    
                    // mouseClicked fallback
                    if (!gimmickHandled) {
                        try {
                            Method m = selectedTile.getClass().getMethod("mouseClicked", double.class, double.class, int.class);
                            Object res = m.invoke(selectedTile, (double) centerX, (double) centerY, 0);
                            if (res instanceof Boolean && (Boolean) res) {
                                gimmickHandled = true;
                                CobblemonBattleInfoClient.debug("[CustomController] gimmick mouseClicked succeeded");
                            }
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick mouseClicked failed: {}", t.getMessage());
                        }
                    }
                    
                    // mousePrimaryClicked fallback
                    if (!gimmickHandled) {
                        try {
                            Method m2 = selectedTile.getClass().getMethod("mousePrimaryClicked", double.class, double.class);
                            Object res2 = m2.invoke(selectedTile, (double) centerX, (double) centerY);
                            if (res2 instanceof Boolean && (Boolean) res2) {
                                gimmickHandled = true;
                                CobblemonBattleInfoClient.debug("[CustomController] gimmick mousePrimaryClicked succeeded");
                            }
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick mousePrimaryClicked failed: {}", t.getMessage());
                        }
                    }
                    
                    // getOnClick fallback
                    if (!gimmickHandled) {
                        try {
                            Method getOn = selectedTile.getClass().getMethod("getOnClick");
                            Object onClick = getOn.invoke(selectedTile);
                            if (onClick != null) {
                                Method invokeMethod = onClick.getClass().getMethod("invoke");
                                invokeMethod.invoke(onClick);
                                gimmickHandled = true;
                                CobblemonBattleInfoClient.debug("[CustomController] gimmick getOnClick() succeeded");
                            }
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick getOnClick failed: {}", t.getMessage());
                        }
                    }
                    
                    // gui.mouseClicked fallback
                    if (!gimmickHandled) {
                        try {
                            gui.method_25402(centerX, centerY, 0);
                            gimmickHandled = true;
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick gui.mouseClicked fallback succeeded");
                        } catch (Throwable t) {
                            CobblemonBattleInfoClient.debug("[CustomController] gimmick gui.mouseClicked failed: {}", t.getMessage());
                        }
                    }
                    
                    // Both branches return, so a gimmick tile never reaches the generic click
                    // chain or the coordinate fallback, even when every attempt failed.
                    if (gimmickHandled) {
                        CobblemonBattleInfoClient.debug("[CustomController] Gimmick button activated successfully");
                        return;  // Return after gimmick activation
                    } else {
                        CobblemonBattleInfoClient.LOGGER.warn("[CustomController] Failed to activate gimmick button");
                        return;
                    }
                }

                // For move-like buttons in fight mode, try mouseClicked
                if (currentSelectionType.equals("moves")) {
                    try {
                        // Use gui.mouseClicked for move buttons to ensure proper routing
                        gui.method_25402(centerX, centerY, 0);
                        clicked = true;
                        selectedButton = 0;
                        CobblemonBattleInfoClient.debug("[CustomController] moves gui.mouseClicked routing succeeded!");
                    } catch (Throwable t) {
                        CobblemonBattleInfoClient.debug("[CustomController] moves gui.mouseClicked routing failed: {}", t.getMessage());
                    }
                }

                // For switch buttons, use the tile's onClick() method
                if (!clicked && currentSelectionType.equals("switch")) {
                    // The switch choice is recorded before onClick() runs, so it is kept even when
                    // the call fails and the later fallbacks take over.
                    rememberSwitchSelectionFromTile(selectedTile);
                    try {
                        Method onClickMethod = selectedTile.getClass().getMethod("onClick");
                        onClickMethod.invoke(selectedTile);
                        clicked = true;
                        selectedButton = 0;
                        CobblemonBattleInfoClient.debug("[CustomController] onClick() succeeded!");
                    } catch (Throwable t) {
                        CobblemonBattleInfoClient.debug("[CustomController] onClick() failed: {}", t.getMessage());
                    }
                }

                // Fallback: Try tile's mouseClicked method
                if (!clicked) {
                    try {
                        Method method = selectedTile.getClass().getMethod("mouseClicked", double.class, double.class, int.class);
                        Object result = method.invoke(selectedTile, (double) centerX, (double) centerY, 0);
                        if (result instanceof Boolean && (Boolean) result) {
                            clicked = true;
                            selectedButton = 0;
                            CobblemonBattleInfoClient.debug("[CustomController] mouseClicked succeeded!");
                        }
                    } catch (Throwable t) {
                        CobblemonBattleInfoClient.debug("[CustomController] mouseClicked failed: {}", t.getMessage());
                    }
                }

                // Fallback: Try mousePrimaryClicked for tiles
                if (!clicked) {
                    try {
                        Method method = selectedTile.getClass().getMethod("mousePrimaryClicked", double.class, double.class);
                        Object result = method.invoke(selectedTile, (double) centerX, (double) centerY);
                        if (result instanceof Boolean && (Boolean) result) {
                            clicked = true;
                            selectedButton = 0;
                            CobblemonBattleInfoClient.debug("[CustomController] mousePrimaryClicked succeeded!");
                        }
                    } catch (Throwable t) {
                        CobblemonBattleInfoClient.debug("[CustomController] mousePrimaryClicked failed: {}", t.getMessage());
                    }
                }

                // Fallback: Try getOnClick from tile
                if (!clicked) {
                    try {
                        Method method = selectedTile.getClass().getMethod("getOnClick");
                        Object onClick = method.invoke(selectedTile);
                        if (onClick != null) {
                            Method invokeMethod = onClick.getClass().getMethod("invoke");
                            invokeMethod.invoke(onClick);
                            clicked = true;
                            selectedButton = 0;
                            CobblemonBattleInfoClient.debug("[CustomController] getOnClick().invoke() succeeded!");
                        }
                    } catch (Throwable t) {
                        CobblemonBattleInfoClient.debug("[CustomController] getOnClick failed: {}", t.getMessage());
                    }
                }

                // Last resort: Try gui.mouseClicked at tile position
                if (!clicked) {
                    try {
                        gui.method_25402(centerX, centerY, 0);
                        clicked = true;
                        selectedButton = 0;
                        CobblemonBattleInfoClient.debug("[CustomController] gui.mouseClicked fallback succeeded!");
                    } catch (Throwable t) {
                        CobblemonBattleInfoClient.debug("[CustomController] gui.mouseClicked failed: {}", t.getMessage());
                    }
                }

                // Reaching past this point means no method worked. The hardcoded coordinates are
                // then clicked as well.
                if (clicked) return;
            }

            // Fallback to hardcoded coordinates if tiles not found
            CobblemonBattleInfoClient.debug("[CustomController] Using fallback click for button {}", selectedButton);
            activateButtonFallback(gui);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Failed to activate button", t);
            // Any exception escaping the tile handling, including from the size getters, also ends
            // in the coordinate-based click.
            activateButtonFallback(gui);
        }
    }

    /**
     * Fallback button activation using hardcoded coordinates
     */
    private static void activateButtonFallback(class_437 gui) {
        // The defaults below are used only when reflection fails. Each try block reads its fields
        // in order, so a missing field leaves it and every later field in the same block at the
        // default.
        try {
            int OPTION_ROOT_X = 6;
            int OPTION_VERTICAL_OFFSET = 101;
            int OPTION_HORIZONTAL_SPACING = 3;
            int OPTION_VERTICAL_SPACING = 3;
            int TILE_WIDTH = 139;
            int TILE_HEIGHT = 39;

            try {
                Class<?> battleGUIClass = gui.getClass();
                Field rootXField = battleGUIClass.getDeclaredField("OPTION_ROOT_X");
                rootXField.setAccessible(true);
                // get(null) reads a static field. A non-static or non-int field throws here and
                // ends this block, keeping the defaults.
                OPTION_ROOT_X = (int) rootXField.get(null);

                Field vertOffsetField = battleGUIClass.getDeclaredField("OPTION_VERTICAL_OFFSET");
                vertOffsetField.setAccessible(true);
                OPTION_VERTICAL_OFFSET = (int) vertOffsetField.get(null);

                Field hSpacingField = battleGUIClass.getDeclaredField("OPTION_HORIZONTAL_SPACING");
                hSpacingField.setAccessible(true);
                OPTION_HORIZONTAL_SPACING = (int) hSpacingField.get(null);

                Field vSpacingField = battleGUIClass.getDeclaredField("OPTION_VERTICAL_SPACING");
                vSpacingField.setAccessible(true);
                OPTION_VERTICAL_SPACING = (int) vSpacingField.get(null);
            } catch (Throwable ignored) {}

            try {
                Class<?> tileClass = Class.forName("com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile");
                Field widthField = tileClass.getDeclaredField("OPTION_WIDTH");
                widthField.setAccessible(true);
                TILE_WIDTH = (int) widthField.get(null);

                Field heightField = tileClass.getDeclaredField("OPTION_HEIGHT");
                heightField.setAccessible(true);
                TILE_HEIGHT = (int) heightField.get(null);
            } catch (Throwable ignored) {}

            // The click position is measured up from the bottom of the window height read here,
            // leaving a 10-pixel margin below the bottom row.
            int screenHeight = class_310.method_1551().method_22683().method_4502();
            // This assumes a 2x2 grid. For example, with a window height of 480 and the defaults,
            // index 3 gives row 1, col 1: x = 6 + 1 * (139 + 3) = 148, y = 470 - 39 = 431, and the
            // click lands at (217, 450). Index 0 gives x = 6, y = 389 and a click at (75, 408).
            // Any row other than 1, including indices above 3, takes the top-row y.
            int row = selectedButton / 2;
            int col = selectedButton % 2;
            int bottomRowBottom = screenHeight - 10;

            int y;
            if (row == 1) {
                y = bottomRowBottom - TILE_HEIGHT;
            } else {
                y = bottomRowBottom - TILE_HEIGHT - OPTION_VERTICAL_SPACING - TILE_HEIGHT;
            }

            int x = OPTION_ROOT_X + col * (TILE_WIDTH + OPTION_HORIZONTAL_SPACING);
            int centerX = x + TILE_WIDTH / 2;
            int centerY = y + TILE_HEIGHT / 2;

            CobblemonBattleInfoClient.debug("[CustomController] Fallback ACTIVATE {} at ({}, {})",
                getButtonName(selectedButton), centerX, centerY);

            // Button 0 is the left mouse button.
            invokeMouseClicked(gui, centerX, centerY, 0);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Fallback activation failed", t);
        }
    }

    /**
     * Invoke gui.mouseClicked(x, y, button) to click the selected button
     */
    private static void invokeMouseClicked(class_437 gui, double x, double y, int button) {
        // A failure here is logged and swallowed, so callers can't tell whether the click
        // happened.
        try {
            gui.method_25402(x, y, button);
            CobblemonBattleInfoClient.debug("[CustomController] mouseClicked({}, {}, {}) called successfully", x, y, button);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Failed to invoke mouseClicked: {}", t.getMessage());
        }
    }

    /**
     * Called when battle starts
     */
    private static void onBattleStart() {
        // This resets all navigation state and clears every cache so nothing carries over between
        // battles.
        selectedButton = 0;
        currentSelectionType = "none";
        lastActionSelectionClassName = "";
        // Columns go back to 2 until the first target selection detects the real count.
        targetGridColumns = 2; // Reset to default for detection on first target selection
        hasAutoExpandedLog = false; // Reset so the battle log is auto-expanded again
        // Clean up caches to prevent memory leaks
        switchTooltipCache.clear();
        switchTypeIconCache.clear();
        clearTileCaches();
        cachedOpponentEntries = null;
        opponentEntriesCacheExpiry = 0L;
        LocalBattlePartyTracker.clear();
        CobblemonBattleInfoClient.debug("[CustomController] Battle started, selected Fight");
        // Auto-start logging
        BattleLogger.onBattleStart();
    }

    /**
     * Called when battle ends
     */
    private static void onBattleEnd() {
        // This applies the same reset as battle start, so a new battle starts clean even if the
        // start hook is skipped.
        selectedButton = 0;
        currentSelectionType = "none";
        lastActionSelectionClassName = "";
        targetGridColumns = 2;
        hasAutoExpandedLog = false;
        setBattleGuiClosed();
        // Clean up caches
        switchTooltipCache.clear();
        switchTypeIconCache.clear();
        clearTileCaches();
        cachedOpponentEntries = null;
        opponentEntriesCacheExpiry = 0L;
        LocalBattlePartyTracker.clear();
        CobblemonBattleInfoClient.debug("[CustomController] Battle ended");
        // Messages that came with the end reach the log and the result before it is written.
        BattleMessageSubscriber.tick();
        // Auto-stop logging with result
        BattleLogger.onBattleEnd(determineBattleResult());
    }

    /**
     * Result label passed to the battle logger when a battle ends.
     */
    private static String determineBattleResult() {
        // Worked out from the closing message, whose %1 is the winner or who forfeited. Without
        // one, the battle just ended.
        class_2561 closing = BattleMessageSubscriber.getClosingMessage();
        String key = BattleMessageSubscriber.keyOf(closing);
        if (key == null) return "Battle Ended";
        if (key.endsWith(".flee")) return "Fled";
        class_310 mc = class_310.method_1551();
        String named = BattleMessageSubscriber.text(BattleMessageSubscriber.arg(BattleMessageSubscriber.argsOf(closing), 0));
        boolean player = mc.field_1724 != null && named.equals(mc.field_1724.method_5477().getString());
        if (key.endsWith(".forfeit")) return player ? "Forfeited" : "Won";
        return player ? "Won" : "Lost";
    }

    /**
     * Auto-expand the Cobblemon battle log message pane.
     * This sets 'minimised' to false in BattleMessagePane so messages are visible.
     */
    private static void autoExpandBattleLog(class_437 gui) {
        try {
            Class<?> currentClass = gui.getClass();
            Field messagePaneField = null;
            
            outer:
            while (currentClass != null && currentClass != Object.class) {
                // The first pass looks only at fields whose lowercased name contains "message" or
                // "log". An access failure in this pass ends the whole method through the outer
                // catch, so the second pass is skipped.
                for (Field f : currentClass.getDeclaredFields()) {
                    String fieldName = f.getName().toLowerCase();
                    // Look for messagePane or battleLog field
                    if (fieldName.contains("message") || fieldName.contains("log")) {
                        f.setAccessible(true);
                        Object value = f.get(gui);
                        // The pane is recognised by a runtime class name containing
                        // "BattleMessagePane", not by its declared type.
                        if (value != null && value.getClass().getName().contains("BattleMessagePane")) {
                            messagePaneField = f;
                            setMessagePaneExpanded(value);
                            CobblemonBattleInfoClient.debug("[CustomController] Auto-expanded battle log via field '{}'", f.getName());
                            break outer;
                        }
                    }
                }
                currentClass = currentClass.getSuperclass();
            }
            
            // The second pass checks every field, walking the superclasses up to but excluding
            // Object. A failure on one field is caught and skipped.
            if (messagePaneField == null) {
                // Try to find by class name instead
                currentClass = gui.getClass();
                while (currentClass != null && currentClass != Object.class) {
                    for (Field f : currentClass.getDeclaredFields()) {
                        try {
                            f.setAccessible(true);
                            Object value = f.get(gui);
                            if (value != null && value.getClass().getName().contains("BattleMessagePane")) {
                                setMessagePaneExpanded(value);
                                CobblemonBattleInfoClient.debug("[CustomController] Auto-expanded battle log via field '{}'", f.getName());
                                return;
                            }
                        } catch (Throwable ignored) {}
                    }
                    currentClass = currentClass.getSuperclass();
                }
                CobblemonBattleInfoClient.debug("[CustomController] Could not find BattleMessagePane to auto-expand");
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error auto-expanding battle log: {}", t.getMessage());
        }
    }

    /**
     * Sets the 'minimised' field of the BattleMessagePane to false.
     */
    private static void setMessagePaneExpanded(Object messagePane) {
        try {
            Class<?> currentClass = messagePane.getClass();
            while (currentClass != null && currentClass != Object.class) {
                for (Field f : currentClass.getDeclaredFields()) {
                    String fieldName = f.getName().toLowerCase();
                    // Only boolean or Boolean fields whose lowercased name contains "minimi" or
                    // "collapse", or equals "expanded", are touched.
                    if (fieldName.contains("minimi") || fieldName.equals("expanded") || fieldName.contains("collapse")) {
                        f.setAccessible(true);
                        if (f.getType() == boolean.class || f.getType() == Boolean.class) {
                            boolean currentValue = f.getBoolean(messagePane);
                            // A name containing "expand" is set to true. Names matching "minimi"
                            // or "collapse" are set to false. Nothing is written when the field
                            // already has the wanted value.
                            if (fieldName.contains("expand")) {
                                // 'expanded' field - set to true
                                if (!currentValue) {
                                    f.setBoolean(messagePane, true);
                                    CobblemonBattleInfoClient.debug("[CustomController] Set {} to true", f.getName());
                                }
                            } else {
                                // 'minimised' field - set to false
                                if (currentValue) {
                                    f.setBoolean(messagePane, false);
                                    CobblemonBattleInfoClient.debug("[CustomController] Set {} to false", f.getName());
                                }
                            }
                            // This stops at the first matching boolean field, even when its value
                            // was left unchanged. The toggle-method path below runs only when no
                            // such field exists.
                            return;
                        }
                    }
                }
                currentClass = currentClass.getSuperclass();
            }
            
            // Try calling toggleMinimised method if field approach failed
            try {
                Method toggleMethod = messagePane.getClass().getMethod("toggleMinimised");
                // Check current state and toggle if needed
                try {
                    // toggleMinimised() is called only when isMinimised() reports true, so an
                    // already expanded pane isn't collapsed. Without isMinimised(), nothing is
                    // toggled.
                    Method isMinimisedMethod = messagePane.getClass().getMethod("isMinimised");
                    boolean isMinimised = (boolean) isMinimisedMethod.invoke(messagePane);
                    if (isMinimised) {
                        toggleMethod.invoke(messagePane);
                        CobblemonBattleInfoClient.debug("[CustomController] Toggled battle log to expanded via toggleMinimised()");
                    }
                } catch (NoSuchMethodException ignored) {}
            } catch (NoSuchMethodException ignored) {}
            
            CobblemonBattleInfoClient.debug("[CustomController] Could not find minimised field to set");
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error setting message pane expanded: {}", t.getMessage());
        }
    }

    /**
     * These names are used only in log output. Any index outside 0 to 3 gives "Unknown".
     */
    private static String getButtonName(int index) {
        return switch (index) {
            case 0 -> "Fight";
            case 1 -> "Bag";
            case 2 -> "Switch";
            case 3 -> "Run";
            default -> "Unknown";
        };
    }

    /**
     * This reads only fields declared on the runtime class itself, not inherited ones. A missing
     * field, an access failure, or a non-Integer value returns defaultValue.
     */
    private static int getFieldInt(Object obj, String fieldName, int defaultValue) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(obj);
            if (value instanceof Integer) {
                return (Integer) value;
            }
        } catch (Throwable ignored) {}
        return defaultValue;
    }

    /**
     * This walks up from startClass and returns the first declaration found, ignoring Object. It
     * returns null when no class declares the field. The field is not made accessible here.
     */
    private static Field findFieldInHierarchy(Class<?> startClass, String fieldName) {
        Class<?> currentClass = startClass;
        while (currentClass != null && currentClass != Object.class) {
            try {
                return currentClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                currentClass = currentClass.getSuperclass();
            }
        }
        return null;
    }

    /**
     * The match is by substring of the class name, so any class whose name contains one of these
     * words counts. A null tile is never move-like.
     */
    private static boolean isMoveLikeTile(Object tile) {
        if (tile == null) return false;

        String tileClassName = tile.getClass().getName();
        return tileClassName.contains("MoveTile") ||
               tileClassName.contains("GimmickTile") ||
               tileClassName.contains("DynamaxTile");
    }

    /**
     * Counts only tiles isMoveLikeTile accepts. Null or empty input gives 0 without calling it.
     */
    private static int countRenderableMoveTiles(Object[] tiles) {
        if (tiles == null || tiles.length == 0) return 0;
        int count = 0;
        for (Object tile : tiles) {
            if (isMoveLikeTile(tile)) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasRenderableMoveTiles(Object[] tiles) {
        return countRenderableMoveTiles(tiles) > 0;
    }

    private static void drawFancyTooltipBox(
            class_332 graphics,
            int x,
            int y,
            int width,
            int height,
            int backgroundColor,
            int borderStart,
            int borderEnd
    ) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // Accent sits 28% of the way from borderStart to borderEnd. Every layer below is tinted
        // from it and the active theme.
        int accent = mixColors(borderStart, borderEnd, 0.28f);
        int outerBorder = withAlpha(mixColors(theme.borderHighlight(), accent, 0.42f), 0xF4);
        int lowerBorder = withAlpha(mixColors(theme.borderColor(), darkenColor(accent, 0.65f), 0.5f), 0xEA);
        int fillTop = withAlpha(mixColors(theme.headerBgLight(), accent, 0.16f), 0xEA);
        int fillBottom = withAlpha(mixColors(theme.panelBgBottom(), accent, 0.10f), 0xF0);
        int sheen = withAlpha(mixColors(theme.headerText(), 0xFFFFFFFF, 0.34f), 0x54);
        int accentLine = withAlpha(mixColors(accent, 0xFFFFFFFF, 0.10f), 0xBC);
        int innerShadow = withAlpha(mixColors(theme.panelBgBottom(), 0xFF05070C, 0.46f), 0x8A);
        int accentTab = withAlpha(mixColors(accent, 0xFFFFFFFF, 0.04f), 0xCE);

        // The border box comes first, and the later rectangles are inset 1 to 4 pixels inside it,
        // so its outer ring stays visible. Keep this order: later rectangles cover earlier ones
        // where they overlap.
        drawRoundedGradientBox(graphics, x, y, width, height, outerBorder, lowerBorder, outerBorder, lowerBorder);
        graphics.method_25296(x + 1, y + 1, x + width - 1, y + height - 1, fillTop, fillBottom);
        graphics.method_25294(x + 3, y + 1, x + width - 3, y + 3, sheen);
        graphics.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, innerShadow);
        graphics.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, accentLine);
        graphics.method_25294(x + 2, y + 2, x + 4, y + height - 2, accentTab);
    }

    /**
     * Keeps alpha and scales only RGB, truncating: 0xFF804020 at 0.5 gives 0xFF402010. A factor
     * above 1 can push a channel past 255 into the next byte.
     */
    private static int darkenColor(int color, float factor) {
        int a = (color >> 24) & 0xff;
        int r = (int) ((color >> 16 & 0xff) * factor);
        int g = (int) ((color >> 8 & 0xff) * factor);
        int b = (int) ((color & 0xff) * factor);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Linear per-channel blend including alpha: ratio 0 gives color1 and 1 gives color2. Channels
     * are truncated, e.g. 0xFF000000 with 0xFFFFFFFF at 0.5 gives 127 per channel, 0xFF7F7F7F.
     * Ratio must stay within 0..1, or a channel can leave 0..255 and spill into its neighbour.
     */
    private static int mixColors(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xff;
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;
        int a2 = (color2 >> 24) & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;
        int a = (int) (a1 * (1.0f - ratio) + a2 * ratio);
        int r = (int) (r1 * (1.0f - ratio) + r2 * ratio);
        int g = (int) (g1 * (1.0f - ratio) + g2 * ratio);
        int b = (int) (b1 * (1.0f - ratio) + b2 * ratio);
        return a << 24 | r << 16 | g << 8 | b;
    }

    // Keyboard input checks (direct key polling)
    private static boolean isUpPressed() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long window = mc.method_22683().method_4490();
        
        // This is polled state, so
        // it reads true on every call while the key is held, not once per press.
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_UP) == GLFW_PRESS) return true;
        
        // W key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_W) == GLFW_PRESS) return true;
        
        // Forward key
        if (mc.field_1690.field_1894.method_1434()) return true;
        
        // Check GLFW gamepad state directly
        if (isGlfwGamepadUp()) return true;
        
        // Controller support via MidnightControls
        try {
            return isControllerButtonPressed("DPAD_UP") || isControllerAxisUp();
        } catch (Throwable e) {
            // MidnightControls not available
        }
        
        // Controlify support
        try {
            return isControlifyUp();
        } catch (Throwable e) {
            // Controlify not available
        }
        
        return false;
    }
    
    private static boolean isDownPressed() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long window = mc.method_22683().method_4490();
        
        // 264 is GLFW's key code for the down arrow.
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_DOWN) == GLFW_PRESS) return true;
        
        // S key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_S) == GLFW_PRESS) return true;
        
        if (mc.field_1690.field_1881.method_1434()) return true;
        
        // Check GLFW gamepad state directly
        if (isGlfwGamepadDown()) return true;
        
        // Controller support via MidnightControls
        try {
            return isControllerButtonPressed("DPAD_DOWN") || isControllerAxisDown();
        } catch (Throwable e) {
            // Continue to next check
        }
        
        return false;
    }
    
    private static boolean isLeftPressed() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long window = mc.method_22683().method_4490();
        
        // 263 is GLFW's key code for the left arrow.
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_LEFT) == GLFW_PRESS) return true;
        
        // A key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_A) == GLFW_PRESS) return true;
        
        if (mc.field_1690.field_1913.method_1434()) return true;
        
        // Check GLFW gamepad state directly
        if (isGlfwGamepadLeft()) return true;
        
        // Controller support via MidnightControls
        try {
            return isControllerButtonPressed("DPAD_LEFT") || isControllerAxisLeft();
        } catch (Throwable e) {
            // Continue to next check
        }
        
        return false;
    }
    
    private static boolean isRightPressed() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long window = mc.method_22683().method_4490();
        
        // 262 is GLFW's key code for the right arrow.
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_RIGHT) == GLFW_PRESS) return true;
        
        // D key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_D) == GLFW_PRESS) return true;
        
        if (mc.field_1690.field_1849.method_1434()) return true;
        
        // Check GLFW gamepad state directly
        if (isGlfwGamepadRight()) return true;
        
        // Controller support via MidnightControls
        try {
            return isControllerButtonPressed("DPAD_RIGHT") || isControllerAxisRight();
        } catch (Throwable e) {
            // Continue to next check
        }
        
        return false;
    }
    
    private static boolean isSelectPressed() {
        // Keyboard: Enter or Space
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long window = mc.method_22683().method_4490();
        
        // Enter key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_ENTER) == GLFW_PRESS) return true;
        
        // Numpad Enter
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_KP_ENTER) == GLFW_PRESS) return true;
        
        // Space key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, GLFW_KEY_SPACE) == GLFW_PRESS) return true;
        
        // Minecraft's use key
        if (mc.field_1690.field_1904.method_1434()) return true;
        
        // Check GLFW gamepad state directly
        if (isGlfwGamepadButtonA()) return true;
        
        // Controller A button (Xbox) or Cross (PlayStation) via MidnightControls
        try {
            return isControllerButtonPressed("A") || isControllerButtonPressed("SOUTH");
        } catch (Throwable e) {
            // Continue
        }
        
        return false;
    }
    
    private static boolean isBackPressed() {
        // Keyboard: configurable back key
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long window = mc.method_22683().method_4490();
        
        // Check configurable back key
        int backKey = BattleExtrasConfig.getBattleBackKey();
        // -1 means no keyboard back key is configured. The key check is skipped, and only
        // controllers can go back.
        if (backKey != -1 && org.lwjgl.glfw.GLFW.glfwGetKey(window, backKey) == GLFW_PRESS) {
            return true;
        }
        
        // Check GLFW gamepad state directly
        if (isGlfwGamepadButtonB()) return true;
        
        // Controller B button (Xbox) or Circle (PlayStation) via MidnightControls
        try {
            return isControllerButtonPressed("B") || isControllerButtonPressed("EAST");
        } catch (Throwable e) {
            // Continue
        }
        
        return false;
    }
    
    // GLFW Gamepad direct polling
    private static int findConnectedGamepad() {
        // Scans GLFW joystick ids 0 through 15 and returns the first that is both connected and
        // has a gamepad mapping, or -1 when none does. Every direction and button check rescans.
        for (int jid = 0; jid <= 15; jid++) {
            if (org.lwjgl.glfw.GLFW.glfwJoystickPresent(jid) && org.lwjgl.glfw.GLFW.glfwJoystickIsGamepad(jid)) {
                return jid;
            }
        }
        return -1;
    }
    
    private static boolean isGlfwGamepadUp() {
        int gamepad = findConnectedGamepad();
        if (gamepad == -1) {
            return false;
        }
        try {
            org.lwjgl.glfw.GLFWGamepadState state = org.lwjgl.glfw.GLFWGamepadState.create();
            // A false result means the state could not be read for this id and counts as not
            // pressed. The stick must pass half its range, 0.5, to count, so a resting stick does
            // not move the selection.
            if (!org.lwjgl.glfw.GLFW.glfwGetGamepadState(gamepad, state)) {
                return false;
            }
            // DPAD_UP button
            if (state.buttons(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP) == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
                return true;
            }
            // Left stick Y axis (negative = up)
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y) < -STICK_DEADZONE;
        } catch (Throwable e) {
            return false;
        }
    }
    
    private static boolean isGlfwGamepadDown() {
        int gamepad = findConnectedGamepad();
        if (gamepad == -1) {
            return false;
        }
        try {
            org.lwjgl.glfw.GLFWGamepadState state = org.lwjgl.glfw.GLFWGamepadState.create();
            if (!org.lwjgl.glfw.GLFW.glfwGetGamepadState(gamepad, state)) {
                return false;
            }
            // DPAD_DOWN button
            if (state.buttons(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN) == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
                return true;
            }
            // Left stick Y axis (positive = down)
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y) > STICK_DEADZONE;
        } catch (Throwable e) {
            return false;
        }
    }
    
    private static boolean isGlfwGamepadLeft() {
        int gamepad = findConnectedGamepad();
        if (gamepad == -1) {
            return false;
        }
        try {
            org.lwjgl.glfw.GLFWGamepadState state = org.lwjgl.glfw.GLFWGamepadState.create();
            if (!org.lwjgl.glfw.GLFW.glfwGetGamepadState(gamepad, state)) {
                return false;
            }
            // DPAD_LEFT button
            if (state.buttons(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
                return true;
            }
            // Left stick X axis (negative = left)
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_X) < -STICK_DEADZONE;
        } catch (Throwable e) {
            return false;
        }
    }
    
    private static boolean isGlfwGamepadRight() {
        int gamepad = findConnectedGamepad();
        if (gamepad == -1) {
            return false;
        }
        try {
            org.lwjgl.glfw.GLFWGamepadState state = org.lwjgl.glfw.GLFWGamepadState.create();
            if (!org.lwjgl.glfw.GLFW.glfwGetGamepadState(gamepad, state)) {
                return false;
            }
            // DPAD_RIGHT button
            if (state.buttons(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT) == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
                return true;
            }
            // Left stick X axis (positive = right)
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_X) > STICK_DEADZONE;
        } catch (Throwable e) {
            return false;
        }
    }
    
    private static boolean isGlfwGamepadButtonA() {
        int gamepad = findConnectedGamepad();
        if (gamepad == -1) {
            return false;
        }
        try {
            org.lwjgl.glfw.GLFWGamepadState state = org.lwjgl.glfw.GLFWGamepadState.create();
            if (!org.lwjgl.glfw.GLFW.glfwGetGamepadState(gamepad, state)) {
                return false;
            }
            // A button (or Cross on PlayStation)
            return state.buttons(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_BUTTON_A) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        } catch (Throwable e) {
            return false;
        }
    }
    
    private static boolean isGlfwGamepadButtonB() {
        int gamepad = findConnectedGamepad();
        if (gamepad == -1) {
            return false;
        }
        try {
            org.lwjgl.glfw.GLFWGamepadState state = org.lwjgl.glfw.GLFWGamepadState.create();
            if (!org.lwjgl.glfw.GLFW.glfwGetGamepadState(gamepad, state)) {
                return false;
            }
            // B button (or Circle on PlayStation)
            return state.buttons(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_BUTTON_B) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        } catch (Throwable e) {
            return false;
        }
    }
    
    // Controlify button checks (always report not pressed)
    
    private static boolean isControlifyUp() {
        return false;
    }
    
    private static boolean isControlifyDown() {
        return false;
    }
    
    private static boolean isControlifyLeft() {
        return false;
    }
    
    private static boolean isControlifyRight() {
        return false;
    }
    
    private static boolean isControlifyA() {
        return false;
    }
    
    private static boolean isControlifyB() {
        return false;
    }

    // Battle GUI opening
    private static void toggleBattleMinimised() {
        try {
            // Get CobblemonClient instance
            Class<?> cobblemonClientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            // A renamed or missing field throws here and lands in the catch below.
            java.lang.reflect.Field battleField = cobblemonClientClass.getDeclaredField("battle");
            battleField.setAccessible(true);
            
            Object battle = battleField.get(null);
            if (battle != null) {
                // Toggle minimised field
                java.lang.reflect.Field minimisedField = battle.getClass().getDeclaredField("minimised");
                minimisedField.setAccessible(true);
                boolean currentMinimised = minimisedField.getBoolean(battle);
                // This flips rather than sets, so two presses in a row restore the original state.
                minimisedField.setBoolean(battle, !currentMinimised);
                CobblemonBattleInfoClient.debug("[CustomController] Toggled battle minimised: {} -> {}", currentMinimised, !currentMinimised);
                
                // If we're un-minimising, open the BattleGUI
                if (currentMinimised && !net.minecraft.class_310.method_1551().field_1690.field_1842) {
                    Class<?> battleGUIClass = Class.forName("com.cobblemon.mod.common.client.gui.battle.BattleGUI");
                    Object battleGUI = battleGUIClass.getDeclaredConstructor().newInstance();
                    net.minecraft.class_310.method_1551().method_1507((net.minecraft.class_437) battleGUI);
                    CobblemonBattleInfoClient.debug("[CustomController] Opened BattleGUI after un-minimising");
                } else {
                    net.minecraft.class_310.method_1551().method_1507(null);
                }
            } else {
                CobblemonBattleInfoClient.debug("[CustomController] No active battle to toggle minimised state");
                net.minecraft.class_310.method_1551().method_1507(null);
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Failed to toggle battle minimised: {}", t.getMessage());
            net.minecraft.class_310.method_1551().method_1507(null);
        }
    }
    
    private static void openBattleGUI() {
        try {
            // Get CobblemonClient instance
            Class<?> cobblemonClientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            java.lang.reflect.Field battleField = cobblemonClientClass.getDeclaredField("battle");
            battleField.setAccessible(true);
            
            Object battle = battleField.get(null);
            if (battle != null) {
                // Clear the minimised flag to show the GUI
                java.lang.reflect.Field minimisedField = battle.getClass().getDeclaredField("minimised");
                minimisedField.setAccessible(true);
                // This is cleared even when field_1842 is set and no GUI is opened below. Unlike
                // toggleBattleMinimised, failures here are only logged and method_1507 is not
                // called.
                minimisedField.setBoolean(battle, false);
                CobblemonBattleInfoClient.debug("[CustomController] Set battle minimised to false");
                
                // Only open GUI if the HUD isn't hidden
                if (!net.minecraft.class_310.method_1551().field_1690.field_1842) {
                    Class<?> battleGUIClass = Class.forName("com.cobblemon.mod.common.client.gui.battle.BattleGUI");
                    Object battleGUI = battleGUIClass.getDeclaredConstructor().newInstance();
                    
                    net.minecraft.class_310.method_1551().method_1507((net.minecraft.class_437) battleGUI);
                    CobblemonBattleInfoClient.debug("[CustomController] Opened BattleGUI");
                }
            } else {
                CobblemonBattleInfoClient.debug("[CustomController] No active battle to open GUI for");
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Failed to open BattleGUI: {}", t.getMessage());
        }
    }
    
    // Back navigation (Controller B)
    private static void goBack(net.minecraft.class_437 gui) {
        try {
            // Check if we're on main menu (nowhere to go back to)
            if (currentSelectionType.equals("general") || currentSelectionType.equals("none")) {
                // On main menu - B should minimise/unminimise battle
                CobblemonBattleInfoClient.debug("[CustomController] On main menu, toggling battle minimised mode");
                toggleBattleMinimised();
                minimisedBackPressed = true; // Mark that B toggled the minimised state
                return;
            }
            
            // Try to find a back button in the current selection
            Object actionSelection = getActionSelection(gui);
            if (actionSelection == null) {
                // No action selection - try toggling battle minimised
                CobblemonBattleInfoClient.debug("[CustomController] No action selection, toggling battle minimised mode");
                toggleBattleMinimised();
                minimisedBackPressed = true; // Mark that B toggled the minimised state
                return;
            }
            
            // Try deriveRootActionSelection approach
            try {
                // Each step is reflective. A missing method or a null link abandons this approach
                // and moves on to the back button.
                Method getBattleGUIMethod = actionSelection.getClass().getMethod("getBattleGUI");
                Object battleGUI = getBattleGUIMethod.invoke(actionSelection);
                if (battleGUI != null) {
                    Method getActorMethod = battleGUI.getClass().getMethod("getActor");
                    Object actor = getActorMethod.invoke(battleGUI);
                    
                    Method getRequestMethod = actionSelection.getClass().getMethod("getRequest");
                    Object request = getRequestMethod.invoke(actionSelection);
                    
                    if (actor != null && request != null) {
                        // getMethod matches parameter types exactly. This lookup succeeds only
                        // when the runtime classes of actor and request are the declared parameter
                        // types. Any mismatch throws and falls through to the back-button click.
                        Method deriveMethod = battleGUI.getClass().getMethod("deriveRootActionSelection", 
                            actor.getClass(), request.getClass());
                        Object rootSelection = deriveMethod.invoke(battleGUI, actor, request);
                        
                        if (rootSelection != null) {
                            // The parameter type is taken as the direct superclass of the root
                            // selection. If the declared type sits elsewhere in the hierarchy, the
                            // lookup throws and the fallback below runs.
                            Method changeMethod = battleGUI.getClass().getMethod("changeActionSelection", 
                                rootSelection.getClass().getSuperclass());
                            changeMethod.invoke(battleGUI, rootSelection);
                            // Reset so the highlight starts on the first entry of the new menu
                            // instead of keeping an index from the previous one.
                            selectedButton = 0;
                            CobblemonBattleInfoClient.debug("[CustomController] Went back to main menu!");
                            return;
                        }
                    }
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[CustomController] deriveRootActionSelection failed: {}", t.getMessage());
            }
            
            // Fallback: try clicking the back button
            try {
                // Reached only when the root-menu switch above did not return.
                Method getBackButtonMethod = actionSelection.getClass().getMethod("getBackButton");
                Object backButton = getBackButtonMethod.invoke(actionSelection);
                
                if (backButton != null) {
                    Method getXMethod = backButton.getClass().getMethod("getX");
                    Method getYMethod = backButton.getClass().getMethod("getY");
                    
                    // The casts require getX and getY to return Float. Anything else throws, is
                    // caught, and ends in "Could not go back".
                    float x = (float) getXMethod.invoke(backButton);
                    float y = (float) getYMethod.invoke(backButton);
                    
                    // Click inside the back button
                    gui.method_25402(x + 10, y + 10, 0);
                    selectedButton = 0;
                    CobblemonBattleInfoClient.debug("[CustomController] Clicked back button at ({}, {})", x, y);
                    return;
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[CustomController] Back button click failed: {}", t.getMessage());
            }
            
            CobblemonBattleInfoClient.debug("[CustomController] Could not go back");
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error going back: {}", t.getMessage());
        }
    }
    
    // Controller support methods (via MidnightControls)
    private static boolean isControllerButtonPressed(String buttonName) {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            Class<?> controllerButton = Class.forName("eu.midnightdust.midnightcontrols.client.enums.ControllerButton");
            // An unknown constant name makes Enum.valueOf throw, which returns false, so callers
            // can try both "A" and "SOUTH" without harm. A missing MidnightControls install fails
            // the same way.
            Object button = Enum.valueOf((Class<Enum>) controllerButton, buttonName);
            java.lang.reflect.Method method = inputManager.getMethod("isButtonPressed", controllerButton);
            return (boolean) method.invoke(null, button);
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisUp() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickY");
            float y = (float) method.invoke(null);
            // This uses the same half-range threshold as the GLFW stick checks, so both input
            // paths register a push at the same deflection.
            return y < -STICK_DEADZONE;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisDown() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickY");
            float y = (float) method.invoke(null);
            return y > STICK_DEADZONE;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisLeft() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickX");
            float x = (float) method.invoke(null);
            return x < -STICK_DEADZONE;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisRight() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickX");
            float x = (float) method.invoke(null);
            return x > STICK_DEADZONE;
        } catch (Throwable t) {
            return false;
        }
    }
    
    public static boolean isTileControllerSelected(Object tile) {
        if (!BattleExtrasConfig.isControllerNavigationEnabled()) return false;
        if (tile == null) return false;

        if (!isMovesSelectionActive()) return false;

        if (cachedTiles == null || cachedTiles.length == 0) return false;

        if (selectedButton < 0 || selectedButton >= cachedTiles.length) return false;

        // Identity comparison: the tile must be the very instance stored in cachedTiles, not an
        // equal copy. selectedButton indexes the whole cached array, including tiles that
        // isMoveLikeTile rejects.
        return tile == cachedTiles[selectedButton];
    }

    public static int[] getSelectedTilePosition() {
        if (!isMovesSelectionActive()) return null;
        
        if (cachedTiles == null || cachedTiles.length == 0) return null;
        
        if (selectedButton < 0 || selectedButton >= cachedTiles.length) return null;
        
        Object tile = cachedTiles[selectedButton];
        if (tile == null) return null;
        
        try {
            int x = getTileX(tile);
            int y = getTileY(tile);
            int width = getTileWidth(tile);
            int height = getTileHeight(tile);
            
            // A zero or negative value for any of the four is treated as not laid out, so a tile
            // placed exactly at x or y 0 also yields null. The result order is {x, y, width,
            // height}.
            if (x <= 0 || y <= 0 || width <= 0 || height <= 0) return null;
            
            return new int[]{x, y, width, height};
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * This depends only on cachedTiles, not on which screen is open. Every public tile query below
     * returns its empty result while this is false.
     */
    public static boolean isMovesSelectionActive() {
        return hasRenderableMoveTiles(cachedTiles);
    }

    /**
     * Returns -1 when no moves selection is active or the index is out of range.
     */
    public static int getSelectedTileIndex() {
        if (!isMovesSelectionActive()) return -1;

        if (cachedTiles == null || cachedTiles.length == 0) return -1;

        if (selectedButton < 0 || selectedButton >= cachedTiles.length) return -1;

        return selectedButton;
    }

    public static boolean isMouseHoveringAnyMoveTile() {
        try {
            if (!isMovesSelectionActive()) return false;
            if (cachedTiles == null || cachedTiles.length == 0) return false;

            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc == null || mc.method_22683() == null) return false;

            // The raw cursor position is scaled by the ratio of two window measurements so it is
            // in the same units as the tile bounds. For example, a ratio of 1/4 maps 600 to 150.
            double mouseX = mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480();
            double mouseY = mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507();

            for (Object tile : cachedTiles) {
                if (tile == null) continue;
                int x = getTileX(tile);
                int y = getTileY(tile);
                int w = getTileWidth(tile);
                int h = getTileHeight(tile);
                if (w <= 0 || h <= 0) continue;

                // Both edges are inclusive, so a tile of width w accepts w + 1 positions
                // horizontally. Every non-null cached tile is tested, not only move-like ones.
                if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * Starts the same 200 ms jump-suppression window that a battle ending does.
     */
    public static void setBattleGuiClosed() {
        battleGuiClosedTime = System.currentTimeMillis();
    }
    
    /**
     * The 200 ms window starts in onBattleEnd. Until the tick hook has run it (it runs after the
     * player's tick), wasInBattle still holds, so the ending tick is suppressed too.
     */
    public static boolean shouldSuppressJump() {
        if (!BattleExtrasConfig.isControllerNavigationEnabled()) return false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        com.cobblemon.mod.common.client.battle.ClientBattle battle = com.cobblemon.mod.common.client.CobblemonClient.INSTANCE.getBattle();
        boolean inBattle = battle != null;
        
        // Suppress jump if a battle GUI is open
        if (mc.field_1755 != null) {
            if (isBattleGUI(mc.field_1755)) {
                return true;
            }
        }
        
        // Suppress jump while in battle OR for 200ms after battle ends
        if (inBattle || wasInBattle) {
            return true;
        }
        
        // 200ms cooldown after battle ends
        return System.currentTimeMillis() - battleGuiClosedTime < JUMP_SUPPRESS_DURATION;
    }
}
