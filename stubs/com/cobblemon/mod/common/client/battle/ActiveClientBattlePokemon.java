// Stand-in for Cobblemon 1.6.0 ActiveClientBattlePokemon: an actor's battle slot (pnx such as "p1a") and the Pokémon in it, with the tile's slide position.
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private final ClientBattleActor actor;
    private final String pnx;
    private ClientBattlePokemon battlePokemon;
    private float xDisplacement;
    private float invisibleX;

    public ActiveClientBattlePokemon(ClientBattleActor actor, String pnx, ClientBattlePokemon battlePokemon) {
        this.actor = actor;
        this.pnx = pnx;
        this.battlePokemon = battlePokemon;
    }

    public ClientBattleActor getActor() { return actor; }
    public String getActorShowdownId() { return actor.getShowdownId(); }
    public String getPNX() { return pnx; }
    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }
    /** Switches another Pokémon into this slot (null leaves it empty). */
    public void setBattlePokemon(ClientBattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }
    public float getXDisplacement() { return xDisplacement; }
    public void setXDisplacement(float xDisplacement) { this.xDisplacement = xDisplacement; }
    public float getInvisibleX() { return invisibleX; }
    public void setInvisibleX(float invisibleX) { this.invisibleX = invisibleX; }

    /** Advances the tile's slide animation; tiles here stand where they are put, so there is nothing to advance. */
    public void animate(float tickDelta) {
    }
}
