// Stand-in for Cobblemon 1.6.0 SingleActionRequest: the server asking for one active Pokémon's action, with its usable moves and gimmicks.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;

public class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private final List<InBattleMove> moveSet;
    private final List<String> gimmicks = new ArrayList<>();
    private ShowdownActionResponse response;
    private boolean trapped;

    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, List<InBattleMove> moveSet) {
        this.activePokemon = activePokemon;
        this.moveSet = moveSet;
    }

    /** A request offering the party Pokémon's moves with their current PP. */
    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, Pokemon pokemon) {
        this(activePokemon, new ArrayList<>());
        for (Move move : pokemon.getMoveSet()) {
            moveSet.add(new InBattleMove(move.getName(), move.getCurrentPp(), move.getMaxPp(), false));
        }
    }

    public ActiveClientBattlePokemon getActivePokemon() { return activePokemon; }
    public List<InBattleMove> getMoveSet() { return moveSet; }
    /** Gimmick ids offered this turn, e.g. "tera", "mega", "dynamax", "zmove". */
    public List<String> getGimmicks() { return gimmicks; }
    /** Whether the Pokémon cannot switch out (Cobblemon keeps this on the request's move set). */
    public boolean getTrapped() { return trapped; }
    public void setTrapped(boolean trapped) { this.trapped = trapped; }
    public ShowdownActionResponse getResponse() { return response; }
    public void setResponse(ShowdownActionResponse response) { this.response = response; }
}
