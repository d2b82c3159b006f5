// Stand-in for Fabric API's ClientPlayNetworking; the game's server is played by the host.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Payloads sent to the server are encoded with their registered codec and printed as
 * {@code [server] <- payload}. The host delivers a server payload with {@link #deliver}: it is
 * encoded and decoded with its registered server-to-client codec and handed to the receiver
 * registered for its id.
 */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(class_8710 payload) {
        // Sends with or without a connection, unlike Fabric, which throws when not in a game.
        roundTrip(PayloadTypeRegistry.playC2S(), payload);
        System.out.println("[server] <- " + payload);
    }

    /**
     * Host: delivers a payload from the server to its receiver on the client thread. Returns false
     * when no receiver is registered for its id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean deliver(T payload) {
        System.out.println("[server] -> " + payload);
        T decoded = roundTrip(PayloadTypeRegistry.playS2C(), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return false;
        }
        handler.receive(decoded, () -> class_310.method_1551());
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> T roundTrip(PayloadTypeRegistry<class_9129> registry, T payload) {
        class_8710.class_9154<T> id = (class_8710.class_9154<T>) payload.method_56479();
        class_9139<? super class_9129, T> codec = registry.codec(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id.comp_2242() + " is not registered");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * What a receiver is handed beside the payload.
     */
    @FunctionalInterface
    public interface Context {
        class_310 client();

        default class_746 player() {
            return client().field_1724;
        }
    }
}
