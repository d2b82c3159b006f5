package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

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
    private static int selectedButton = 0; // Index of currently selected button
    private static boolean wasInBattle = false;
    private static class_437 lastRegisteredScreen = null;

    // Track current selection type and action selection class per turn
    private static String currentSelectionType = "none";
    private static String lastActionSelectionClassName = "";

    // Dynamic button configuration based on detected UI
    private static int maxButtons = 4;
    private static int numMoveTiles = 4;
    private static int targetGridColumns = 2; // Target grid columns for navigation

    // Button state tracking
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean selectPressed = false;
    private static boolean backPressed = false;
    private static long lastInputTime = 0;
    /**
     * In milliseconds. Inputs arriving within 150 ms of the last accepted one are ignored.
     */
    private static final long INPUT_COOLDOWN = 150; // Prevent rapid-fire input

    // Track last navigation time to detect back-to-back navigation vs new action selection
    private static long lastNavigationTime = 0;
    /**
     * In milliseconds.
     */
    private static final long NAVIGATION_HIDE_DURATION = 80;

    // Suppress controller jump detection immediately after closing the BattleGUI.
    private static long battleGuiClosedTime = 0;
    private static final long JUMP_SUPPRESS_DURATION = 200; // ms after GUI close

    // Track if we've auto-expanded the battle log this battle
    private static boolean hasAutoExpandedLog = false;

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

    // Mega icon offset and size on the switch screen
    private static int MEGA_ICON_OFFSET_X_SWITCH = 5;
    private static int MEGA_ICON_OFFSET_Y_SWITCH = -5;
    private static int MEGA_ICON_SIZE_SWITCH = 8;

    // Track the current tiles for rendering and mouse detection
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
     * Keyed by object identity, so two tiles that are equal by equals() still get separate
     * snapshots.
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
     * Concurrent maps, so reads and writes from different threads don't corrupt the cache.
     */
    private static final Map<String, SwitchTooltipCacheData> switchTooltipCache = new ConcurrentHashMap<>();
    private static final long SWITCH_TYPE_ICON_CACHE_TTL_MS = 1500L;
    private static final Map<Integer, SwitchTypeIconCacheData> switchTypeIconCache = new ConcurrentHashMap<>();
    private static final Map<String, class_2960> teraIconResourceCache = new ConcurrentHashMap<>();
    private static final class_2960 COBBLEMON_TYPES_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final class_2960 MEGA_ICON_SHEET = class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");
    private static final String MEGA_SHOWDOWN_TERA_ICON_BASE = "mega_showdown:textures/gui/summary/tera_types/";
    private static Boolean cachedMegaShowdownLoaded = null;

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

    private enum MatchupBorderColor {
        NONE,
        GREEN,
        YELLOW,
        GRAY,
        RED
    }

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

        OpponentMatchupEntry(String displayName, List<ElementalType> types, String speciesName, Object matchedForm, ClientBattlePokemon battlePokemon) {
            this.displayName = displayName;
            this.types = types;
            this.speciesName = speciesName;
            this.matchedForm = matchedForm;
            this.battlePokemon = battlePokemon;
        }
    }

    private static final class MatchupLineDisplay {
        final class_2561 component;

        MatchupLineDisplay(class_2561 component) {
            this.component = component;
        }
    }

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

    private static boolean minimisedBackPressed = false;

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
}
