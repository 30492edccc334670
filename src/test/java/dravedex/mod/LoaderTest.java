/*
 * Tests the loader-level hooks: the server accessor mixin, portal lighting in the three planet
 * layers, and the data generation entry point. Each server test opens a fresh TestWorld in
 * try-with-resources, so the listener and server are closed when it ends.
 */
package dravedex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravedex.mod.mixin.MinecraftServerAccessor;
import dravedex.mod.client.TwoSixTwo_ArskizDataGenerator;
import dravedex.mod.world.PlanetDimensionManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoaderTest {

    @Test
    void theAccessorGivesTheServersLiveLevelMap() throws Exception {
        try (TestWorld world = TestWorld.start()) {
            MinecraftServer server = world.server();
            // assertSame demands the accessor hand back the server's own map: its overworld entry
            // must be the very instance server.overworld() returns.
            var levels = ((MinecraftServerAccessor) server).getLevels();
            assertSame(server.overworld(), levels.get(Level.OVERWORLD));
            assertNotNull(((MinecraftServerAccessor) server).getStorageSource());
        }
    }

    @Test
    void netherPortalsLightOnPlanetOverworldsAndNethersOnly() throws Exception {
        try (TestWorld world = TestWorld.start()) {
            MinecraftServer server = world.server();
            // Planet levels are created inside server.call so the creation runs on the server
            // thread. Seed -7 checks that a negative seed works for the overworld, Nether and End
            // layers alike.
            assertTrue(server.call(() -> BaseFireBlock.inPortalDimension(PlanetDimensionManager.getOrCreate(server, -7L))));
            assertTrue(server.call(() -> BaseFireBlock.inPortalDimension(PlanetDimensionManager.getOrCreateNether(server, -7L))));
            assertFalse(server.call(() -> BaseFireBlock.inPortalDimension(PlanetDimensionManager.getOrCreateEnd(server, -7L))));
            // The vanilla Nether and End are checked directly as the reference: the Nether counts
            // as a portal dimension, the End does not.
            assertTrue(BaseFireBlock.inPortalDimension(server.getLevel(Level.NETHER)));
            assertFalse(BaseFireBlock.inPortalDimension(server.getLevel(Level.END)));
        }
    }

    @Test
    void theDatagenRunCallsTheModsGeneratorAndWritesNothing(@TempDir Path out) throws Exception {
        // runDatagen returns the generator objects it ran. Exactly one is expected, of the mod's
        // generator class, and the output folder must stay empty.
        List<?> called = FabricLoader.getInstance().runDatagen(out);
        assertEquals(List.of(TwoSixTwo_ArskizDataGenerator.class), called.stream().map(Object::getClass).toList());
        try (Stream<Path> files = Files.list(out)) {
            assertEquals(0, files.count());
        }
    }
}
