// Stand-in for Cobblemon 1.6.0 ClientBattleSide: the actors on one side of a battle.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final List<ClientBattleActor> actors = new ArrayList<>();

    public List<ClientBattleActor> getActors() { return actors; }

    public ClientBattleActor addActor(ClientBattleActor actor) {
        actors.add(actor);
        return actor;
    }

    public Iterable<ActiveClientBattlePokemon> getActiveClientBattlePokemon() {
        List<ActiveClientBattlePokemon> result = new ArrayList<>();
        for (ClientBattleActor actor : actors) result.addAll(actor.getActivePokemon());
        return result;
    }
}
