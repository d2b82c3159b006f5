package name.modid.client.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.net.payload.TeraTypePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Tera types the server sent, by Pokémon UUID.
 */
public final class TeraTypeClientData {
    /**
     * Keyed by UUID string for callers holding string ids. ConcurrentHashMap takes neither null
     * keys nor null values.
     */
    private static final Map<String, String> TERA_TYPES = new ConcurrentHashMap<>();

    private TeraTypeClientData() {
    }

    /**
     * Registers the server's Tera type payload; a blank type removes the Pokémon's entry.
     */
    public static void registerReceiver() {
        PayloadTypeRegistry.playS2C().register(TeraTypePayload.TYPE, TeraTypePayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TeraTypePayload.TYPE, (payload, context) -> {
            if (payload.pokemonUuid() == null) return;
            String key = payload.pokemonUuid().toString();
            // A null type is removed rather than stored, since the map cannot hold null.
            if (payload.teraType() == null || payload.teraType().isBlank()) {
                TERA_TYPES.remove(key);
            } else {
                TERA_TYPES.put(key, payload.teraType());
            }
        });
    }

    /** The synced Tera type (e.g. "fire") of the Pokémon with this UUID string, or null. */
    public static String getTeraType(String pokemonUuid) {
        // This check is needed because ConcurrentHashMap.get(null) throws.
        return pokemonUuid == null ? null : TERA_TYPES.get(pokemonUuid);
    }
}
