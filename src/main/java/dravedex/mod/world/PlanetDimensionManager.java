package dravedex.mod.world;

import dravedex.mod.ModConfig;
import dravedex.mod.TwoSixTwo_Arskiz;
import dravedex.mod.mixin.MinecraftServerAccessor;
import dravedex.mod.net.TravelToPlanetPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;

/**
 * Owns the lifecycle of the per-planet dimensions and per-player dimension
 * travel. Dimensions are created on demand and re-created on server start from
 * the dimension folders found in the level storage.
 *
 * <p>A new planet dimension is built at runtime from a template level's
 * dimension type and chunk generator, wrapped in a fresh {@link LevelStem} and
 * {@link ServerLevel}, and then added to the server's level map.
 *
 * <p>Travel remembers where the player was in the source dimension so that
 * returning lands them back where they left.
 */
public final class PlanetDimensionManager {

    private PlanetDimensionManager() {
    }

    /** Warps {@code player} to the planet described by the packet, creating the
     *  destination dimension on first visit. */
    public static void travel(ServerPlayer player, TravelToPlanetPacket pkt) {
        ServerLevel source = player.level();
        MinecraftServer server = source.getServer();
        if (server == null) return;

        long seed = pkt.planetWorldSeed();
        int maxPlanets = ModConfig.maxPlanetsPerPlayer();
        int visited = PlayerTravelData.visitedCount(player);

        // Enforce the per-player planet cap: a brand-new planet is refused once
        // the player is at the limit, but re-visiting a planet already in the
        // list is always allowed.
        if (maxPlanets > 0 && !PlayerTravelData.hasVisited(player, seed)
                && visited >= maxPlanets) {
            player.sendSystemMessage(Component.literal(
                    "§cYou've reached this server's limit of §e" + maxPlanets
                            + "§c planets and can't travel to new ones. "
                            + "You can still return to planets you've already visited."));
            return;
        }

        ServerLevel dest = getOrCreate(server, seed);
        if (dest == null) {
            player.sendSystemMessage(Component.literal(
                    "§cCouldn't open a dimension for Planet " + pkt.planetName() + "."));
            return;
        }

        // From here on the travel is going through — record the visit.
        PlayerTravelData.markVisited(player, seed);

        // Discovery log: record the first visitor to this planet. Stored as
        // overworld saved data, persisted on the world save and shared across
        // dimensions.
        server.overworld().getDataStorage()
                .computeIfAbsent(DiscoveryData.TYPE)
                .recordIfAbsent(seed, player.getName().getString());

        moveTo(player, dest, () -> findGroundSpawn(dest));

        // Show how close the player is to their planet cap in the arrival message.
        String capLine = "";
        if (maxPlanets > 0) {
            capLine = " §7[" + PlayerTravelData.visitedCount(player) + "/" + maxPlanets + " planets]";
        }

        player.sendSystemMessage(Component.literal(
                "§bArrived at §ePlanet " + pkt.planetName() + "§b (seed §f" + seed
                        + "§b)." + capLine));
    }

