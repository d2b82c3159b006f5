/*
 * Battle HUD helpers are tested two ways: scripted runs through stubhost.Host, which return drawn
 * frames as text lines, and direct static calls on BattleUiThemePalette and RevealedBattleInfo.
 * The static @TempDir is made before the @BeforeAll hook, so the config directory is redirected
 * before any test reads the config. RevealedBattleInfo keeps its memory in static state from one
 * call to the next. For that reason each test that uses it begins with onBattleStart on a new
 * Object, so nothing an earlier test recorded leaks in, since JUnit does not promise an order.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import name.modid.client.BattleUiThemePalette;
import name.modid.client.RevealedBattleInfo;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the shared helpers that the battle HUD jobs rest on: theme selection,
 * trainer-side resolution, HUD tooltip hovering, the turn counter's turn state and what the
 * opponent is remembered to have revealed.
 */
class SharedRulesTest {

    /** A pvp singles battle of Ash's Pikachu against Misty's Staryu. */
    private static final String PVP_BATTLE = """
            player Ash
            battle pvp singles Misty
            pokemon p1a Pikachu types=electric
            pokemon p2a Staryu types=water
            request
            """;

    @TempDir
    static Path configDir;

    /** The direct calls below read the config for their debug flag; it is kept out of the working folder. */
    @BeforeAll
    static void pointConfigAtTempDir() {
        FabricLoader.getInstance().setConfigDir(configDir);
    }

    @Test
    void unknownThemeIndexFallsBackToFirst() {
        // Index 5 still resolves to its own theme, so valid indexes end there; 6 and any negative
        // index fall back to the first theme.
        assertEquals("pink", BattleUiThemePalette.getBattleLogTheme(5).id());
        assertEquals("blue", BattleUiThemePalette.getBattleLogTheme(6).id());
        assertEquals("blue", BattleUiThemePalette.getBattleLogTheme(-1).id());
    }

    @Test
    void trainerNamesInMessagesPlaceSideConditionsOnThatTrainersSide() {
        String out = stubhost.Host.run(PVP_BATTLE + """
                message cobblemon.battle.sidestart.spikes "_Misty_'s"
                message cobblemon.battle.sidestart.stealthrock " ASH's"
                tick
                frame texture
                """);
        // Underscores, case and surrounding spaces are ignored; the opponent's icons sit on the right.
        assertTrue(out.contains("textures/gui/spikes.png x=341 y=53"), out);
        // Ash is the player, so his side's icon is drawn on the left at x=70, while Misty's Spikes
        // go to the opponent's column at x=341.
        assertTrue(out.contains("textures/gui/stealth_rock.png x=70 y=53"), out);
    }

    @Test
    void hudIconTooltipShowsUpToTheIconsFarEdgeAndNoFurther() {
        String out = stubhost.Host.run(PVP_BATTLE + """
                message cobblemon.battle.sidestart.spikes cobblemon.battle.side_subject.opponent
                tick
                mouse move 357 69
                frame text
                mouse move 358 69
                frame text
                """);
        // The Spikes icon is 16 pixels square at 341,53; its right and bottom edges still count.
        String[] frames = out.split("--- frame ");
        // split leaves the text before the first frame marker in frames[0], so frames[1] is the
        // frame taken with the cursor at x=357 and frames[2] the one at x=358; 341 + 16 = 357 is
        // the last column that still shows the tooltip.
        assertTrue(frames[1].contains("text \"Spikes x1\""), out);
        assertFalse(frames[2].contains("Spikes"), out);
    }

    @Test
    void classicTurnCounterStaysHiddenUntilTheFirstTurnThenCentresOnTheBar() {
        // The split is marked as migrated so that the migration step, which can rewrite toggles in
        // an unmigrated file, leaves the custom turn counter switched off.
        String out = stubhost.Host.run("""
                config customBattleUiSplitMigrated true
                config enableCustomTurnCounterUi false
                """ + PVP_BATTLE + """
                tick
                frame texture
                message cobblemon.battle.turn 12
                tick
                frame texture text
                """);
        String[] frames = out.split("--- frame ");
        // Before any turn message arrives the turn number is 0, and no bar is drawn.
        assertFalse(frames[1].contains("turnbar.png"), out);
        // The 80-pixel bar centred on the 427-pixel screen, the 42-pixel label centred on the bar.
        assertTrue(frames[2].contains("textures/gui/turnbar.png x=173 y=5 w=80 h=10"), out);
        // Worked numbers: bar x = (427 - 80) / 2 = 173.5, drawn at 173; label x = 173 + (80 - 42)
        // / 2 = 192.
        assertTrue(frames[2].contains("text \"Turn 12\" x=192 y=6 color=#FFFFFFFF shadow"), out);
    }

