package dravedex.mod.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reaches the server's world storage, worker executor and live level map, which
 *  PlanetDimensionManager needs to add planet dimensions at run time. */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    @Accessor
    LevelStorageSource.LevelStorageAccess getStorageSource();

    @Accessor
    Executor getExecutor();

    @Accessor
    Map<ResourceKey<Level>, ServerLevel> getLevels();
}
