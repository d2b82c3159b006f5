// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer (the "client" entrypoint type).
package net.fabricmc.api;

/**
 * A mod's client entrypoint: the loader creates the class named under "client" in fabric.mod.json
 * and calls {@link #onInitializeClient()} once, before the game's first tick.
 */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
