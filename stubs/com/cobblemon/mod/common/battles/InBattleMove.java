// Stand-in for Cobblemon 1.6.0 InBattleMove: a move as a battle request offers it (id, PP, max PP, disabled).
package com.cobblemon.mod.common.battles;

public class InBattleMove {
    private final String id;
    private final int pp;
    private final int maxpp;
    private final boolean disabled;

    public InBattleMove(String id, int pp, int maxpp, boolean disabled) {
        this.id = id;
        this.pp = pp;
        this.maxpp = maxpp;
        this.disabled = disabled;
    }

    public String getId() { return id; }
    public int getPp() { return pp; }
    public int getMaxpp() { return maxpp; }
    public boolean getDisabled() { return disabled; }
    public boolean canBeUsed() { return pp > 0 && !disabled; }
}
