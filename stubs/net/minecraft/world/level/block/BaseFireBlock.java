// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.Level;

public class BaseFireBlock {
    /** A Nether portal lights in the overworld and the Nether only. */
    public static boolean inPortalDimension(Level level) {
        return level.dimension() == Level.OVERWORLD || level.dimension() == Level.NETHER;
    }
}
