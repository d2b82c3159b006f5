package name.modid.mixin.client;

import java.lang.reflect.Method;

import name.modid.CobblemonBattleInfoClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies to every screen of this type; the class-name check in onKeyPressed narrows the effect to
 * battle screens.
 */
@Mixin(net.minecraft.class_437.class)
public abstract class BattleGUIKeyboardMixin {

    /**
     * Shared across all screen instances because it is static: index 0 Fight, 1 Bag, 2 Switch, 3
     * Run, laid out as a 2x2 grid of row = index / 2, col = index % 2.
     */
    @Unique private static int selectedButton = 0;
    @Unique private static boolean wasInBattle = false;

    /**
     * Button size used for the centre-point maths; it must match the battle GUI tiles or clicks
     * land off target.
     */
    @Unique private static final int BUTTON_WIDTH = 71;
    @Unique private static final int BUTTON_HEIGHT = 23;

    static {
        // Wrapped so that a logging failure during class initialisation cannot stop the mixin from
        // loading.
        try {
            CobblemonBattleInfoClient.debug("[ControllerMixin] BattleGUIKeyboardMixin loaded");
        } catch (Throwable ignored) {}
    }

    /**
     * Intercept all arrow key and Tab presses during battle
     * This prevents the battle GUI from processing them
     */
    @Inject(method = "keyPressed(III)Z", at = @At("HEAD"), cancellable = true)
    private void onKeyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // The double cast through Object is needed because the mixin class is not a subtype of the
        // target as far as the compiler knows.
        net.minecraft.class_437 self = (net.minecraft.class_437)(Object)this;

        // Only handle if we're in a battle GUI
        if (!self.getClass().getName().contains("BattleGUI")) {
            // The match is by substring of the runtime class name, so any screen whose class name
            // contains "BattleGUI" is affected.
            return;
        }

