// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

/** The world's seed and the overworld's spawn point. */
public class WorldData implements ServerLevelData {
    private final long seed;
    private final BlockPos spawnPos;

    public WorldData(long seed, BlockPos spawnPos) {
        this.seed = seed;
        this.spawnPos = spawnPos;
    }

    public long seed() { return seed; }
    public ServerLevelData overworldData() { return this; }
    @Override public BlockPos getSpawnPos() { return spawnPos; }
}
