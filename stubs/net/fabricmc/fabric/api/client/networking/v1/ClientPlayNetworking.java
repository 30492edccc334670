// Stand-in for Fabric API (stubs/): Fabric is not served here; only what universemod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> HANDLERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                              PlayPayloadHandler<T> handler) {
        // A later handler for the same id replaces the earlier one here, unlike Fabric API, where
        // registration keeps the first handler and returns false.
        HANDLERS.put(type.id(), handler);
    }

    public static void send(CustomPacketPayload payload) {
        if (Minecraft.getInstance().getConnection() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        Minecraft.getInstance().getConnection().send(payload);
    }

    /** Host side: hands a payload that arrived from the server to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) HANDLERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
