/*
 * Network payload with no fields, identified only by its type id.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ReturnHomePacket() implements CustomPacketPayload {
    public static final Type<ReturnHomePacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("return_home"));
    /**
     * unit writes nothing to the buffer and returns this same instance on every decode, so the
     * packet carries no per-message data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReturnHomePacket> CODEC = StreamCodec.unit(new ReturnHomePacket());
    @Override public Type<ReturnHomePacket> type() { return TYPE; }
}
