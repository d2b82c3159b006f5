package name.modid.client.battlelog;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

/**
 * Hooks the enhanced battle log widget into the game: it is drawn over the battle screen each
 * frame, where it also handles its own dragging, resizing and clicks. Mouse-wheel scrolling comes
 * in through the mouse handler's scroll callback (BattleLogMouseScrollMixin), and the log store
 * clears the widget for a new battle.
 */
public final class EnhancedBattleLogRenderer {

    /**
     * init() is called twice during client start; the guard keeps the widget from being drawn
     * twice per frame.
     */
    private static boolean initialized = false;

    private EnhancedBattleLogRenderer() {
    }

    public static void init() {
        // Later calls return here, so the screen render hook is registered once.
        if (initialized) return;
        initialized = true;

        // The render hook fires for every screen. Only the battle GUI gets the log.
        Services.EVENTS.registerScreenRender((screen, graphics, mouseX, mouseY, tickDelta) -> {
            // Matched by class name, so any screen whose class name contains "BattleGUI" gets the
            // log.
            if (screen == null || !screen.getClass().getName().contains("BattleGUI")) return;
            try {
                EnhancedBattleLogWidget.render(graphics, tickDelta);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.trace("[BattleLog] Failed to render the battle log", t);
            }
        });
        CobblemonBattleInfoClient.debug("Enhanced battle log renderer initialized");
    }
}
