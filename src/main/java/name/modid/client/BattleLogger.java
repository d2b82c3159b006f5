package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.BattleLogEntry;
import name.modid.client.battlelog.BattleLogManager;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;

/**
 * Follows each battle from start to end: tells the battle type from the opposing actors, shows the
 * battle log in chat one finished turn at a time, and writes the whole log of each battle to a
 * text file under battle-logs in the config folder when recording is on.
 */
public class BattleLogger {

    /**
     * Written into the log file header.
     */
    public enum BattleType {
        PVP,
        NPC,
        WILD,
        UNKNOWN
    }

    /**
     * Resolved against the platform's config folder.
     */
    private static final String LOG_FOLDER = "cobblemon-battle-extras/battle-logs";
    /**
     * No colons or spaces, so the start time can serve as a file name; it only resolves to the
     * second.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final DateTimeFormatter HEADER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int CHAT_PREFIX_COLOR = 0xAAAAAA;

    // Taken at battle start, because the battle is gone by the time it ends.
    private static LocalDateTime startTime = null;
    /**
     * These keep the last battle's values until the next start; writeLog reads them when the
     * battle ends.
     */
    private static BattleType battleType = BattleType.UNKNOWN;
    private static String playerNames = "";
    private static String opponentNames = "";

    public static void init() {
        CobblemonBattleInfoClient.debug("Battle logger initialized (recording: {}, chat: {})",
                BattleExtrasConfig.isBattleLogRecordingEnabled(), BattleExtrasConfig.isBattleLogChatMessagesEnabled());
    }

    public static void onBattleStart() {
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            // The time is taken first, so a failure in the lookups below still leaves the file
            // named after this battle.
            startTime = LocalDateTime.now();
            battleType = resolveBattleTypeForCurrentBattle();
            playerNames = actorNames(BattleSideHelper.getPlayerSide(battle));
            opponentNames = actorNames(BattleSideHelper.getOpponentSide(battle));
            CobblemonBattleInfoClient.debug("[BattleLogger] {} battle started: {} vs {}", battleType, playerNames, opponentNames);
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[BattleLogger] Failed to record the battle start", t);
        }
    }

    /**
     * Shows the last turn's lines in chat, then writes the log file when recording is on.
     */
    public static void onBattleEnd(String result) {
        try {
            List<BattleLogEntry> entries = BattleLogManager.getEntriesView();
            // Index of the last TURN entry, or 0 when there is none, so the whole log is shown
            // then. For TURN 1, a, TURN 2, b, c the lines start at TURN 2.
            int lastTurnStart = 0;
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getType() == BattleLogEntry.EntryType.TURN) lastTurnStart = i;
            }
            showLogLinesInChat(entries.subList(lastTurnStart, entries.size()));
            // An empty log writes no file, even with recording on.
            if (BattleExtrasConfig.isBattleLogRecordingEnabled() && !entries.isEmpty()) {
                writeLog(entries, result);
            }
            CobblemonBattleInfoClient.debug("[BattleLogger] Battle ended: {}", result);
        } catch (Throwable t) {
            // Only the message is logged, not the stack trace.
            CobblemonBattleInfoClient.LOGGER.error("[BattleLogger] Failed to finish the battle log: {}", t.getMessage());
        }
    }

    /**
     * WILD if any opposing actor is a wild Pokémon, else PVP if any is a player, else NPC for a
     * trainer; UNKNOWN without a battle or when no actor tells.
     */
    public static BattleType resolveBattleTypeForCurrentBattle() {
        ClientBattleSide opponents = BattleSideHelper.getOpponentSide(CobblemonClient.INSTANCE.getBattle());
        if (opponents == null) return BattleType.UNKNOWN;
        // A WILD actor wins at once, PLAYER beats NPC in any order, and NPC is only taken while
        // nothing else has matched: an NPC actor followed by a player actor gives PVP.
        BattleType type = BattleType.UNKNOWN;
        for (ClientBattleActor actor : opponents.getActors()) {
            // The kind includes the class name, so a match there counts as much as one in the
            // actor type.
            String kind = actorKind(actor);
            if (kind.contains("WILD")) return BattleType.WILD;
            if (kind.contains("PLAYER")) {
                type = BattleType.PVP;
            } else if (type == BattleType.UNKNOWN && (kind.contains("NPC") || kind.contains("TRAINER"))) {
                type = BattleType.NPC;
            }
        }
        return type;
    }

    /**
     * Shows log lines in chat, each behind a grey "[Battle Log]" tag, when chat messages are on.
     */
    public static void showLogLinesInChat(List<BattleLogEntry> entries) {
        if (!BattleExtrasConfig.isBattleLogChatMessagesEnabled()) return;
        for (BattleLogEntry entry : entries) {
            // The tag alone gets the grey colour; the entry's message is appended as it stands.
            showInChat(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("[Battle Log] ").method_27696(class_2583.field_24360.method_36139(CHAT_PREFIX_COLOR)))
                    .method_10852(entry.getMessage()));
        }
    }

    /**
     * Adds a line to the player's chat.
     */
    public static void showInChat(class_2561 message) {
        class_310 mc = class_310.method_1551();
        // Until the in-game HUD exists, the line is dropped.
        if (mc.field_1705 != null) {
            mc.field_1705.method_1743().method_1812(message);
        }
    }

    /**
     * The actor's class name, plus its type (Cobblemon's actor type).
     */
    private static String actorKind(ClientBattleActor actor) {
        // Locale.ROOT keeps the upper-casing the same in every user locale.
        return (actor.getClass().getSimpleName() + ' ' + actor.getType()).toUpperCase(Locale.ROOT);
    }

    /**
     * Display names joined with ", "; empty for a null side or a side without actors.
     */
    private static String actorNames(ClientBattleSide side) {
        StringJoiner names = new StringJoiner(", ");
        if (side != null) {
            for (ClientBattleActor actor : side.getActors()) names.add(actor.getDisplayName().getString());
        }
        return names.toString();
    }

    /**
     * One file per battle, named after its start time; one line per entry, with its turn.
     */
    private static void writeLog(List<BattleLogEntry> entries, String result) throws IOException {
        // Falls back to now when no start time was recorded.
        LocalDateTime start = startTime != null ? startTime : LocalDateTime.now();
        Path folder = Services.PLATFORM.getConfigDir().resolve(LOG_FOLDER);
        Files.createDirectories(folder);
        Path file = folder.resolve(FILE_TIME.format(start) + ".txt");

        List<String> lines = new ArrayList<>();
        lines.add("Battle log: " + battleType + " battle, started " + HEADER_TIME.format(start));
        lines.add("Player: " + playerNames);
        lines.add("Opponent: " + opponentNames);
        lines.add("Result: " + result);
        lines.add("");
        for (BattleLogEntry entry : entries) {
            lines.add("[Turn " + entry.getTurn() + "] " + entry.getMessage().getString());
        }
        // With no open options, the file is created, or truncated if it exists, before writing.
        Files.write(file, lines, StandardCharsets.UTF_8);
        CobblemonBattleInfoClient.LOGGER.info("Battle log saved to {}", file);
    }
}
