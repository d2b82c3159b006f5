// Stand-in for Cobblemon 1.6.0 BattleMessageHandler (Kotlin object): adds received battle messages to the client battle's log.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import net.minecraft.class_310;

public final class BattleMessageHandler {
    public static final BattleMessageHandler INSTANCE = new BattleMessageHandler();

    private BattleMessageHandler() {}

    public void handle(BattleMessagePacket packet, class_310 client) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        battle.getMessages().addAll(packet.getMessages());
    }
}
