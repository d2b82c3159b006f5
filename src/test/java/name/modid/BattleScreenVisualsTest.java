package name.modid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * What the mod draws on Cobblemon's battle screen: the action buttons, the move tiles, the switch
 * screen's icons, pips and tooltip, the gimmick and back tooltips, and the expanded message pane.
 */
class BattleScreenVisualsTest {

    /**
     * The %s slot takes the battle line, so every script shares the same party with a different
     * opponent.
     */
    private static final String PARTY = """
            player Ash
            %s
            pokemon p1a Pikachu types=electric level=50 hp=95/95 stats=atk:75,def:60,spa:70,spd:70,spe:110 moves=thunderbolt:electric:special:90:15/15,quick_attack:normal:physical:40:30/30,iron_tail:steel:physical:100:15/15,thunder_wave:electric:status:0:20/20 ability=static
            pokemon p1 Bulbasaur types=grass,poison level=48 hp=105/105 stats=atk:60,def:60,spa:75,spd:75,spe:50 moves=vine_whip:grass:physical:45:25/25,sleep_powder:grass:status:0:15/15 ability=overgrow
            """;

    /** A wild Rattata; the battle screen opens before any tick, then one tick runs. */
    private static final String WILD = PARTY.formatted("battle wild singles Rattata") + """
            pokemon p2a Rattata types=normal level=12 hp=31/31 moves=tackle:normal:physical:40:35/35
            message cobblemon.battle.turn 1
            message cobblemon.battle.used_move Rattata cobblemon.move.tackle
            request
            open battle
            frame text
            tick
            frame text
            """;

    /**
     * Filled on first use and reused by every test that reads npc(), so the Gyarados script runs
     * only once.
     */
    private static String npcOut;

    /** An NPC's Gyarados: the move screen, hovering Back and Tera, then the switch screen hovering Bulbasaur. */
    private static synchronized String npc() {
        // Synchronized, so tests running in parallel cannot both start the script.
        if (npcOut == null) {
            npcOut = Host.run(PARTY.formatted("battle npc singles Hiker") + """
                    pokemon p2a Gyarados types=water,flying level=30 hp=96/96 base=hp:95,atk:125,def:79,spa:60,spd:100,spe:81
                    server name.modid.net.payload.TeraTypePayload p1a water
                    request terastal
                    open moves
                    mouse move 200 100
                    frame text
                    mouse move 40 212
                    frame text
                    mouse move 66 212
                    frame text texture
                    open switch
                    mouse move 150 190
                    frame text texture fill
                    """);
        }
        return npcOut;
    }

    /** The lines of frame n. */
    private static String frame(String out, int n) {
        // Frames are numbered from 1 in the order of the script's "frame" commands. A frame number
        // that was never drawn makes indexOf return -1 and throws here rather than failing an
        // assert.
        String rest = out.substring(out.indexOf("--- frame " + n + "\n"));
        // A frame ends where the next echoed command ("\n>") starts; the last frame runs to the
        // end of the output.
        int end = rest.indexOf("\n>");
        return end < 0 ? rest : rest.substring(0, end);
    }

    @Test
    void customActionButtonsReplaceCobblemonsHiddenTiles() {
        // Frame 1 is drawn before the first tick, so the mod's buttons must already be in place
        // when the screen opens.
        String out = frame(Host.run(WILD), 1);
        assertTrue(out.contains("text \"Fight\" x=38 y=179 color=#FFE2EAFA"), out);
        assertTrue(out.contains("text \"Run\" x=113 y=206 color=#FFE2EAFA"), out);
        // Cobblemon's own tile would draw its label in white at x=35.
        assertFalse(out.contains("text \"Fight\" x=35"), out);
    }

    /** Fight's icon is centred in the 26 px zone at the right of its button (x 77..103, y 171..194). */
    @Test
    void actionButtonsDrawTheirIconsInTheIconZone() {
        // Frames 1 and 2 come from WILD, so the added fill frame is number 3. The icon zone's
        // centre is 77 + 26 / 2 = 90, and the fill spans 89..91.
        String out = frame(Host.run(WILD + "frame fill\n"), 3);
        assertTrue(out.contains("fill 89,180..91,187 color=#FFE2EAFA"), out);
    }

