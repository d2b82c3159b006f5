// Stand-in for Cobblemon 1.6.0 ClientParty: the local player's party as the client sees it (six slots).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ClientParty implements Iterable<Pokemon> {
    private final Pokemon[] slots = new Pokemon[6];

    public Pokemon get(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }
    public void set(int slot, Pokemon pokemon) { slots[slot] = pokemon; }

    public Pokemon findByUUID(UUID uuid) {
        for (Pokemon p : slots) {
            if (p != null && p.getUuid().equals(uuid)) return p;
        }
        return null;
    }

    public List<Pokemon> getSlots() { return Arrays.asList(slots); }

    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> present = new ArrayList<>();
        for (Pokemon p : slots) if (p != null) present.add(p);
        return present.iterator();
    }

    @Override
    public String toString() { return Objects.toString(Arrays.asList(slots)); }
}