    /**
     * Snaps {@code requester} straight onto {@code targetId}'s current world
     * and position, loading the target's chunk first. Joining someone on a
     * planet overworld counts as a visit to that planet and is subject to the
     * planet cap.
     */
    public static void joinPlayer(ServerPlayer requester, UUID targetId) {
        MinecraftServer server = requester.level().getServer();
        if (server == null) return;
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        if (target == null || target == requester) return;
        if (!(target.level() instanceof ServerLevel dest)) return;

        // Joining a host on a planet overworld auto-visits their planet.
        TwoSixTwo_Arskiz.PlanetLocation tloc =
                TwoSixTwo_Arskiz.parsePlanet(dest.dimension().identifier());
        if (tloc != null && tloc.kind() == TwoSixTwo_Arskiz.PlanetKind.OVERWORLD) {
            long seed = tloc.seed();
            int maxPlanets = ModConfig.maxPlanetsPerPlayer();
            if (maxPlanets <= 0
                    || PlayerTravelData.hasVisited(requester, seed)
                    || PlayerTravelData.visitedCount(requester) < maxPlanets) {
                PlayerTravelData.markVisited(requester, seed);
            } else {
                requester.sendSystemMessage(Component.literal(
                        "§cYou've reached this server's limit of §e" + maxPlanets
                                + "§c planets and can't travel to new ones."));
                return;
            }
        }

        PlayerTravelData.remember(requester, requester.level().dimension(), requester.position());
        Vec3 pos = target.position();
        dest.getChunk((int) Math.floor(pos.x) >> 4, (int) Math.floor(pos.z) >> 4);
        requester.teleportTo(dest, pos.x, pos.y, pos.z, Set.of(),
                target.getYRot(), target.getXRot(), false);
        requester.sendSystemMessage(Component.literal(
                "§bJoined §e" + target.getName().getString() + "§b."));
    }

    /** Brings a dimension-travelled player back to the overworld. */
    public static void returnHome(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerLevel home = server.overworld();
        if (player.level() == home) {
            player.sendSystemMessage(Component.literal(
                    "§eYou're already on your home world."));
            return;
        }
        moveTo(player, home, () -> defaultSpawn(home));
        player.sendSystemMessage(Component.literal("§bReturned to your home world."));
    }

    /** Core warp: remembers {@code player}'s spot in their current dimension,
     *  loads the destination chunk, and teleports — to the destination's last
     *  position if they've been there before, else {@code fallback}. */
    private static void moveTo(ServerPlayer player, ServerLevel dest, Supplier<Vec3> fallback) {
        PlayerTravelData.remember(player, player.level().dimension(), player.position());
        Vec3 target = PlayerTravelData.recall(player, dest.dimension());
        if (target == null) target = fallback.get();
        dest.getChunk((int) Math.floor(target.x) >> 4, (int) Math.floor(target.z) >> 4);
        player.teleportTo(dest, target.x, target.y, target.z, Set.of(),
                player.getYRot(), player.getXRot(), false);
    }

