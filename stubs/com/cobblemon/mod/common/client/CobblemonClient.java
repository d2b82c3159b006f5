// Stand-in for Cobblemon 1.6.0 CobblemonClient (Kotlin object): the client's current battle (static backing field "battle"), storage and Pokédex.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.api.storage.player.client.ClientPokedexManager;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();
    private static ClientBattle battle;
    private static final ClientStorageManager storage = new ClientStorageManager();
    private static final ClientPokedexManager clientPokedexData = new ClientPokedexManager();

    private CobblemonClient() {}

    public ClientBattle getBattle() { return battle; }
    /** Starts (or with null ends) the client's battle. */
    public void setBattle(ClientBattle value) { battle = value; }
    public ClientStorageManager getStorage() { return storage; }
    public ClientPokedexManager getClientPokedexData() { return clientPokedexData; }
}
