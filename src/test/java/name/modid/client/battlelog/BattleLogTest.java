package name.modid.client.battlelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * The enhanced battle log as drawn over the battle screen: its rows by turn and side, colouring and
 * move references, damage percentages and its mouse handling, each run through the stand-in host.
 */
class BattleLogTest {

    /** Ash's Pikachu against a wild Rattata, the battle screen open, turn 1 begun. */
    private static final String WILD = """
            player Ash
            battle wild singles Rattata
            pokemon p1a Pikachu types=electric level=20 hp=50/50 moves=thunderbolt:electric:special:90:15/15
            pokemon p2a Rattata types=normal level=12 hp=31/31 moves=tackle:normal:physical:40:35/35
            tick
            open battle
            message cobblemon.battle.turn 1
            """;

    /** A log tall and wide enough that no row wraps or scrolls away. */
    private static final String ROOMY = "config battleLogWidth 300\nconfig battleLogHeight 220\n";

    /**
     * (?m) lets ^ and $ match at each printed line. Only text lines with the shadow flag at scale
     * 0.6 or 0.7 count, and colours starting with AA are left out.
     */
    private static final Pattern ROW = Pattern.compile("(?m)^text \"(.*)\" x=\\S+ y=\\S+ color=#(?!AA)\\S+ shadow scale=0\\.[67]\\b.*$");

    /** The log's rows in a frame (turn separators, side labels, text lines), shadows left out. */
    private static List<String> rows(String frame) {
        List<String> rows = new ArrayList<>();
        for (Matcher m = ROW.matcher(frame); m.find(); ) {
            rows.add(m.group(1));
        }
        return rows;
    }

    /** The printed frames, in order. */
    private static String[] frames(String out) {
        // The first element is output before any frame and is dropped.
        String[] parts = out.split("--- frame \\d+\\R");
        return java.util.Arrays.copyOfRange(parts, 1, parts.length);
    }

    /**
     * Two turns overflow the default 180x120 panel at the bottom right: it follows the newest rows,
     * a hovered move shows its tooltip, the wheel scrolls back, and dragging the header, resizing
     * from a corner, the collapse arrow and a theme swatch are saved to the config.
     */
    @Test
    void enhancedLogDrawsTurnsAndSidesAndHandlesTheMouse() {
        // The frames are [0] after turn 3, [1] hovering a move, [2] after scrolling, [3] and [4]
        // after the two drags, and [5] collapsed.
        String out = Host.run(WILD + """
                message cobblemon.battle.used_move Pikachu cobblemon.move.thunderbolt
                message cobblemon.battle.used_move Rattata cobblemon.move.tackle
                message cobblemon.battle.turn 2
                message cobblemon.battle.used_move Pikachu cobblemon.move.thunderbolt
                message cobblemon.battle.used_move Rattata cobblemon.move.tackle
                message cobblemon.battle.turn 3
                tick
                frame text
                mouse move 320 178
                frame text
                scroll 300 180 1
                frame text
                drag 280 124 180 60
                frame fill
                drag 315 164 355 184
                frame fill
                click 347 55
                frame text
                click 347 55
                click 287 57
                """);
        String[] frames = frames(out);
        // The panel follows the newest rows, so Turn 1 and its first Thunderbolt line have
        // scrolled out of view.
        assertEquals(List.of("Opponent", "Rattata used [Tackle]!", "Turn 2", "Your Side", "Pikachu used [Thunderbolt]!",
                "Opponent", "Rattata used [Tackle]!", "Turn 3"), rows(frames[0]));
        assertTrue(frames[1].contains("text \"Power: 90\""), frames[1]);
        // After one wheel step back, the earlier Thunderbolt line is visible again beside the
        // later one.
        assertEquals(2, rows(frames[2]).stream().filter("Pikachu used [Thunderbolt]!"::equals).count(), frames[2]);
        // The header moved by (-100, -64), so the panel started at (237, 110).
        assertTrue(out.contains("\"battleLogX\": 137,\n    \"battleLogY\": 46,"), out);
        // Dragging the corner by (40, 20) grows the default 180x120 to 220x140.
        assertTrue(out.contains("\"battleLogWidth\": 220,\n    \"battleLogHeight\": 140,"), out);
        assertTrue(out.contains("\"battleLogExpanded\": false") && frames[5].contains("text \"▲\""), frames[5]);
        assertTrue(rows(frames[5]).isEmpty(), frames[5]);
        // The second click on the arrow expands the log again, and the swatch click then selects
        // theme 1.
        assertTrue(out.contains("\"battleLogExpanded\": true") && out.contains("\"enhancedBattleLogTheme\": 1"), out);
    }

    private static final String COLOURED = ROOMY + WILD + """
            message cobblemon.battle.used_move Pikachu cobblemon.move.thunderbolt
            message cobblemon.battle.superEffective
            tick
            frame text
            """;

    /** Own Pokémon green, the opponent's red, moves in their type's colour as underlined references. */
    @Test
    void linesAreColouredWithMoveReferences() {
        String out = Host.run(COLOURED);
        assertTrue(out.contains("spans=[\"Pikachu\"#55FF55, \" used \", \"[Thunderbolt]\"#F7D02C+u, \"!\"]"), out);
        assertTrue(out.contains("text \"It was super effective!\"") && out.contains("\"It was super effective!\"#"), out);
    }

    /** With colouring off, names stay plain, but moves are still references in their type's colour. */
    @Test
    void colouringSwitchedOffKeepsMoveReferences() {
        String out = Host.run("config enableBattleLogColoring false\n" + COLOURED);
        assertFalse(out.contains("\"Pikachu\"#55FF55"), out);
        assertTrue(out.contains("\"[Thunderbolt]\"#F7D02C+u"), out);
    }

