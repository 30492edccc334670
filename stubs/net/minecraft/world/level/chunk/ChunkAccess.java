// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
    private final ServerLevel level;

    public ChunkAccess(ServerLevel level) {
        this.level = level;
    }

    /** Unlike the level's getHeight, a chunk gives the y of the top block itself. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z) - 1;
    }
}
