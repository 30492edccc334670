/*
 * Replaces the server level lookup inside the vanilla Nether portal's destination search with
 * PlanetDimensionManager.routePortal. That call picks a level from the portal's source level and
 * the Nether kind. The extra handler parameters (source level, entity, position) are the
 * redirected method's own arguments, which Mixin passes after the call's receiver and argument.
 */
package dravedex.mod.mixin;

import dravedex.mod.TwoSixTwo_Arskiz;
import dravedex.mod.world.PlanetDimensionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NetherPortalBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(NetherPortalBlock.class)
public class NetherPortalBlockMixin {

    /** Reroute the server's level lookup so a Nether portal on a planet leads to that planet's
     *  Nether and back, falling back to the requested level. */
    @Redirect(
        method = "getPortalDestination",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/server/MinecraftServer;getLevel(Lnet/minecraft/resources/ResourceKey;)Lnet/minecraft/server/level/ServerLevel;")
    )
    private ServerLevel universemod$routeNether(MinecraftServer server, ResourceKey<Level> requested,
                                                ServerLevel source, Entity entity, BlockPos pos) {
        ServerLevel routed = PlanetDimensionManager.routePortal(server, source, TwoSixTwo_Arskiz.PlanetKind.NETHER);
        // Only a null route falls back to the key vanilla asked for, so the redirect changes
        // nothing wherever routePortal declines.
        return routed != null ? routed : server.getLevel(requested);
    }
}
