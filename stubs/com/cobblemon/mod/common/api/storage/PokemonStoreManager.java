// Stand-in for Cobblemon 1.6.0 PokemonStoreManager: the server's Pokémon storage, one party per player UUID.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_5455;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    /** The player's party, created empty on first use. */
    public PlayerPartyStore getParty(UUID playerUuid, class_5455 registryAccess) {
        return parties.computeIfAbsent(playerUuid, PlayerPartyStore::new);
    }
}
