package dravedex.mod.world;

import dravedex.mod.net.PingFocusPacket;
import dravedex.mod.net.PingListPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side tracker of space-level travel presence, used to drive the
 * {@link PingListPacket} lists. Each player pushes their presence; on every
 * change each tracked player is sent the list of other players relevant to
 * their own level.
 *
 * <p>Storage is in-memory only.
 */
public final class SpacePingTracker {
    private SpacePingTracker() {}

    private record Presence(int level, long cluster, long galaxyLocal, String name) {}

    private static final Map<UUID, Presence> PRESENCES = new HashMap<>();

    /** Updates {@code player}'s presence (LEVEL_NONE removes it) and re-sends the
     *  ping lists to all tracked players. */
    public static void update(ServerPlayer player, int level, long cluster, long galaxyLocal) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        if (level == PingFocusPacket.LEVEL_NONE) {
            PRESENCES.remove(player.getUUID());
        } else {
            PRESENCES.put(player.getUUID(),
                    new Presence(level, cluster, galaxyLocal, player.getName().getString()));
        }
        broadcast(server);
    }

    public static void remove(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (PRESENCES.remove(player.getUUID()) != null && server != null) broadcast(server);
    }

    private static void broadcast(MinecraftServer server) {
        for (var viewer : PRESENCES.entrySet()) {
            Presence vp = viewer.getValue();
            ServerPlayer q = server.getPlayerList().getPlayer(viewer.getKey());
            if (q == null) continue;

            List<PingListPacket.Entry> list = new ArrayList<>();
            for (var other : PRESENCES.entrySet()) {
                if (other.getKey().equals(viewer.getKey())) continue;
                Presence op = other.getValue();
                // only presences inside a cluster are listed
                if (op.level() != PingFocusPacket.LEVEL_CLUSTER) continue;
                if (vp.level() == PingFocusPacket.LEVEL_UNIVERSE) {
                    list.add(new PingListPacket.Entry(op.name(), op.cluster()));
                } else if (vp.level() == PingFocusPacket.LEVEL_CLUSTER
                        && op.cluster() == vp.cluster()
                        && op.galaxyLocal() >= 0) {
                    list.add(new PingListPacket.Entry(op.name(), op.galaxyLocal()));
                }
            }
            int scope = vp.level() == PingFocusPacket.LEVEL_UNIVERSE
                    ? PingListPacket.SCOPE_UNIVERSE : PingListPacket.SCOPE_CLUSTER;
            long context = vp.level() == PingFocusPacket.LEVEL_CLUSTER ? vp.cluster() : 0;
            ServerPlayNetworking.send(q, new PingListPacket(scope, context, list));
        }
    }
}
