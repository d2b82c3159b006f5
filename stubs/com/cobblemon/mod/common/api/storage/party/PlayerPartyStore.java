// Stand-in for Cobblemon 1.6.0 PlayerPartyStore: a player's party as the server keeps it.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final UUID playerUuid;
    private final List<Pokemon> pokemon = new ArrayList<>();

    public PlayerPartyStore(UUID playerUuid) { this.playerUuid = playerUuid; }

    public UUID getUuid() { return playerUuid; }
    /**
     * A seventh Pokémon is refused with false here, while Cobblemon's player party sends it to the
     * PC instead.
     */
    public boolean add(Pokemon p) { return pokemon.size() < 6 && pokemon.add(p); }
    public Pokemon get(int slot) { return slot >= 0 && slot < pokemon.size() ? pokemon.get(slot) : null; }

    @Override
    public Iterator<Pokemon> iterator() { return pokemon.iterator(); }
}
