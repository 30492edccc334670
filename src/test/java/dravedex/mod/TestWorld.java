package dravedex.mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.PlainClient;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConnectionListener;

/** A started server over a world folder, listening on a free loopback port; the mod is initialized once. */
public record TestWorld(Path dir, MinecraftServer server, ServerConnectionListener listener) implements AutoCloseable {

    public static TestWorld start() throws IOException {
        return start(Files.createTempDirectory("universemod"));
    }

    /** Starts (or restarts) the server of the world in {@code dir}; "Op" is its operator. */
    public static TestWorld start(Path dir) throws IOException {
        FabricLoader.getInstance().setGameDir(dir);
        FabricLoader.getInstance().initialize(true);
        ModConfig.load();
        MinecraftServer server = new MinecraftServer(dir.resolve("world"), 1234L, Set.of("Op"), true);
        server.start();
        return new TestWorld(dir, server, new ServerConnectionListener(server, "127.0.0.1", 0));
    }

    public PlainClient connect(String name) throws IOException {
        PlainClient client = PlainClient.connect("127.0.0.1", listener.getPort(), name);
        // the player exists once the server thread has run the join
        server.call(() -> null);
        return client;
    }

    /** Disconnects the client and waits until the server has removed (and saved) the player. */
    public void leave(PlainClient client) throws InterruptedException {
        client.close();
        while (server.call(() -> server.getPlayerList().getPlayer(client.uuid())) != null) Thread.sleep(5);
    }

    public ServerPlayer player(String name) {
        return server.call(() -> server.getPlayerList().getPlayerByName(name));
    }

    /** Runs a console line (as an operator) on the server thread. */
    public void console(String line) {
        server.call(() -> {
            net.minecraft.server.Main.consoleLine(server, line);
            return null;
        });
    }

    @Override
    public void close() throws IOException {
        listener.close();
        server.stop();
    }
}
