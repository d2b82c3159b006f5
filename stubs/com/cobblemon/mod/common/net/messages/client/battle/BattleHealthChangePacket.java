// Stand-in for Cobblemon 1.6.0 BattleHealthChangePacket: a new health (points if flat, else a 0..1 ratio) for the Pokémon at a pnx such as "p2a".
package com.cobblemon.mod.common.net.messages.client.battle;

public class BattleHealthChangePacket {
    private final String pnx;
    private final float newHealth;
    private final Float newMaxHealth;

    public BattleHealthChangePacket(String pnx, float newHealth, Float newMaxHealth) {
        this.pnx = pnx;
        this.newHealth = newHealth;
        this.newMaxHealth = newMaxHealth;
    }

    public String getPnx() { return pnx; }
    public float getNewHealth() { return newHealth; }
    public Float getNewMaxHealth() { return newMaxHealth; }
}
