// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class LevelStorageSource {
    private LevelStorageSource() {
    }

    /** One world folder. */
    public static class LevelStorageAccess {
        private final Path levelDirectory;

        public LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
        }

        public Path getLevelDirectory() { return levelDirectory; }

        /** overworld: the world folder; the Nether: DIM-1; the End: DIM1; others: dimensions/<ns>/<path>. */
        public Path getDimensionPath(ResourceKey<Level> key) {
            if (key == Level.OVERWORLD) return levelDirectory;
            if (key == Level.NETHER) return levelDirectory.resolve("DIM-1");
            if (key == Level.END) return levelDirectory.resolve("DIM1");
            Identifier id = key.identifier();
            return levelDirectory.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        }
    }
}
