// Stand-in for Cobblemon 1.6.0's actor of a wild Pokémon: a ClientBattleActor whose class name tells it is wild.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.ActorType;
import java.util.UUID;

public class WildClientBattleActor extends ClientBattleActor {
    public WildClientBattleActor(String showdownId, String displayName, UUID uuid) {
        super(showdownId, displayName, uuid, ActorType.WILD);
    }
}
