package name.modid.client;
import java.lang.reflect.Method;

import name.modid.CobblemonBattleInfoClient;
import net.minecraft.class_332;

/**
 * Polls keyboard and controller input for battle menu navigation and holds the selection state the
 * tile queries read. All state is static, so there is one selection for the whole client.
 */
public class CustomBattleController {
    /**
     * Index into cachedTiles as a whole, not a count of move-like tiles. Readers range-check it
     * before use.
     */
    private static int selectedButton = 0;
    /**
     * goBack treats "none" and "general" as the root menu.
     */
    private static String currentSelectionType = "none";
    /**
     * Stays 0 until first set, so the 200 ms jump cooldown never applies before a battle end or
     * GUI close has been recorded.
     */
    private static long battleGuiClosedTime = 0; // Track when battle GUI last closed
    /**
     * Null or empty means no moves selection, and the public tile queries treat it that way.
     */
    private static Object[] cachedTiles = null; // Cache tiles for position detection

    private static boolean minimisedBackPressed = false; // Track if B was used to toggle the minimised state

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
        
        // 265 is GLFW's key code for the up arrow, and 1 is GLFW_PRESS. This is polled state, so
        // it reads true on every call while the key is held, not once per press.
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 265) == 1) return true;
        
        // W key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 87) == 1) return true;
        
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
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 264) == 1) return true;
        
        // S key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 83) == 1) return true;
        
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
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 263) == 1) return true;
        
        // A key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 65) == 1) return true;
        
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
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 262) == 1) return true;
        
        // D key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 68) == 1) return true;
        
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
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 257) == 1) return true;
        
        // Numpad Enter
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 335) == 1) return true;
        
        // Space key
        if (org.lwjgl.glfw.GLFW.glfwGetKey(window, 32) == 1) return true;
        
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
        if (backKey != -1 && org.lwjgl.glfw.GLFW.glfwGetKey(window, backKey) == 1) {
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
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y) < -0.5f;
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
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y) > 0.5f;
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
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_X) < -0.5f;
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
            return state.axes(org.lwjgl.glfw.GLFW.GLFW_GAMEPAD_AXIS_LEFT_X) > 0.5f;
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
            return y < -0.5f;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisDown() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickY");
            float y = (float) method.invoke(null);
            return y > 0.5f;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisLeft() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickX");
            float x = (float) method.invoke(null);
            return x < -0.5f;
        } catch (Throwable t) {
            return false;
        }
    }
    
    private static boolean isControllerAxisRight() {
        try {
            Class<?> inputManager = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            java.lang.reflect.Method method = inputManager.getMethod("getLeftStickX");
            float x = (float) method.invoke(null);
            return x > 0.5f;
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
    
    // Track battle state changes for jump suppression
    private static boolean wasInBattleForJump = false;
    
    /**
     * The battle-end transition is only noticed when this is called, so the timestamp is taken on
     * the first call after the battle ends.
     */
    public static boolean shouldSuppressJump() {
        if (!BattleExtrasConfig.isControllerNavigationEnabled()) return false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        com.cobblemon.mod.common.client.battle.ClientBattle battle = com.cobblemon.mod.common.client.CobblemonClient.INSTANCE.getBattle();
        boolean inBattle = battle != null;
        
        // Detect battle end transition
        if (wasInBattleForJump && !inBattle) {
            battleGuiClosedTime = System.currentTimeMillis();
        }
        wasInBattleForJump = inBattle;
        
        // Suppress jump if a battle GUI is open
        if (mc.field_1755 != null) {
            if (isBattleGUI(mc.field_1755)) {
                return true;
            }
        }
        
        // Suppress jump while in battle OR for 200ms after battle ends
        if (inBattle) {
            return true;
        }
        
        // 200ms cooldown after battle ends
        return System.currentTimeMillis() - battleGuiClosedTime < 200;
    }
}
