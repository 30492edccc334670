/*
 * Network payload that pairs a planet world seed with a discoverer string. The codec writes the
 * seed as a variable-length long and then the string as UTF-8, and reading rebuilds the record in
 * that same order.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DiscoveryInfoPacket(long planetWorldSeed, String discoverer) implements CustomPacketPayload {
    public static final Type<DiscoveryInfoPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("discovery_info"));
    /**
     * Field order here is the wire order, so reordering these pairs changes the byte layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DiscoveryInfoPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, DiscoveryInfoPacket::planetWorldSeed,
            ByteBufCodecs.STRING_UTF8, DiscoveryInfoPacket::discoverer,
            DiscoveryInfoPacket::new);
    @Override public Type<DiscoveryInfoPacket> type() { return TYPE; }
}