    /** The player's name (Red) is coloured only as a whole word, written as the line writes it. */
    @Test
    void playerNameIsColouredOnlyAsAWholeWord() {
        String out = Host.run(ROOMY + WILD.replace("Ash", "Red") + """
                message cobblemon.battle.sideend.tailwind "the opposing"
                message cobblemon.battle.withdraw.other RED Pikachu
                tick
                frame text
                """);
        // "petered" contains "red", which must not be treated as the player's name.
        assertTrue(out.contains("text \"the opposing team's Tailwind petered out!\" x=123") && !out.contains("peteRed"), out);
        // The uppercase "RED" still matches the player Red and keeps its own casing.
        assertTrue(out.contains("spans=[\"RED\"#55FF55, \" withdrew Pikachu!\"]"), out);
    }

    /**
     * Each health change goes to the move that hit that Pokémon, whichever line is newer; damage
     * after a residual-damage line (recoil) goes to no move. The health changes alone bring no new
     * line, so the second frame shows them only because the log's revision moved on.
     */
    @Test
    void damageGoesToTheMoveThatHitEachPokemon() {
        String out = Host.run(ROOMY + WILD + """
                message cobblemon.battle.used_move Pikachu cobblemon.move.thunderbolt
                message cobblemon.battle.used_move Rattata cobblemon.move.tackle
                tick
                frame text
                health p1a 44/50
                health p2a 40/100
                frame text
                message cobblemon.battle.damage.recoil Pikachu
                tick
                health p1a 40/50
                frame text
                """);
        String[] frames = frames(out);
        // Rattata went from 100 to 40 (60%) and Pikachu from 50 to 44 (12%).
        assertTrue(rows(frames[1]).containsAll(List.of("Pikachu used [Thunderbolt] (60%)!", "Rattata used [Tackle] (12%)!")), frames[1]);
        // The recoil drop from 44 to 40 changes neither move's percentage.
        assertEquals(List.of("Turn 1", "Your Side", "Pikachu used [Thunderbolt] (60%)!", "Opponent", "Rattata used [Tackle] (12%)!",
                "Your Side", "Pikachu was damaged by the recoil!"), rows(frames[2]));
    }

    /** A spread move shows one Pokémon's own loss, not the sum: 12% of Gloom, then 15% of Tangela. */
    @Test
    void spreadMoveShowsEachPokemonsOwnLoss() {
        String[] frames = frames(Host.run(ROOMY + """
                player Ash
                battle npc doubles Joey
                pokemon p1a Abra types=psychic moves=swift:normal:special:60
                pokemon p2a Gloom types=grass,poison
                pokemon p2b Tangela types=grass
                tick
                open battle
                message cobblemon.battle.turn 1
                message cobblemon.battle.used_move Abra cobblemon.move.swift
                tick
                health p2a 88/100
                frame text
                health p2b 85/100
                frame text
                """));
        assertTrue(rows(frames[0]).contains("Abra used [Swift] (12%)!"), frames[0]);
        assertTrue(rows(frames[1]).contains("Abra used [Swift] (15%)!"), frames[1]);
    }

    /**
     * Sides: a Pokémon active on one side only; a "Go!" or "come back" line is the player's; a
     * trainer's name places the line on the trainer's side; a name active on both sides stays under
     * the current label.
     */
    @Test
    void linesArePlacedOnTheirSide() {
        String out = Host.run(ROOMY + """
                player Ash
                battle npc singles Joey
                pokemon p1a Pikachu types=electric moves=thunderbolt:electric:special:90
                pokemon p1 Rattata types=normal moves=tackle:normal:physical:40
                pokemon p2a Rattata types=normal moves=tackle
                pokemon p2 Zubat types=poison,flying
                tick
                open battle
                message cobblemon.battle.turn 1
                message cobblemon.battle.used_move Rattata cobblemon.move.tackle
                message cobblemon.battle.withdraw.self Pikachu
                message cobblemon.battle.switch.self Rattata
                tick
                switch p1a Rattata
                message cobblemon.battle.used_move Rattata cobblemon.move.tackle
                message cobblemon.battle.switch.other Joey Zubat
                tick
                frame text
                """);
        // After "Go! Rattata!" a Rattata is active on both sides, so its next Tackle gets no new
        // label.
        assertEquals(List.of("Turn 1", "Opponent", "Rattata used [Tackle]!", "Your Side", "Pikachu, come back!", "Go! Rattata!",
                "Rattata used [Tackle]!", "Opponent", "Joey sent out Zubat!"), rows(out));
    }

    /** A mirror match: the wild Eevee's move on the player's Eevee "Foxy" is not put under "Your Side". */
    @Test
    void mirrorMatchLineTakesItsUsersSide() {
        String out = Host.run(ROOMY + """
                player Ash
                battle wild singles Eevee
                pokemon p1a Eevee name=Foxy types=normal moves=tackle:normal:physical:40
                pokemon p2a Eevee types=normal moves=bite:dark:physical:60
                tick
                open battle
                message cobblemon.battle.turn 1
                message cobblemon.battle.used_move_on Eevee cobblemon.move.bite Foxy
                message cobblemon.battle.used_move_on Foxy cobblemon.move.tackle Eevee
                tick
                frame text
                """);
        // No side label comes before the wild Eevee's line, even though the player's Eevee is on
        // the field.
        assertEquals(List.of("Turn 1", "Eevee used [Bite] on Foxy!", "Your Side", "Foxy used [Tackle] on Eevee!"), rows(out));
    }
}
