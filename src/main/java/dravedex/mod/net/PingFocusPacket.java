/*
 * Network payload naming a focus level plus a cluster value and a galaxy-local value. It is
 * encoded as a var-int followed by two var-longs, in declaration order.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PingFocusPacket(int level, long cluster, long galaxyLocal) implements CustomPacketPayload {
    /**
     * Level codes meant for the level field. The var-int codec accepts any int, so values outside
     * 0 to 2 still decode unchanged.
     */
    public static final int LEVEL_NONE = 0, LEVEL_UNIVERSE = 1, LEVEL_CLUSTER = 2;
    public static final Type<PingFocusPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("ping_focus"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PingFocusPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PingFocusPacket::level,
            ByteBufCodecs.VAR_LONG, PingFocusPacket::cluster,
            ByteBufCodecs.VAR_LONG, PingFocusPacket::galaxyLocal,
            PingFocusPacket::new);
    @Override public Type<PingFocusPacket> type() { return TYPE; }
}
