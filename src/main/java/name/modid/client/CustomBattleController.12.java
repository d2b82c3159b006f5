package name.modid.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Static state and helpers that drive the battle screen from a selection index rather than the
 * mouse. They locate tiles by reflection and click them through a chain of fallbacks.
 */
public class CustomBattleController {

    /**
     * In the general menu, 0 to 3 map to Fight, Bag, Switch and Run, as in getButtonName. The
     * index is reset to 0 after a successful click and at battle start and end.
     */
    private static int selectedButton = 0;

        /**
         * Values used here are "none", "general", "moves" and "switch". Only "moves" and "switch"
         * change how a tile is clicked.
         */
        private static String currentSelectionType = "none"; // For move/target selection navigation

        private static String lastActionSelectionClassName = "";

        private static int targetGridColumns = 2; // Dynamic column count for target selection

        private static boolean hasAutoExpandedLog = false; // Track if we've already auto-expanded the battle log

        /**
         * Concurrent maps allow access from more than one thread. Both are emptied at battle start
         * and end.
         */
        private static final Map<String, SwitchTooltipCacheData> switchTooltipCache = new ConcurrentHashMap<>();
        
        private static final Map<Integer, SwitchTypeIconCacheData> switchTypeIconCache = new ConcurrentHashMap<>();

    /**
     * null together with an expiry of 0 means there is no usable cached list.
     */
    private static List<OpponentMatchupEntry> cachedOpponentEntries = null;
    private static long opponentEntriesCacheExpiry = 0L;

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
        // Clean up caches
        switchTooltipCache.clear();
        switchTypeIconCache.clear();
        clearTileCaches();
        cachedOpponentEntries = null;
        opponentEntriesCacheExpiry = 0L;
        LocalBattlePartyTracker.clear();
        CobblemonBattleInfoClient.debug("[CustomController] Battle ended");
        // Auto-stop logging with result
        String result = determineBattleResult();
        BattleLogger.onBattleEnd(result);
    }

    /**
     * Result label passed to the battle logger when a battle ends.
     */
    private static String determineBattleResult() {
        // This is always the same label. No win or loss outcome is worked out.
        return "Battle Ended";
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
}