    /**
     * Finds a safe first-arrival spot on a planet: searches outward from the
     * sampler's spawn position for the nearest column whose ground is solid and
     * whose stand-cell isn't a fluid. Returns the floor-standing position (top
     * of the ground block). Falls back to the plain heightmap column if nothing
     * dry is found close by.
     */
    public static Vec3 findGroundSpawn(ServerLevel level) {
        // randomState() so the sampler reflects this dimension's own state.
        var sampler = level.getChunkSource().randomState().sampler();
        BlockPos home = sampler.findSpawnPosition();
        int hx = home.getX();
        int hz = home.getZ();

        // Search rings outward from the spawn position in 8-block steps,
        // stopping the first time a dry column turns up.
        final int step = 8;
        final int maxR = 64;
        for (int r = 0; r <= maxR; r += step) {
            for (int dx = -r; dx <= r; dx += step) {
                for (int dz = -r; dz <= r; dz += step) {
                    // Only test the ring's border at this radius (the interior
                    // was covered by smaller rings).
                    if (r > 0 && Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    Vec3 candidate = dryColumn(level, hx + dx, hz + dz);
                    if (candidate != null) return candidate;
                }
            }
        }

        // No dry column within the search — settle for the raw heightmap spot.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, hx, hz);
        return new Vec3(hx + 0.5, y, hz + 0.5);
    }

    /**
     * Returns a floor-standing spawn position at {@code (x,z)} if the column is
     * dry land (motion-blocking ground without fluid below, no fluid at feet),
     * else {@code null}. The spawn is at the heightmap surface itself.
     */
    private static Vec3 dryColumn(ServerLevel level, int x, int z) {
        level.getChunk(x >> 4, z >> 4); // make sure the heightmap is current
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos feet = new BlockPos(x, y, z);
        BlockState ground = level.getBlockState(feet.below());
        // Ground must block motion and hold no fluid.
        if (!ground.blocksMotion() || !ground.getFluidState().isEmpty()) return null;
        // The cell we stand in must not hold a fluid.
        if (!level.getBlockState(feet).getFluidState().isEmpty()) return null;
        return new Vec3(x + 0.5, y, z + 0.5);
    }

    /** Fallback spawn for the overworld: its actual respawn point. */
    private static Vec3 defaultSpawn(ServerLevel level) {
        var spawn = level.getRespawnData().pos();
        return new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    /** Re-creates previously created planet dimensions at server start by
     *  scanning the folder that holds planet dimension folders and restoring
     *  every subfolder that parses as a planet dimension. */
    public static void reloadExisting(MinecraftServer server) {
        // Resolve the dimension folder root via a planet dimension path, then its parent.
        var probe = ((MinecraftServerAccessor) server).getStorageSource()
                .getDimensionPath(ResourceKey.create(Registries.DIMENSION,
                        TwoSixTwo_Arskiz.planetDimensionId(0L)));
        Path root = probe.getParent();
        if (root == null || !Files.isDirectory(root)) return;

        try (Stream<Path> dirs = Files.list(root)) {
            dirs.filter(Files::isDirectory)
                    .forEach(d -> restore(server, d.getFileName().toString()));
        } catch (IOException e) {
            TwoSixTwo_Arskiz.LOGGER.error("Failed to scan existing planet dimensions.", e);
        }
    }

    private static void restore(MinecraftServer server, String folderName) {
        TwoSixTwo_Arskiz.PlanetLocation loc;
        try {
            loc = TwoSixTwo_Arskiz.parsePlanet(TwoSixTwo_Arskiz.id(folderName));
        } catch (Exception e) {
            return; // folder name isn't a valid planet id
        }
        if (loc == null) return;
        switch (loc.kind()) {
            case OVERWORLD -> getOrCreate(server, loc.seed());
            case NETHER -> getOrCreateNether(server, loc.seed());
            case END -> getOrCreateEnd(server, loc.seed());
        }
    }

    /**
     * Portal routing. Given the source level of a portal crossing and the
     * portal kind, works out which level the traveller should go to.
     *
     * <ul>
     *   <li>source is a planet overworld → that planet's nether or end
     *       dimension for {@code portalKind}.</li>
     *   <li>source is a planet nether/end dimension of seed S → back to that
     *       seed's overworld, regardless of the portal kind.</li>
     * </ul>
     *
     * Returns {@code null} if the source isn't a planet dimension.
     */
    public static ServerLevel routePortal(MinecraftServer server, ServerLevel source,
                                          TwoSixTwo_Arskiz.PlanetKind portalKind) {
        TwoSixTwo_Arskiz.PlanetLocation src = TwoSixTwo_Arskiz.parsePlanet(source.dimension().identifier());
        if (src == null) return null; // source isn't a planet dimension
        if (src.kind() != TwoSixTwo_Arskiz.PlanetKind.OVERWORLD) {
            // nether/end → return to this planet's overworld.
            return getOrCreate(server, src.seed());
        }
        // overworld → this planet's nether/end for the chosen portal.
        return portalKind == TwoSixTwo_Arskiz.PlanetKind.END
                ? getOrCreateEnd(server, src.seed())
                : getOrCreateNether(server, src.seed());
    }

    /**
     * Arrival safety: if {@code player} is inside a suffocating block at foot
     * or head level, lifts them to one block above the top motion-blocking
     * height of their (x,z) column.
     */
    public static void ensureSafeSpawn(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        BlockPos feet = player.blockPosition();
        if (!isStuck(level, feet)) return;

        int topY = level.getChunk(feet.getX() >> 4, feet.getZ() >> 4)
                .getHeight(Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ());
        int safeY = topY + 1;
        player.teleportTo(level, feet.getX() + 0.5, safeY, feet.getZ() + 0.5, Set.of(),
                player.getYRot(), player.getXRot(), false);
        player.sendSystemMessage(Component.literal("§eYou were stuck inside blocks - lifted you to the surface."));
    }

    /** True iff the block at the feet or the head is suffocating. */
    private static boolean isStuck(ServerLevel level, BlockPos feet) {
        return level.getBlockState(feet).isSuffocating(level, feet)
                || level.getBlockState(feet.above()).isSuffocating(level, feet.above());
    }

    /**
     * Gets — creating on first call — the planet overworld for {@code seed},
     * using the server overworld as template. Returns {@code null} if the
     * dimension fails to build (logged).
     */
    public static ServerLevel getOrCreate(MinecraftServer server, long seed) {
        return create(server, ResourceKey.create(Registries.DIMENSION, TwoSixTwo_Arskiz.planetDimensionId(seed)),
                server.overworld());
    }

    /**
     * Gets — creating on first call — the planet's nether dimension for a
     * planet with world seed {@code seed}, using the vanilla nether as
     * template. Returns {@code null} if the vanilla nether isn't loaded or the
     * dimension fails to build.
     */
    public static ServerLevel getOrCreateNether(MinecraftServer server, long seed) {
        ServerLevel nether = server.getLevel(Level.NETHER);
        if (nether == null) return null; // vanilla nether not loaded — no template
        return create(server, ResourceKey.create(Registries.DIMENSION, TwoSixTwo_Arskiz.planetNetherId(seed)), nether);
    }

    /**
     * Gets — creating on first call — the planet's end dimension, using the
     * vanilla end as template. Returns {@code null} if the vanilla end isn't
     * loaded or the dimension fails to build.
     */
    public static ServerLevel getOrCreateEnd(MinecraftServer server, long seed) {
        ServerLevel end = server.getLevel(Level.END);
        if (end == null) return null;
        return create(server, ResourceKey.create(Registries.DIMENSION, TwoSixTwo_Arskiz.planetEndId(seed)), end);
    }

    /**
     * Builds a planet dimension at {@code key} from {@code template}'s
     * dimension type and chunk generator, with level data derived from the
     * overworld's and a biome seed derived from the planet seed parsed from
     * {@code key} (0 if none). Returns the existing level if one is already
     * registered, or {@code null} if building fails.
     */
    private static ServerLevel create(MinecraftServer server, ResourceKey<Level> key, ServerLevel template) {
        ServerLevel existing = server.getLevel(key);
        if (existing != null) return existing;
        try {
            Holder<DimensionType> dimType = template.dimensionTypeRegistration();
            ChunkGenerator generator = template.getChunkSource().getGenerator();

            LevelStem stem = new LevelStem(dimType, generator);

            ServerLevelData primary = server.getWorldData().overworldData();
            DerivedLevelData levelData = new DerivedLevelData(server.getWorldData(), primary);

            MinecraftServerAccessor acc = (MinecraftServerAccessor) server;
            Executor executor = acc.getExecutor();
            LevelStorageSource.LevelStorageAccess storage = acc.getStorageSource();

            Long worldSeed = TwoSixTwo_Arskiz.planetSeedFromId(key.identifier());
            long biomeSeed = BiomeManager.obfuscateSeed(worldSeed != null ? worldSeed.longValue() : 0L);

            ServerLevel level = new ServerLevel(
                    server, executor, storage, levelData, key, stem,
                    false, biomeSeed, List.of(), false);

            acc.getLevels().put(key, level);
            TwoSixTwo_Arskiz.LOGGER.info(
                    "Created planet dimension {}.", key.identifier());
            return level;
        } catch (Throwable t) {
            TwoSixTwo_Arskiz.LOGGER.error(
                    "Failed to create planet dimension {}.", key.identifier(), t);
            return null;
        }
    }
}
