// Stand-in for Cobblemon 1.6.0 BattleSelectActionsPacket: the client's chosen actions for a battle; sendToServer prints it.
package com.cobblemon.mod.common.net.messages.server.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import java.util.List;
import java.util.UUID;

public class BattleSelectActionsPacket {
    private final UUID battleId;
    private final List<ShowdownActionResponse> showdownActionResponses;

    public BattleSelectActionsPacket(UUID battleId, List<ShowdownActionResponse> showdownActionResponses) {
        this.battleId = battleId;
        this.showdownActionResponses = showdownActionResponses;
    }

    public UUID getBattleId() { return battleId; }
    public List<ShowdownActionResponse> getShowdownActionResponses() { return showdownActionResponses; }

    /**
     * Only prints the packet to standard output, whereas Cobblemon's sendToServer sends it over
     * the network to the server.
     */
    public void sendToServer() {
        System.out.println("[server] <- " + this);
    }

    @Override
    public String toString() {
        return "BattleSelectActionsPacket battleId=" + battleId + " actions=" + showdownActionResponses;
    }
}
