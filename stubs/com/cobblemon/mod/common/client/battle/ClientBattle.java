// Stand-in for Cobblemon 1.6.0 ClientBattle: the battle the client is in (format, both sides, pending action requests, message log, minimised state).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.BattleFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import kotlin.Pair;
import net.minecraft.class_2561;

public class ClientBattle {
    private final UUID battleId;
    private final BattleFormat battleFormat;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private boolean minimised;
    private final List<class_2561> messages = new ArrayList<>();
    private final List<SingleActionRequest> pendingActionRequests = new ArrayList<>();

    public ClientBattle(UUID battleId, BattleFormat battleFormat) {
        this.battleId = battleId;
        this.battleFormat = battleFormat;
    }

    public UUID getBattleId() { return battleId; }
    public BattleFormat getBattleFormat() { return battleFormat; }
    public ClientBattleSide getSide1() { return side1; }
    public ClientBattleSide getSide2() { return side2; }
    public boolean getMinimised() { return minimised; }
    public void setMinimised(boolean minimised) { this.minimised = minimised; }
    /** The battle log lines received so far. */
    public List<class_2561> getMessages() { return messages; }
    /** This turn's action requests; the host adds them, the battle GUI answers them. */
    public List<SingleActionRequest> getPendingActionRequests() { return pendingActionRequests; }

    public SingleActionRequest getFirstUnansweredRequest() {
        for (SingleActionRequest request : pendingActionRequests) {
            if (request.getResponse() == null) return request;
        }
        return null;
    }

    public ClientBattleSide getSideOf(ClientBattleActor actor) {
        return side1.getActors().contains(actor) ? side1 : side2;
    }

    public ClientBattleSide getOppositeSide(ClientBattleActor actor) {
        return getSideOf(actor) == side1 ? side2 : side1;
    }

    /** The actor and active slot for a pnx such as "p2a". */
    public Pair<ClientBattleActor, ActiveClientBattlePokemon> getPokemonFromPNX(String pnx) {
        for (ClientBattleSide side : List.of(side1, side2)) {
            for (ClientBattleActor actor : side.getActors()) {
                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                    if (active.getPNX().equals(pnx)) return new Pair<>(actor, active);
                }
            }
        }
        throw new NoSuchElementException("No active Pokémon at " + pnx);
    }
}
