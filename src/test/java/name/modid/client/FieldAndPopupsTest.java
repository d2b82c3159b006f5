package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubhost.Host;

import org.junit.jupiter.api.Test;

/**
 * Ability popups, the weather and terrain labels, the battle info panel and the update check, each
 * run through the stand-in host.
 */
class FieldAndPopupsTest {

    /** Ash at the origin in a wild battle; the stat tabs are off to keep frames short. */
    private static final String BATTLE = """
            config customBattleUiSplitMigrated true
            config enableCustomEdgeStatTabs false
            player Ash 0 64 0
            battle wild singles Rattata
            pokemon p1a Pikachu types=electric
            pokemon p2a Rattata types=normal
            """;

    /** The printed frames, in order. */
    private static String[] frames(String out) {
        // The first element is output before any frame and is dropped. With no frames the array is
        // empty.
        String[] parts = out.split("--- frame \\d+\\R");
        return java.util.Arrays.copyOfRange(parts, 1, parts.length);
    }

    /** The opponent's popup sits on the right and lasts 3 s = 60 ticks from its first tick. */
    @Test
    void abilityPopupShownOnItsSideUntilItsDurationEnds() {
        // The popup's first tick plus 59 more makes 60, so it is still shown. The 61st tick
        // removes it.
        String[] frames = frames(Host.run(BATTLE + """
                message cobblemon.battle.ability.generic Rattata cobblemon.ability.guts
                tick
                frame text
                tick 59
                frame text
                tick
                frame text
                """));
        assertTrue(frames[0].contains("text \"Rattata\" x=373 y=132") && frames[0].contains("text \"Guts\" x=373 y=142"), frames[0]);
        assertTrue(frames[1].contains("text \"Guts\""), frames[1]);
        assertFalse(frames[2].contains("text \"Guts\""), frames[2]);
    }

    /** With "Popup Centered" set, the player's popup is in the middle instead of on the left. */
    @Test
    void abilityPopupCentredWhenSet() {
        String out = Host.run("config abilityPopupCentered true\n" + BATTLE + """
                message cobblemon.battle.ability.generic Pikachu cobblemon.ability.static
                tick
                frame text
                """);
        // x=192 is the centred position, used in place of the player's usual left-hand spot.
        assertTrue(out.contains("text \"Pikachu\" x=192 y=110") && out.contains("text \"Static\" x=192 y=120"), out);
    }

    @Test
    void weatherAndTerrainShownAndClearedWhenTheyEnd() {
        String[] frames = frames(Host.run(BATTLE + """
                message cobblemon.battle.weather.sandstorm.start
                message cobblemon.battle.fieldstart.psychicterrain
                tick
                frame text
                message cobblemon.battle.weather.sandstorm.end
                message cobblemon.battle.fieldend.psychicterrain
                tick
                frame text
                """));
        // Only the labels are checked here, not their positions.
        assertTrue(frames[0].contains("text \"Sandstorm\" x=") && frames[0].contains("text \"Psychic Terrain\" x="), frames[0]);
        assertFalse(frames[1].contains("Sandstorm") || frames[1].contains("Psychic Terrain"), frames[1]);
    }

    /**
     * Misty is 12 blocks away and listed; Brock, 50 blocks away, is outside the 32-block radius. In
     * doubles the panel sits below the lower opponent's stat strip (rows 98..111).
     */
    @Test
    void infoPanelShowsTurnAndNearbyPlayers() {
        String out = Host.run(BATTLE + """
                entity player Misty 12 64 0
                entity player Brock 50 64 0
                message cobblemon.battle.turn 3
                tick
                frame text
                """);
        assertTrue(out.contains("text \"Turn 3\" x=329 y=65"), out);
        assertTrue(out.contains("text \"Nearby trainers\" x=329 y=75") && out.contains("text \" Misty\" x=329 y=85"), out);
        assertFalse(out.contains("text \" Brock\""), out);

        String doubles = Host.run(BATTLE.replace("battle wild singles Rattata", "battle npc doubles Whitney") + """
                pokemon p1b Cyndaquil types=fire
                pokemon p2b Clefairy types=fairy
                message cobblemon.battle.turn 1
                tick
                frame text
                """);
        // In doubles the panel starts at y=117 instead of the singles y=65.
        assertTrue(doubles.contains("text \"Turn 1\" x=329 y=117"), doubles);
    }

    /** Starts the mod with the update check pointed at the address, then waits until the check has ended. */
    private static String startWithUpdateCheck(String address) {
        return Host.run("config updateCheckUrl " + address + "\nplayer Ash\nwait 30000 cobblemon-battle-extras-update-check\ntick\n");
    }

    private static HttpServer serve(String latest) throws Exception {
        // Port 0 lets the system pick a free port, bound to the loopback address only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latest.txt", exchange -> {
            // The version is the first line. The trailing line checks that later lines do not get
            // into the version.
            byte[] body = (latest + "\nrelease notes\n").getBytes(StandardCharsets.UTF_8);
            // The stated length matches the body exactly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void updateCheckTellsThePlayerOfANewerVersion() throws Exception {
        HttpServer server = serve("1.10.0");
        try {
            String out = startWithUpdateCheck("http://127.0.0.1:" + server.getAddress().getPort() + "/latest.txt");
            assertTrue(out.contains("[chat] A newer version of Cobblemon Battle Extras is available: 1.10.0 (installed: 1.0.0)"), out);
        } finally {
            server.stop(0);
        }
    }

    /** The same version ("1.0" equals the running 1.0.0) and a server that is not there tell nothing. */
    @Test
    void updateCheckSilentWhenUpToDateOrUnreachable() throws Exception {
        HttpServer server = serve("1.0");
        int port = server.getAddress().getPort();
        try {
            String out = startWithUpdateCheck("http://127.0.0.1:" + port + "/latest.txt");
            assertFalse(out.contains("[chat]"), out);
        } finally {
            server.stop(0);
        }
        // The server is stopped by now, so the same address refuses the connection and covers the
        // unreachable case.
        String out = startWithUpdateCheck("http://127.0.0.1:" + port + "/latest.txt");
        assertFalse(out.contains("[chat]"), out);
    }
}
