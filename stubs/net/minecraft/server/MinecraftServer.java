// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

/**
 * The server: a world folder with the overworld, the Nether and the End, the players, the
 * commands, and a server thread that runs every queued task in turn.
 */
public class MinecraftServer extends BlockableEventLoop {
    private final LevelStorageSource.LevelStorageAccess storageSource;
    /**
     * Tasks given to this executor run at once on the calling thread, whereas the game hands
     * levels a background worker executor.
     */
    private final Executor executor = Runnable::run;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final WorldData worldData;
    private final PlayerList playerList;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final boolean dedicated;
    private Thread serverThread;
    private volatile boolean running;

    /** Opens the world in {@code worldDir}; a new world takes {@code seed}, an existing one keeps its own. */
    public MinecraftServer(Path worldDir, long seed, Set<String> operators, boolean dedicated) throws IOException {
        this.storageSource = new LevelStorageSource.LevelStorageAccess(worldDir);
        this.dedicated = dedicated;
        // The seed is kept in a seed.txt file in the world folder, unlike the game, which stores
        // it in level.dat.
        Path seedFile = worldDir.resolve("seed.txt");
        if (Files.exists(seedFile)) {
            seed = Long.parseLong(Files.readString(seedFile).trim());
        } else {
            Files.createDirectories(worldDir);
            Files.writeString(seedFile, Long.toString(seed));
        }
        ChunkGenerator generator = new ChunkGenerator();
        long terrainSeed = BiomeManager.obfuscateSeed(seed);
        // The spawn is fixed at column 0,0, at ground or sea level, whichever is higher, where the
        // game searches for a suitable spawn point.
        this.worldData = new WorldData(seed, new BlockPos(0,
                Math.max(generator.groundHeight(terrainSeed, 0, 0), ChunkGenerator.SEA_LEVEL), 0));
        this.playerList = new PlayerList(this, operators);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            LevelStem stem = new LevelStem(new Holder<>(new DimensionType(key.identifier().getPath())), generator);
            levels.put(key, new ServerLevel(this, executor, storageSource, worldData, key, stem, false,
                    key == Level.OVERWORLD ? terrainSeed : BiomeManager.obfuscateSeed(terrainSeed ^ key.hashCode()),
                    List.of(), true));
        }
    }

    /** Registers the commands, starts the server thread and fires SERVER_STARTED on it. */
    public void start() {
        Commands.CommandSelection env = dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED;
        // The registry context is passed as null, where the game passes a real command build
        // context.
        for (CommandRegistrationCallback c : CommandRegistrationCallback.EVENT.listeners()) c.register(commands, null, env);
        running = true;
        serverThread = new Thread(this::runServer, "Server thread");
        serverThread.start();
        call(() -> {
            for (var l : ServerLifecycleEvents.SERVER_STARTED.listeners()) l.onServerStarted(this);
            return null;
        });
    }

    private void runServer() {
        // This thread only runs queued tasks; no world or entity ticks happen, unlike the game's
        // tick loop.
        while (running || hasTasks()) {
            try {
                runNextTask(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Disconnects every player, writes player and saved data, and ends the server thread. */
    public void stop() {
        call(() -> {
            try {
                for (ServerPlayer p : playerList.getPlayers()) playerList.remove(p);
                for (ServerLevel level : levels.values()) level.getDataStorage().save();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return null;
        });
        running = false;
        try {
            serverThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRunning() { return running; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public WorldData getWorldData() { return worldData; }
    public LevelStorageSource.LevelStorageAccess getStorageAccess() { return storageSource; }

    public void sendToConsole(Component message) {
        System.out.println(message.toChatLine());
    }

    /** The command source of a player: operator level 4 when named an operator, else 0. */
    public CommandSourceStack playerSource(ServerPlayer player) {
        String name = player.getName().getString();
        return new CommandSourceStack(this, player, name, new PermissionSet(playerList.isOp(name) ? 4 : 0),
                player::sendSystemMessage);
    }

    public CommandSourceStack consoleSource() {
        return new CommandSourceStack(this, null, "Server", new PermissionSet(4), this::sendToConsole);
    }

    /** Runs a typed command (with or without its slash); a syntax error goes back to the source. */
    public void performCommand(CommandSourceStack source, String command) {
        try {
            commands.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
