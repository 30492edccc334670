// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class EndPortalBlock {
    /** The End leads to the overworld's spawn, anywhere else to the End's platform. */
    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        boolean inEnd = level.dimension() == Level.END;
        ResourceKey<Level> key = inEnd ? Level.OVERWORLD : Level.END;
        ServerLevel dest = level.getServer().getLevel(key);
        if (dest == null) return null;
        BlockPos at = inEnd ? dest.getRespawnData().pos() : new BlockPos(100, 49, 0);
        return new TeleportTransition(dest, new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5), Vec3.ZERO,
                entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING);
    }
}
