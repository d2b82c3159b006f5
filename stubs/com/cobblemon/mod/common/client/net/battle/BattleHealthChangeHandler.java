// Stand-in for Cobblemon 1.6.0 BattleHealthChangeHandler (Kotlin object): applies a health change to the active Pokémon at the packet's pnx.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import net.minecraft.class_310;

public final class BattleHealthChangeHandler {
    public static final BattleHealthChangeHandler INSTANCE = new BattleHealthChangeHandler();

    private BattleHealthChangeHandler() {}

    public void handle(BattleHealthChangePacket packet, class_310 client) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        ClientBattlePokemon pokemon = battle.getPokemonFromPNX(packet.getPnx()).getSecond().getBattlePokemon();
        if (pokemon == null) return;
        if (packet.getNewMaxHealth() != null) pokemon.setMaxHp(packet.getNewMaxHealth());
        pokemon.setHpValue(packet.getNewHealth());
    }
}
