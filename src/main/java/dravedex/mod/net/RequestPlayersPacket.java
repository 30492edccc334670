/*
 * Network payload with no fields; the arrival of its type alone carries the meaning.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestPlayersPacket() implements CustomPacketPayload {
    public static final Type<RequestPlayersPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("request_players"));
    /**
     * The unit codec writes no bytes and decodes every message to the one instance created here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPlayersPacket> CODEC = StreamCodec.unit(new RequestPlayersPacket());
    @Override public Type<RequestPlayersPacket> type() { return TYPE; }
}
