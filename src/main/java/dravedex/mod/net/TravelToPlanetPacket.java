/*
 * Network payload carrying a planet world seed, a planet name and a dimension key, written as one
 * var-long followed by two UTF-8 strings.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TravelToPlanetPacket(long planetWorldSeed, String planetName, String dimensionKey) implements CustomPacketPayload {
    public static final Type<TravelToPlanetPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("travel_to_planet"));
    /**
     * The dimension key travels as a plain string, so the codec does not check that it names any
     * dimension; decoding only restores the three fields in the listed order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TravelToPlanetPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, TravelToPlanetPacket::planetWorldSeed,
            ByteBufCodecs.STRING_UTF8, TravelToPlanetPacket::planetName,
            ByteBufCodecs.STRING_UTF8, TravelToPlanetPacket::dimensionKey,
            TravelToPlanetPacket::new);
    @Override public Type<TravelToPlanetPacket> type() { return TYPE; }
}
