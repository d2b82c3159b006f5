package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

/**
 * Configuration for Cobblemon Battle Extras client mod.
 * Settings are saved to cobblemon-battle-extras.json in the platform config directory.
 */
public class BattleExtrasConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "cobblemon-battle-extras.json";
    
    /**
     * Filled lazily by get() and replaced wholesale by load(); not synchronized, so first access
     * is expected from the client thread.
     */
    private static BattleExtrasConfig INSTANCE;
    
    // ========== SETTINGS ==========
    
    /** Enable debug/info logging (disable for production) */
    public boolean enableDebugLogging = false;
    
    /** Show type icons next to Pokemon names */
    public boolean enableTypeIcons = true;
    
    /** Show stat stage arrows (+/-) */
    public boolean enableStatStages = true;
    
    /** Show ability popups when abilities trigger */
    public boolean enableAbilityPopups = true;

    /** How long ability popups stay visible (seconds) */
    public float abilityPopupDuration = 3.0f;

    /** Show queued ability popups in the center of the screen */
    public boolean abilityPopupCentered = false;
    
    /** Show weather and terrain indicators */
    public boolean enableWeatherTerrain = true;

    /** Show entry hazards on each side (spikes, stealth rock, etc.) */
    public boolean enableEntryHazards = true;
    
    /** Enable controller/keyboard navigation in battle menu */
    public boolean enableControllerNavigation = false;

    /** Auto-expand the battle log overlay whenever its contents change */
    public boolean enableAutoExpandLog = true;
    
    /** Show battle nameplates above sent-out Pokemon */
    public boolean enableBattleNameplates = true;
    
    /** Nameplate style: 0=Cobblemon, 1=Alternative styling, 2=Simplified (default) */
    public int nameplateStyle = 2;

    /** Legacy migration flag for one-time defaulting of nameplate style. */
    public boolean nameplateStyleDefaultMigrated = false;

    /** Battle nameplate background opacity (0.0-1.0). */
    public float battleNameplateOpacity = 1.0f;

    /** Battle nameplate brightness slider input (0.0-1.0). */
    public float battleNameplateBrightness = 0.5f;
    
    /** Show active screens (Light Screen, Reflect, Aurora Veil) on each side */
    public boolean enableScreensDisplay = true;

    /** Show volatile status icons in custom tiles */
    public boolean enableVolatileStatusIcons = true;
    
    /** Show move tooltips when hovering over moves - Standalone icon-based tooltips */
    public boolean enableMoveTooltips = true;
    
    /** Move tooltip size scale (0.5-2.0, default 0.75) */
    public float moveTooltipScale = 0.75f;

    /**
     * Move tooltip anchor mode:
     * 0 = Stretch to hovered tile
     * 1 = Fixed width from left edge of screen
     */
    public int moveTooltipAnchorMode = 1;

    /** Legacy migration flag for one-time defaulting of tooltip anchor mode. */
    public boolean moveTooltipAnchorDefaultMigrated = false;
    
    /** Show switch tooltips when hovering over party Pokemon */
    public boolean enableSwitchTooltips = true;
    
    /** Color opponent's party slots by SPE vs active matchup */
    public boolean enableSwitchMatchupBorder = true;
    
    /** Show min-max damage range when hovering over moves */
    public boolean enableMoveDamageRange = true;
    
    /** Skip the "release Pokemon" confirmation dialog when giving up in NPC battles */
    public boolean enableInstantNPCForfeit = false;
    
    /** Show battle log messages in chat (disable for streamers/hide spoilers) */
    public boolean enableBattleLogChatMessages = true;
    
    /** Skip the run away dialog in wild battles */
    public boolean enableInstantWildRun = true;
    
    /** Show turn counter in top-right during battle */
    public boolean enableTurnCounter = true;
    
    /** Show number of opponent's remaining Pokemon */
    public boolean enablePokemonCount = true;

    /** Replace opponent's party pokéball type icons with generic gray pokéballs */
    public boolean hideOpponentPokeballTypes = false;

    /** Allow pressing B to reopen battle screen after it's closed (voluntarily or forcefully) */
    public boolean enableBButtonReenterBattle = true;
    
    /** GLFW key code for closing active battle screen and reopening it with B (default: GLFW_KEY_LEFT_SHIFT = 340) */
    public int battleBackKey = 340;

    /** Global multiplier for normal battle-side animation playback and delays (1.0x-4.0x). */
    public float battleAnimationSpeed = 1.0f;

    /** Show a hover tooltip on opponent Pokemon with type weakness multipliers */
    public boolean enableWeaknessTooltip = true;

    /** Color-code battle log messages from allies vs opponents */
    public boolean enableBattleLogColoring = true;

    /** Record per-battle logs */
    public boolean enableBattleLogRecording = false;

    /** Show speed tier comparison icons on opponent Pokemon */
    public boolean enableSpeedRange = true;
    
    /** Hide Cobblemon's default battle tile borders/tabs */
    public boolean hideBattleTiles = false;

    /** Allow our custom battle tile/UI overhaul to replace certain Cobblemon visuals */
    public boolean enableCustomBattleTiles = true;

    /** Replace the top move tiles with our custom skinned versions */
    public boolean enableCustomTopBattleTiles = true;

    /** Replace the edge stat tabs with our custom skinned versions */
    public boolean enableCustomEdgeStatTabs = true;

    /** Replace the battle action buttons with our custom skinned versions */
    public boolean enableCustomActionButtons = true;

    /** Replace move select tiles with our custom skinned versions */
    public boolean enableCustomMoveTiles = true;

    /** Replace the turn counter visual with our custom version */
    public boolean enableCustomTurnCounterUi = true;

    /** Replace the Pokémon count visual with our custom version */
    public boolean enableCustomPokemonCountUi = true;

    /** Legacy migration marker for split custom battle UI toggles. */
    public boolean customBattleUiSplitMigrated = false;

    /** Custom tile stat stage mode: 0=Start (Cobblemon style), 1=Edge */
    public int customTileStatStageDisplayMode = 1;

    /** Keep Cobblemon's classic stat stage HUD visible even when custom stat-tab mode is active */
    public boolean alwaysShowClassicStatStageHud = false;

    /** Manual X offset for player stat-stage tab (relative to Cobblemon's default anchor) */
    public int playerStatTabOffsetX = 0;

    /** Manual Y offset for player stat-stage tab (relative to Cobblemon's default anchor) */
    public int playerStatTabOffsetY = 0;

    /** Manual X offset for opponent stat-stage tab (relative to Cobblemon's default anchor) */
    public int opponentStatTabOffsetX = 0;

    /** Manual Y offset for opponent stat-stage tab (relative to Cobblemon's default anchor) */
    public int opponentStatTabOffsetY = 0;

    /** Show XP gained messages with level bar when wild Pokemon are defeated */
    public boolean enableXPGainedDisplay = true;

    // ========== ENHANCED BATTLE LOG SETTINGS ==========

    /** Use enhanced battle log style (resizable/collapsible) vs original scrolling overlay */
    public boolean useEnhancedBattleLogStyle = true;

    /** Show streamlined battle info panel (turn + nearby trainers) */
    public boolean enableBattleInfoPanel = true;

    /** Whether the enhanced log uses a custom position */
    public boolean battleLogCustomPosition = false;
    
    /** Enhanced log custom position X (-1 = default position) */
    public int battleLogX = -1;
    
    /** Enhanced log custom position Y (-1 = default position) */
    public int battleLogY = -1;
    
    /** Enhanced log scale */
    public float battleLogScale = 1.0f;
    
    /** Enhanced log width */
    public int battleLogWidth = 180;
    
    /** Enhanced log height */
    public int battleLogHeight = 120;
    
    /** Enhanced log expanded state */
    public boolean battleLogExpanded = true;

    /** Battle log text scale (0.5-2.0, default 0.9) */
    public float battleLogFontScale = 0.9f;

    /** Enhanced battle log theme palette (0-based index) */
    public int enhancedBattleLogTheme = 0;

    /** Address answering the latest published version of the mod as plain text (empty = no update check) */
    public String updateCheckUrl = "";
    
    // ========== SINGLETON ACCESS ==========
    
    public static BattleExtrasConfig get() {
        // A failed load still leaves a default instance, so get() never returns null.
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }
    
    public static void load() {
        File configFile = getConfigFile();
        if (configFile.exists()) {
            try (FileReader reader = new FileReader(configFile)) {
                // Gson leaves fields absent from the file at their field-initializer defaults, so
                // older files pick up new settings with their declared values.
                INSTANCE = GSON.fromJson(reader, BattleExtrasConfig.class);
                // An empty file parses to null rather than throwing.
                if (INSTANCE == null) {
                    INSTANCE = new BattleExtrasConfig();
                }
                // Runs only on the file-loaded path; a freshly created config already has the
                // current defaults and a false migration flag is fixed up on its next load.
                migrateLegacyDefaultsIfNeeded();
                CobblemonBattleInfoClient.debug("Loaded config from {}", configFile.getAbsolutePath());
            } catch (IOException | JsonParseException e) {
                CobblemonBattleInfoClient.LOGGER.error("Failed to load config: {}", e.getMessage());
                // The in-memory defaults are not written back, so the unreadable file is left as
                // it was.
                INSTANCE = new BattleExtrasConfig();
            }
        } else {
            INSTANCE = new BattleExtrasConfig();
            // Writes the defaults so the user has a file to edit on first launch.
            save();
        }
    }
    
    public static void save() {
        // Guard so a save before any load still writes a complete default config.
        if (INSTANCE == null) {
            INSTANCE = new BattleExtrasConfig();
        }
        
        File configFile = getConfigFile();
        try {
            // The platform config directory may not exist yet; a failed mkdirs surfaces as an
            // IOException from the writer.
            configFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(INSTANCE, writer);
                CobblemonBattleInfoClient.debug("Saved config to {}", configFile.getAbsolutePath());
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }
    
    private static File getConfigFile() {
        return Services.PLATFORM.getConfigDir().resolve(CONFIG_FILE).toFile();
    }
    
    /**
     * Migrates legacy config defaults once, preserving later user choices.
     */
    private static void migrateLegacyDefaultsIfNeeded() {
        if (INSTANCE == null) {
            return;
        }

        boolean changed = false;

        if (!INSTANCE.moveTooltipAnchorDefaultMigrated) {
            // Only the old default 0 is moved to the new default 1; any other value is left alone.
            if (INSTANCE.moveTooltipAnchorMode == 0) {
                INSTANCE.moveTooltipAnchorMode = 1;
                changed = true;
            }
            INSTANCE.moveTooltipAnchorDefaultMigrated = true;
            changed = true;
        }

        if (!INSTANCE.nameplateStyleDefaultMigrated) {
            // Moves the old default style 0 to the new default 2 (Simplified); style 1 is kept.
            if (INSTANCE.nameplateStyle == 0) {
                INSTANCE.nameplateStyle = 2;
                changed = true;
            }
            INSTANCE.nameplateStyleDefaultMigrated = true;
            changed = true;
        }

        // Forces all six component toggles on once, overwriting whatever the file held for them.
        if (!INSTANCE.customBattleUiSplitMigrated) {
            // Old configs used one toggle for all custom battle UI; map that behavior to the new per-component toggles.
            INSTANCE.enableCustomTopBattleTiles = true;
            INSTANCE.enableCustomEdgeStatTabs = true;
            INSTANCE.enableCustomActionButtons = true;
            INSTANCE.enableCustomMoveTiles = true;
            INSTANCE.enableCustomTurnCounterUi = true;
            INSTANCE.enableCustomPokemonCountUi = true;
            INSTANCE.customBattleUiSplitMigrated = true;
            changed = true;
        }

        // Saves only when something changed, so a fully migrated file is not rewritten on each
        // load.
        if (changed) {
            save();
        }
    }

    // ========== CONVENIENCE ACCESSORS ==========
    
    public static boolean isTypeIconsEnabled() {
        return get().enableTypeIcons;
    }
    
    public static boolean isStatStagesEnabled() {
        return get().enableStatStages;
    }

    public static boolean isSpeedRangeEnabled() {
        return get().enableSpeedRange;
    }

    public static boolean isHideBattleTilesEnabled() {
        return get().hideBattleTiles;
    }

    public static boolean isCustomBattleTilesEnabled() {
        return get().enableCustomBattleTiles;
    }

    /**
     * Each per-component toggle is gated by the master custom-tiles switch.
     */
    public static boolean useCustomTopBattleTiles() {
        return isCustomBattleTilesEnabled() && get().enableCustomTopBattleTiles;
    }

    public static boolean useCustomEdgeStatTabs() {
        return isCustomBattleTilesEnabled() && get().enableCustomEdgeStatTabs;
    }

    public static boolean useCustomActionButtons() {
        return isCustomBattleTilesEnabled() && get().enableCustomActionButtons;
    }

    public static boolean useCustomMoveTiles() {
        return isCustomBattleTilesEnabled() && get().enableCustomMoveTiles;
    }

    public static boolean useCustomTurnCounterUi() {
        return isCustomBattleTilesEnabled() && get().enableCustomTurnCounterUi;
    }

    public static boolean useCustomPokemonCountUi() {
        return isCustomBattleTilesEnabled() && get().enableCustomPokemonCountUi;
    }

    public static int getCustomTileStatStageDisplayMode() {
        int mode = get().customTileStatStageDisplayMode;
        // Out-of-range values fold to the nearest mode, e.g. 5 reads as 1 and -3 as 0.
        return Math.max(0, Math.min(1, mode));
    }

    /**
     * Edge tabs need both the component toggle and display mode 1.
     */
    public static boolean useEdgeStatTabs() {
        return useCustomEdgeStatTabs() && getCustomTileStatStageDisplayMode() == 1;
    }

    public static boolean isClassicStatStageHudAlwaysVisible() {
        return get().alwaysShowClassicStatStageHud;
    }

    public static boolean isAbilityPopupsEnabled() {
        return get().enableAbilityPopups;
    }

    public static float getAbilityPopupDurationSeconds() {
        float seconds = get().abilityPopupDuration;
        // NaN survives Math.min/max, so it is checked first and mapped to the default.
        if (Float.isNaN(seconds)) {
            return 3.0f;
        }
        // Clamped to 1-15 seconds, e.g. 30 reads as 15 and 0.2 as 1.
        return Math.max(1.0f, Math.min(15.0f, seconds));
    }

    public static boolean isAbilityPopupCentered() {
        return get().abilityPopupCentered;
    }

    public static boolean isWeatherTerrainEnabled() {
        return get().enableWeatherTerrain;
    }

    public static boolean isEntryHazardsEnabled() {
        return get().enableEntryHazards;
    }

    public static boolean isControllerNavigationEnabled() {
        return get().enableControllerNavigation;
    }

    public static boolean isAutoExpandLogEnabled() {
        return get().enableAutoExpandLog;
    }

    public static boolean isSelectionHighlightEnabled() {
        return true;
    }

    public static boolean isBattleNameplatesEnabled() {
        return get().enableBattleNameplates;
    }
    
    public static boolean useAlternativeNameplateStyle() {
        // Compared on the raw field, so out-of-range values match neither 1 nor 2 here while
        // getNameplateStyle clamps them.
        return get().nameplateStyle == 1;
    }
    
    /**
     * Returns true if simplified nameplate style (no mod marker, no HP) is enabled.
     * This style follows Cobblemon's text rendering without the geometry shader.
     */
    public static boolean useSimplifiedNameplateStyle() {
        return get().nameplateStyle == 2;
    }
    
    /**
     * Get the current nameplate style: 0=Cobblemon, 1=Alt, 2=Simplified
     */
    public static int getNameplateStyle() {
        int style = get().nameplateStyle;
        return Math.max(0, Math.min(2, style));
    }
    
    /**
     * Cycle to the next nameplate style (0 -> 1 -> 2 -> 0)
     */
    public static void cycleNameplateStyle() {
        get().nameplateStyle = (get().nameplateStyle + 1) % 3;
    }

    public static float getBattleNameplateOpacity() {
        float v = get().battleNameplateOpacity;
        // NaN is mapped to fully opaque.
        if (Float.isNaN(v)) return 1.0f;
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    public static float getBattleNameplateBrightness() {
        float v = get().battleNameplateBrightness;
        // NaN is mapped to 1.0, the multiplier for slider 0.5, not to the slider value itself.
        if (Float.isNaN(v)) return 1.0f;
        // Slider input 0..1 maps to a 0..2 brightness multiplier.
        v = Math.max(0.0f, Math.min(1.0f, v));
        // E.g. slider 0.5 gives 1.0 (unchanged), 1.0 gives 2.0, 0 gives 0.
        return v * 2.0f;
    }
    
    public static boolean isScreensDisplayEnabled() {
        return get().enableScreensDisplay;
    }

    public static boolean isVolatileStatusIconsEnabled() {
        return get().enableVolatileStatusIcons;
    }
    
    public static boolean isMoveTooltipsEnabled() {
        return get().enableMoveTooltips;
    }
    
    public static float getMoveTooltipScale() {
        float scale = get().moveTooltipScale;
        // Zero or negative falls back to 0.75 instead of clamping up to 0.5.
        if (Float.isNaN(scale) || scale <= 0.0f) {
            return 0.75f;
        }
        return Math.max(0.5f, Math.min(2.0f, scale));
    }
    
    public static int getMoveTooltipAnchorMode() {
        int mode = get().moveTooltipAnchorMode;
        return Math.max(0, Math.min(1, mode));
    }
    
    /**
     * Standalone vanilla-style move tooltips are always disabled.
     */
    public static boolean isVanillaStyleMoveTooltipsEnabled() {
        return false;
    }
    
    public static boolean isSwitchTooltipsEnabled() {
        return get().enableSwitchTooltips;
    }
    
    public static boolean isSwitchMatchupBorderEnabled() {
        return get().enableSwitchMatchupBorder;
    }
    
    public static boolean isMoveDamageRangeEnabled() {
        return get().enableMoveDamageRange;
    }
    
    public static boolean isInstantNPCForfeitEnabled() {
        return get().enableInstantNPCForfeit;
    }
    
    public static boolean isBattleLogChatMessagesEnabled() {
        return get().enableBattleLogChatMessages;
    }
    
    public static boolean isInstantWildRunEnabled() {
        return get().enableInstantWildRun;
    }
    
    public static boolean isTurnCounterEnabled() {
        return get().enableTurnCounter;
    }
    
    public static boolean isPokemonCountEnabled() {
        return get().enablePokemonCount;
    }

    public static boolean hideOpponentPokeballTypes() {
        return get().hideOpponentPokeballTypes;
    }

    public static boolean isBButtonReenterBattleEnabled() {
        return get().enableBButtonReenterBattle;
    }
    
    public static int getBattleBackKey() {
        // Returned unchecked; any int from the file is passed through as a key code.
        return get().battleBackKey;
    }
    
    /**
     * Sets the battle back key and saves config immediately.
     */
    public static void setBattleBackKey(int keyCode) {
        get().battleBackKey = keyCode;
        save();
    }

    /**
     * Returns a clamped battle animation speed multiplier (1.0x-4.0x).
     */
    public static float getBattleAnimationSpeed() {
        float speed = get().battleAnimationSpeed;
        if (Float.isNaN(speed)) {
            return 1.0f;
        }
        // Speeds below 1.0 are raised to 1.0, so this setting can only speed animations up.
        return Math.max(1.0f, Math.min(4.0f, speed));
    }

    public static boolean isWeaknessTooltipEnabled() {
        return get().enableWeaknessTooltip;
    }

    public static boolean isBattleLogColoringEnabled() {
        return get().enableBattleLogColoring;
    }

    public static boolean isBattleLogRecordingEnabled() {
        return get().enableBattleLogRecording;
    }

    public static boolean isXPGainedDisplayEnabled() {
        return get().enableXPGainedDisplay;
    }

    // ========== ENHANCED BATTLE LOG ACCESSORS ==========

    public static boolean isBattleLogCustomPosition() {
        return get().battleLogCustomPosition;
    }

    public static int getBattleLogX() {
        // -1 together with battleLogCustomPosition false means the default position.
        return get().battleLogX;
    }

    public static int getBattleLogY() {
        return get().battleLogY;
    }

    /**
     * Persists immediately; the Transient variant is for live dragging, with saveBattleLogLayout
     * called at the end.
     */
    public static void setBattleLogPosition(int x, int y) {
        get().battleLogCustomPosition = true;
        get().battleLogX = x;
        get().battleLogY = y;
        save();
    }

    public static void setBattleLogPositionTransient(int x, int y) {
        get().battleLogCustomPosition = true;
        get().battleLogX = x;
        get().battleLogY = y;
    }

    /**
     * Restores the -1 sentinels and turns off the custom-position flag together.
     */
    public static void resetBattleLogPosition() {
        get().battleLogCustomPosition = false;
        get().battleLogX = -1;
        get().battleLogY = -1;
        save();
    }

    public static float getBattleLogScale() {
        float scale = get().battleLogScale;
        // No NaN guard: NaN passes through Math.min/max unchanged.
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    public static int getPlayerStatTabOffsetX() {
        return get().playerStatTabOffsetX;
    }

    public static int getPlayerStatTabOffsetY() {
        return get().playerStatTabOffsetY;
    }

    public static int getOpponentStatTabOffsetX() {
        return get().opponentStatTabOffsetX;
    }

    public static int getOpponentStatTabOffsetY() {
        return get().opponentStatTabOffsetY;
    }

    /**
     * Offsets are stored unclamped.
     */
    public static void setStatTabOffsets(boolean playerSide, int x, int y) {
        setStatTabOffsetsInternal(playerSide, x, y);
        save();
    }

    public static void setStatTabOffsetsTransient(boolean playerSide, int x, int y) {
        setStatTabOffsetsInternal(playerSide, x, y);
    }

    public static void saveStatTabLayout() {
        save();
    }

    private static void setStatTabOffsetsInternal(boolean playerSide, int x, int y) {
        if (playerSide) {
            get().playerStatTabOffsetX = x;
            get().playerStatTabOffsetY = y;
        } else {
            get().opponentStatTabOffsetX = x;
            get().opponentStatTabOffsetY = y;
        }
    }

    public static void setBattleLogScale(float scale) {
        get().battleLogScale = Math.max(0.5f, Math.min(2.0f, scale));
        save();
    }

    public static boolean useEnhancedBattleLogStyle() {
        return get().useEnhancedBattleLogStyle;
    }

    public static int getBattleLogWidth() {
        // Width and height are returned and stored without bounds.
        return get().battleLogWidth;
    }

    public static int getBattleLogHeight() {
        return get().battleLogHeight;
    }

    public static boolean isBattleLogExpanded() {
        return get().battleLogExpanded;
    }

    public static void setBattleLogSize(int width, int height) {
        get().battleLogWidth = width;
        get().battleLogHeight = height;
        save();
    }

    public static void setBattleLogSizeTransient(int width, int height) {
        get().battleLogWidth = width;
        get().battleLogHeight = height;
    }

    public static void setBattleLogExpanded(boolean expanded) {
        get().battleLogExpanded = expanded;
        save();
    }

    public static void saveBattleLogLayout() {
        save();
    }

    public static float getBattleLogFontScale() {
        float scale = get().battleLogFontScale;
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    /**
     * Starts from the clamped value, so a bad stored scale is corrected before the delta is added;
     * only memory is updated.
     */
    public static void adjustBattleLogFontScale(float delta) {
        float current = getBattleLogFontScale();
        get().battleLogFontScale = Math.max(0.5f, Math.min(2.0f, current + delta));
    }

    public static int getEnhancedBattleLogTheme() {
        int theme = get().enhancedBattleLogTheme;
        // Clamped to the palette's current theme count, so an index saved with more themes falls
        // to the last one.
        return Math.max(0, Math.min(BattleUiThemePalette.getBattleLogThemeCount() - 1, theme));
    }

    public static void setEnhancedBattleLogTheme(int theme) {
        get().enhancedBattleLogTheme = Math.max(0, Math.min(BattleUiThemePalette.getBattleLogThemeCount() - 1, theme));
        save();
    }

    // ========== DEBUG ACCESSORS ==========

    public static boolean isDebugLoggingEnabled() {
        return get().enableDebugLogging;
    }

    public static boolean isBattleInfoPanelEnabled() {
        return get().enableBattleInfoPanel;
    }

    public static String getUpdateCheckUrl() {
        return get().updateCheckUrl;
    }
}
