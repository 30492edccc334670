/*
 * Checks that each network packet's stream codec writes a packet that reads back equal and that
 * decoding uses up every written byte. roundTrip encodes into one buffer, copies its bytes into a
 * new buffer and decodes from that. The test feeds it edge values such as negative, minimum and
 * maximum longs, non-ASCII and formatting-code text, and packets with no fields.
 */
package dravedex.mod.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PacketCodecTest {

    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T packet) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, packet);
        // Reads from a new buffer built from the written bytes, so decoding starts at the first
        // byte and not at the writer's end position.
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        assertEquals(packet, codec.decode(in));
        // No bytes left over means the decoder read exactly what the encoder wrote; a decoder that
        // read too little would leave bytes here.
        assertEquals(0, in.readableBytes());
    }

    @Test
    void everyPacketReadsBackAsWritten() {
        roundTrip(DiscoveryInfoPacket.CODEC, new DiscoveryInfoPacket(-1L, "Ålice"));
        roundTrip(JoinPlayerPacket.CODEC, new JoinPlayerPacket("not-a-uuid"));
        roundTrip(PingFocusPacket.CODEC, new PingFocusPacket(2, 1844L, 99_999_999L));
        roundTrip(PingListPacket.CODEC, new PingListPacket(1, 12L,
                List.of(new PingListPacket.Entry("Bob", 3L), new PingListPacket.Entry("Eve", Long.MIN_VALUE))));
        roundTrip(PlayerLocationsPacket.CODEC, new PlayerLocationsPacket(List.of(
                new PlayerLocationsPacket.Entry("u1", "Bob", "minecraft:overworld", "Home world"),
                new PlayerLocationsPacket.Entry("u2", "Eve", "universemod:planet_n5", "Planet X"))));
        roundTrip(RequestDiscoveryPacket.CODEC, new RequestDiscoveryPacket(Long.MAX_VALUE));
        roundTrip(RequestPlayersPacket.CODEC, new RequestPlayersPacket());
        roundTrip(ReturnHomePacket.CODEC, new ReturnHomePacket());
        roundTrip(ShareBeaconPacket.CODEC, new ShareBeaconPacket(5L, "Planet §6X"));
        roundTrip(TravelToPlanetPacket.CODEC, new TravelToPlanetPacket(-5L, "X", "universemod:planet_n5"));
    }
}
