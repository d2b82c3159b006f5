// Stand-in for Cobblemon 1.6.0 PersistentStatusContainer: a party Pokémon's current persistent status.
package com.cobblemon.mod.common.pokemon.status;

public class PersistentStatusContainer {
    private final PersistentStatus status;

    public PersistentStatusContainer(PersistentStatus status) { this.status = status; }

    public PersistentStatus getStatus() { return status; }
}
