package name.modid.client;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_310;

/**
 * Finds the local player's party Pokémon behind a battler and the speed shown for it.
 */
public final class BattlePokemonSpeedResolver {

    private BattlePokemonSpeedResolver() {}

    /**
     * The party Pokémon of the local player behind this battler: the one with the battler's UUID,
     * else, when the battler's actor is the local player, the first party member of its species.
     * Null for other actors or when nothing matches.
     */
    public static Pokemon findBattleActorPokemon(ActiveClientBattlePokemon active) {
        if (active == null || active.getBattlePokemon() == null) return null;
        ClientBattlePokemon battlePokemon = active.getBattlePokemon();
        Pokemon byUuid = LocalBattlePartyTracker.findPartyPokemon(battlePokemon.getUuid());
        if (byUuid != null) return byUuid;

        // The species fallback applies only to the local player's own battlers, so an opponent of
        // the same species is never matched to a party member.
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || active.getActor() == null
                || !mc.field_1724.method_5667().equals(active.getActor().getUuid())) {
            return null;
        }
        // With several party members of one species, the first in party order wins.
        for (Pokemon pokemon : LocalBattlePartyTracker.getLocalParty()) {
            if (LocalBattlePartyTracker.isSameSpecies(pokemon, battlePokemon)) return pokemon;
        }
        return null;
    }

    /**
     * Speed of a party Pokémon as the battle shows it before stages: its Speed stat, raised by half
     * with a Choice Scarf. Null when the value is not a Pokémon or has no positive speed.
     */
    public static Integer resolveDisplayedSpeed(Object pokemon) {
        if (!(pokemon instanceof Pokemon partyPokemon)) return null;
        int speed = partyPokemon.getStat(Stats.SPEED);
        if (speed <= 0) return null;
        // Integer math rounds the Scarf boost down: 101 speed gives 151.
        return "choice_scarf".equals(CustomBattleController.getHeldItemPath(partyPokemon)) ? speed * 3 / 2 : speed;
    }
}
