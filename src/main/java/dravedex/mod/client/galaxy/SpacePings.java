package dravedex.mod.client.galaxy;

import java.util.List;

/** Cache of the players' pings: the cluster swarm at the universe level and
 *  the swarm within one cluster at the galaxy level. */
public final class SpacePings {
    private SpacePings() {}

    public record ClusterPing(String name, long cluster) {}

    public record GalaxyPing(String name, long galaxyLocal) {}

    private static volatile List<ClusterPing> universePings = List.of();
    /**
     * Long.MIN_VALUE is both the initial and the cleared value, so it means no cluster's swarm is
     * held.
     */
    private static volatile long galaxyCluster = Long.MIN_VALUE;
    private static volatile List<GalaxyPing> galaxyPings = List.of();

    /** Replace the universe (cluster-dot) swarm. */
    public static void setUniverse(List<ClusterPing> pings) {
        // Immutable copy; a null list or a null element throws.
        universePings = List.copyOf(pings);
    }

    /** Replace the galaxy swarm for {@code cluster}. */
    public static void setCluster(long cluster, List<GalaxyPing> pings) {
        galaxyCluster = cluster;
        galaxyPings = List.copyOf(pings);
    }

    public static List<ClusterPing> universe() { return universePings; }
    /**
     * galaxy() holds pings only for this cluster, so check it against the cluster being viewed
     * first.
     */
    public static long galaxyCluster() { return galaxyCluster; }
    public static List<GalaxyPing> galaxy() { return galaxyPings; }

    /** Drop both the universe and the galaxy swarm. */
    public static void clear() {
        universePings = List.of();
        galaxyCluster = Long.MIN_VALUE;
        galaxyPings = List.of();
    }
}
