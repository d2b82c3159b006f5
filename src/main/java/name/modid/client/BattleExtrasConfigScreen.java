/*
 * Shows a modal settings panel whose scrolling list of rows reads and writes the mod's client
 * config and a pair of server settings. method_25426 computes the panel geometry, builds
 * StyledOptionsList, and adds rows in display order, each bound to a field through getter and
 * setter lambdas. Rows create their buttons lazily on first render and reposition and relabel them
 * every frame, so labels always come from the getter. Local rows write the captured config object,
 * which is saved when the screen closes or when the Done button is pressed; server rows instead
 * send an UpdateServerConfigPayload and show the value ServerConfigHolder reports. Keybind capture
 * uses static state: KeybindEntry starts it, method_25404 completes or cancels it, and
 * method_25394 expires it after five seconds.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.List;

import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class BattleExtrasConfigScreen extends class_437 {

    // Color constants - blue/slate palette
    private static final int PANEL_BG = color(20, 25, 35, 250);
    /**
     * Fills the header strip that drawHeader paints from y+2 to y+36 of the panel; the darker band
     * drawn at y+32 covers the bottom four rows of it.
     */
    private static final int HEADER_BG = color(30, 40, 60, 255);
    private static final int SECTION_BG = color(28, 35, 50, 255);
    private static final int BORDER_COLOR = color(50, 70, 110, 255);
    private static final int BORDER_HIGHLIGHT = color(100, 140, 200, 255);
    private static final int ACCENT_COLOR = color(120, 180, 255, 255);
    private static final int ACCENT_GOLD = color(255, 200, 100, 255);
    private static final int TEXT_PRIMARY = color(255, 255, 255, 255);
    private static final int TEXT_SECONDARY = color(200, 220, 240, 255);
    private static final int TEXT_DIM = color(140, 160, 180, 255);
    private static final int COLOR_ON = color(100, 255, 150, 255);
    private static final int COLOR_OFF = color(255, 100, 120, 255);
    private static final int SECTION_HEADER = color(180, 200, 255, 255);
    
    /**
     * Packs channels as 0xAARRGGBB, e.g. color(50, 70, 110, 255) gives 0xFF32466E. Nothing masks
     * the inputs, so each component must stay within 0–255 or it spills into the neighbouring
     * channel; an alpha of 128 or more makes the int negative, which is still the intended bit
     * pattern.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The screen restored both by the Done button and by method_25419.
     */
    private final class_437 parent;
    /**
     * Replaced with a fresh list, including fresh rows and buttons, each time method_25426 runs.
     */
    private StyledOptionsList optionsList;
    /**
     * Set in method_25426 and read by method_25394, drawPanel and drawHeader; they are zero until
     * method_25426 has run.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    
    // State for keybind editing
    private static Object editingKeybindEntry = null;
    /**
     * Both capture fields are static, so a pending keybind edit is shared by every instance of
     * this screen and lasts until something clears it. editStartTime holds the wall-clock
     * milliseconds recorded by startEditingKeybind, and method_25394 compares against it for the
     * five-second timeout.
     */
    private static long editStartTime = 0;
    
    /**
     * The title comes from a translation key, and drawHeader prints it as the bold header line.
     */
    public BattleExtrasConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.cobblemon-battle-extras.title"));
        this.parent = parent;
    }

    /**
     * Runs the layout first, because the list and the Done button are both positioned from panelX,
     * panelY, panelWidth and panelHeight.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Calculate panel dimensions
        this.panelWidth = Math.min(360, this.field_22789 - 40);
        // Example for a 480×270 screen: panelWidth = min(360, 440) = 360, panelHeight = 230,
        // panelX = (480 − 360) / 2 = 60, panelY = 20. On a 300-wide screen the width shrinks to
        // 260 so that a 20 px margin remains on each side.
        this.panelHeight = this.field_22790 - 40;
        this.panelX = (this.field_22789 - this.panelWidth) / 2;
        this.panelY = 20;

        // listTop starts just below the header accent lines at panelY+36..38. With panelY 20 and
        // panelHeight 230, listTop = 58 and listBottom = 205, which gives a 147 px tall list, or
        // about six and a half rows of 22 px.
        int listTop = panelY + 38;
        // The 45 px left below the list holds the Done button, which is placed at
        // panelY+panelHeight−32 with height 18, so it ends 14 px above the panel's bottom edge.
        int listBottom = panelY + panelHeight - 45;
        // Insets the list 10 px on each side, so a 360 px panel gives a 340 px list starting at
        // panelX+10.
        int listLeft = panelX + 10;
        int listWidth = panelWidth - 20;
        
        // Every row is 22 px tall; each entry builds its buttons with height−2 of whatever height
        // it is rendered with, which leaves a small gap between rows.
        this.optionsList = new StyledOptionsList(
            this.field_22787,
            listWidth,
            listBottom - listTop,
            listTop,
            22 // item height
        );
        // The constructor receives no x coordinate, so the horizontal position is applied here;
        // method_25342 and method_25329 both derive from method_46426.
        this.optionsList.method_46421(listLeft);
        
        // Every getter and setter lambda below closes over this one object, so toggling a row
        // changes the field immediately. Nothing reaches disk until BattleExtrasConfig.save()
        // runs, apart from keybind edits, which save as they happen.
        BattleExtrasConfig config = BattleExtrasConfig.get();
        
        // === DISPLAY ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.display").getString());
        
        // Rows appear in the order the add calls are made; section headers are ordinary rows
        // placed between them.
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.type_icons").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.type_icons.tooltip").getString(),
            () -> config.enableTypeIcons,
            val -> config.enableTypeIcons = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.stat_stages").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.stat_stages.tooltip").getString(),
            () -> config.enableStatStages,
            val -> config.enableStatStages = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.ability_popups").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.ability_popups.tooltip").getString(),
            () -> config.enableAbilityPopups,
            val -> config.enableAbilityPopups = val
        );
        
        // Ranges from 1.0 to 15.0 in steps of 0.5 and is shown with one decimal, e.g. 3.5s.
        // Pressing minus at 1.0 stays at 1.0 because SliderEntry clamps on every press.
        this.optionsList.addSlider(
            class_2561.method_43471("config.cobblemon-battle-extras.popup_duration").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.popup_duration.tooltip").getString(),
            () -> config.abilityPopupDuration,
            val -> config.abilityPopupDuration = val,
            1.0f, 15.0f, 0.5f, "s"
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.popup_centered").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.popup_centered.tooltip").getString(),
            () -> config.abilityPopupCentered,
            val -> config.abilityPopupCentered = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.field_effects").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.field_effects.tooltip").getString(),
            () -> config.enableWeatherTerrain,
            val -> config.enableWeatherTerrain = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.entry_hazards").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.entry_hazards.tooltip").getString(),
            () -> config.enableEntryHazards,
            val -> config.enableEntryHazards = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.screens_display").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.screens_display.tooltip").getString(),
            () -> config.enableScreensDisplay,
            val -> config.enableScreensDisplay = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.buff_debuff_icons").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.buff_debuff_icons.tooltip").getString(),
            () -> config.enableVolatileStatusIcons,
            val -> config.enableVolatileStatusIcons = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.turn_counter").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.turn_counter.tooltip").getString(),
            () -> config.enableTurnCounter,
            val -> config.enableTurnCounter = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.pokemon_count").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.pokemon_count.tooltip").getString(),
            () -> config.enablePokemonCount,
            val -> config.enablePokemonCount = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.xp_gained").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.xp_gained.tooltip").getString(),
            () -> config.enableXPGainedDisplay,
            val -> config.enableXPGainedDisplay = val
        );

        // === NAMEPLATES ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.nameplates").getString());

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.battle_nameplates").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.battle_nameplates.tooltip").getString(),
            () -> config.enableBattleNameplates,
            val -> config.enableBattleNameplates = val
        );

        // maxValues 3 matches the three names, so presses cycle 0 → 1 → 2 → 0; a stored index
        // outside 0–2 is labelled Unknown until the next press folds it back into range.
        this.optionsList.addCycle(
            class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.tooltip").getString(),
            () -> config.nameplateStyle,
            val -> config.nameplateStyle = val,
            3,
            new String[]{
                class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.full").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.alternative").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.nameplate_style.simplified").getString()
            }
        );

        // The "%" suffix makes SliderEntry multiply by 100 and round, so 0.7 displays as 70%; each
        // press steps by 0.1 between 0.0 and 1.0.
        this.optionsList.addSlider(
            class_2561.method_43471("config.cobblemon-battle-extras.nameplate_brightness").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.nameplate_brightness.tooltip").getString(),
            () -> config.battleNameplateBrightness,
            val -> config.battleNameplateBrightness = val,
            0.0f, 1.0f, 0.1f, "%"
        );
        
        // === TOOLTIPS ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.tooltips").getString());
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.move_tooltips").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.move_tooltips.tooltip").getString(),
            () -> config.enableMoveTooltips,
            val -> config.enableMoveTooltips = val
        );

        // Steps by 0.1 between 0.5 and 2.0 and is shown as e.g. 1.0x; repeated float additions can
        // drift slightly, but the one-decimal format hides that.
        this.optionsList.addSlider(
            class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_scale").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_scale.tooltip").getString(),
            () -> config.moveTooltipScale,
            val -> config.moveTooltipScale = val,
            0.5f,
            2.0f,
            0.1f,
            "x"
        );

        // Two values, so each press alternates between index 0 and 1.
        this.optionsList.addCycle(
            class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor.tooltip").getString(),
            () -> config.moveTooltipAnchorMode,
            val -> config.moveTooltipAnchorMode = val,
            2,
            new String[]{
                class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor.right").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.move_tooltip_anchor.above").getString()
            }
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.move_damage_range").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.move_damage_range.tooltip").getString(),
            () -> config.enableMoveDamageRange,
            val -> config.enableMoveDamageRange = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.switch_tooltips").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.switch_tooltips.tooltip").getString(),
            () -> config.enableSwitchTooltips,
            val -> config.enableSwitchTooltips = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.switch_matchup_border").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.switch_matchup_border.tooltip").getString(),
            () -> config.enableSwitchMatchupBorder,
            val -> config.enableSwitchMatchupBorder = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.weakness_tooltip").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.weakness_tooltip.tooltip").getString(),
            () -> config.enableWeaknessTooltip,
            val -> config.enableWeaknessTooltip = val
        );
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.speed_range").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.speed_range.tooltip").getString(),
            () -> config.enableSpeedRange,
            val -> config.enableSpeedRange = val
        );
        
        // === CONTROLS ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.controls").getString());
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.controller_nav").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.controller_nav.tooltip").getString(),
            () -> config.enableControllerNavigation,
            val -> config.enableControllerNavigation = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.b_button_reenter").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.b_button_reenter.tooltip").getString(),
            () -> config.enableBButtonReenterBattle,
            val -> config.enableBButtonReenterBattle = val
        );

        // battleBackKey holds a key code; −1 means unbound and is displayed as "-".
        this.optionsList.addKeybind(
            class_2561.method_43471("config.cobblemon-battle-extras.battle_back_key").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.battle_back_key.tooltip").getString(),
            () -> config.battleBackKey,
            val -> config.battleBackKey = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.instant_npc_forfeit").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.instant_npc_forfeit.tooltip").getString(),
            () -> config.enableInstantNPCForfeit,
            val -> config.enableInstantNPCForfeit = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.instant_wild_run").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.instant_wild_run.tooltip").getString(),
            () -> config.enableInstantWildRun,
            val -> config.enableInstantWildRun = val
        );

        // === BATTLE LOG ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.battle_log").getString());
        
        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.auto_expand_log").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.auto_expand_log.tooltip").getString(),
            () -> config.enableAutoExpandLog,
            val -> config.enableAutoExpandLog = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.log_to_chat").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.log_to_chat.tooltip").getString(),
            () -> config.enableBattleLogChatMessages,
            val -> config.enableBattleLogChatMessages = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.log_coloring").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.log_coloring.tooltip").getString(),
            () -> config.enableBattleLogColoring,
            val -> config.enableBattleLogColoring = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.log_recording").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.log_recording.tooltip").getString(),
            () -> config.enableBattleLogRecording,
            val -> config.enableBattleLogRecording = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.enhanced_battle_log").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.enhanced_battle_log.tooltip").getString(),
            () -> config.useEnhancedBattleLogStyle,
            val -> config.useEnhancedBattleLogStyle = val
        );

        // === VISUAL ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.visual").getString());

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_battle_tiles").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_battle_tiles.tooltip").getString(),
            () -> config.enableCustomBattleTiles,
            val -> config.enableCustomBattleTiles = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_top_tiles").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_top_tiles.tooltip").getString(),
            () -> config.enableCustomTopBattleTiles,
            val -> config.enableCustomTopBattleTiles = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_edge_tabs").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_edge_tabs.tooltip").getString(),
            () -> config.enableCustomEdgeStatTabs,
            val -> config.enableCustomEdgeStatTabs = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_action_buttons").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_action_buttons.tooltip").getString(),
            () -> config.enableCustomActionButtons,
            val -> config.enableCustomActionButtons = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_move_tiles").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_move_tiles.tooltip").getString(),
            () -> config.enableCustomMoveTiles,
            val -> config.enableCustomMoveTiles = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_turn_counter").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_turn_counter.tooltip").getString(),
            () -> config.enableCustomTurnCounterUi,
            val -> config.enableCustomTurnCounterUi = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_team_balls").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_team_balls.tooltip").getString(),
            () -> config.enableCustomPokemonCountUi,
            val -> config.enableCustomPokemonCountUi = val
        );

        // Two display modes, so each press flips between index 0 and 1.
        this.optionsList.addCycle(
            class_2561.method_43471("config.cobblemon-battle-extras.custom_tile_stat_stages").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.custom_tile_stat_stages.tooltip").getString(),
            () -> config.customTileStatStageDisplayMode,
            val -> config.customTileStatStageDisplayMode = val,
            2,
            new String[]{
                class_2561.method_43471("config.cobblemon-battle-extras.custom_tile_stat_stages.classic").getString(),
                class_2561.method_43471("config.cobblemon-battle-extras.custom_tile_stat_stages.tabs").getString()
            }
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.always_show_classic_stat_stage_hud").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.always_show_classic_stat_stage_hud.tooltip").getString(),
            () -> config.alwaysShowClassicStatStageHud,
            val -> config.alwaysShowClassicStatStageHud = val
        );

        this.optionsList.addToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.hide_battle_tiles").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.hide_battle_tiles.tooltip").getString(),
            () -> config.hideBattleTiles,
            val -> config.hideBattleTiles = val
        );

        // === SERVER SETTINGS ===
        this.optionsList.addSectionHeader(class_2561.method_43471("config.cobblemon-battle-extras.section.server").getString());

        // Pressing sends a payload carrying the flipped flag together with the current speed
        // multiplier, because each payload carries both settings. The local state is not changed
        // here, so the label changes only once ServerConfigHolder reports the new value.
        this.optionsList.addServerToggle(
            class_2561.method_43471("config.cobblemon-battle-extras.hide_opponent_balls").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.hide_opponent_balls.tooltip").getString(),
            () -> ServerConfigHolder.hideOpponentPokeballTypes(),
            val -> Services.NETWORK.sendToServer(new UpdateServerConfigPayload(val, ServerConfigHolder.getBattleSpeedMultiplier())),
            () -> ServerConfigHolder.canEditServerConfig()
        );

        // Maps the server's float multiplier to a cycle index and back; the four names line up
        // with indices 0–3.
        this.optionsList.addServerCycle(
            class_2561.method_43471("config.cobblemon-battle-extras.battle_speed").getString(),
            class_2561.method_43471("config.cobblemon-battle-extras.battle_speed.tooltip").getString(),
            () -> {
                // Each index covers a band around its whole multiplier: 1.2 → 0, 2.0 → 1, 2.7 → 2,
                // and anything from 3.5 upward → 3. A non-standard value therefore snaps to the
                // nearest listed label.
                float speed = ServerConfigHolder.getBattleSpeedMultiplier();
                if (speed < 1.5f) return 0;
                if (speed < 2.5f) return 1;
                if (speed < 3.5f) return 2;
                return 3;
            },
            val -> {
                // The inverse mapping sends any index other than 0–2 to 4.0. Cycling from index 3
                // gives (3+1)%4 = 0 and sends 1.0; the current hide-balls flag is resent
                // unchanged.
                float newSpeed = val == 0 ? 1.0f : val == 1 ? 2.0f : val == 2 ? 3.0f : 4.0f;
                Services.NETWORK.sendToServer(new UpdateServerConfigPayload(ServerConfigHolder.hideOpponentPokeballTypes(), newSpeed));
            },
            4,
            new String[]{"1x", "2x", "3x", "4x"},
            () -> ServerConfigHolder.canEditServerConfig()
        );
        
        // Registered after every row has been added; the mouse overrides below also give
        // optionsList the first chance at each event.
        this.method_25429(this.optionsList);

        int buttonWidth = 100;
        // Centred horizontally: with a 360 px panel, x = panelX + (360 − 100) / 2 = panelX + 130.
        this.method_37063(new CobblemonStyledButton(
            panelX + (panelWidth - buttonWidth) / 2,
            panelY + panelHeight - 32,
            buttonWidth, 18,
            class_2561.method_43471("config.cobblemon-battle-extras.done"),
            button -> {
                // Saves before switching screens so the edits made through the lambdas are
                // persisted; method_25419 follows the same order.
                BattleExtrasConfig.save();
                this.field_22787.method_1507(parent);
            }
        ));
    }

    /**
     * Paints back to front: a black overlay at alpha 180, the panel, the header, the list, then
     * super, then tooltips, so tooltips sit above everything.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draw overlay background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, color(0, 0, 0, 180));
        
        // Draw main panel with border
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        
        // Draw header
        drawHeader(graphics, panelX, panelY, panelWidth);
        
        // Render options list
        this.optionsList.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Runs after the list so that anything the base class draws, such as the Done button,
        // appears on top of the rows.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Render tooltips
        optionsList.renderTooltips(graphics, this.field_22793, mouseX, mouseY);
        
        // Render keybind hint if editing
        if (editingKeybindEntry != null) {
            // The prompt is centred on the screen, 23 px above the top of the Done button.
            graphics.method_25300(this.field_22793, 
                class_2561.method_43471("config.cobblemon-battle-extras.press_key").getString(),
                this.field_22789 / 2, panelY + panelHeight - 55, ACCENT_GOLD);
            
            // Timeout after 5 seconds
            if (System.currentTimeMillis() - editStartTime > 5000) {
                // The timeout is checked only while this screen renders, so a capture started here
                // stays pending until the next render after five seconds, a keypress, or Escape.
                // The keybind row falls back to its key name on the next frame because its label
                // is recomputed from isEditingKeybind on every frame.
                editingKeybindEntry = null;
            }
        }
    }
    
    /**
     * Later fills overwrite earlier ones where they overlap, so the order of these calls decides
     * which edge wins at each corner. The top and left edges get lighter strips and the bottom and
     * right edges darker ones, which gives a bevelled look; the first fill extends one pixel
     * beyond the panel on every side as a translucent shadow.
     */
    private void drawPanel(class_332 graphics, int x, int y, int width, int height) {
        // Outer glow/shadow
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, color(0, 0, 0, 100));
        
        // Main background
        graphics.method_25294(x, y, x + width, y + height, PANEL_BG);
        
        // Double border effect - outer darker, inner lighter
        graphics.method_25294(x, y, x + width, y + 2, BORDER_COLOR); // Top
        // The bottom and right edges use the darker shade, and because they come after the top and
        // left fills they cover those fills at the corners.
        graphics.method_25294(x, y + height - 2, x + width, y + height, color(30, 40, 60, 255)); // Bottom
        graphics.method_25294(x, y, x + 2, y + height, BORDER_COLOR); // Left
        graphics.method_25294(x + width - 2, y, x + width, y + height, color(30, 40, 60, 255)); // Right
        
        // Inner highlight
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT); // Top
        // A one-pixel lighter line just inside the left border, mirroring the top highlight.
        graphics.method_25294(x + 2, y + 2, x + 3, y + height - 2, color(80, 110, 160, 255)); // Left
        
        // Inner shadow 
        graphics.method_25294(x + 3, y + height - 3, x + width - 2, y + height - 2, color(15, 20, 30, 255)); // Bottom
        // One-pixel dark lines inside the bottom and right borders complete the inset bevel.
        graphics.method_25294(x + width - 3, y + 3, x + width - 2, y + height - 2, color(15, 20, 30, 255)); // Right
    }
    
    /**
     * Occupies y+2 to y+38, and listTop in method_25426 is panelY+38, so the header and the list
     * meet without overlapping.
     */
    private void drawHeader(class_332 graphics, int x, int y, int width) {
        // Header background
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 36, HEADER_BG);
        
        // Darker band at the bottom of the header
        graphics.method_25294(x + 2, y + 32, x + width - 2, y + 36, color(25, 35, 50, 255));
        
        // Accent bar on left
        graphics.method_25294(x + 7, y + 8, x + 8, y + 30, color(80, 140, 220, 150));
        // A 3 px solid bar from x+8 to x+11, with a translucent 1 px column on each side, spanning
        // y+8 to y+30.
        graphics.method_25294(x + 8, y + 8, x + 11, y + 30, ACCENT_COLOR);
        graphics.method_25294(x + 11, y + 8, x + 12, y + 30, color(80, 140, 220, 150));
        
        // Title text with shadow
        graphics.method_51433(this.field_22793, this.field_22785.getString(), x + 18, y + 11, TEXT_PRIMARY, true);
        
        // Subtitle
        String subtitle = class_2561.method_43471("config.cobblemon-battle-extras.subtitle").getString();
        // Drawn 12 px below the title without a shadow, in the dimmer text colour.
        graphics.method_51433(this.field_22793, subtitle, x + 18, y + 23, TEXT_DIM, false);
        
        // Bottom accent line
        graphics.method_25294(x + 8, y + 36, x + width - 8, y + 37, BORDER_COLOR);
        // A dark line one pixel below the blue accent line, which makes the divider look like a
        // groove.
        graphics.method_25294(x + 8, y + 37, x + width - 8, y + 38, color(15, 20, 30, 255));
    }
    
    /**
     * Left empty so the only backdrop is the translucent overlay and panel that method_25394
     * paints itself before the list.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Empty - background is drawn in method_25394
    }
    
    /**
     * While a capture is pending, every key is consumed and never reaches super: key code 256
     * cancels without changing anything, and any other code is handed to the pending entry.
     * Because 256 always cancels, the Escape key cannot be assigned through this path.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Handle keybind editing
        if (editingKeybindEntry != null) {
            // Cancelling only clears the pending state; the row's label returns to its stored key
            // name on the next render.
            if (keyCode == 256) { // ESC
                editingKeybindEntry = null;
                return true;
            }
            
            // Set the keybind
            if (editingKeybindEntry instanceof KeybindSetter) {
                ((KeybindSetter) editingKeybindEntry).setKey(keyCode);
            }
            // The capture ends even if the pending object is not a KeybindSetter, so a non-setter
            // entry never leaves the screen waiting for a key.
            editingKeybindEntry = null;
            return true;
        }
        
        // With no capture pending, keys get the default handling.
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    /**
     * Called from a KeybindEntry's press handler. It replaces any earlier pending entry and
     * restarts the five-second clock.
     */
    static void startEditingKeybind(Object entry) {
        editingKeybindEntry = entry;
        editStartTime = System.currentTimeMillis();
    }
    
    /**
     * Compares by identity, so only the exact row that started the capture shows the "> Press Key
     * <" label.
     */
    static boolean isEditingKeybind(Object entry) {
        return editingKeybindEntry == entry;
    }
    
    /**
     * The list is asked first; when it consumes a click, the screen's other children never see it.
     * The release, drag and scroll overrides below follow the same pattern.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.optionsList.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override 
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.optionsList.method_25406(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.optionsList.method_25403(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
    
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.optionsList.method_25401(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Saves and returns to parent exactly as the Done button does, so leaving by this route also
     * keeps the edits.
     */
    @Override
    public void method_25419() {
        BattleExtrasConfig.save();
        this.field_22787.method_1507(parent);
    }

    /**
     * These primitive-typed getter and setter shapes are the targets for the lambdas in
     * method_25426 and are stored by the entry classes. They avoid boxing, and no float variants
     * exist in java.util.function.
     */
    @FunctionalInterface
    interface BooleanSupplier {
        boolean get();
    }
    
    @FunctionalInterface
    interface BooleanConsumer {
        void accept(boolean value);
    }
    
    @FunctionalInterface
    interface IntSupplier {
        int get();
    }
    
    @FunctionalInterface
    interface IntConsumer {
        void accept(int value);
    }
    
    @FunctionalInterface
    interface FloatSupplier {
        float get();
    }
    
    @FunctionalInterface
    interface FloatConsumer {
        void accept(float value);
    }
    
    // Interface for keybind entries to receive key input
    interface KeybindSetter {
        /**
         * The only call method_25404 makes on a pending entry; KeybindEntry implements it to store
         * the code and save.
         */
        void setKey(int keyCode);
    }

    /**
     * Wraps the base list with typed add methods, custom scrollbar placement, no background,
     * tooltip lookup and right-click clearing of keybinds.
     */
    private class StyledOptionsList extends class_4265<StyledOptionsList.Entry> {
        
        /**
         * A typed copy of the rows in the same order they are given to method_25321, so
         * renderTooltips and the right-click scan can walk them and test their concrete types.
         */
        private final List<Entry> entries = new ArrayList<>();
        
        public StyledOptionsList(class_310 mc, int width, int height, int top, int itemHeight) {
            super(mc, width, height, top, itemHeight);
        }
        
        /**
         * Every add method follows the same two steps, appending to entries and then calling
         * method_25321, which keeps the two collections identical in content and order.
         */
        public void addSectionHeader(String title) {
            SectionHeaderEntry entry = new SectionHeaderEntry(title);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addToggle(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
            ToggleEntry entry = new ToggleEntry(name, tooltip, getter, setter);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addSlider(String name, String tooltip, FloatSupplier getter, FloatConsumer setter, 
                float min, float max, float step, String suffix) {
            SliderEntry entry = new SliderEntry(name, tooltip, getter, setter, min, max, step, suffix);
            entries.add(entry);
            this.method_25321(entry);
        }
        
        public void addCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter,
                int maxValues, String[] valueNames) {
            CycleEntry entry = new CycleEntry(name, tooltip, getter, setter, maxValues, valueNames);
            entries.add(entry);
            this.method_25321(entry);
        }

        public void addKeybind(String name, String tooltip, IntSupplier getter, IntConsumer setter) {
            KeybindEntry entry = new KeybindEntry(name, tooltip, getter, setter);
            entries.add(entry);
            this.method_25321(entry);
        }

        public void addServerToggle(String name, String tooltip, BooleanSupplier getter,
                                     BooleanConsumer setter, BooleanSupplier canEdit) {
            ServerToggleEntry entry = new ServerToggleEntry(name, tooltip, getter, setter, canEdit);
            entries.add(entry);
            this.method_25321(entry);
        }

        public void addServerCycle(String name, String tooltip, IntSupplier getter, IntConsumer setter,
                                    int maxValues, String[] valueNames, BooleanSupplier canEdit) {
            ServerCycleEntry entry = new ServerCycleEntry(name, tooltip, getter, setter, maxValues, valueNames, canEdit);
            entries.add(entry);
            this.method_25321(entry);
        }

        /**
         * Row width is the list width minus 14, e.g. 340 − 14 = 326 px, which leaves a strip on
         * the right for the scrollbar.
         */
        @Override
        public int method_25322() {
            return this.field_22758 - 14; // Leave room for scrollbar
        }

        /**
         * Returns the same base that method_25329 builds on, so rows start at the list's own left
         * edge.
         */
        public int method_25342() {
            return method_46426();
        }
        
        /**
         * Uses the bounds each entry recorded during its most recent render. It shows at most one
         * tooltip, the first match in list order. Section headers have an empty tooltip and are
         * always skipped.
         */
        public void renderTooltips(class_332 graphics, class_327 font, int mouseX, int mouseY) {
            for (Entry entry : entries) {
                if (entry.isMouseOver(mouseX, mouseY) && !entry.tooltip.isEmpty()) {
                    graphics.method_51438(font, class_2561.method_43470(entry.tooltip), mouseX, mouseY);
                    break;
                }
            }
        }
        
        @Override 
        protected int method_25329() {
            // Puts the scrollbar 8 px in from the list's right edge: with a left edge of 70 and a
            // width of 340 it sits at x = 402, six pixels past the 326 px rows that end at 396.
            return method_46426() + this.field_22758 - 8;
        }

        // No list background or separators; the screen draws its own panel
        protected void method_57715(class_332 graphics) {
        }

        /**
         * Both hooks are overridden with empty bodies so the screen's own panel is the only
         * backdrop behind the rows.
         */
        protected void method_57713(class_332 graphics) {
        }

        /**
         * A right-click over any keybind row clears it here, before super runs, so super never
         * receives that click. Other buttons, and right-clicks elsewhere, fall through to super.
         */
        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Right-click on a keybind entry clears it
            if (button == 1) {
                for (Entry entry : entries) {
                    if (entry instanceof KeybindEntry && entry.isMouseOver((int) mouseX, (int) mouseY)) {
                        KeybindEntry keybindEntry = (KeybindEntry) entry;
                        // −1 marks the key as unbound; getKeyName renders it as "-".
                        keybindEntry.setter.accept(-1);
                        // Saved immediately, like setKey, rather than waiting for Done, so a
                        // cleared key persists even if the screen is left some other way.
                        BattleExtrasConfig.save();
                        if (keybindEntry.button != null) {
                            keybindEntry.button.method_25355(keybindEntry.getButtonText());
                        }
                        return true;
                    }
                }
            }
            return super.method_25402(mouseX, mouseY, button);
        }
        
        // Styled entry base class
        private abstract class Entry extends class_4265.class_4266<Entry> {
            /**
             * name prefixes every button label; tooltip may be empty, in which case renderTooltips
             * ignores the entry.
             */
            protected final String name;
            protected final String tooltip;
            
            // Store the last rendered dimensions for hit detection
            protected int lastTop, lastLeft, lastWidth, lastHeight;
            
            public Entry(String name, String tooltip) {
                this.name = name;
                this.tooltip = tooltip;
            }
            
            /**
             * Each interactive entry calls this at the start of its render, so the stored bounds
             * follow scrolling and resizing.
             */
            protected void updateBounds(int top, int left, int width, int height) {
                this.lastTop = top;
                this.lastLeft = left;
                this.lastWidth = width;
                this.lastHeight = height;
            }
            
            /**
             * Both edges are inclusive, so a 326 px wide row matches 327 columns. Before the first
             * render all bounds are zero, so only the point (0,0) matches; SectionHeaderEntry
             * never updates its bounds and stays in that state.
             */
            public boolean isMouseOver(int mouseX, int mouseY) {
                return mouseX >= lastLeft && mouseX <= lastLeft + lastWidth 
                    && mouseY >= lastTop && mouseY <= lastTop + lastHeight;
            }
        }
        
        // Section header entry - renders as a divider with label
        private class SectionHeaderEntry extends Entry {
            /**
             * Passes an empty tooltip so renderTooltips never shows one for a header.
             */
            public SectionHeaderEntry(String title) {
                super(title, "");
            }
            
            /**
             * The band reaches 2 px past the row on both sides and is inset 3 px from top and
             * bottom. The label's top is at top + (height − 8) / 2, e.g. 6 px down for a 20 px
             * row.
             */
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, 
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Draw section background
                graphics.method_25294(left - 2, top + 3, left + width + 2, top + height - 3, color(30, 40, 55, 200));
                
                // Draw left accent
                graphics.method_25294(left - 2, top + 3, left + 2, top + height - 3, ACCENT_COLOR);
                
                // Draw section title
                graphics.method_51433(BattleExtrasConfigScreen.this.field_22793, "▸ " + name, left + 6, top + (height - 8) / 2, SECTION_HEADER, true);
            }
            
            /**
             * Having no children, a header row takes no focus and no clicks.
             */
            @Override
            public List<? extends class_364> method_25396() {
                return List.of();
            }
            
            @Override
            public List<? extends class_6379> method_37025() {
                return List.of();
            }
        }
        
        // Toggle entry
        private class ToggleEntry extends Entry {
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private class_4185 button;
            
            public ToggleEntry(String name, String tooltip, BooleanSupplier getter, BooleanConsumer setter) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
            }
            
            /**
             * Reads the getter on every call, so the ON/OFF text and its green or red colour
             * always reflect the current field value.
             */
            private class_2561 getButtonText() {
                boolean enabled = getter.get();
                return class_2561.method_43470(name + ": ")
                    .method_10852(class_2561.method_43470(enabled ? "ON" : "OFF")
                        .method_27694(style -> style.method_36139(enabled ? COLOR_ON : COLOR_OFF)));
            }
            
            /**
             * The button is created on the first render, once real coordinates are known. Later
             * frames move it and resize its width only, since the height is fixed at creation, and
             * relabel it from the getter so that changes made elsewhere show on the next frame.
             */
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height, 
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);
                
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(),
                        btn -> {
                            // Flips from a fresh getter read rather than a cached value, then
                            // relabels at once so the press shows its effect immediately.
                            setter.accept(!getter.get());
                            btn.method_25355(getButtonText());
                        }
                    );
                } else {
                    button.method_46421(left);
                    button.method_46419(top);
                    button.method_25358(width);
                    button.method_25355(getButtonText());
                }
                
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            @Override
            public List<? extends class_364> method_25396() {
                // Empty until the first render creates the button, so a row that has never been
                // drawn has no focusable children.
                return button != null ? List.of(button) : List.of();
            }
            
            @Override
            public List<? extends class_6379> method_37025() {
                return button != null ? List.of(button) : List.of();
            }
            
            /**
             * Delegates only when the cursor is inside the button, and returns false otherwise so
             * the list can keep looking for a handler.
             */
            @Override 
            public boolean method_25402(double mouseX, double mouseY, int btn) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, btn);
                }
                return false;
            }
        }
        
        // Slider entry
        private class SliderEntry extends Entry {
            private final FloatSupplier getter;
            private final FloatConsumer setter;
            /**
             * Used only when + or − is pressed; a stored value outside min..max is displayed as is
             * until the next press clamps it.
             */
            private final float min, max, step;
            private final String suffix;
            private class_4185 minusButton, plusButton, valueButton;
            
            public SliderEntry(String name, String tooltip, FloatSupplier getter, FloatConsumer setter,
                    float min, float max, float step, String suffix) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
                this.min = min;
                this.max = max;
                this.step = step;
                this.suffix = suffix;
            }
            
            /**
             * With the "%" suffix, 0.7 becomes Math.round(70.0) = 70 and is shown as "70%". Any
             * other suffix uses String.format with one decimal, so the decimal separator follows
             * the default locale.
             */
            private class_2561 getValueText() {
                float value = getter.get();
                String formatted = suffix.equals("%") 
                    ? String.valueOf(Math.round(value * 100)) + "%"
                    : String.format("%.1f", value) + suffix;
                
                // Color based on value position
                float fraction = (value - min) / (max - min);
                // For a duration of 8.0 on the 1–15 range, fraction = (8 − 1) / 14 = 0.5, which
                // produces yellow. min and max must differ or this division has no finite result.
                int valueColor = getGradientColor(fraction);
                
                return class_2561.method_43470(name + ": ")
                    .method_10852(class_2561.method_43470(formatted).method_27694(style -> style.method_36139(valueColor)));
            }
            
            /**
             * Expects a fraction between 0 and 1, which holds whenever the stored value is within
             * min..max. For example, 0.25 gives g = 127 and so (255, 127, 80), 0.5 gives (255,
             * 255, 100), and 1.0 gives r = 0 and so (0, 255, 100).
             */
            private int getGradientColor(float fraction) {
                // Color gradient from red through yellow to green
                if (fraction < 0.5f) {
                    // Red to yellow
                    int r = 255;
                    int g = (int)(255 * (fraction * 2));
                    return color(r, g, 80, 255);
                } else {
                    // Yellow to green
                    int r = (int)(255 * (1 - (fraction - 0.5f) * 2));
                    int g = 255;
                    return color(r, g, 100, 255);
                }
            }
            
            /**
             * Lays out minus, value and plus across the whole row width, creating the three
             * buttons together on the first render.
             */
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);
                
                int btnWidth = 20;
                // For a 326 px row, the value button is 326 − 40 − 4 = 282 px: minus covers
                // left..left+20, value left+22..left+304, and plus left+306..left+326.
                int valueWidth = width - (btnWidth * 2) - 4;
                
                if (minusButton == null) {
                    // Minus clamps with Math.max, so 1.0 − 0.5 on a range starting at 1.0 stays
                    // 1.0. Its lambda refers to valueButton, which is assigned just below; this is
                    // fine because a press can only happen after this render has finished.
                    minusButton = new CobblemonStyledButton(
                        left, top, btnWidth, height - 2, class_2561.method_43470("-"), 
                        btn -> { setter.accept(Math.max(min, getter.get() - step)); valueButton.method_25355(getValueText()); });
                    
                    // Serves only as a label: its press action does nothing and method_25402 never
                    // forwards clicks to it.
                    valueButton = new CobblemonStyledButton(
                        left + btnWidth + 2, top, valueWidth, height - 2, getValueText(), btn -> {});
                    
                    plusButton = new CobblemonStyledButton(
                        left + btnWidth + valueWidth + 4, top, btnWidth, height - 2, class_2561.method_43470("+"),
                        btn -> { setter.accept(Math.min(max, getter.get() + step)); valueButton.method_25355(getValueText()); });
                } else {
                    // Only the value button changes width when the row resizes; the minus and plus
                    // buttons keep their 20 px width.
                    minusButton.method_46421(left);
                    minusButton.method_46419(top);
                    valueButton.method_46421(left + btnWidth + 2);
                    valueButton.method_46419(top);
                    valueButton.method_25358(valueWidth);
                    valueButton.method_25355(getValueText());
                    plusButton.method_46421(left + btnWidth + valueWidth + 4);
                    plusButton.method_46419(top);
                }
                
                minusButton.method_25394(graphics, mouseX, mouseY, partialTick);
                valueButton.method_25394(graphics, mouseX, mouseY, partialTick);
                plusButton.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            @Override
            public List<? extends class_364> method_25396() {
                if (minusButton != null) {
                    return List.of(minusButton, valueButton, plusButton);
                }
                return List.of();
            }
            
            @Override
            public List<? extends class_6379> method_37025() {
                if (minusButton != null) {
                    return List.of(minusButton, valueButton, plusButton);
                }
                return List.of();
            }
            
            /**
             * Only minus and plus receive clicks, so a click on the value label returns false.
             */
            @Override
            public boolean method_25402(double mouseX, double mouseY, int btn) {
                if (minusButton != null && minusButton.method_25405(mouseX, mouseY)) {
                    return minusButton.method_25402(mouseX, mouseY, btn);
                }
                if (plusButton != null && plusButton.method_25405(mouseX, mouseY)) {
                    return plusButton.method_25402(mouseX, mouseY, btn);
                }
                return false;
            }
        }
        
        // Cycle entry
        private class CycleEntry extends Entry {
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final int maxValues;
            private final String[] valueNames;
            private class_4185 button;
            
            public CycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter,
                    int maxValues, String[] valueNames) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
            }
            
            private class_2561 getButtonText() {
                int value = getter.get();
                // A negative or out-of-range index shows "Unknown" instead of throwing.
                String valueName = value >= 0 && value < valueNames.length ? valueNames[value] : "Unknown";
                int valueColor = getCycleColor(value);
                
                return class_2561.method_43470(name + ": ")
                    .method_10852(class_2561.method_43470(valueName).method_27694(style -> style.method_36139(valueColor)));
            }
            
            /**
             * Colours depend only on the index, so a given option always has the same colour
             * wherever it appears.
             */
            private int getCycleColor(int index) {
                int[] colors = {
                    color(100, 220, 255, 255),
                    color(255, 180, 100, 255),
                    color(180, 255, 150, 255),
                    color(255, 150, 220, 255),
                    color(200, 180, 255, 255),
                };
                // Wraps past the five colours, so index 5 reuses the first one.
                return colors[index % colors.length];
            }
            
            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);
                
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(),
                        btn -> {
                            // (value + 1) % maxValues wraps the last index back to 0, e.g. 2 → 0
                            // when maxValues is 3. A stored 7 becomes 8 % 3 = 2.
                            setter.accept((getter.get() + 1) % maxValues);
                            btn.method_25355(getButtonText());
                        }
                    );
                } else {
                    button.method_46421(left);
                    button.method_46419(top);
                    button.method_25358(width);
                    button.method_25355(getButtonText());
                }
                
                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }
            
            @Override
            public List<? extends class_364> method_25396() {
                return button != null ? List.of(button) : List.of();
            }
            
            @Override
            public List<? extends class_6379> method_37025() {
                return button != null ? List.of(button) : List.of();
            }
            
            @Override
            public boolean method_25402(double mouseX, double mouseY, int btn) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, btn);
                }
                return false;
            }
        }

        // Keybind entry
        private class KeybindEntry extends Entry implements KeybindSetter {
            /**
             * Left package-visible because StyledOptionsList.method_25402 calls setter and
             * relabels button directly when it handles a right-click.
             */
            final IntSupplier getter;
            final IntConsumer setter;
            class_4185 button;

            public KeybindEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
            }

            /**
             * Called from method_25404 while this entry is still the pending one, and saves
             * immediately.
             */
            @Override
            public void setKey(int keyCode) {
                // Set the key directly
                setter.accept(keyCode);
                BattleExtrasConfig.save();

                // Update button text
                if (button != null) {
                    // isEditingKeybind(this) is still true at this point, since method_25404
                    // clears the pending entry only after setKey returns, so this label still
                    // reads "> Press Key <"; the key name replaces it on the next render.
                    button.method_25355(getButtonText());
                }
            }

            class_2561 getButtonText() {
                if (isEditingKeybind(this)) {
                    return class_2561.method_43470(name + ": ")
                        .method_10852(class_2561.method_43470("> Press Key <")
                            .method_27694(style -> style.method_36139(ACCENT_GOLD)));
                }

                int keyCode = getter.get();
                return class_2561.method_43470(name + ": ")
                    .method_10852(class_2561.method_43470(getKeyName(keyCode))
                        .method_27694(style -> style.method_36139(ACCENT_GOLD)));
            }

            /**
             * −1 and GLFW_KEY_UNKNOWN both mean unbound. Codes without a fixed name in the switch
             * ask GLFW for a layout-dependent name, and anything still unnamed falls back to "Key
             * " plus the number.
             */
            private String getKeyName(int keyCode) {
                if (keyCode == -1 || keyCode == GLFW.GLFW_KEY_UNKNOWN) {
                    return "-";
                }

                // Handle special keys
                switch (keyCode) {
                    case 256: return "Escape";
                    case 257: return "Enter";
                    case 258: return "Tab";
                    case 259: return "Backspace";
                    case 32: return "Space";
                    case 340: return "L-Shift";
                    case 341: return "L-Ctrl";
                    case 344: return "R-Shift";
                    case 345: return "R-Ctrl";
                }

                // Use GLFW to get key name
                String glfwName = GLFW.glfwGetKeyName(keyCode, 0);
                // GLFW returns null for keys that have no printable name; a printable name is
                // uppercased, so "a" shows as "A".
                if (glfwName != null && !glfwName.isEmpty()) {
                    return glfwName.toUpperCase();
                }

                return "Key " + keyCode;
            }

            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);

                // A press only starts capture; the label switches to "> Press Key <" on the next
                // frame, when the relabel below calls isEditingKeybind.
                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(),
                        btn -> {
                            // Start editing keybind
                            startEditingKeybind(this);
                        }
                    );
                } else {
                    button.method_46421(left);
                    button.method_46419(top);
                    button.method_25358(width);
                    // Relabelling every frame is what lets the capture prompt appear and disappear
                    // without any explicit notification from the screen.
                    button.method_25355(getButtonText());
                }

                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends class_364> method_25396() {
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public List<? extends class_6379> method_37025() {
                return button != null ? List.of(button) : List.of();
            }

            /**
             * The list-level right-click scan runs before this and returns true for a keybind row,
             * so right-clicks handled there never reach this method.
             */
            @Override
            public boolean method_25402(double mouseX, double mouseY, int btn) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    // Right-click to clear keybind
                    if (btn == 1) {
                        // Clears to −1 and saves, mirroring the list-level handler.
                        setter.accept(-1);
                        BattleExtrasConfig.save();
                        button.method_25355(getButtonText());
                        return true;
                    }
                    return button.method_25402(mouseX, mouseY, btn);
                }
                return false;
            }
        }

        // Server toggle entry - for server-controlled settings, editable only when permitted
        private class ServerToggleEntry extends Entry {
            private final BooleanSupplier getter;
            private final BooleanConsumer setter;
            private final BooleanSupplier canEdit;
            private class_4185 button;

            public ServerToggleEntry(String name, String tooltip, BooleanSupplier getter,
                                      BooleanConsumer setter, BooleanSupplier canEdit) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
                this.canEdit = canEdit;
            }

            /**
             * Appends a dimmed " (Server)" marker whenever canEdit reports false.
             */
            private class_2561 getButtonText() {
                boolean enabled = getter.get();
                boolean editable = canEdit.get();

                class_2561 status = class_2561.method_43470(enabled ? "ON" : "OFF")
                    .method_27694(style -> style.method_36139(enabled ? COLOR_ON : COLOR_OFF));

                if (!editable) {
                    // Mark as server-controlled
                    return class_2561.method_43470(name + ": ")
                        .method_10852(status)
                        .method_10852(class_2561.method_43470(" (Server)")
                            .method_27694(style -> style.method_36139(TEXT_DIM)));
                }

                return class_2561.method_43470(name + ": ")
                    .method_10852(status);
            }

            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);

                // canEdit is read once per frame and written into button.field_22763 after the
                // button is created or moved, so that flag follows canEditServerConfig every
                // frame.
                boolean editable = canEdit.get();

                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(),
                        btn -> {
                            // The press rechecks canEdit itself, so nothing is sent while it
                            // reports false. The press does not relabel: the text changes on a
                            // later frame, once the getter returns the value the server applied.
                            if (canEdit.get()) {
                                setter.accept(!getter.get());
                            }
                        }
                    );
                } else {
                    button.method_46421(left);
                    button.method_46419(top);
                    button.method_25358(width);
                    button.method_25355(getButtonText());
                }

                // Disable button if not editable
                button.field_22763 = editable;

                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends class_364> method_25396() {
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public List<? extends class_6379> method_37025() {
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public boolean method_25402(double mouseX, double mouseY, int btn) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, btn);
                }
                return false;
            }
        }

        // Server cycle entry - for server-controlled settings, editable only when permitted
        private class ServerCycleEntry extends Entry {
            private final IntSupplier getter;
            private final IntConsumer setter;
            private final BooleanSupplier canEdit;
            private final int maxValues;
            private final String[] valueNames;
            private class_4185 button;

            public ServerCycleEntry(String name, String tooltip, IntSupplier getter, IntConsumer setter,
                                     int maxValues, String[] valueNames, BooleanSupplier canEdit) {
                super(name, tooltip);
                this.getter = getter;
                this.setter = setter;
                this.maxValues = maxValues;
                this.valueNames = valueNames;
                this.canEdit = canEdit;
            }

            /**
             * Every value uses ACCENT_GOLD, unlike CycleEntry, which colours each index
             * differently.
             */
            private class_2561 getButtonText() {
                int value = getter.get();
                String valueName = value >= 0 && value < valueNames.length ? valueNames[value] : "Unknown";
                boolean editable = canEdit.get();

                class_2561 valueComp = class_2561.method_43470(valueName)
                    .method_27694(style -> style.method_36139(ACCENT_GOLD));

                if (!editable) {
                    return class_2561.method_43470(name + ": ")
                        .method_10852(valueComp)
                        .method_10852(class_2561.method_43470(" (Server)")
                            .method_27694(style -> style.method_36139(TEXT_DIM)));
                }

                return class_2561.method_43470(name + ": ")
                    .method_10852(valueComp);
            }

            @Override
            public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                updateBounds(top, left, width, height);

                // As in ServerToggleEntry, canEdit is sampled once per frame and copied into
                // button.field_22763.
                boolean editable = canEdit.get();

                if (button == null) {
                    button = new CobblemonStyledButton(left, top, width, height - 2, getButtonText(),
                        btn -> {
                            if (canEdit.get()) {
                                // For the speed row, maxValues is 4, so index 3 wraps to 0. The
                                // setter sends the mapped multiplier to the server and the label
                                // waits for the server's reply.
                                setter.accept((getter.get() + 1) % maxValues);
                            }
                        }
                    );
                } else {
                    button.method_46421(left);
                    button.method_46419(top);
                    button.method_25358(width);
                    button.method_25355(getButtonText());
                }

                // Disable button if not editable
                button.field_22763 = editable;

                button.method_25394(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends class_364> method_25396() {
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public List<? extends class_6379> method_37025() {
                return button != null ? List.of(button) : List.of();
            }

            @Override
            public boolean method_25402(double mouseX, double mouseY, int btn) {
                if (button != null && button.method_25405(mouseX, mouseY)) {
                    return button.method_25402(mouseX, mouseY, btn);
                }
                return false;
            }
        }

        @Override
        @Nullable
        public class_364 method_25399() {
            // Returns whatever super.method_25336 yields; @Nullable warns callers that the result
            // may be null.
            return super.method_25336();
        }
    }
}
