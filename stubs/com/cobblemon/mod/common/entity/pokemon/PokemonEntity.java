// Stand-in for Cobblemon 1.6.0 PokemonEntity: a Pokémon in the world, carrying its Pokemon.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1297;

public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;

    public PokemonEntity(Pokemon pokemon) {
        super(pokemon.getUuid(), pokemon.getDisplayName());
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }
}
