package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalTypes;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * The battle HUD jobs (top tiles, hidden tiles, type icons, stat stages and speed, the speed button,
 * edge stat tabs, hover panels, team balls) run through the stand-in host, and the rules they rest
 * on: type effectiveness and the damage range.
 */
class BattleTilesAndTabsTest {

    /** Ash's Pikachu (Choice Scarf, Speed 110, caught in a Dive Ball) and Squirtle against Brock's Onix and Geodude. */
    private static final String TRAINER = """
            config customBattleUiSplitMigrated true
            config enableCustomPokemonCountUi false
            player Ash
            battle npc singles Brock
            pokemon p1a Pikachu types=electric level=50 hp=95/95 stats=atk:75,def:60,spa:70,spd:70,spe:110 item=choice_scarf ball=dive_ball
            pokemon p1 Squirtle types=water level=48 hp=105/105
            pokemon p2a Onix types=rock,ground level=14 hp=40/40 base=hp:35,atk:45,def:160,spa:30,spd:45,spe:70
            pokemon p2 Geodude types=rock,ground level=12 hp=30/30
            """;

    /** Cobblemon's own tiles (the mod's custom tiles off) in a wild battle with stat changes. */
    private static final String WILD_NATIVE_TILES = """
            config customBattleUiSplitMigrated true
            config enableCustomBattleTiles false
            player Ash
            battle wild singles Sandshrew
            pokemon p1a Pikachu types=electric level=50 hp=95/95 stats=atk:75,def:60,spa:70,spd:70,spe:110
            pokemon p1 Squirtle types=water level=48
            pokemon p2a Sandshrew types=ground level=20 base=hp:50,atk:75,def:85,spa:20,spd:30,spe:40
            message cobblemon.battle.boost.slight Pikachu cobblemon.stat.speed.name
            message cobblemon.battle.unboost.sharp Sandshrew cobblemon.stat.defence.name
            tick
            """;

    /** Hovers a point long enough for a sliding panel to open fully. */
    private static String hover(int x, int y) {
        // The second move lands one pixel lower, so callers that drag or click next start from y +
        // 1, as the stat-tab test drags from (10, 101) after hover(10, 100).
        return "mouse move " + x + " " + y + "\nmouse move " + x + " " + (y + 1) + "\nwait 250\n";
    }

    /**
     * Pattern.quote makes "." and "[" in the part literal, and the -1 limit keeps trailing empty
     * strings, so a match at the very end still counts. For example, "a.b." with "." splits into
     * "a", "b", "" and gives 2. Empty text gives 0.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void customTopTilesReplaceCobblemonsTiles() {
        // The config line comes before the scenario. Half of 255 rounds to 0x80, the alpha byte of
        // the expected name colour.
        String out = Host.run("config battleNameplateOpacity 0.5\n" + TRAINER + "frame text\n");
        // Both this combined label and the mod's own name text must not be drawn at once.
        assertFalse(out.contains("Pikachu Lv.50 *"), out);
        // The name at half the nameplate opacity.
        assertTrue(out.contains("text \"Pikachu\" x=51 y=12.8 color=#80DCE6FA") && out.contains("text \"Lv.50\"")
                && out.contains("text \"95/95\""), out);
        // Exact Speed with the Choice Scarf for the player; a range from base Speed and level for Onix.
        assertTrue(out.contains("text \"165\" x=132.8") && out.contains("text \"21-40\""), out);
    }

    @Test
    void hiddenTilesLeaveOnlyTheBallRows() {
        // Index 1 is the text after the first frame marker, so output printed before any frame is
        // ignored.
        String out = Host.run("config enableCustomTopBattleTiles false\nconfig hideBattleTiles true\n" + TRAINER + "frame\n")
                .split("--- frame")[1];
        assertFalse(out.contains("Pikachu") || out.contains("Onix"), out);
        // Each side shows six slots. The player's row has Pikachu's Dive Ball and five Poké Balls,
        // Brock's row has six, so there are 11 in all.
        assertEquals(11, count(out, "balls/poke_ball.png"), out);
        // x=101 and x=279 are the first slots of the player's row and the opponent's row.
        assertTrue(out.contains("dive_ball.png x=101 y=3") && out.contains("poke_ball.png x=279 y=3"), out);
    }

    /** A wild Pokémon has no team, so only the player's side gets a ball row. */
    @Test
    void wildBattleHasNoBallRowForTheWildSide() {
        String out = Host.run("""
                config customBattleUiSplitMigrated true
                config enableCustomPokemonCountUi false
                config enableCustomTopBattleTiles false
                config hideBattleTiles true
                player Ash
                battle wild singles Rattata
                pokemon p1a Pikachu types=electric level=50
                pokemon p2a Rattata types=normal level=12
                frame texture
                """);
        // One row of six is exactly the player's side. Any ball from the wild side would raise the
        // count.
        assertEquals(6, count(out, "balls/poke_ball.png"), out);
        assertTrue(out.contains("poke_ball.png x=101 y=3"), out);
    }

