// Stand-in for Cobblemon 1.6.0 BattleTypes: singles, doubles, triples and multi battles.
package com.cobblemon.mod.common.battles;

public final class BattleTypes {
    public static final BattleTypes INSTANCE = new BattleTypes();
    public static final BattleType SINGLES = of("singles", 1, 1);
    public static final BattleType DOUBLES = of("doubles", 1, 2);
    public static final BattleType TRIPLES = of("triples", 1, 3);
    public static final BattleType MULTI = of("multi", 2, 1);

    private BattleTypes() {}

    private static BattleType of(String name, int actorsPerSide, int slotsPerActor) {
        return new BattleType() {
            @Override public String getName() { return name; }
            @Override public int getActorsPerSide() { return actorsPerSide; }
            @Override public int getSlotsPerActor() { return slotsPerActor; }
            @Override public String toString() { return name; }
        };
    }
}
