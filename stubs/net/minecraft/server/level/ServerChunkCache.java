// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return new RandomState(new Sampler(level)); }

    public record RandomState(Sampler sampler) {
    }

    /** The climate sampler's spawn search: the column at the origin. */
    public record Sampler(ServerLevel level) {
        public BlockPos findSpawnPosition() {
            return new BlockPos(0, level.groundHeight(0, 0), 0);
        }
    }
}
