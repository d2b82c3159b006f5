// Stand-in for Cobblemon 1.6.0 Stats: the permanent and battle-only stats.
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stats implements Stat {
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe"),
    EVASION("evasion"), ACCURACY("accuracy");

    private final String showdownId;

    Stats(String showdownId) { this.showdownId = showdownId; }

    @Override
    public String getShowdownId() { return showdownId; }
}
