/*
 * Network payload holding a scope code, a context cluster and a variable-length list of name/value
 * entries. A hand-written codec writes a count ahead of the entries so the reader knows where the
 * list ends.
 */
package dravedex.mod.net;

import dravedex.mod.TwoSixTwo_Arskiz;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PingListPacket(int scope, long contextCluster, List<Entry> entries) implements CustomPacketPayload {
    /**
     * Scope codes meant for the scope field; neither direction of the codec checks them.
     */
    public static final int SCOPE_UNIVERSE = 0, SCOPE_CLUSTER = 1;
    public record Entry(String name, long value) {}
    public static final Type<PingListPacket> TYPE = new Type<>(TwoSixTwo_Arskiz.id("ping_list"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PingListPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.scope);
                buf.writeVarLong(pkt.contextCluster);
                // The count goes first so the reader knows how many pairs follow; an empty list
                // sends just a zero.
                buf.writeVarInt(pkt.entries.size());
                for (Entry e : pkt.entries) { buf.writeUtf(e.name); buf.writeVarLong(e.value); }
            },
            buf -> {
                int scope = buf.readVarInt();
                long ctx = buf.readVarLong();
                int n = buf.readVarInt();
                List<Entry> list = new ArrayList<>(n);
                // Each entry is read name first, then value, matching the write loop; a count of 2
                // reads string, var-long, string, var-long.
                for (int i = 0; i < n; i++) list.add(new Entry(buf.readUtf(), buf.readVarLong()));
                return new PingListPacket(scope, ctx, list);
            });
    @Override public Type<PingListPacket> type() { return TYPE; }
}