    @Test
    void typeIconsBesideCobblemonsTilesNameTheirTypeOnHover() {
        // (19, 57) lies inside the 14x14 icon drawn at (12, 50), so the move alone brings up the
        // type name.
        String out = Host.run(WILD_NATIVE_TILES + "frame texture\nopen battle\nmouse move 19 57\nframe text\n");
        // u=144 is the same Electric column the weakness strip uses, and u=288 is the Ground
        // column seen in the plain panel.
        assertTrue(out.contains("texture cobblemon:textures/gui/types.png x=12 y=50 w=14 h=14 u=144")
                && out.contains("types.png x=398 y=50 w=14 h=14 u=288"), out);
        assertTrue(out.contains("text \"Electric\" x=34 y=48"), out);
    }

    @Test
    void classicStatStagesAndSpeedReadoutBesideCobblemonsTiles() {
        String out = Host.run(WILD_NATIVE_TILES + "frame\n");
        // The player's stage labels sit at the left edge and the opponent's at the right.
        assertTrue(out.contains("text \"Spe\" x=7.5") && out.contains("text \"Def\" x=365.3"), out);
        assertEquals(1, count(out, "color=#FF55FF55\n"), out);
        assertEquals(2, count(out, "color=#FFFF5555\n"), out);
        // Pikachu's Speed at +1 (110 x 1.5) and Sandshrew's possible Speed at level 20.
        assertTrue(out.contains("text \"165\" x=130 y=40") && out.contains("text \"18-42\" x=300 y=40"), out);
    }

    @Test
    void speedButtonShowsBothSpeedsAndCyclesTheAnimationSpeed() {
        // The 3.0 in the payload is the server turn speed, shown as "3x" in the button's hover
        // text.
        String out = Host.run(TRAINER + """
                server name.modid.net.payload.SyncServerConfigPayload false 3.0 false
                open battle
                mouse move 10 139
                frame text
                click 10 139
                frame text
                """);
        // frames[0] is the output before the first frame. frames[1] is the hover and frames[2]
        // comes after the click.
        String[] frames = out.split("--- frame");
        assertTrue(frames[1].contains("text \"1x\" x=5 y=135") && frames[1].contains("text \"Server turn speed\"")
                && frames[1].contains("text \"3x\" x=132 y=117"), frames[1]);
        // One click moves the speed from 1x to 2x and saves it as 2.0.
        assertTrue(out.contains("\"battleAnimationSpeed\": 2.0"), out);
        assertTrue(frames[2].contains("text \"2x\" x=5 y=135"), frames[2]);

        // On a high-density display the mouse is mapped by the window's size, not the framebuffer's.
        String hiDpi = Host.run(TRAINER + "window 2 4\nopen battle\nclick 10 139\nframe text\n");
        assertTrue(hiDpi.contains("text \"2x\" x=5 y=135"), hiDpi);
    }

    @Test
    void edgeStatTabOpensOnHoverAndSavesWhereItIsDragged() {
        // The drag starts where hover() left the mouse and moves it by (30, 20).
        String out = Host.run(TRAINER + "open battle\n" + hover(10, 100) + "frame text\ndrag 10 101 40 121\ntick\nframe text\n");
        String[] frames = out.split("--- frame");
        assertTrue(frames[1].contains("text \"Speed:\" x=28.2") && frames[1].contains("text \"165\" x=168")
                && frames[1].contains("text \"[Weaknesses]\""), frames[1]);
        // The saved offset equals the drag distance, 40 - 10 and 121 - 101.
        assertTrue(out.contains("\"playerStatTabOffsetX\": 30,\n    \"playerStatTabOffsetY\": 20"), out);
        // The Speed label moves by the same 30: 28.2 becomes 58.2.
        assertTrue(frames[2].contains("text \"Speed:\" x=58.2"), frames[2]);
    }