    @Test
    void revealedMovesKeepOnlyTheOpponentsFirstFourRealMoves() {
        RevealedBattleInfo.onBattleStart(new Object());
        RevealedBattleInfo.recordMove("player", "Mr. Mime", "psychic", "Psychic", "psychic");
        // A move used by the player's side is not remembered, so the Pokémon has no entry at all.
        assertNull(RevealedBattleInfo.getRevealedInfo("Mr. Mime"));

        RevealedBattleInfo.recordMove("opponent", "Mr. Mime", "psychic", "Psychic", "psychic");
        // "mr mime" and "PSYCHIC" match the first record once case and punctuation are set aside,
        // so this adds no second Psychic; the later lookup by "MR-MIME" finds the same entry.
        RevealedBattleInfo.recordMove("opponent", "mr mime", "PSYCHIC", "Psychic", "psychic");
        RevealedBattleInfo.recordMove("opponent", "Mr. Mime", "maxmindstorm", "Max Mindstorm", "psychic");
        // The Max and G-Max moves are left out, so the four slots are filled by Psychic and the
        // first three ordinary moves, and Taunt arrives too late.
        RevealedBattleInfo.recordMove("opponent", "Mr. Mime", "gmaxx", "G-Max Thing", "psychic");
        for (String move : List.of("reflect", "lightscreen", "encore", "taunt")) {
            RevealedBattleInfo.recordMove("opponent", "Mr. Mime", move, move, "psychic");
        }
        List<String> moves = RevealedBattleInfo.getRevealedInfo("MR-MIME").getMoves().stream()
                .map(move -> move.moveId).toList();
        assertEquals(List.of("psychic", "reflect", "lightscreen", "encore"), moves);
    }

    @Test
    void heldItemIsConsumedOnlyOnceKnownAndANewBattleForgetsIt() {
        Object battle = new Object();
        RevealedBattleInfo.onBattleStart(battle);
        RevealedBattleInfo.recordAbility("opponent", "Staryu", "naturalcure", "Natural Cure");
        RevealedBattleInfo.markHeldItemConsumed("opponent", "Staryu");
        // Marking an item as consumed before any item is known has no effect.
        assertFalse(RevealedBattleInfo.getRevealedInfo("Staryu").isHeldItemConsumed());

        RevealedBattleInfo.recordHeldItem("opponent", "Staryu", "cobblemon:sitrus_berry", "Sitrus Berry");
        RevealedBattleInfo.markHeldItemConsumed("opponent", "Staryu");
        assertTrue(RevealedBattleInfo.getRevealedInfo("Staryu").isHeldItemConsumed());
        RevealedBattleInfo.recordHeldItem("opponent", "Staryu", "cobblemon:leftovers", "Leftovers");
        // Recording a new held item clears the consumed flag left by the earlier one.
        assertFalse(RevealedBattleInfo.getRevealedInfo("Staryu").isHeldItemConsumed());

        // Starting the same battle object again keeps what was revealed. clearHeldItem then drops
        // only the item, and the ability survives.
        RevealedBattleInfo.onBattleStart(battle);
        RevealedBattleInfo.clearHeldItem("opponent", "Staryu");
        assertNull(RevealedBattleInfo.getRevealedInfo("Staryu").getHeldItem());
        assertEquals("naturalcure", RevealedBattleInfo.getRevealedInfo("Staryu").getAbility());
        RevealedBattleInfo.onBattleStart(new Object());
        // A different battle object forgets everything, so the lookup returns null.
        assertNull(RevealedBattleInfo.getRevealedInfo("Staryu"));
    }
}
