package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * Driving Cobblemon's battle screen without a mouse (keyboard, gamepad, the back key), run and
 * forfeit by battle type, a switch picked by mouse feeding the party tracker, and the two
 * Minecraft-class mixins (keys kept from the battle screen, jumps suppressed).
 */
class BattleScreenInputTest {

    /** Ash's Pikachu (level 50, speed 110) against a %s battle's {@code p2a}; one request is pending. */
    private static final String BATTLE = """
            player Ash
            battle %s singles Foe
            pokemon p1a Pikachu types=electric level=50 hp=95/95 stats=spe:110 moves=thunderbolt:electric:special:90:15/15,quick_attack:normal:physical:40:30/30,iron_tail:steel:physical:100:15/15
            pokemon p2a Rattata types=normal level=12 hp=31/31 moves=tackle:normal:physical:40:35/35
            """;

    /**
     * Turns on keyboard and gamepad navigation; tests without it use mouse clicks.
     */
    private static final String NAV = "config enableControllerNavigation true\n";

    /** Run is the bottom-right tile of the root menu in wild singles; elsewhere Forfeit is the bottom-left one. */
    private static final String CLICK_RUN = "click 140 210\n";
    private static final String CLICK_FORFEIT = "click 60 210\n";

    /**
     * This appears in the output when a forfeit action is sent.
     */
    private static final String FORFEIT_SENT = "actions=[forfeit]";

    /** A key pressed and released, with time for the mod's 150 ms input rate limit. */
    private static String press(String key) {
        // The key stays down across one tick so a tick sees the press.
        return "key press " + key + "\ntick\nkey release " + key + "\nwait 160\ntick\n";
    }

    private static String pad(String button) {
        return "gamepad button " + button + " down\ntick\ngamepad button " + button + " up\nwait 160\ntick\n";
    }

    /** The lines of frame n. */
    private static String frame(String out, int n) {
        // A frame runs from its marker to the next echoed command. A missing marker makes
        // substring throw and fails the test.
        String rest = out.substring(out.indexOf("--- frame " + n + "\n"));
        int end = rest.indexOf("\n>");
        return end < 0 ? rest : rest.substring(0, end);
    }

    /** The selection arrows (their x bobs with time) at this text row. */
    private static boolean arrowsAt(String frame, String arrows, int y) {
        // The y must match exactly; the trailing space keeps y=17 from matching y=178.
        return Pattern.compile("text \"" + arrows + "\" x=[0-9.]+ y=" + y + " ").matcher(frame).find();
    }

    @Test
    void keyboardAndGamepadMoveTheSelectionAndChooseATile() {
        String out = Host.run(NAV + BATTLE.formatted("wild") + "request\nopen battle\ntick\n"
                + press("RIGHT") + "frame text\n" + pad("A"));
        // Right moves from Fight to Switch (the top-right tile); the gamepad's A chooses it.
        assertTrue(arrowsAt(frame(out, 1), "<<", 178), out);
        assertTrue(out.contains("> gamepad button A down\n> tick\n[screen] BattleGUI / BattleSwitchPokemonSelection"), out);
    }

    @Test
    void backKeyMinimisesTheBattleAtTheRootMenuAndReopensIt() {
        String out = Host.run(NAV + BATTLE.formatted("wild") + "request\nopen battle\ntick\n"
                + press("LEFT_SHIFT") + press("LEFT_SHIFT"));
        // The reopen is searched after the close, so the order is checked too.
        int closed = out.indexOf("> key press LEFT_SHIFT\n> tick\n[screen] none");
        assertTrue(closed > 0, out);
        assertTrue(out.indexOf("> key press LEFT_SHIFT\n> tick\n[screen] BattleGUI / BattleGeneralActionSelection", closed) > closed, out);
    }

    @Test
    void runFromAWildBattleFleesAtOnce() {
        String out = Host.run(BATTLE.formatted("wild") + "request\nopen battle\ntick\n" + CLICK_RUN + "tick\n");
        assertTrue(out.contains(FORFEIT_SENT), out);
        assertTrue(out.contains("> tick\n[screen] none"), out);
        // Fleeing opens no class_410 screen on the way.
        assertFalse(out.contains("class_410"), out);
    }

    /** Run is recognised by its translation key: Catch, beside it, keeps Cobblemon's handling. */
    @Test
    void onlyTheTileKeyedRunIsIntercepted() {
        // In wild singles, this tile is Catch.
        String out = Host.run(BATTLE.formatted("wild") + "request\nopen battle\ntick\nclick 60 210\ntick\n");
        assertFalse(out.contains(FORFEIT_SENT), out);
    }

    @Test
    void npcForfeitTileForfeitsAtOnceOnlyWhenSet() {
        String battle = BATTLE.formatted("npc") + "request\nopen battle\ntick\n" + CLICK_FORFEIT + "tick\nframe text\n";
        String instant = Host.run("config enableInstantNPCForfeit true\n" + battle);
        assertTrue(instant.contains(FORFEIT_SENT), instant);
        assertTrue(instant.contains("> tick\n[screen] none"), instant);

        // Without the setting, the same click neither sends a forfeit nor closes the screen.
        String confirmed = Host.run(battle);
        assertFalse(confirmed.contains(FORFEIT_SENT) || confirmed.contains("> tick\n[screen] none"), confirmed);
    }