        // Block propagation of arrow keys and Tab
        if (keyCode == 265 || // UP arrow
                keyCode == 264 || // DOWN arrow
                keyCode == 263 || // LEFT arrow
                keyCode == 262 || // RIGHT arrow
                keyCode == 258) { // TAB key
            // Just cancel to prevent vanilla handling
            cir.setReturnValue(true);
        }
    }

    /**
     * Navigate cursor up: Switch (2) -> Fight (0), Run (3) -> Bag (1)
     */
    @Unique
    private static void navigateUp() {
        // Moves only within the same column; the top row stays where it is.
        if (selectedButton == 2) { // Switch -> Fight
            selectedButton = 0;
        } else if (selectedButton == 3) { // Run -> Bag
            selectedButton = 1;
        }
        // If Fight (0) or Bag (1), do nothing
        CobblemonBattleInfoClient.debug("[Controller] UP -> {}", getButtonName(selectedButton));
    }

    /**
     * Navigate cursor down: Fight (0) -> Switch (2), Bag (1) -> Run (3)
     */
    @Unique
    private static void navigateDown() {
        // Moves only within the same column; the bottom row stays where it is.
        if (selectedButton == 0) { // Fight -> Switch
            selectedButton = 2;
        } else if (selectedButton == 1) { // Bag -> Run
            selectedButton = 3;
        }
        // If Switch (2) or Run (3), do nothing
        CobblemonBattleInfoClient.debug("[Controller] DOWN -> {}", getButtonName(selectedButton));
    }

    /**
     * Navigate cursor left: Bag (1) -> Fight (0), Run (3) -> Switch (2)
     */
    @Unique
    private static void navigateLeft() {
        // Moves only within the same row; the left column stays where it is.
        if (selectedButton == 1) { // Bag -> Fight
            selectedButton = 0;
        } else if (selectedButton == 3) { // Run -> Switch
            selectedButton = 2;
        }
        // If Fight (0) or Switch (2), do nothing
        CobblemonBattleInfoClient.debug("[Controller] LEFT -> {}", getButtonName(selectedButton));
    }

    /**
     * Navigate cursor right: Fight (0) -> Bag (1), Switch (2) -> Run (3)
     */
    @Unique
    private static void navigateRight() {
        // Moves only within the same row; the right column stays where it is.
        if (selectedButton == 0) { // Fight -> Bag
            selectedButton = 1;
        } else if (selectedButton == 2) { // Switch -> Run
            selectedButton = 3;
        }
        // If Bag (1) or Run (3), do nothing
        CobblemonBattleInfoClient.debug("[Controller] RIGHT -> {}", getButtonName(selectedButton));
    }

    /**
     * Move mouse to the selected button coordinates
     */
    @Unique
    private static void moveMouseToButton(net.minecraft.class_437 gui) {
        try {
            // Get BattleGUI static constants
            int rootX = getFieldInt(gui, "OPTION_ROOT_X", 32);
            // These fallbacks are used when the field is missing or is not an Integer, so they
            // must track the battle GUI layout.
            int verticalOffset = getFieldInt(gui, "OPTION_VERTICAL_OFFSET", 19);
            int horizontalSpacing = getFieldInt(gui, "OPTION_HORIZONTAL_SPACING", 4);
            int verticalSpacing = getFieldInt(gui, "OPTION_VERTICAL_SPACING", 4);

            // Get screen height
            int screenHeight = net.minecraft.class_310.method_1551().method_22683().method_4502();

            // Calculate button center coordinates
            int row = selectedButton / 2;
            int col = selectedButton % 2;

            // Example with the defaults for Bag (col 1): 32 + 1 * (71 + 4) + 35 = 142.
            int x = rootX + col * (BUTTON_WIDTH + horizontalSpacing) + (BUTTON_WIDTH / 2);
            // Row 0 sits one row higher than row 1. Example with screen height 240 for Fight (row
            // 0): 240 - 19 - 27 - 11 = 183.
            int y = screenHeight - verticalOffset - (1 - row) * (BUTTON_HEIGHT + verticalSpacing) - (BUTTON_HEIGHT / 2);

            // Report a mouse move to the button's position
            gui.method_16014(x, y);
        } catch (Throwable ignored) {
            // If moving fails, ignore
        }
    }

    /**
     * Activate the currently selected button WITHOUT moving the mouse
     */
    @Unique
    private static void activateButton(net.minecraft.class_437 gui) {
        // Repeats the coordinate maths of moveMouseToButton; both must change together.
        try {
            // Get BattleGUI static constants
            int rootX = getFieldInt(gui, "OPTION_ROOT_X", 32);
            int verticalOffset = getFieldInt(gui, "OPTION_VERTICAL_OFFSET", 19);
            int horizontalSpacing = getFieldInt(gui, "OPTION_HORIZONTAL_SPACING", 4);
            int verticalSpacing = getFieldInt(gui, "OPTION_VERTICAL_SPACING", 4);

            // Get screen height
            int screenHeight = net.minecraft.class_310.method_1551().method_22683().method_4502();

            // Calculate button center coordinates
            int row = selectedButton / 2;
            int col = selectedButton % 2;

            int x = rootX + col * (BUTTON_WIDTH + horizontalSpacing) + (BUTTON_WIDTH / 2);
            // Same layout as the mouse-move path, so the click lands at the centre of the cursor's
            // button.
            int y = screenHeight - verticalOffset - (1 - row) * (BUTTON_HEIGHT + verticalSpacing) - (BUTTON_HEIGHT / 2);

            CobblemonBattleInfoClient.debug("[Controller] ACTIVATE {} at ({}, {})", getButtonName(selectedButton), x, y);

            // Simulate a left click (mouseClicked) at the button
            gui.method_25402(x, y, 0);
        } catch (Throwable t) {
            // Unlike the mouse move, a failed activation is logged as an error rather than
            // ignored.
            CobblemonBattleInfoClient.LOGGER.error("[Controller] Failed to activate button", t);
        }
    }

    /**
     * Get button name for debugging
     */
    @Unique
    private static String getButtonName(int index) {
        switch (index) {
            case 0: return "Fight";
            case 1: return "Bag";
            case 2: return "Switch";
            case 3: return "Run";
            // Any index outside 0 to 3 yields "Unknown" and not an exception.
            default: return "Unknown";
        }
    }

    /**
     * Helper to get int field from object using reflection
     */
    @Unique
    private static int getFieldInt(Object obj, String fieldName, int defaultValue) {
        try {
            // getDeclaredField only looks at the runtime class itself, so a field inherited from a
            // superclass falls back to the default.
            java.lang.reflect.Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object val = field.get(obj);
            if (val instanceof Integer) {
                return (Integer) val;
            }
        } catch (Throwable ignored) {}
        return defaultValue;
    }

    @Unique
    private static boolean isControllerButtonPressed(String buttonName) {
        try {
            // Resolved by name at runtime, so the mod loads without this controller library
            // present.
            Class<?> inputManagerClass = Class.forName("eu.midnightdust.midnightcontrols.client.controller.InputManager");
            Class<?> enumClass = Class.forName("eu.midnightdust.midnightcontrols.client.enums.ControllerButton");
            Method valueOfMethod = enumClass.getMethod("valueOf", String.class);
            Object button = valueOfMethod.invoke(null, buttonName);

            Method isButtonPressedMethod = inputManagerClass.getMethod("isButtonPressed", enumClass);
            return (Boolean) isButtonPressedMethod.invoke(null, button);
        } catch (Throwable t) {
            // A missing library, a bad button name or a null result all read as "not pressed".
            return false;
        }
    }
}
