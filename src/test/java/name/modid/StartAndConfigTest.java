package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * The start (Fabric entrypoint and the client's init), the config file, the config screen and the
 * server's settings, each run through the stand-in host.
 */
class StartAndConfigTest {

    /** A wild singles battle with the battle screen open. */
    private static final String BATTLE_SCREEN = """
            player Ash
            battle wild singles Rattata
            pokemon p1a Pikachu types=electric
            pokemon p2a Rattata types=normal
            request
            message cobblemon.battle.turn 1
            tick
            open battle
            frame text
            """;

    private static long count(String out, String line) {
        // Counts whole lines that match exactly, so a label drawn twice in a frame counts 2.
        return out.lines().filter(line::equals).count();
    }

    /** init() starts the battle log widget and renderer twice, yet each draws once per frame. */
    @Test
    void startCreatesDefaultConfigAndRegistersEachCallbackOnce() {
        String out = Host.run(BATTLE_SCREEN);
        assertTrue(out.contains("[loader] client entrypoint name.modid.fabric.CobblemonBattleExtrasFabric"), out);
        assertTrue(out.contains("[file] cobblemon-battle-extras.json"), out);
        assertTrue(out.contains("\"enableTypeIcons\": true") && out.contains("\"abilityPopupDuration\": 3.0"), out);
        // Exactly one, even though init() starts the widget and renderer twice.
        assertEquals(1, count(out, "text \"BATTLE LOG\" x=247 y=117 color=#FFDCE6FA shadow scale=0.9"), out);
    }

    /**
     * The theme colours what is drawn; theme 99 in the file is read as the last theme (pink), not the
     * fallback to the first (blue).
     */
    @Test
    void themeFromTheFileColoursTheLogAndOutOfRangeIsClamped() {
        // Reading the file clamps 99 to the last index, unlike getBattleLogTheme, which falls back
        // to the first.
        String out = Host.run("config enhancedBattleLogTheme 99\n" + BATTLE_SCREEN);
        assertTrue(out.contains("text \"BATTLE LOG\" x=247 y=117 color=#FFFCE8F4 shadow scale=0.9"), out);

        // A file that does not parse leaves the defaults (the first theme) rather than failing the start.
        String unreadable = Host.run("config enhancedBattleLogTheme pink\n" + BATTLE_SCREEN);
        assertTrue(unreadable.contains("text \"BATTLE LOG\" x=247 y=117 color=#FFDCE6FA shadow scale=0.9"), unreadable);
    }

    /** Old defaults move once to the new ones; a migrated file keeps the player's choices untouched. */
    @Test
    void legacyDefaultsAreMigratedOnceAndSaved() {
        // Each *Migrated flag is false, so each migration runs at this start and the result is
        // written out.
        String out = Host.run("""
                config moveTooltipAnchorDefaultMigrated false
                config moveTooltipAnchorMode 0
                config nameplateStyleDefaultMigrated false
                config nameplateStyle 1
                config customBattleUiSplitMigrated false
                config enableCustomTopBattleTiles false
                player Ash
                """);
        assertTrue(out.contains("\"moveTooltipAnchorMode\": 1,"), out);
        assertTrue(out.contains("\"nameplateStyle\": 1,"), out);
        // The split migration switches the top tiles back on.
        assertTrue(out.contains("\"enableCustomTopBattleTiles\": true,"), out);
        assertTrue(out.contains("\"customBattleUiSplitMigrated\": true,"), out);

        String migrated = Host.run("""
                config moveTooltipAnchorDefaultMigrated true
                config moveTooltipAnchorMode 0
                config nameplateStyleDefaultMigrated true
                config nameplateStyle 0
                config customBattleUiSplitMigrated true
                config enableCustomTopBattleTiles false
                player Ash
                """);
        // With every flag already true nothing is migrated, so no file is written and the 0 values
        // stay.
        assertFalse(migrated.contains("[file]"), migrated);
    }

    /** ModMenu's factory opens the screen; a toggle and the popup duration's "+" change, Done saves. */
    @Test
    void configScreenChangesAreSavedOnDone() {
        // The three clicks are a toggle, the popup duration's "+", and Done, in that order.
        String out = Host.run("""
                player Ash
                open config
                click 210 90
                click 358 156
                click 210 195
                """);
        assertTrue(out.contains("[screen] BattleExtrasConfigScreen"), out);
        // Only output from the Done click onward counts, so the saved file is the one Done wrote.
        String saved = out.substring(out.indexOf("> click 210 195"));
        assertTrue(saved.contains("[screen] none"), saved);
        assertTrue(saved.contains("\"enableTypeIcons\": false,"), saved);
        // One "+" press takes 3.0 to 3.5.
        assertTrue(saved.contains("\"abilityPopupDuration\": 3.5,"), saved);
    }

    /**
     * Server entries send requests only when the server allows editing, show what the server
     * answers, and build each request from the last answer.
     */
    @Test
    void serverSettingsAreSentOnlyWhenEditableAndFollowServerAnswer() {
        // The scroll brings the server entries into view.
        String out = Host.run("""
                player Ash
                open config
                scroll 210 120 -100
                frame text
                click 210 155
                server name.modid.net.payload.SyncServerConfigPayload false 1.0 true
                click 210 155
                frame text
                server name.modid.net.payload.SyncServerConfigPayload true 2.0 true
                frame text
                click 210 133
                """);
        String[] frames = out.split("--- frame ");
        assertTrue(frames[1].contains("\"Battle Speed: 1x (Server)\""), frames[1]);
        // The first click comes before any server answer and must send nothing.
        String locked = frames[1].substring(frames[1].indexOf("> click"), frames[1].indexOf("> server"));
        assertFalse(locked.contains("[server] <-"), locked);
        // After the answer allows editing, the click sends 2.0, one step up from the answered 1.0.
        assertTrue(frames[1].contains("[server] <- UpdateServerConfigPayload[hideOpponentPokeballTypes=false, battleSpeedMultiplier=2.0]"), out);
        // Only a request: the entry still shows the server's 1x until it answers.
        assertTrue(frames[2].contains("\"Battle Speed: 1x\""), frames[2]);
        // Only the server's second answer moves the entries to 2x and ON.
        assertTrue(frames[3].contains("\"Battle Speed: 2x\"") && frames[3].contains("\"Hide Opponent Ball Types: ON\""), frames[3]);
        // Clicking Hide Opponent Ball Types flips the answered true to false and carries the
        // answered 2.0.
        assertTrue(frames[3].contains("[server] <- UpdateServerConfigPayload[hideOpponentPokeballTypes=false, battleSpeedMultiplier=2.0]"), frames[3]);
    }
}
