// Stand-in for Cobblemon 1.6.0 BattleFormat: the rules of a battle, here just its battle type.
package com.cobblemon.mod.common.battles;

public class BattleFormat {
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat(BattleTypes.SINGLES);
    public static final BattleFormat GEN_9_DOUBLES = new BattleFormat(BattleTypes.DOUBLES);
    public static final BattleFormat GEN_9_TRIPLES = new BattleFormat(BattleTypes.TRIPLES);
    public static final BattleFormat GEN_9_MULTI = new BattleFormat(BattleTypes.MULTI);

    private final BattleType battleType;

    public BattleFormat(BattleType battleType) { this.battleType = battleType; }

    public BattleType getBattleType() { return battleType; }

    @Override
    public String toString() { return battleType.getName(); }
}
