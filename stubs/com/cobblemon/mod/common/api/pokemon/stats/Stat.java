// Stand-in for Cobblemon 1.6.0 Stat: a Pokémon stat (implemented by Stats).
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getShowdownId();
}
