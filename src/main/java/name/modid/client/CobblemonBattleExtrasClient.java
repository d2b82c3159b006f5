/*
 * Runs one-time client setup: it loads the battle extras config, has each battle HUD renderer and
 * helper register itself through its init call, then starts the update check. onClientTick drives
 * the per-tick polling of battle messages and XP tracking.
 */
package name.modid.client;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.EnhancedBattleLogRenderer;
import name.modid.client.battlelog.EnhancedBattleLogWidget;
import name.modid.client.battlelog.XPTracker;

/**
 * Main client initialization for Cobblemon Battle Extras
 */
public class CobblemonBattleExtrasClient {

    /**
     * Plain static flag with no locking; it turns every call to init after the first into a no-op.
     */
    private static boolean initialized = false;

    public static void init() {
        if (initialized) return;
        // Set before any setup runs, so if a step below throws, later calls to init still return
        // at once and do not retry.
        initialized = true;
        
        CobblemonBattleInfoClient.debug("Cobblemon Battle Extras client initializing...");

        // Load config first
        BattleExtrasConfig.load();
        CobblemonBattleInfoClient.debug("Configuration loaded");

        // Initialize battle UI renderers
        TypeIconRenderer.init();
        StatStageRenderer.init();
        AbilityPopupRenderer.init();
        WeatherTerrainRenderer.init();
        EntryHazardRenderer.init();
        TurnCounterRenderer.init();
        BattleSpeedButton.init();
        CustomBattleController.init();
        BattleLogger.init();
        WeaknessTooltipRenderer.init();
        EnhancedBattleLogWidget.init();
        EnhancedBattleLogRenderer.init();
        BattleInfoPanelRenderer.init();
        BattleStatTabRenderer.init();
        EnhancedBattleLogWidget.init();
        EnhancedBattleLogRenderer.init();

        // Check for mod updates
        UpdateChecker.init();

        CobblemonBattleInfoClient.debug("Cobblemon Battle Extras client initialized!");
    }

    /**
     * Called every client tick for message processing
     */
    public static void onClientTick() {
        BattleMessageSubscriber.tick();
        XPTracker.tick();
    }
}
