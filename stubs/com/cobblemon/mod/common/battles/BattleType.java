// Stand-in for Cobblemon 1.6.0 BattleType: how many actors and slots each side has.
package com.cobblemon.mod.common.battles;

public interface BattleType {
    String getName();
    int getActorsPerSide();
    int getSlotsPerActor();
    default int getPokemonPerSide() { return getActorsPerSide() * getSlotsPerActor(); }
}
