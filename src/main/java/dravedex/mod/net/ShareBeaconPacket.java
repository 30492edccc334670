/*
 * Network payload that pairs a planet world seed with a planet name, encoded as a var-long and
 * then a UTF-8 string, in that order.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShareBeaconPacket(long planetWorldSeed, String planetName) implements CustomPacketPayload {
    public static final Type<ShareBeaconPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("share_beacon"));
    /**
     * Both encoding and decoding follow the field order listed here, so changing it changes the
     * wire format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShareBeaconPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, ShareBeaconPacket::planetWorldSeed,
            ByteBufCodecs.STRING_UTF8, ShareBeaconPacket::planetName,
            ShareBeaconPacket::new);
    @Override public Type<ShareBeaconPacket> type() { return TYPE; }
}
