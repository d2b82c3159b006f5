package name.modid.client.net;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import name.modid.net.payload.TeamBallsPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * The battle actors' teams as the server sent them: per actor UUID and party slot (0-5) the ball,
 * species, form and fainted state. A slot counts as revealed when the server says so or once its
 * Pokémon has been seen in the current battle.
 */
public final class TeamBallClientData {
    /**
     * Per actor UUID, slot to data. Entries go only when an empty payload arrives; a new battle
     * does not clear them.
     */
    private static final Map<UUID, Map<Integer, TeamBallsPayload.Slot>> TEAMS = new HashMap<>();
    /** Slots seen on the field, per actor; only valid for the battle in {@link #revealBattleId}. */
    private static final Map<UUID, Set<Integer>> SEEN = new HashMap<>();
    /**
     * The battle the SEEN entries belong to. It is null when they were recorded with no battle
     * running.
     */
    private static UUID revealBattleId;

    private TeamBallClientData() {
    }

    /**
     * Registers the server's team payload; each one replaces the actor's team.
     */
    public static void registerReceiver() {
        PayloadTypeRegistry.playS2C().register(TeamBallsPayload.TYPE, TeamBallsPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TeamBallsPayload.TYPE, (payload, context) -> accept(payload));
    }

    private static void accept(TeamBallsPayload payload) {
        if (payload.actorUuid() == null) return;
        // A null or empty slot list drops the actor, so hasData turns false.
        if (payload.slots() == null || payload.slots().isEmpty()) {
            TEAMS.remove(payload.actorUuid());
            return;
        }
        Map<Integer, TeamBallsPayload.Slot> team = new TreeMap<>();
        for (TeamBallsPayload.Slot slot : payload.slots()) {
            // Null entries and slots outside 0-5 are dropped. If a slot number repeats, the later
            // entry wins.
            if (slot != null && slot.slot() >= 0 && slot.slot() < 6) team.put(slot.slot(), slot);
        }
        // The new team replaces the old one; slots missing from this payload are forgotten.
        TEAMS.put(payload.actorUuid(), team);
    }

    public static boolean hasData(UUID actor) {
        Map<Integer, TeamBallsPayload.Slot> team = TEAMS.get(actor);
        // A payload whose slots were all out of range is stored as an empty map and still counts
        // as no data.
        return team != null && !team.isEmpty();
    }

    /** Slot index to ball name for the actor's known slots; empty when nothing was sent. */
    public static Map<Integer, String> getTeamBalls(UUID actor) {
        Map<Integer, String> balls = new TreeMap<>();
        // This is a fresh map on every call, so callers can change it without touching TEAMS.
        TEAMS.getOrDefault(actor, Map.of()).forEach((index, slot) -> balls.put(index, slot.ballName()));
        return balls;
    }

    public static String getBallName(UUID actor, int slot) {
        TeamBallsPayload.Slot data = slot(actor, slot);
        return data != null ? data.ballName() : null;
    }

    public static boolean isFainted(UUID actor, int slot) {
        TeamBallsPayload.Slot data = slot(actor, slot);
        return data != null && data.fainted();
    }

    public static boolean isRevealed(UUID actor, int slot) {
        TeamBallsPayload.Slot data = slot(actor, slot);
        // The server's flag wins. Seen slots count only for the running battle, so the sync comes
        // before the lookup.
        if (data != null && data.revealed()) return true;
        syncRevealBattle();
        return SEEN.getOrDefault(actor, Set.of()).contains(slot);
    }

    /** Marks a slot as seen in the current battle. */
    public static void markRevealed(UUID actor, int slot) {
        if (actor == null) return;
        // The sync runs before the add, so a slot seen now is not wiped by the next battle check.
        syncRevealBattle();
        SEEN.computeIfAbsent(actor, key -> new HashSet<>()).add(slot);
    }

    public static String getSpeciesName(UUID actor, int slot) {
        TeamBallsPayload.Slot data = slot(actor, slot);
        return data != null ? data.speciesName() : null;
    }

    public static String getSpeciesDisplayName(UUID actor, int slot) {
        TeamBallsPayload.Slot data = slot(actor, slot);
        return data != null ? data.speciesDisplayName() : null;
    }

    public static String getFormName(UUID actor, int slot) {
        TeamBallsPayload.Slot data = slot(actor, slot);
        return data != null ? data.formName() : null;
    }

    private static TeamBallsPayload.Slot slot(UUID actor, int slot) {
        Map<Integer, TeamBallsPayload.Slot> team = TEAMS.get(actor);
        return team != null ? team.get(slot) : null;
    }

    /** Seen slots belong to one battle: they are forgotten when another battle (or none) runs. */
    private static void syncRevealBattle() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID battleId = battle != null ? battle.getBattleId() : null;
        // Objects.equals also covers a null id, so leaving a battle clears the seen slots too.
        if (!Objects.equals(battleId, revealBattleId)) {
            SEEN.clear();
            revealBattleId = battleId;
        }
    }
}
