// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

/** A level of plain terrain: stone up to a hashed ground height, water up to the sea level, air above. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final LevelStem stem;
    private final long terrainSeed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    /** Items lying in this level. */
    public final List<ItemEntity> items = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess storage,
                       ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem, boolean isDebug,
                       long biomeZoomSeed, List<?> customSpawners, boolean tickTime) {
        super(dimension, false);
        this.server = server;
        this.levelData = levelData;
        this.stem = stem;
        this.terrainSeed = biomeZoomSeed;
        this.chunkSource = new ServerChunkCache(this, stem.generator());
        try {
            this.dataStorage = new DimensionDataStorage(
                    Files.createDirectories(storage.getDimensionPath(dimension)).resolve("data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MinecraftServer getServer() { return server; }
    public long getSeed() { return server.getWorldData().seed(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public Holder<DimensionType> dimensionTypeRegistration() { return stem.type(); }
    /**
     * Each call builds a fresh ChunkAccess; nothing is generated, loaded or cached, unlike the
     * game.
     */
    public ChunkAccess getChunk(int chunkX, int chunkZ) { return new ChunkAccess(this); }

    /** The y of the first cell above the ground (water not counted). */
    public int groundHeight(int x, int z) {
        return stem.generator().groundHeight(terrainSeed, x, z);
    }

    /** The y of the first cell above the top motion-blocking block or fluid. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every type gives the same height, where the game keeps
        // a separate heightmap per type.
        return Math.max(groundHeight(x, z), ChunkGenerator.SEA_LEVEL);
    }

    public BlockState getBlockState(BlockPos pos) {
        // Blocks come from this formula alone; no placed or broken blocks are stored.
        if (pos.getY() < groundHeight(pos.getX(), pos.getZ())) return BlockState.STONE;
        return pos.getY() < ChunkGenerator.SEA_LEVEL ? BlockState.WATER : BlockState.AIR;
    }

    public RespawnData getRespawnData() { return new RespawnData(levelData.getSpawnPos()); }

    public record RespawnData(BlockPos pos) {
    }
}
