// Stand-in for Fabric Loader (stubs/): the loader is not served here; only what universemod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private volatile Path gameDir = Path.of(System.getProperty("universemod.gameDir", "run"));

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() { return gameDir; }
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
