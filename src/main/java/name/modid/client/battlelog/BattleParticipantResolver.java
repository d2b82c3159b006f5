package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.client.BattleMessageSubscriber;
import name.modid.client.BattleSideHelper;

import static name.modid.client.BattleMessageSubscriber.nameKey;

/**
 * Tells which side of the current battle a name in a log line belongs to. Only a whole name
 * answers: an active Pokémon (display or species name, optionally after "the wild", "the opposing"
 * or "your"), a Pokémon already placed earlier in this battle, or a trainer. Anything else, such
 * as a longer piece of a sentence, is NEUTRAL, so callers can try growing word runs safely.
 */
public final class BattleParticipantResolver {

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
        // A side-marking prefix ("the opposing ", "your ", ...); the name after it must still be known.
        String prefix = BattleMessageSubscriber.sidePrefixOf(name);
        // The prefix is removed before lookup, so the name after it must be known on its own.
        if (prefix != null) name = name.substring(prefix.length());
        String key = nameKey(name);
        // Blank text, or text whose name key is empty, never resolves to a side.
        if (key.isEmpty()) return BattleLogEntry.ActionSide.NEUTRAL;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        boolean onPlayerSide = battle != null && BattleMessageSubscriber.findActivePokemon(BattleSideHelper.getPlayerSide(battle), key) != null;
        boolean onOpponentSide = battle != null && BattleMessageSubscriber.findActivePokemon(BattleSideHelper.getOpponentSide(battle), key) != null;
        if (prefix != null) {
            // The prefix decides, mirror matches included, but only in front of a known name.
            boolean known = onPlayerSide || onOpponentSide || KNOWN.containsKey(key);
            // Prefixes without a "player" or "opponent" mapping give NEUTRAL.
            return known ? actionSide(BattleMessageSubscriber.NAME_PREFIXES.get(prefix)) : BattleLogEntry.ActionSide.NEUTRAL;
        }
        // A name both sides have on the field cannot be told apart.
        if (onPlayerSide && onOpponentSide) return BattleLogEntry.ActionSide.NEUTRAL;
        BattleLogEntry.ActionSide side = onPlayerSide ? BattleLogEntry.ActionSide.PLAYER
                : onOpponentSide ? BattleLogEntry.ActionSide.OPPONENT : null;
        if (side != null) {
            // A single-side field match is remembered, so the name still answers once the Pokémon
            // leaves.
            KNOWN.put(key, side);
            return side;
        }
        // Checked only after the field, so a Pokémon on the field now outranks an older memory of
        // the name.
        side = KNOWN.get(key);
        if (side != null) return side;

        // Last, the text is tried as a trainer name; a no-match here gives NEUTRAL through
        // actionSide.
        return actionSide(BattleSideHelper.resolveTrainerSide(battle, name));
    }

    /** "player" or "opponent" as a log side; anything else is NEUTRAL. */
    private static BattleLogEntry.ActionSide actionSide(String side) {
        if ("player".equals(side)) return BattleLogEntry.ActionSide.PLAYER;
        if ("opponent".equals(side)) return BattleLogEntry.ActionSide.OPPONENT;
        return BattleLogEntry.ActionSide.NEUTRAL;
    }

    /**
     * Places a Pokémon name on a side, e.g. when a trainer sends it out before the battle state
     * shows it.
     */
    static void remember(String name, BattleLogEntry.ActionSide side) {
        String key = nameKey(name);
        // NEUTRAL is never stored, so a later unclear line cannot erase a known side; a different
        // side does replace it.
        if (!key.isEmpty() && side != BattleLogEntry.ActionSide.NEUTRAL) KNOWN.put(key, side);
    }

    static void clear() {
        KNOWN.clear();
    }
}
