package name.modid.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Checks once at start, in the background, whether a newer version of the mod is published. The
 * address comes from the {@code updateCheckUrl} setting and answers the latest version as plain
 * text; with no address set nobody is asked. A newer version is told to the player in chat as
 * soon as a player exists. An unreachable server or an unreadable answer is only logged.
 */
public class UpdateChecker {

    private static final String MOD_ID = "cobblemon-battle-extras";
    private static final int TIMEOUT_MILLIS = 5000;

    /** The chat line waiting for a player; set by the check thread, taken by the client tick. */
    private static volatile class_2561 pendingNotice;

    public static void init() {
        String address = BattleExtrasConfig.getUpdateCheckUrl();
        if (address == null || address.isBlank()) {
            CobblemonBattleInfoClient.debug("Update check skipped: no address set");
            return;
        }

        // Registered only when a check will run, and before the thread starts, so a notice is
        // never set without the tick that delivers it.
        Services.EVENTS.registerClientTick(UpdateChecker::onClientTick);
        Thread thread = new Thread(() -> check(address.trim()), "cobblemon-battle-extras-update-check");
        // As a daemon, a slow check does not keep the game from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static void check(String address) {
        try {
            JsonObject modJson = readOwnModJson();
            if (modJson == null) {
                CobblemonBattleInfoClient.debug("Update check skipped: fabric.mod.json not found");
                return;
            }
            // A missing version field throws and is logged by the catch below.
            String running = modJson.get("version").getAsString();
            String modName = modJson.has("name") ? modJson.get("name").getAsString() : MOD_ID;

            String latest = fetchLatestVersion(address);
            if (latest == null) {
                CobblemonBattleInfoClient.debug("Update check: unreadable answer from {}", address);
                return;
            }
            // Only a strictly newer version is announced; an equal or older one is only logged.
            if (compareVersions(latest, running) > 0) {
                pendingNotice = class_2561.method_43469("chat.cobblemon-battle-extras.update_available", modName, latest, running)
                        .method_27692(class_124.field_1065);
                CobblemonBattleInfoClient.debug("Update check: {} is newer than {}", latest, running);
            } else {
                CobblemonBattleInfoClient.debug("Update check: {} is up to date (latest {})", running, latest);
            }
        } catch (Exception e) {
            CobblemonBattleInfoClient.debug("Update check failed: {}", e.toString());
        }
    }

    /** Tells the player once a notice is waiting and a player exists. */
    private static void onClientTick(class_310 mc) {
        class_2561 notice = pendingNotice;
        if (notice == null || mc == null || mc.field_1724 == null) return;
        // Cleared before sending so the notice goes out once; the local copy keeps the check and
        // the send on the same value.
        pendingNotice = null;
        mc.field_1724.method_7353(notice, false);
    }

    /**
     * Every mod on the classpath has a fabric.mod.json at its root, so the one with this mod's id
     * is picked.
     */
    private static JsonObject readOwnModJson() throws Exception {
        // Every resource of that name is scanned, since each mod brings its own.
        Enumeration<URL> resources = UpdateChecker.class.getClassLoader().getResources("fabric.mod.json");
        while (resources.hasMoreElements()) {
            try (InputStream in = resources.nextElement().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has("id") && MOD_ID.equals(json.get("id").getAsString())) {
                    return json;
                }
            }
        }
        return null;
    }

    /**
     * Reads the first line of the answer as the version; null when the status is not 200 or the
     * line does not start with a digit.
     */
    private static String fetchLatestVersion(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // A non-200 status gives null; connect and read failures throw after 5 seconds each.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                // At most 1024 bytes are read, so a large answer is cut off.
                String body = new String(in.readNBytes(1024), StandardCharsets.UTF_8).trim();
                String version = body.lines().findFirst().orElse("").trim();
                return version.matches("[0-9][0-9A-Za-z.+\\-]*") ? version : null;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Compares the dot-separated numbers before any "-" or "+" suffix; missing parts count as 0,
     * so "1.2" equals "1.2.0" and "1.10.0" is newer than "1.9.3".
     */
    private static int compareVersions(String first, String second) {
        // The suffix is dropped: "1.2.0-beta" compares equal to "1.2.0".
        String[] a = first.split("[-+]", 2)[0].split("\\.");
        String[] b = second.split("[-+]", 2)[0].split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
