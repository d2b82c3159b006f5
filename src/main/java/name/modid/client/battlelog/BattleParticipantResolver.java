package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.client.BattleSideHelper;

/**
 * Tells which side of the current battle a name in a log line belongs to. Only a whole name
 * answers: an active Pokémon (display or species name, optionally after "the wild", "the opposing"
 * or "your"), a Pokémon already placed earlier in this battle, or a trainer. Anything else, such
 * as a longer piece of a sentence, is NEUTRAL, so callers can try growing word runs safely.
 */
public final class BattleParticipantResolver {

    /** Lower-case text prefixes that mark a side; the name after them must still be known. */
    private static final Map<String, BattleLogEntry.ActionSide> PREFIXES = Map.of(
            "the opposing ", BattleLogEntry.ActionSide.OPPONENT,
            "opposing ", BattleLogEntry.ActionSide.OPPONENT,
            "the wild ", BattleLogEntry.ActionSide.OPPONENT,
            "wild ", BattleLogEntry.ActionSide.OPPONENT,
            "the foe ", BattleLogEntry.ActionSide.OPPONENT,
            "foe ", BattleLogEntry.ActionSide.OPPONENT,
            "your ", BattleLogEntry.ActionSide.PLAYER);

    /**
     * Pokémon names placed on a side during this battle, by name key. They keep answering after
     * the Pokémon has left the field.
     */
    private static final Map<String, BattleLogEntry.ActionSide> KNOWN = new ConcurrentHashMap<>();

    private BattleParticipantResolver() {
    }

    public static BattleLogEntry.ActionSide resolveSide(String text) {
        if (text == null) return BattleLogEntry.ActionSide.NEUTRAL;
        String name = text.trim();
        String lower = name.toLowerCase(Locale.ROOT);
        BattleLogEntry.ActionSide prefixSide = null;
        for (Map.Entry<String, BattleLogEntry.ActionSide> prefix : PREFIXES.entrySet()) {
            if (lower.startsWith(prefix.getKey())) {
                prefixSide = prefix.getValue();
                name = name.substring(prefix.getKey().length());
                break;
            }
        }
        String key = nameKey(name);
        if (key.isEmpty()) return BattleLogEntry.ActionSide.NEUTRAL;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        boolean onPlayerSide = battle != null && hasActive(BattleSideHelper.getPlayerSide(battle), key);
        boolean onOpponentSide = battle != null && hasActive(BattleSideHelper.getOpponentSide(battle), key);
        if (prefixSide != null) {
            // The prefix decides, mirror matches included, but only in front of a known name.
            boolean known = onPlayerSide || onOpponentSide || KNOWN.containsKey(key);
            return known ? prefixSide : BattleLogEntry.ActionSide.NEUTRAL;
        }
        // A name both sides have on the field cannot be told apart.
        if (onPlayerSide && onOpponentSide) return BattleLogEntry.ActionSide.NEUTRAL;
        BattleLogEntry.ActionSide side = onPlayerSide ? BattleLogEntry.ActionSide.PLAYER
                : onOpponentSide ? BattleLogEntry.ActionSide.OPPONENT : null;
        if (side != null) {
            KNOWN.put(key, side);
            return side;
        }
        side = KNOWN.get(key);
        if (side != null) return side;

        String trainerSide = BattleSideHelper.resolveTrainerSide(battle, name);
        if ("player".equals(trainerSide)) return BattleLogEntry.ActionSide.PLAYER;
        if ("opponent".equals(trainerSide)) return BattleLogEntry.ActionSide.OPPONENT;
        return BattleLogEntry.ActionSide.NEUTRAL;
    }

    /**
     * Places a Pokémon name on a side, e.g. when a trainer sends it out before the battle state
     * shows it.
     */
    static void remember(String name, BattleLogEntry.ActionSide side) {
        String key = nameKey(name);
        if (!key.isEmpty() && side != BattleLogEntry.ActionSide.NEUTRAL) KNOWN.put(key, side);
    }

    static void clear() {
        KNOWN.clear();
    }

    /**
     * Lower case with letters and digits only: "Mr. Mime" and "mr mime" both give "mrmime".
     */
    static String nameKey(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static boolean hasActive(ClientBattleSide side, String key) {
        if (side == null) return false;
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon != null && (key.equals(nameKey(pokemon.getDisplayName().getString()))
                        || key.equals(nameKey(pokemon.getSpecies().getName())))) {
                    return true;
                }
            }
        }
        return false;
    }
}