    @Test
    void hoveringATileShowsItsPanelOrThePlainWeaknessPanelWhenTilesAreHidden() {
        String panel = Host.run(WILD_NATIVE_TILES + "open battle\n" + hover(350, 25) + "frame text\n");
        // Sandshrew (Ground): immune to Electric, weak to Water, Grass and Ice.
        assertTrue(panel.contains("text \"[Stats]\" x=261") && panel.contains("text \"x0\" x=296.1")
                && count(panel, "color=#FFFFC266") == 3, panel);
        // The hide setting goes before the scenario so it applies from the start.
        String plain = Host.run("config hideBattleTiles true\n" + WILD_NATIVE_TILES + "open battle\nmouse move 70 25\nframe\n");
        // Pikachu (Electric): 2x from Ground, half from Electric, Flying and Steel.
        assertTrue(plain.contains("text \"2x\" x=105 y=40") && plain.contains("types.png x=123 y=38 w=10 h=10 u=288")
                && plain.contains("text \"½x\" x=94 y=59") && count(plain, "y=57 w=10 h=10") == 3, plain);
    }

    @Test
    void hoveringAnOpponentsTileInDoublesShowsItsOwnPanel() {
        String out = Host.run("""
                config customBattleUiSplitMigrated true
                config enableCustomBattleTiles false
                player Ash
                battle npc doubles Brock
                pokemon p1a Pikachu types=electric level=50
                pokemon p1b Squirtle types=water level=48
                pokemon p2a Onix types=rock,ground level=14 base=hp:35,atk:45,def:160,spa:30,spd:45,spe:70
                pokemon p2b Zubat types=poison,flying level=12 base=hp:40,atk:45,def:35,spa:30,spd:40,spe:55
                open battle
                """ + hover(350, 20) + "frame text\n");
        // Opponents' tiles are drawn mirrored, the last one (Zubat) on top: its Speed range, not Onix's.
        assertTrue(out.contains("text \"16-31\" x=309 y=93"), out);
    }

    @Test
    void weaknessStripPutsEachMultiplierOnItsTypesColumnOfTheSheet() {
        String out = Host.run(TRAINER + "open battle\n" + hover(415, 100) + "frame texture text\n");
        // Onix (Rock/Ground): x4 from Grass (column 3 of types.png), immune to Electric (column 4).
        assertTrue(out.contains("y=184 w=7 h=7 u=108 v=0 tint=1.30,1.30,1.30,1.00\ntext \"x4\"")
                && out.contains("y=184 w=7 h=7 u=144 v=0 tint=1.05,1.05,1.05,1.00\ntext \"x0\""), out);
    }

    @Test
    void estimatedSpeedFloorsLikeTheGameOnTheTileAndTheTabAndAfterAStage() {
        // String.replace changes nothing if this text drifts from the line in TRAINER, and the
        // test would then still run against Onix.
        String jolteon = TRAINER.replace("pokemon p2a Onix types=rock,ground level=14 hp=40/40 base=hp:35,atk:45,def:160,spa:30,spd:45,spe:70",
                "pokemon p2a Jolteon types=electric level=37 hp=100/100 base=hp:65,atk:65,def:60,spa:110,spd:95,spe:130");
        String out = Host.run(jolteon + "open battle\n" + hover(415, 100) + "frame text\n"
                + "message cobblemon.battle.unboost.slight Jolteon cobblemon.stat.speed.name\ntick\n" + hover(415, 100) + "frame text\n");
        String[] frames = out.split("--- frame");
        // Lv 37, base 130: floor(101 * 0.9) = 90 and floor(135 * 1.1) = 148; at -1, 148 * 2/3 truncates to 98.
        // The tile and the tab, each with its shadow.
        assertEquals(4, count(frames[1], "text \"90-148\""), frames[1]);
        assertEquals(4, count(frames[2], "text \"60-98\""), frames[2]);
    }

