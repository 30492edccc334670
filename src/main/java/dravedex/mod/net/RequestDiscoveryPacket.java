/*
 * Network payload that carries only a planet world seed, encoded as a variable-length long. It has
 * the same seed field as DiscoveryInfoPacket but no discoverer string.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestDiscoveryPacket(long planetWorldSeed) implements CustomPacketPayload {
    public static final Type<RequestDiscoveryPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("request_discovery"));
    /**
     * Var-long encoding takes fewer bytes for small non-negative seeds, while negative seeds use
     * the full ten bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestDiscoveryPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, RequestDiscoveryPacket::planetWorldSeed,
            RequestDiscoveryPacket::new);
    @Override public Type<RequestDiscoveryPacket> type() { return TYPE; }
}
