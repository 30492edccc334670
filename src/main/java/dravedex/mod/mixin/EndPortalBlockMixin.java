/*
 * Changes where an End portal sends an entity, in two steps on getPortalDestination. A head
 * injection handles portals inside a planet's End dimension: it returns a transition to a ground
 * spawn on that planet's surface level and cancels the vanilla method. When that injection does
 * not cancel, the redirect replaces vanilla's MinecraftServer.getLevel lookup with
 * PlanetDimensionManager.routePortal, and uses the vanilla level only if routing returns null.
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
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EndPortalBlock.class)
public class EndPortalBlockMixin {

    /** When the entity stands in a planet's End, send it to a ground spawn on
     *  that planet's own surface instead of the standard destination. */
    @Inject(
        method = "getPortalDestination",
        at = @At("HEAD"),
        cancellable = true
    )
    private void universemod$endExit(ServerLevel source, Entity entity, BlockPos pos,
                                     CallbackInfoReturnable<TeleportTransition> cir) {
        TwoSixTwo_Arskiz.PlanetLocation loc = TwoSixTwo_Arskiz.parsePlanet(source.dimension().identifier());
        // Only planet End dimensions are handled here; anything else continues into the vanilla
        // body and its redirected lookup.
        if (loc == null || loc.kind() != TwoSixTwo_Arskiz.PlanetKind.END) return;
        ServerLevel planet = PlanetDimensionManager.getOrCreate(source.getServer(), loc.seed());
        // If the surface level cannot be obtained, vanilla handling runs instead.
        if (planet == null) return;
        Vec3 dest = PlanetDimensionManager.findGroundSpawn(planet);
        // Velocity is zero, yaw and pitch are kept from the entity, and DO_NOTHING runs no
        // post-teleport action.
        cir.setReturnValue(new TeleportTransition(
                planet, dest, Vec3.ZERO, entity.getYRot(), entity.getXRot(),
                TeleportTransition.DO_NOTHING));
    }

    /** Reroute the server's level lookup to the portal-routed dimension for the
     *  current planet context, falling back to the requested level. */
    @Redirect(
        method = "getPortalDestination",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/server/MinecraftServer;getLevel(Lnet/minecraft/resources/ResourceKey;)Lnet/minecraft/server/level/ServerLevel;")
    )
    private ServerLevel universemod$routeEnd(MinecraftServer server, ResourceKey<Level> requested,
                                             ServerLevel source, Entity entity, BlockPos pos) {
        ServerLevel routed = PlanetDimensionManager.routePortal(server, source, TwoSixTwo_Arskiz.PlanetKind.END);
        // requested is the key vanilla asked for, so a null route keeps the standard destination.
        return routed != null ? routed : server.getLevel(requested);
    }
}
