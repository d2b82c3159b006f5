/*
 * Cobblemon battle messages are checked as the HUD draws them, and BattleMessageSubscriber's
 * bookkeeping is checked by calling it directly. The first group runs scripted battles through
 * stubhost.Host and looks for exact text and texture lines, with positions and colours, in the
 * returned frames. The second group works on static subscriber state. newBattle installs a
 * ClientBattle with a fresh id on CobblemonClient.INSTANCE and ticks, so the subscriber resets.
 * Then send builds each cobblemon.battle.* message, enqueues it and ticks, so the getters read the
 * result at once. newBattle must come first in each direct test, because the state is shared
 * between tests.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The battle state tracked from Cobblemon's battle messages, as the HUD draws it (stat stages,
 * screens, volatile statuses, hazards, the turn, type changes, what the opponent revealed), and
 * the tracker's rules: stage limits and resets, hazard layers, screen turns and a clean new battle.
 */
class BattleMessagesTest {

    /** An NPC singles battle of Ash's Pikachu against Brock's Onix. */
    private static final String SINGLES = """
            player Ash
            battle npc singles Brock
            pokemon p1a Pikachu types=electric level=50 stats=spe:110 tera=water
            pokemon p2a Onix types=rock,ground level=48 base=hp:35,atk:45,def:160,spa:30,spd:45,spe:70 moves=spikes:ground:status:0:20/20
            request
            message cobblemon.battle.turn 1
            """;

    @TempDir
    static Path configDir;

    /** The direct calls below read the config; it is kept out of the working folder. */
    @BeforeAll
    static void pointConfigAtTempDir() {
        FabricLoader.getInstance().setConfigDir(configDir);
    }

    // --- the jobs, run through the host ---

    @Test
    void boostsAndDropsShowOnBothSidesEdgeTabsAndTheSpeedBadge() {
        // A sharp boost is two stages and a slight drop is one. Pikachu's listed Speed of 110 at
        // +2 is doubled, giving the 220 on the speed badge.
        String out = stubhost.Host.run(SINGLES + """
                message cobblemon.battle.boost.sharp Pikachu cobblemon.stat.speed.name
                message cobblemon.battle.unboost.slight Onix cobblemon.stat.attack.name
                tick
                frame text
                """);
        // Pikachu's tab on the left edge: Spe +2; Onix's on the right: Atk -1; Pikachu's speed doubled.
        assertTrue(out.contains("text \"+2\" x=14 y=126 color=#FF7BFF92"), out);
        // Onix's tab sits near the right edge of the 427-pixel screen, and a drop is drawn in red
        // where a boost is green.
        assertTrue(out.contains("text \"-1\" x=417 y=90 color=#FFFF8A8A"), out);
        assertTrue(out.contains("text \"220\" x=132.8 y=39 color=#FF7BFF92"), out);
    }

    @Test
    void screenShowsItsTurnsLeftBesideTheSidesPortrait() {
        // The ally side is Ash's, so Light Screen is drawn beside the left portrait and Reflect on
        // Brock's side, each starting at five turns.
        String out = stubhost.Host.run(SINGLES + """
                message cobblemon.battle.sidestart.lightscreen cobblemon.battle.side_subject.ally
                message cobblemon.battle.sidestart.reflect cobblemon.battle.side_subject.opponent
                tick
                frame text
                """);
        assertTrue(out.contains("text \"LS:5\" x=29 y=52"), out);
        assertTrue(out.contains("text \"Ref:5\""), out);
    }

    @Test
    void volatileStatusShowsItsIconByTheAffectedPokemon() {
        // Substitute on Onix is drawn by the opponent's portrait at x=246. Leech Seed is checked
        // only for being drawn at all.
        String out = stubhost.Host.run(SINGLES + """
                message cobblemon.battle.start.substitute Onix
                message cobblemon.battle.start.leechseed Pikachu
                tick
                frame texture
                """);
        assertTrue(out.contains("textures/gui/substitute.png x=246 y=16"), out);
        assertTrue(out.contains("textures/gui/leech_seed.png"), out);
    }

    @Test
    void turnMessageShowsOnTheTurnCounter() {
        // The counter shows only the latest turn number, so the Turn 1 from SINGLES must be gone
        // once turn 7 arrives.
        String out = stubhost.Host.run(SINGLES + """
                tick
                message cobblemon.battle.turn 7
                tick
                frame text
                """);
        assertTrue(out.contains("text \"Turn 7\" x=195 y=7"), out);
        assertFalse(out.contains("\"Turn 1\""), out);
    }