    /** With the mod's action buttons and move tiles off, nothing is drawn over Cobblemon's tiles. */
    @Test
    void switchedOffCustomTilesLeaveCobblemonsOwn() {
        // The migrated flag must be set. Without it, the split migration would switch the custom
        // tiles back on, as legacyDefaultsAreMigratedOnceAndSaved shows for the top tiles.
        String out = Host.run("""
                config customBattleUiSplitMigrated true
                config enableCustomActionButtons false
                config enableCustomMoveTiles false
                """ + WILD + """
                open moves
                frame text
                """);
        assertFalse(out.contains("text \"Fight\" x=38"), out);
        assertFalse(out.contains("text \"Thunderbolt\" x=46"), out);
    }

    @Test
    void cobblemonsMessagePaneIsExpandedOnTheFirstTick() {
        String out = Host.run(WILD);
        // Before the first tick only the latest message is in view, at y=212.
        assertFalse(frame(out, 1).contains("text \"It is now turn 1\" x=257"), out);
        assertTrue(frame(out, 1).contains("text \"Rattata used Tackle!\" x=257 y=212"), out);
        // After the pane expands, the earlier message sits one line above it, at y=202.
        assertTrue(frame(out, 2).contains("text \"It is now turn 1\" x=257 y=202"), out);
    }

    /** Thunderbolt hits Gyarados hard (green power chip), Iron Tail is resisted (red), Quick Attack neutral. */
    @Test
    void moveTilesAreTintedByEffectivenessAgainstTheFoe() {
        // Frame 1 of npc() is the move screen with the cursor at 200,100, before Back or Tera is
        // hovered.
        String out = frame(npc(), 1);
        assertTrue(out.contains("text \"Thunderbolt\" x=46 y=154"), out);
        assertTrue(out.contains("text \"90\" x=67 y=165 color=#FFCCF6D3"), out);
        assertTrue(out.contains("text \"100\" x=67 y=193 color=#FFF5CECE"), out);
        assertTrue(out.contains("text \"40\" x=162 y=165 color=#FF94A5C1"), out);
    }

    /** Hovering Quick Attack shows its move's tooltip above the cursor; with move tooltips off, none. */
    @Test
    void hoveredMoveTileShowsItsMoveTooltipUnlessSwitchedOff() {
        String hover = WILD + """
                open moves
                mouse move 160 160
                frame text
                """;
        // Frames 1 and 2 come from WILD, so the hover frame is 3.
        String out = frame(Host.run(hover), 3);
        assertTrue(out.contains("text \"Quick Attack\" x=112.5 y=98.5"), out);
        assertTrue(out.contains("text \"Power: 40\""), out);
        // The config line goes before the script so it is in effect when the client starts.
        out = frame(Host.run("config enableMoveTooltips false\n" + hover), 3);
        assertFalse(out.contains("Power: 40"), out);
    }

    @Test
    void backAndTeraButtonsShowTooltips() {
        // Frame 2 hovers Back at 40,212 and frame 3 hovers Tera at 66,212.
        assertTrue(frame(npc(), 2).contains("text \"Back\" x=32 y=189"), npc());
        String tera = frame(npc(), 3);
        assertTrue(tera.contains("text \"Terastallize\" x=24 y=191"), tera);
        // The Tera type the server sent (water, u=72), not Pikachu's own type.
        assertTrue(tera.contains("texture cobblemon:textures/gui/types.png x=99 y=189 w=14 h=14 u=72 v=0"), tera);
    }

    /** Pikachu resists Flying (green pip); Bulbasaur resists Water but fears Flying (yellow); its types sit in the corner. */
    @Test
    void switchTilesShowTypeIconsAndMatchupPips() {
        // Frame 4 is the switch screen with the cursor on Bulbasaur at 150,190.
        String out = frame(npc(), 4);
        assertTrue(out.contains("fill 35,182..40,187 color=#CC55FF66"), out);
        assertTrue(out.contains("fill 130,182..135,187 color=#CCFFDD22"), out);
        assertTrue(out.contains("texture cobblemon:textures/gui/types.png x=188 y=186 w=12 h=12 u=108 v=0"), out);
        assertTrue(out.contains("texture cobblemon:textures/gui/types.png x=175 y=186 w=12 h=12 u=252 v=0"), out);
    }

    @Test
    void hoveredSwitchTileShowsMovesAbilitySpeedDamageAndMatchup() {
        String out = frame(npc(), 4);
        assertTrue(out.contains("text \"Vine Whip\"") && out.contains("text \" 25/25\""), out);
        assertTrue(out.contains("text \"Ability: Overgrow\""), out);
        assertTrue(out.contains("text \"Speed: 50\""), out);
        // Only the percentage's tail is matched, not the whole damage line.
        assertTrue(out.contains("-28.3%\""), out);
        assertTrue(out.contains("text \"vs Gyarados (Water/Flying): Mixed\""), out);
    }
}
