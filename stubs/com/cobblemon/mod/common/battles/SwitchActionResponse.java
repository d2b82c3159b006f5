// Stand-in for Cobblemon 1.6.0 SwitchActionResponse: switch in the party Pokémon with this UUID.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public class SwitchActionResponse implements ShowdownActionResponse {
    private final UUID newPokemonId;

    public SwitchActionResponse(UUID newPokemonId) { this.newPokemonId = newPokemonId; }

    public UUID getNewPokemonId() { return newPokemonId; }

    @Override
    public String toString() { return "switch " + newPokemonId; }
}
