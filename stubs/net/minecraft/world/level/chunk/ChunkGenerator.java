// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.chunk;

/**
 * Plain terrain: the ground height of a column comes from a hash of the level's seed and x/z,
 * so some columns lie below the sea level (water) and others above it (dry ground).
 */
public class ChunkGenerator {
    public static final int SEA_LEVEL = 63;

    /** The y of the first cell above the ground of column (x, z). */
    public int groundHeight(long seed, int x, int z) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return 56 + (int) Math.floorMod(h, 16L);
    }
}