    @Test
    void teraSoakRoostAndBurnUpChangeTheTypeIcons() {
        // In doubles, Terastallizing makes Pikachu Water, Roost removes Pidgeot's Flying, Burn Up
        // leaves Arcanine with no type, and a type change makes Onix Water; Arcanine therefore
        // draws no icon at all.
        String out = stubhost.Host.run("""
                player Ash
                battle npc doubles Brock
                pokemon p1a Pikachu types=electric tera=water
                pokemon p1b Pidgeot types=normal,flying
                pokemon p2a Arcanine types=fire
                pokemon p2b Onix types=rock,ground
                request
                message cobblemon.battle.turn 1
                message cobblemon.battle.terastallize Pikachu cobblemon.type.water
                message cobblemon.battle.singleturn.roost Pidgeot
                message cobblemon.battle.start.burnup Arcanine
                message cobblemon.battle.start.typechange Onix cobblemon.type.water
                tick
                frame texture
                """);
        // Only types.png lines are kept and joined, so the comparison pins down exactly which
        // icons are drawn and in what order.
        String types = String.join("\n", out.lines().filter(line -> line.contains("types.png")).toList());
        // Pikachu Water (u=72); Pidgeot Normal alone; Arcanine typeless; Onix Water alone.
        assertEquals("""
                texture cobblemon:textures/gui/types.png x=43 y=30 w=10 h=10 u=72 v=0
                texture cobblemon:textures/gui/types.png x=39 y=82 w=10 h=10
                texture cobblemon:textures/gui/types.png x=374 y=30 w=10 h=10 u=72 v=0""", types, out);
    }

    @Test
    void opponentsRevealedMovesAbilityAndItemShowOnItsEdgeTab() {
        // Only Onix's revealed details belong on its tab, so Pikachu's Thunderbolt must not appear
        // there. The frame is taken after the cursor has moved within Onix's edge tab and the 250
        // wait has passed.
        String out = stubhost.Host.run(SINGLES + """
                message cobblemon.battle.used_move Onix cobblemon.move.spikes
                message cobblemon.battle.used_move Pikachu cobblemon.move.thunderbolt
                message cobblemon.battle.ability.generic Onix cobblemon.ability.sturdy
                message cobblemon.battle.item.airballoon Onix "Air Balloon"
                tick
                open battle
                mouse move 415 120
                mouse move 415 121
                wait 250
                frame text
                """);
        // Checks start at the frame marker, so earlier output that names the same moves cannot
        // satisfy them.
        String frame = out.substring(out.indexOf("--- frame"));
        assertTrue(frame.contains("text \"Spikes\" x=327.3 y=100.1"), out);
        assertFalse(frame.contains("text \"Thunderbolt\" x=327.3"), out);
        assertTrue(frame.contains("text \"Sturdy\" x=248.1 y=154"), out);
        assertTrue(frame.contains("text \"Air Balloon\" x=327.2"), out);
    }

    @Test
    void revealedItemNameWithASuffixKeepsItsOneSpace() {
        // The Frisk message has a trailing Pokémon name after the quoted item, and the drawn item
        // name must still read with one space.
        String out = stubhost.Host.run(SINGLES + "message cobblemon.battle.item.frisk Onix \"Focus Sash\" Pikachu\n"
                + "tick\nopen battle\nmouse move 415 120\nmouse move 415 121\nwait 250\nframe text\n");
        assertTrue(out.contains("text \"Focus Sash\" x=327.2"), out);
    }

    // --- the tracker's rules, called directly ---

    @Test
    void stagesStopAtSixAndAreClearedOnSwitchOutAndByHaze() {
        newBattle();
        // Each severe boost is three stages, so three of them ask for +9 and stop at +6; the
        // defence drops stop at -6 the same way.
        send("boost.severe", "Pikachu", stat("speed"));
        send("boost.severe", "Pikachu", stat("speed"));
        send("boost.severe", "Pikachu", stat("speed"));
        send("unboost.severe", "Onix", stat("defence"));
        send("unboost.severe", "Onix", stat("defence"));
        send("unboost.severe", "Onix", stat("defence"));
        // The cap message sets Special Attack straight to -6, even for Geodude, who is not in the
        // battle.
        send("unboost.cap.single", "Geodude", stat("special_attack"));
        assertEquals(6, BattleMessageSubscriber.getStatStage(null, "Pikachu", "speed"));
        assertEquals(-6, BattleMessageSubscriber.getStatStage(null, "Onix", "defense"));
        // The stat is written "defence" and "special_attack" in the messages but asked for as
        // "defense" and "special-attack", and both spellings reach the same stage.
        assertEquals(-6, BattleMessageSubscriber.getStatStage(null, "Geodude", "special-attack"));

        // Switching out clears only that Pokémon's stages, while clearallboost clears every
        // Pokémon's.
        send("withdraw.self", "Pikachu");
        assertEquals(Map.of(), BattleMessageSubscriber.getStatStagesForPokemon("Pikachu"));
        send("clearallboost");
        assertEquals(Map.of(), BattleMessageSubscriber.getStatStagesForPokemon("Onix"));
        assertEquals(Map.of(), BattleMessageSubscriber.getStatStagesForPokemon("Geodude"));
    }

