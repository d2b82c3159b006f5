package name.modid.client;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;

/**
 * The local player's party as the client knows it, matched to the player's battlers: by UUID in
 * the party, or by the switch the player picked for a battle slot. Gives the exact stats, speed,
 * status and choice-item boosts that the battle data alone does not carry.
 */
public final class LocalBattlePartyTracker {

    /** Party Pokémon picked in the switch menu, by the active slot of the request it answered. */
    private static final Map<ActiveClientBattlePokemon, Pokemon> SWITCH_SELECTIONS = new IdentityHashMap<>();

    private LocalBattlePartyTracker() {}

    /** Forgets every remembered switch; called when a battle starts or ends. */
    public static void clear() {
        // Nothing else removes entries, so the map keeps every remembered switch until this runs.
        SWITCH_SELECTIONS.clear();
    }

    /**
     * Remembers the party Pokémon chosen in the switch menu for the slot of the first unanswered
     * request, so the battler that comes out there is known even when its UUID is not in the party.
     */
    public static void rememberSwitchSelectionForCurrentRequest(Object pokemon) {
        if (!(pokemon instanceof Pokemon partyPokemon)) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || battle.getFirstUnansweredRequest() == null) return;
        ActiveClientBattlePokemon slot = battle.getFirstUnansweredRequest().getActivePokemon();
        if (slot != null) {
            // A later pick for the same slot replaces the earlier one; keys compare by identity,
            // so only the same slot object finds it again.
            SWITCH_SELECTIONS.put(slot, partyPokemon);
        }
    }

    /** Persistent status of the matching party Pokémon as a Showdown id (e.g. "brn"), or null. */
    public static String getEffectivePlayerStatusId(ActiveClientBattlePokemon active, ClientBattlePokemon battlePokemon) {
        Pokemon pokemon = findTrackedPokemon(active, battlePokemon);
        if (pokemon == null) return null;
        // Read by reflection; a missing method or a failed call gives null instead of an error.
        try {
            // Pokemon.getStatus() holds a container whose getStatus() is the persistent status.
            Object container = pokemon.getClass().getMethod("getStatus").invoke(pokemon);
            if (container == null) return null;
            Object status = container.getClass().getMethod("getStatus").invoke(container);
            if (status == null) return null;
            Object id = status.getClass().getMethod("getShowdownName").invoke(status);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Speed of the matching party Pokémon as displayed (Choice Scarf included), or null. */
    public static Integer getExactPlayerSpeed(ActiveClientBattlePokemon active, ClientBattlePokemon battlePokemon) {
        // A null Pokémon fails the instanceof check in resolveDisplayedSpeed, so an unknown
        // battler gives a null speed.
        return BattlePokemonSpeedResolver.resolveDisplayedSpeed(findTrackedPokemon(active, battlePokemon));
    }

    /**
     * Attack, Defence, Sp. Atk, Sp. Def and Speed of the matching party Pokémon, with its choice
     * item's boost applied; empty when the Pokémon is not known.
     */
    public static Map<Stat, Integer> getExactPlayerStats(ActiveClientBattlePokemon active, ClientBattlePokemon battlePokemon) {
        Pokemon pokemon = findTrackedPokemon(active, battlePokemon);
        if (pokemon == null) return Map.of();
        // LinkedHashMap keeps the stats in the order listed below.
        Map<Stat, Integer> stats = new LinkedHashMap<>();
        String item = CustomBattleController.getHeldItemPath(pokemon);
        Stat[] order = {Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        // Keys line up with the stats by index and use spellings that isChoiceBoosted accepts.
        String[] keys = {"attack", "defence", "specialattack", "specialdefence", "speed"};
        for (int i = 0; i < order.length; i++) {
            int value = pokemon.getStat(order[i]);
            // Stats of zero or below are left out, so the map may hold fewer than five entries.
            // The boost rounds down: 101 becomes 151.
            if (value > 0) stats.put(order[i], isChoiceBoosted(item, keys[i]) ? value * 3 / 2 : value);
        }
        return stats;
    }

    /**
     * True when the player's Pokémon holds the choice item for this stat: Choice Band for attack,
     * Choice Specs for special attack, Choice Scarf for speed.
     */
    public static boolean isChoiceItemBoostedStat(ActiveClientBattlePokemon active, ClientBattlePokemon battlePokemon, String statKey) {
        Pokemon pokemon = findTrackedPokemon(active, battlePokemon);
        if (pokemon == null) {
            // Unlike the other lookups, this one also falls back to the first party member of the
            // same species when the battler belongs to the local player.
            pokemon = BattlePokemonSpeedResolver.findBattleActorPokemon(active);
        }
        return pokemon != null && isChoiceBoosted(CustomBattleController.getHeldItemPath(pokemon), statKey);
    }

    private static boolean isChoiceBoosted(String itemPath, String statKey) {
        if (itemPath == null || statKey == null) return false;
        // Case and non-letters are dropped, so "Sp. Atk", "sp_atk" and "SPATK" all become "spatk".
        String key = statKey.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        // The item path must match exactly, in lower case.
        return switch (itemPath) {
            case "choice_band" -> key.equals("attack") || key.equals("atk");
            case "choice_specs" -> key.equals("specialattack") || key.equals("spatk") || key.equals("spa");
            case "choice_scarf" -> key.equals("speed") || key.equals("spe");
            default -> false;
        };
    }

    /**
     * The party Pokémon behind a player battler: the one with the battler's UUID, else the one
     * picked for this slot in the switch menu if it is of the same species.
     */
    private static Pokemon findTrackedPokemon(ActiveClientBattlePokemon active, ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) return null;
        Pokemon byUuid = findPartyPokemon(battlePokemon.getUuid());
        if (byUuid != null) return byUuid;
        Pokemon selected = active != null ? SWITCH_SELECTIONS.get(active) : null;
        // The switch pick counts only while the species matches, so a slot now holding a different
        // species is not given the picked Pokémon's data.
        return selected != null && isSameSpecies(selected, battlePokemon) ? selected : null;
    }

    static boolean isSameSpecies(Pokemon pokemon, ClientBattlePokemon battlePokemon) {
        try {
            // Names compare ignoring case; any failure, such as a null species, counts as
            // different.
            return pokemon.getSpecies().getName().equalsIgnoreCase(battlePokemon.getSpecies().getName());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** The party Pokémon with this UUID, or null. */
    static Pokemon findPartyPokemon(UUID uuid) {
        if (uuid == null) return null;
        for (Pokemon pokemon : getLocalParty()) {
            if (uuid.equals(pokemon.getUuid())) return pokemon;
        }
        return null;
    }

    /**
     * The local player's party: the client storage's party, or else the server-side party when
     * the game runs its own server. Empty when neither can be read.
     */
    static List<Pokemon> getLocalParty() {
        List<Pokemon> party = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        // An empty list, never null, is returned when there is nothing to read.
        if (mc == null || mc.field_1724 == null) return party;
        try {
            Object clientParty = CobblemonClient.INSTANCE.getStorage().getMyParty();
            if (clientParty instanceof Iterable<?> iterable) {
                for (Object entry : iterable) {
                    if (entry instanceof Pokemon pokemon) party.add(pokemon);
                }
            } else {
                // A party that is not Iterable is read slot by slot through a get(int) method, up
                // to six slots. A null party throws here and falls through to the server-side
                // lookup.
                for (int slot = 0; slot < 6; slot++) {
                    try {
                        Object entry = clientParty.getClass().getMethod("get", int.class).invoke(clientParty, slot);
                        if (entry instanceof Pokemon pokemon) party.add(pokemon);
                    } catch (Throwable ignored) {
                        // An unreadable slot is skipped.
                    }
                }
            }
            // An empty client party also falls through to the server-side lookup.
            if (!party.isEmpty()) return party;
        } catch (Throwable ignored) {
            // Fall through to the server-side party.
        }
        // The server-side lookup needs field_1687; without it the list is returned as it stands.
        if (mc.field_1687 == null) return party;
        try {
            // Null entries are skipped; a failure here ends the lookup with whatever was gathered.
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(mc.field_1724.method_5667(), mc.field_1687.method_30349())) {
                if (pokemon != null) party.add(pokemon);
            }
        } catch (Throwable ignored) {
            // No party known.
        }
        return party;
    }
}
