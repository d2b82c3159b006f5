// Stand-in for Cobblemon 1.6.0 ActorType: who stands behind a battle actor.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER, NPC, WILD
}