    @Test
    void hazardsStackToTheirMostLayersAndClearPerSide() {
        newBattle();
        // Four rounds try to push each hazard past its limit: Spikes stop at 3, Toxic Spikes at 2
        // and Stealth Rock at 1. Ally messages are stored under "player".
        for (int i = 0; i < 4; i++) {
            send("sidestart.spikes", side("ally"));
            send("sidestart.toxicspikes", side("ally"));
            send("sidestart.stealthrock", side("opponent"));
        }
        assertEquals(Map.of("Spikes", 3, "Toxic Spikes", 2), BattleMessageSubscriber.getHazardsForSide("player"));
        assertEquals(Map.of("Stealth Rock", 1), BattleMessageSubscriber.getHazardsForSide("opponent"));

        // Ending Spikes on the player's side removes only that entry; other hazards and the other
        // side are untouched.
        send("sideend.spikes", side("ally"));
        assertEquals(Map.of("Toxic Spikes", 2), BattleMessageSubscriber.getHazardsForSide("player"));
        assertEquals(Map.of("Stealth Rock", 1), BattleMessageSubscriber.getHazardsForSide("opponent"));
    }

    @Test
    void screenCountsDownEachTurnUntilItsEndMessage() {
        newBattle();
        // Reflect starts on turn 1 with 5 turns. Turns 2 to 5 take it to 4, 3, 2 and 1, and it
        // stays at 1 on turns 6 and 7 until its end message removes it.
        send("turn", "1");
        send("sidestart.reflect", side("opponent"));
        List<Integer> left = new ArrayList<>();
        for (int turn = 2; turn <= 7; turn++) {
            send("turn", Integer.toString(turn));
            left.add(BattleMessageSubscriber.getScreensForSide("opponent").get("Reflect"));
        }
        // A turn number seen before does not count down again.
        send("turn", "7");
        assertEquals(List.of(4, 3, 2, 1, 1, 1), left);
        assertEquals(1, BattleMessageSubscriber.getScreensForSide("opponent").get("Reflect"));

        send("sideend.reflect", side("opponent"));
        assertEquals(Map.of(), BattleMessageSubscriber.getScreensForSide("opponent"));
    }

    @Test
    void newBattleStartsClean() {
        newBattle();
        send("turn", "4");
        send("boost.slight", "Pikachu", stat("attack"));
        send("sidestart.spikes", side("ally"));
        send("sidestart.lightscreen", side("ally"));
        send("weather.raindance.start");
        send("fieldstart.electricterrain");
        send("start.burnup", "Pikachu");

        // Every kind of state was filled first, so this new battle must reset each of them,
        // including TurnCounterRenderer's turn.
        newBattle();
        assertEquals(0, BattleMessageSubscriber.getLastTurnNumber());
        assertEquals(0, TurnCounterRenderer.getCurrentTurn());
        assertEquals(Map.of(), BattleMessageSubscriber.getStatStagesForPokemon("Pikachu"));
        assertEquals(Map.of(), BattleMessageSubscriber.getHazardsForSide("player"));
        assertEquals(Map.of(), BattleMessageSubscriber.getScreensForSide("player"));
        assertEquals(null, BattleMessageSubscriber.getCurrentWeather());
        assertEquals(null, BattleMessageSubscriber.getCurrentTerrain());
        assertFalse(BattleMessageSubscriber.hasBurnedUp("Pikachu"));
    }

    /** A battle with a new id, picked up by the next tick. */
    private static void newBattle() {
        // A new random id each time lets the next tick tell this battle apart from the last one.
        CobblemonClient.INSTANCE.setBattle(new ClientBattle(UUID.randomUUID(), BattleFormat.GEN_9_SINGLES));
        BattleMessageSubscriber.tick();
    }

    /** Queues one {@code cobblemon.battle.*} message, as the handler mixin does, and processes it. */
    private static void send(String key, Object... args) {
        Object[] parts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // String arguments are wrapped with class_2561.method_43470, while components already
            // built by stat and side pass through unchanged.
            parts[i] = args[i] instanceof String text ? class_2561.method_43470(text) : args[i];
        }
        BattleMessageSubscriber.enqueue(List.of(class_2561.method_43469("cobblemon.battle." + key, parts)));
        BattleMessageSubscriber.tick();
    }

    private static class_2561 stat(String id) {
        // A stat argument is built from its message key, cobblemon.stat.<id>.name, with the id as
        // given, such as "defence".
        return class_2561.method_43471("cobblemon.stat." + id + ".name");
    }

    private static class_2561 side(String which) {
        // A side argument is built from its message key, cobblemon.battle.side_subject.<which>,
        // for "ally" or "opponent".
        return class_2561.method_43471("cobblemon.battle.side_subject." + which);
    }
}