    @Test
    void teamBallsShowTheServersBallsUnlessItHidesThemAndNameRevealedSlots() {
        // The first config payload hides the team balls, and the second, sent before the next
        // frame, shows them again.
        String out = Host.run(TRAINER + """
                server name.modid.net.payload.TeamBallsPayload p2 2 0 great_ball cobblemon:onix Onix "" false false 1 ultra_ball cobblemon:geodude Geodude "" true false
                server name.modid.net.payload.SyncServerConfigPayload true 1.0 false
                frame texture
                server name.modid.net.payload.SyncServerConfigPayload false 1.0 false
                open battle
                mouse move 283 7
                frame
                mouse move 291 7
                frame text
                """);
        String[] frames = out.split("--- frame");
        // While hidden, the default Poké Ball is drawn in place of the balls the server sent.
        assertFalse(frames[1].contains("great_ball") || frames[1].contains("ultra_ball"), frames[1]);
        assertTrue(frames[1].contains("poke_ball.png x=279 y=3 w=8 h=8\n"), frames[1]);
        // Onix is on the field, so its slot is revealed; fainted Geodude is dimmed and stays unnamed.
        assertTrue(frames[2].contains("great_ball.png x=279 y=3 w=8 h=8\n")
                && frames[2].contains("ultra_ball.png x=287 y=3 w=8 h=8 tint=0.50,0.50,0.50,0.50"), frames[2]);
        assertTrue(frames[2].contains("text \"Onix\" x=297 y=23"), frames[2]);
        // Hovering the fainted slot must not show the name.
        assertFalse(frames[3].contains("Geodude"), frames[3]);
    }

    @Test
    void effectivenessMultipliesBothTypesWithImmunitiesWinning() {
        // The type name matches in any case, and a null second type means a single-typed target.
        assertEquals(0.0f, TypeChart.getEffectivenessAgainstTypes("electric", "ground", null));
        // Water's 2x is multiplied by Ground's 0, so any immunity gives 0 overall.
        assertEquals(0.0f, TypeChart.getEffectivenessAgainstTypes("Electric", "water", "ground"));
        // 2 from Rock times 2 from Ground.
        assertEquals(4.0f, TypeChart.getEffectivenessAgainstTypes("water", "rock", "ground"));
        // 0.5 from Rock times 0.5 from Ground.
        assertEquals(0.25f, TypeChart.getEffectivenessAgainstTypes("poison", "rock", "ground"));
        // Half from Water and double from Grass cancel out.
        assertEquals(1.0f, TypeChart.getEffectivenessAgainstTypes("fire", "water", "grass"));
        // A repeated type counts once, giving 2 rather than 4.
        assertEquals(2.0f, TypeChart.getEffectivenessAgainstTypes("fire", "grass", "grass"));
    }

    @Test
    void damageRangeIsThePercentOfTheTargetsHpFromTheLowAndHighRoll() {
        MoveTemplate thunderbolt = new MoveTemplate("thunderbolt", "Thunderbolt", ElementalTypes.get("electric"),
                DamageCategories.get("special"), 90, 100, 15, 0, "");
        MoveDamagePreviewCalculator.AttackContext pikachu = new MoveDamagePreviewCalculator.AttackContext(
                50, 75, 70, 0, 0, null, true, "", "static", 1.0f, 60, 0);
        // Level 50, base HP 50 and base Sp. Def 50: 125 HP and 70 Sp. Def. Base damage 41; rolls 34 and 41,
        // x1.5 STAB and x2 effectiveness give 102 and 122.
        MoveDamagePreviewCalculator.DefenceContext target = new MoveDamagePreviewCalculator.DefenceContext(
                50, 50, 50, 50, 0, false, 0, 0, 1.0f, true, false);
        MoveDamagePreviewCalculator.DamagePreview preview =
                MoveDamagePreviewCalculator.calculatePreview(pikachu, target, thunderbolt, 2.0f, 1.5f);
        // 102 of 125 HP is 81.6%.
        assertEquals(81.6f, preview.minPercent(), 0.01f);
        // 122 of 125 HP is 97.6%.
        assertEquals(97.6f, preview.maxPercent(), 0.01f);
        // A zero effectiveness gives no preview at all, not a 0% range.
        assertNull(MoveDamagePreviewCalculator.calculatePreview(pikachu, target, thunderbolt, 0.0f, 1.5f));
        MoveTemplate growl = new MoveTemplate("growl", "Growl", ElementalTypes.get("normal"),
                DamageCategories.get("status"), 0, 100, 40, 0, "");
        // A status move gives no preview.
        assertNull(MoveDamagePreviewCalculator.calculatePreview(pikachu, target, growl, 1.0f, 1.0f));
    }
}
