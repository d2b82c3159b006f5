package name.modid.client;

import name.modid.net.payload.SyncServerConfigPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * The client's copy of the server's battle settings. Until the server sends them, opponent balls
 * are shown, turns run at 1x and the settings cannot be edited.
 */
public final class ServerConfigHolder {
    private static boolean hideOpponentPokeballTypes = false;
    private static float battleSpeedMultiplier = 1.0f;
    private static boolean canEditServerConfig = false;

    private ServerConfigHolder() {
    }

    public static boolean hideOpponentPokeballTypes() {
        return hideOpponentPokeballTypes;
    }

    public static float getBattleSpeedMultiplier() {
        return battleSpeedMultiplier;
    }

    public static boolean canEditServerConfig() {
        return canEditServerConfig;
    }

    /**
     * Registers the server's settings payload and takes over its values whenever it arrives.
     */
    public static void registerReceiver() {
        // Registered before the receiver, which is bound to this payload type.
        PayloadTypeRegistry.playS2C().register(SyncServerConfigPayload.TYPE, SyncServerConfigPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(SyncServerConfigPayload.TYPE, (payload, context) -> {
            // Each arrival replaces all three values; nothing from an earlier payload is kept.
            hideOpponentPokeballTypes = payload.hideOpponentPokeballTypes();
            battleSpeedMultiplier = payload.battleSpeedMultiplier();
            canEditServerConfig = payload.canEdit();
        });
    }
}
