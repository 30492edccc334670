package dravedex.mod.client.galaxy;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side custodian of planet discoverer names (planet {@code worldSeed} -> discoverer's
 * display name).
 *
 * <p>Names are pushed by the server in {@code DiscoveryInfoPacket}s. This class buffers the
 * most recent value for each known planet (by seed), and tracks which seeds we've already
 * asked the server about, so a seed is not requested again while a request is pending.
 *
 * <p>Lives in memory only. The entire cache is dropped on disconnect.
 */
public final class Discoveries {
    private Discoveries() {}

    /** planet worldSeed -> discoverer name (most recent known value). */
    private static final Map<Long, String> known = new ConcurrentHashMap<>();

    /** Planet worldSeeds we've already asked the server about in this session. */
    private static final Set<Long> pending = ConcurrentHashMap.newKeySet();

    /**
     * Returns null for a seed with no known discoverer.
     */
    public static String get(long seed) { return known.get(seed); }

    /**
     * Storing clears the pending marker. discoverer must be non-null, because ConcurrentHashMap
     * rejects null values.
     */
    public static void put(long seed, String discoverer) {
        known.put(seed, discoverer);
        pending.remove(seed);
    }

    public static boolean shouldRequest(long seed) {
        // Returns true at most once per seed until put, invalidate or clear. The atomic add means
        // concurrent callers cannot both get true.
        return !known.containsKey(seed) && pending.add(seed);
    }

    /** Drop a seed's cached entry + its pending marker, so it can be requested again. */
    public static void invalidate(long seed) {
        known.remove(seed);
        pending.remove(seed);
    }

    public static void clear() {
        known.clear();
        pending.clear();
    }
}