    /**
     * Outside wild singles there are three tiles, the last keyed Forfeit: Down from Switch finds no
     * tile and stays; Left, Down reach Forfeit, and A forfeits at once when set.
     */
    @Test
    void npcForfeitTileIsReachedByKeysAndForfeitsAtOnce() {
        String out = Host.run("config enableInstantNPCForfeit true\n" + NAV + BATTLE.formatted("npc") + "request\nopen battle\ntick\n"
                + press("RIGHT") + press("DOWN") + "frame text\n" + press("LEFT") + press("DOWN") + "frame text\n" + pad("A"));
        assertTrue(arrowsAt(frame(out, 1), "<<", 178), out);
        assertTrue(arrowsAt(frame(out, 2), ">>", 205), out);
        assertTrue(out.contains(FORFEIT_SENT), out);
        assertFalse(out.contains("class_410"), out);
    }

    /** The mod's dialog is queued once; a second click while it is pending gets Cobblemon's handling. */
    @Test
    void pvpRunAsksThroughTheModsDialogOnce() {
        String out = Host.run(BATTLE.formatted("pvp") + "request\nopen battle\ntick\n" + CLICK_FORFEIT
                + "frame text\n" + CLICK_FORFEIT + "tick\nframe text\nclick 130 145\n");
        assertFalse(frame(out, 1).contains("Forfeit"), out);
        // The second click, made while the mod's dialog is pending, opens class_410 and leaves it
        // open after the tick.
        assertTrue(out.contains("> click 60 210\n[screen] class_410\n> tick\n[screen] class_410"), out);
        assertTrue(frame(out, 2).contains("text \"Forfeit Battle?\""), out);
        // Split with limit -1 keeps trailing parts, so this counts occurrences: exactly one
        // forfeit despite the two clicks.
        assertEquals(1, out.split(Pattern.quote(FORFEIT_SENT), -1).length - 1, out);
        // The click at 130 145 sends that forfeit and closes the screen.
        assertTrue(out.endsWith(FORFEIT_SENT + "\n[screen] none\n"), out);
    }

    /**
     * Sparky, picked by mouse, comes out as the battle's own copy (a UUID the party lacks); the
     * tile still shows Sparky's speed, where the party alone would give the first Eevee's (52).
     */
    @Test
    void switchPickedByMouseGivesTheSwitchedInPokemonsExactSpeed() {
        String out = Host.run(BATTLE.formatted("wild") + """
                pokemon p1 Eevee types=normal level=30 hp=70/70 stats=spe:52
                pokemon p1 Eevee name=Sparky types=normal level=40 hp=90/90 stats=spe:88
                request
                open switch
                tick
                click 60 190
                switch p1a Sparky copy
                tick
                frame text
                """);
        String frame = frame(out, 1);
        assertTrue(frame.contains("text \"Sparky\""), frame);
        // 88 is Sparky's speed; 52 would be the first Eevee's.
        assertTrue(frame.contains("text \"88\""), frame);
        assertFalse(frame.contains("text \"52\""), frame);
    }

    @Test
    void arrowAndTabKeysAreKeptFromTheBattleScreenOnly() {
        String out = Host.run(BATTLE.formatted("wild") + """
                request
                open battle
                key press TAB
                key press UP
                key press E
                open config
                key press TAB
                """);
        // 258 and 265 are GLFW's key codes for TAB and UP.
        assertTrue(out.contains("> key press TAB\n[screen] took key 258"), out);
        assertTrue(out.contains("> key press UP\n[screen] took key 265"), out);
        // E is not kept, and TAB is not kept on the config screen, so only two keys are taken.
        assertEquals(2, out.split("took key", -1).length - 1, out);
    }

    @Test
    void jumpIsSuppressedDuringTheBattleAndBrieflyAfterItEnds() {
        String out = Host.run(NAV + BATTLE.formatted("wild") + "key press SPACE\ntick\nend\ntick\nwait 250\ntick\n");
        // The held jump is suppressed during the battle and just after it; only the tick after 250
        // ms jumps.
        assertEquals(1, out.split("\\[player\\] jumps", -1).length - 1, out);
        assertTrue(out.endsWith("> wait 250\n> tick\n[player] jumps\n"), out);
    }

    /** Space used during the battle does not swallow the first press a second after it ends. */
    @Test
    void firstJumpASecondAfterTheBattleEnds() {
        String out = Host.run(NAV + BATTLE.formatted("wild")
                + "key press SPACE\ntick\nkey release SPACE\ntick\nend\ntick\nwait 1000\nkey press SPACE\ntick\n");
        // The press made during the battle must not swallow this fresh one.
        assertTrue(out.endsWith("> key press SPACE\n> tick\n[player] jumps\n"), out);
    }

    /**
     * On the move screen (three moves, Back, one gimmick): Up stops at the top row; from the lone
     * bottom-left move Right goes to the gimmick, and stops there; Up returns to that move.
     */
    @Test
    void moveScreenNavigationStopsAndJumpsAsLaidOut() {
        String out = Host.run(NAV + BATTLE.formatted("wild") + "request terastal\nopen moves\ntick\n"
                + press("UP") + "frame text\n" + press("DOWN") + press("RIGHT") + press("RIGHT") + "frame text\n"
                + press("UP") + "frame text\n");
        // Up from the top row leaves the selection on the top row.
        assertTrue(arrowsAt(frame(out, 1), ">>", 157), out);
        // The second Right stays on the gimmick.
        assertTrue(arrowsAt(frame(out, 2), "<<", 209), out);
        // Up from the gimmick returns to the lone bottom-left move.
        assertTrue(arrowsAt(frame(out, 3), ">>", 185), out);
    }
}
