// Stand-in for Cobblemon 1.6.0 ClientPokedexManager: the player's Pokédex as the client knows it, per species; the host sets it.
package com.cobblemon.mod.common.api.storage.player.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;

public class ClientPokedexManager {
    private final Map<class_2960, PokedexEntryProgress> knowledge = new HashMap<>();

    public PokedexEntryProgress getKnowledgeForSpecies(class_2960 speciesId) {
        return knowledge.getOrDefault(speciesId, PokedexEntryProgress.NONE);
    }

    public void setKnowledge(class_2960 speciesId, PokedexEntryProgress progress) { knowledge.put(speciesId, progress); }
}
