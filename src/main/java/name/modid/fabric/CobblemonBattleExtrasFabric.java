package name.modid.fabric;

import name.modid.client.CobblemonBattleExtrasClient;
import name.modid.client.ServerConfigHolder;
import name.modid.client.net.TeamBallClientData;
import name.modid.client.net.TeraTypeClientData;
import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.platform.Services;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Fabric client entrypoint: registers the payloads and their receivers, starts the mod and runs
 * its per-tick work at the end of every client tick.
 */
public class CobblemonBattleExtrasFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The client's only client-to-server payload. Its type must be registered before any code
        // sends it.
        PayloadTypeRegistry.playC2S().register(UpdateServerConfigPayload.TYPE, UpdateServerConfigPayload.CODEC);
        ServerConfigHolder.registerReceiver();
        TeamBallClientData.registerReceiver();
        TeraTypeClientData.registerReceiver();

        // Receivers are registered first, then the mod starts. The tick hook is added last.
        CobblemonBattleExtrasClient.init();
        // The client argument is ignored; onClientTick reads what it needs itself.
        Services.EVENTS.registerClientTick(client -> CobblemonBattleExtrasClient.onClientTick());
    }
}
