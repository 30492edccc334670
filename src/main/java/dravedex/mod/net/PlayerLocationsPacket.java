/*
 * Carries a list of players to the client as one custom payload, each player as four strings: id,
 * name, dimension key and a readable place. The stream codec writes a varint count and then the
 * strings of each entry. It reads them back in the same order into a new list.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PlayerLocationsPacket(List<Entry> entries) implements CustomPacketPayload {
    public record Entry(String uuid, String name, String dimKey, String location) {}
    public static final Type<PlayerLocationsPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("player_locations"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerLocationsPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The count comes before the entries; each entry is written field by field in
                // declaration order.
                buf.writeVarInt(pkt.entries.size());
                for (Entry e : pkt.entries) {
                    buf.writeUtf(e.uuid); buf.writeUtf(e.name); buf.writeUtf(e.dimKey); buf.writeUtf(e.location);
                }
            },
            buf -> {
                // The count read first sizes the list, and the reader must take exactly four
                // strings per entry or every later field shifts.
                int n = buf.readVarInt();
                List<Entry> list = new ArrayList<>(n);
                // Reading the four strings inside one constructor call works because Java
                // evaluates arguments left to right, which matches the write order uuid, name,
                // dimKey, location.
                for (int i = 0; i < n; i++) list.add(new Entry(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf()));
                return new PlayerLocationsPacket(list);
            });
    @Override public Type<PlayerLocationsPacket> type() { return TYPE; }
}
