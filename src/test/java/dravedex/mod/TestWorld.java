package dravedex.mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/** A started server over a fresh world folder, with the mod initialized once for the test run. */
public record TestWorld(Path dir, MinecraftServer server) implements AutoCloseable {

    public static TestWorld start() throws IOException {
        return start(Files.createTempDirectory("universemod"));
    }

    /** Starts (or restarts) the server of the world in {@code dir}. */
    public static TestWorld start(Path dir) throws IOException {
        FabricLoader.getInstance().setGameDir(dir);
        FabricLoader.getInstance().initialize(true);
        MinecraftServer server = new MinecraftServer(dir.resolve("world"), 1234L, Set.of("Op"), true);
        server.start();
        return new TestWorld(dir, server);
    }

    @Override
    public void close() {
        server.stop();
    }
}
