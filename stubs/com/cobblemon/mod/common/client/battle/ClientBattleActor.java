// Stand-in for Cobblemon 1.6.0 ClientBattleActor: a player, NPC trainer or wild Pokémon taking part in a battle, with its active slots and team.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class ClientBattleActor {
    private final String showdownId;
    private final String displayName;
    private final UUID uuid;
    private final ActorType type;
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();
    private final List<Pokemon> pokemon = new ArrayList<>();

    /** {@code showdownId} is "p1", "p2", ...; {@code type} tells a player, an NPC and a wild Pokémon apart. */
    public ClientBattleActor(String showdownId, String displayName, UUID uuid, ActorType type) {
        this.showdownId = showdownId;
        this.displayName = displayName;
        this.uuid = uuid;
        this.type = type;
    }

    public String getShowdownId() { return showdownId; }
    public class_5250 getDisplayName() { return class_2561.method_43470(displayName); }
    public UUID getUuid() { return uuid; }
    public ActorType getType() { return type; }
    public List<ActiveClientBattlePokemon> getActivePokemon() { return activePokemon; }
    /** The actor's team as far as the client knows it (the local player's own party). */
    public List<Pokemon> getPokemon() { return pokemon; }

    /** Puts a Pokémon into this actor's next slot, pnx = showdown id + 'a', 'b', ... */
    public ActiveClientBattlePokemon addActivePokemon(ClientBattlePokemon battlePokemon) {
        ActiveClientBattlePokemon active = new ActiveClientBattlePokemon(this, showdownId + (char) ('a' + activePokemon.size()), battlePokemon);
        activePokemon.add(active);
        return active;
    }
}
