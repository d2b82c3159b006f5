package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * The battle's start and end: its type, the per-battle log file, the log lines in chat and the XP
 * message, each run through the stand-in host.
 */
class BattleLoggerTest {

    /** Ash's Pikachu beats a wild Rattata in one turn; the battle ends on the tick after "end". */
    private static final String WILD = """
            player Ash
            battle wild singles Rattata
            pokemon p1a Pikachu types=electric level=20 hp=50/50 xp=8000 moves=thunderbolt:electric:special:90:15/15
            pokemon p2a Rattata types=normal level=12 hp=31/31
            tick
            message cobblemon.battle.turn 1
            message cobblemon.battle.used_move Pikachu cobblemon.move.thunderbolt
            tick
            health p2a 0/100
            message cobblemon.battle.fainted Rattata
            tick
            end
            tick
            """;

    /** A battle with one turn against the named actor kind. */
    private static String battle(String kind, String opponent) {
        // Each battle needs the tick after "end" for it to close and be logged.
        return "battle " + kind + " singles " + opponent + "\ntick\nmessage cobblemon.battle.turn 1\ntick\nend\ntick\n";
    }

    /** The type comes from the opposing actor: a wild Pokémon, an NPC trainer, another player. */
    @Test
    void eachBattleIsLoggedWithItsType() {
        // One player line serves all three battles in this run.
        String out = Host.run("config enableBattleLogRecording true\nplayer Ash\n"
                + battle("wild", "Rattata") + battle("npc", "Joey") + battle("pvp", "Gary"));
        assertTrue(out.contains("Battle log: WILD battle") && out.contains("Opponent: Rattata"), out);
        assertTrue(out.contains("Battle log: NPC battle") && out.contains("Opponent: Joey"), out);
        assertTrue(out.contains("Battle log: PVP battle") && out.contains("Opponent: Gary"), out);
    }

    /** Recording writes the whole log with turns; chat gets each turn's lines once it is over. */
    @Test
    void logFileAndChatLines() {
        String out = Host.run("config enableBattleLogRecording true\n" + WILD);
        assertTrue(out.contains("[file] cobblemon-battle-extras/battle-logs/"), out);
        assertTrue(out.contains("  Player: Ash\n  Opponent: Rattata\n  Result: Battle Ended\n"), out);
        // Lines in the file are tagged with the turn they happened in.
        assertTrue(out.contains("  [Turn 1] Pikachu used [Thunderbolt] (100%)!\n  [Turn 1] Rattata fainted!"), out);
        // The turn's lines reach chat together, once the turn is over.
        assertTrue(out.contains("[chat] [Battle Log] Pikachu used [Thunderbolt] (100%)!\n[chat] [Battle Log] Rattata fainted!"), out);
    }

    /** The closing message gives the result, also when it comes in the tick the battle ends: a win, then a loss. */
    @Test
    void resultLabelForAWinAndALoss() {
        // The win message and "end" come in the same tick, and the result must still be read.
        String out = Host.run("config enableBattleLogRecording true\nplayer Ash\n"
                + "battle npc singles Joey\ntick\nmessage cobblemon.battle.win Ash\nend\ntick\n"
                + "battle npc singles Brock\ntick\nmessage cobblemon.battle.win Brock\nend\ntick\n");
        assertTrue(out.contains("Opponent: Joey\n  Result: Won\n") && out.contains("Ash won!"), out);
        // The winner is Brock, not the player, so the result is Lost.
        assertTrue(out.contains("Opponent: Brock\n  Result: Lost\n"), out);
    }

    /** Both settings off: no file and no log lines in chat. */
    @Test
    void noFileOrChatWhenSwitchedOff() {
        // Recording is left at its default. The other tests have to switch it on, so here it is
        // off too.
        String out = Host.run("config enableBattleLogChatMessages false\n" + WILD);
        assertFalse(out.contains("battle-logs") || out.contains("[Battle Log]"), out);
    }

    /** Experience that arrives after a wild battle is told with a level bar; after an NPC battle it is not. */
    @Test
    void xpGainedAfterWildBattleOnly() {
        String out = Host.run(WILD + """
                xp Pikachu 9900 21
                tick
                battle npc singles Joey
                pokemon p2a Geodude types=rock,ground
                tick
                end
                tick
                xp Pikachu 10000
                tick
                """);
        // 9900 - 8000 = 1900, with the level going from 20 to 21.
        assertTrue(out.contains("[chat] Pikachu gained +1900 XP! Lv. 20 → 21 [■■■■■□□□□□] 46%"), out);
        // The NPC battle's 9900 to 10000 (+100) is never announced.
        assertFalse(out.contains("+100 XP"), out);
    }
}
