/*
 * End-to-end server tests. Each starts a TestWorld, connects loopback clients and drives the mod
 * through chat commands, console lines and custom packets. It then checks chat replies, positions,
 * levels, saved files and reply packets. The planet limit in ModConfig is static and outlives a
 * TestWorld, so tests that depend on it set it first, and those that change it put ten back in a
 * finally block.
 */
package dravedex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravedex.mod.item.ModItems;
import dravedex.mod.net.DiscoveryInfoPacket;
import dravedex.mod.net.JoinPlayerPacket;
import dravedex.mod.net.PingFocusPacket;
import dravedex.mod.net.PingListPacket;
import dravedex.mod.net.PlayerLocationsPacket;
import dravedex.mod.net.RequestDiscoveryPacket;
import dravedex.mod.net.RequestPlayersPacket;
import dravedex.mod.net.ReturnHomePacket;
import dravedex.mod.net.ShareBeaconPacket;
import dravedex.mod.net.TravelToPlanetPacket;
import dravedex.mod.universe.NameGenerator;
import dravedex.mod.world.PlayerTravelData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.PlainClient;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ServerJobsTest {

    /**
     * Builds a travel request whose name is P plus the seed and whose dimension string is that
     * seed's planet id; seed -77 gives the name P-77.
     */
    private static TravelToPlanetPacket travel(long seed) {
        return new TravelToPlanetPacket(seed, "P" + seed, TwoSixTwo_Arskiz.planetDimensionId(seed).toString());
    }

    /**
     * Counts slots holding a Galaxy Map rather than items, which agree because the map stacks to
     * one.
     */
    private static long mapCount(ServerPlayer p) {
        return p.getInventory().stream().filter(s -> s.is(ModItems.GALAXY_MAP)).count();
    }

    @Test
    void theGalaxyMapIsGivenOncePerPlayerAndDroppedWhenTheInventoryIsFull() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            // The first join hands out the map; leaving and joining again must not add a second.
            w.leave(w.connect("Alice"));
            PlainClient again = w.connect("Alice");
            assertEquals(1, mapCount(w.player("Alice")));
            w.leave(again);

            PlainClient bob = w.connect("Bob");
            w.server().call(() -> {
                ServerPlayer b = w.server().getPlayerList().getPlayerByName("Bob");
                // Clearing the entity tags makes the next join hand out a map again, and with
                // every slot already full of maps it cannot go into the inventory.
                b.entityTags().clear();
                b.getInventory().replaceAll(s -> new ItemStack(ModItems.GALAXY_MAP));
                return null;
            });
            w.leave(bob);
            w.connect("Bob");
            ServerLevel overworld = w.server().overworld();
            // Exactly one item entity in the overworld, at the player's position, shows the new
            // map was dropped at the player's feet.
            assertEquals(1, overworld.items.size());
            assertEquals(w.player("Bob").position(), overworld.items.get(0).position());
        }
    }

    @Test
    void aPlayerStuckInBlocksIsLiftedOnJoin() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            w.leave(w.connect("Alice"));
            // The saved player file is named after the offline UUID for the name, which is
            // computed on the server thread.
            Path data = w.dir().resolve("world/playerdata/" + w.server().call(
                    () -> net.minecraft.server.players.PlayerList.offlineUuid("Alice")) + ".json");
            // The regex replaces only the first two numbers of the saved pos array, x with 3.5 and
            // y with 20.0, leaving z as it was; the chat message awaited next confirms this leaves
            // the player inside blocks.
            Files.writeString(data, Files.readString(data).replaceFirst("\"pos\": \\[\\s*[-0-9.]+,\\s*[-0-9.]+",
                    "\"pos\": [3.5, 20.0"));
            PlainClient alice = w.connect("Alice");
            alice.awaitChat("You were stuck inside blocks");
            ServerPlayer p = w.player("Alice");
            assertFalse(p.level().getBlockState(p.blockPosition()).isSuffocating(p.level(), p.blockPosition()));
            // After the lift, the feet must sit exactly at the height the level reports for column
            // 3, 0, and the block there must not suffocate.
            assertEquals(p.level().getHeight(null, 3, 0) + 0.0, p.position().y);
        }
    }

    @Test
    void locateVerseReportsTheLevelSeedAtHomeAndThePlanetSeedOnAPlanet() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            ModConfig.setMaxPlanetsPerPlayer(10);
            PlainClient alice = w.connect("Alice");
            alice.command("/locate-verse");
            String home = alice.awaitChat("You are in the universe at:");
            // Index 3 of locate's result is matched as the planet name and index 0 as the cluster,
            // for the world seed 1234 that TestWorld starts with.
            String[] loc = NameGenerator.locate(1234L);
            assertTrue(home.contains("Planet: " + loc[3] + "\nSeed: 1234"), home);
            // The reply also offers a copy action whose text begins with the cluster line.
            assertTrue(home.contains("[Copy to clipboard] [copy: Cluster: " + loc[0]), home);

            alice.send(travel(-77L));
            alice.awaitChat("Arrived at Planet P-77");
            // Sent without the leading slash this time, the command must still answer.
            alice.command("locate-verse");
            // On a planet the seed shown is the planet's, -77, not the world seed.
            assertTrue(alice.awaitChat("You are in the universe at:").contains("Seed: -77\n"));
        }
    }

    @Test
    void travelCreatesThePlanetRecordsItAndReturnHomeComesBack() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            ModConfig.setMaxPlanetsPerPlayer(10);
            PlainClient alice = w.connect("Alice");
            // Asking to return home while at home only gives a notice, so the position taken next
            // is the one the later return must restore.
            alice.command("/return-home");
            alice.awaitChat("You're already on your home world.");
            Vec3 before = w.player("Alice").position();

            alice.send(travel(5L));
            // The counter compares planets visited against the limit set above: one of ten.
            assertEquals("Arrived at Planet P5 (seed 5). [1/10 planets]", alice.awaitChat("Arrived"));
            ServerPlayer p = w.player("Alice");
            assertEquals("universemod:planet_5", p.level().dimension().identifier().toString());
            // The planet gets its own folder under the world's dimensions directory, named by the
            // id's namespace and path.
            assertTrue(Files.isDirectory(w.dir().resolve("world/dimensions/universemod/planet_5")));
            BlockPos feet = p.blockPosition();
            // Arrival puts solid ground under the feet and air at them.
            assertTrue(p.level().getBlockState(feet.below()).blocksMotion());
            assertSame(BlockState.AIR, p.level().getBlockState(feet));
            assertTrue(w.server().call(() -> PlayerTravelData.hasVisited(p, 5L)));

            alice.send(new ReturnHomePacket());
            alice.awaitChat("Returned to your home world.");
            assertSame(w.server().overworld(), w.player("Alice").level());
            // Returning home restores the exact overworld position held before travel.
            assertEquals(before, w.player("Alice").position());
        }
    }

    @Test
    void theLimitRefusesNewPlanetsButAllowsRevisits() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            // With a limit of one, the first planet fills the quota. A second new planet is
            // refused, while the first can still be revisited.
            ModConfig.setMaxPlanetsPerPlayer(1);
            PlainClient alice = w.connect("Alice");
            alice.send(travel(1L));
            alice.awaitChat("[1/1 planets]");
            alice.send(travel(2L));
            alice.awaitChat("You've reached this server's limit of 1 planets");
            alice.send(travel(1L));
            alice.awaitChat("Arrived at Planet P1");

            PlainClient bob = w.connect("Bob");
            bob.send(travel(3L));
            bob.awaitChat("Arrived");
            // Joining a player on a planet not yet visited counts as a new planet, so it is
            // refused and the player stays on planet 1.
            alice.send(new JoinPlayerPacket(bob.uuid().toString()));
            alice.awaitChat("You've reached this server's limit");
            assertEquals("universemod:planet_1", w.player("Alice").level().dimension().identifier().toString());
        } finally {
            ModConfig.setMaxPlanetsPerPlayer(10);
        }
    }

    @Test
    void thePlanetLimitCommandReadsAndOnlyOperatorsSetIt() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            w.console("/universe-config planet-limit 3");
            // Console lines run as an operator, and setting the limit writes it to the properties
            // file under config.
            assertTrue(Files.readString(w.dir().resolve("config/universemod.properties")).contains("max-planets-per-player=3"));
            PlainClient alice = w.connect("Alice");
            alice.command("/universe-config planet-limit");
            alice.awaitChat("Planet-visit limit: 3 per player.");
            // Only the player named Op is an operator, so this player's setter form fails as an
            // incorrect argument while the bare form answers.
            alice.command("/universe-config planet-limit 7");
            alice.awaitChat("Incorrect argument");
            PlainClient op = w.connect("Op");
            op.command("/universe-config planet-limit -1");
            // The integer argument has a lower bound of 0, so -1 is refused; 0 is accepted and
            // reads as unlimited.
            op.awaitChat("Integer must not be less than 0, found -1");
            op.command("/universe-config planet-limit 0");
            op.awaitChat("Planet-visit limit set to unlimited.");
            assertEquals(0, ModConfig.maxPlanetsPerPlayer());
        } finally {
            ModConfig.setMaxPlanetsPerPlayer(10);
        }
    }

    @Test
    void aBadValueInTheConfigFileKeepsTheLimitAndIsWrittenOver() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            ModConfig.setMaxPlanetsPerPlayer(4);
            Path file = w.dir().resolve("config/universemod.properties");
            Files.writeString(file, "max-planets-per-player=lots\n");
            // Loading a file whose value is not a number keeps the limit already in memory, 4, and
            // writes that value back over the bad line.
            ModConfig.load();
            assertEquals(4, ModConfig.maxPlanetsPerPlayer());
            assertTrue(Files.readString(file).contains("max-planets-per-player=4"));
        } finally {
            ModConfig.setMaxPlanetsPerPlayer(10);
        }
    }

    @Test
    void playersAreListedWithReadablePlacesAndCanBeJoined() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            ModConfig.setMaxPlanetsPerPlayer(10);
            PlainClient alice = w.connect("Alice");
            PlainClient bob = w.connect("Bob");
            bob.send(travel(9L));
            bob.awaitChat("Arrived");
            // The console command sends the second player through a Nether portal, from planet 9
            // into its Nether.
            w.console("nether-portal Bob");

            // A join request with a malformed UUID must leave the player where they are, as the
            // assertion after the listing checks.
            alice.send(new JoinPlayerPacket("not-a-uuid"));
            alice.send(new RequestPlayersPacket());
            List<PlayerLocationsPacket.Entry> entries = alice.await(PlayerLocationsPacket.class, p -> true).entries();
            String planet = NameGenerator.locate(9L)[3];
            // Entries pair the raw dimension key with a readable place: Home world for the
            // overworld, and Planet, the planet's name and (Nether) for a planet's Nether.
            assertEquals(List.of(
                    new PlayerLocationsPacket.Entry(alice.uuid().toString(), "Alice", "minecraft:overworld", "Home world"),
                    new PlayerLocationsPacket.Entry(bob.uuid().toString(), "Bob", "universemod:planet_9_nether",
                            "Planet " + planet + " (Nether)")), entries);
            assertSame(w.server().overworld(), w.player("Alice").level());

            alice.send(new JoinPlayerPacket(bob.uuid().toString()));
            alice.awaitChat("Joined Bob.");
            // Joining puts the player at the other player's position, in the same level.
            assertEquals(w.player("Bob").position(), w.player("Alice").position());
            assertSame(w.player("Bob").level(), w.player("Alice").level());
        }
    }

    @Test
    void aSharedBeaconReachesEveryoneWithAGotoLink() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            PlainClient alice = w.connect("Alice");
            PlainClient bob = w.connect("Bob");
            // The section-sign colour code in the shared name is dropped from the broadcast, which
            // ends with a run link to /verse-goto and the seed.
            alice.send(new ShareBeaconPacket(-5L, "§6Zed Prime"));
            String line = "★ Alice shared a space beacon to planet Zed Prime [run: /verse-goto -5]!";
            assertEquals(line, bob.awaitChat("shared a space beacon"));
            // The sharer receives the same line as every other player.
            assertEquals(line, alice.awaitChat("shared a space beacon"));
        }
    }

    @Test
    void theDiscovererIsTheFirstVisitor() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            ModConfig.setMaxPlanetsPerPlayer(10);
            PlainClient alice = w.connect("Alice");
            PlainClient bob = w.connect("Bob");
            bob.send(new RequestDiscoveryPacket(11L));
            // Before anyone visits, the discoverer is the empty string; after two visits it names
            // the first visitor, not the latest.
            assertEquals(new DiscoveryInfoPacket(11L, ""), bob.await(DiscoveryInfoPacket.class, p -> true));
            alice.send(travel(11L));
            alice.awaitChat("Arrived");
            bob.send(travel(11L));
            bob.awaitChat("Arrived");
            bob.send(new RequestDiscoveryPacket(11L));
            assertEquals(new DiscoveryInfoPacket(11L, "Alice"), bob.await(DiscoveryInfoPacket.class, p -> true));
        }
    }

    @Test
    void pingsGoToPlayersWithTheMapOpenAndLeaveWithThem() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            PlainClient viewer = w.connect("Viewer");
            PlainClient near = w.connect("Near");
            PlainClient far = w.connect("Far");
            PlainClient pinger = w.connect("Pinger");
            // As the assertions show, clients focusing with first value 2 on the same cluster get
            // each other's ping values, one on another cluster gets an empty list, and the client
            // with first value 1 gets every first-value-2 client paired with its cluster.
            viewer.send(new PingFocusPacket(1, 0L, -1L));
            near.send(new PingFocusPacket(2, 5L, -1L));
            far.send(new PingFocusPacket(2, 6L, -1L));
            pinger.send(new PingFocusPacket(2, 5L, 77L));
            assertEquals(new PingListPacket(1, 5L, List.of(new PingListPacket.Entry("Pinger", 77L))),
                    near.await(PingListPacket.class, p -> !p.entries().isEmpty()));
            assertEquals(new PingListPacket(1, 6L, List.of()), far.await(PingListPacket.class, p -> true));
            assertTrue(viewer.await(PingListPacket.class, p -> p.entries().size() == 3).entries()
                    .containsAll(List.of(new PingListPacket.Entry("Pinger", 5L), new PingListPacket.Entry("Far", 6L))));

            // A focus of all zeros drops the pinger from the lists, and a disconnect drops a
            // client, leaving only one entry for the viewer.
            pinger.send(new PingFocusPacket(0, 0L, 0L));
            near.await(PingListPacket.class, p -> p.entries().isEmpty());
            far.close();
            assertEquals(List.of(new PingListPacket.Entry("Near", 5L)),
                    viewer.await(PingListPacket.class, p -> p.entries().size() == 1).entries());
        }
    }

    @Test
    void planetsDiscoverersAndVisitsSurviveARestart() throws Exception {
        // The folder outlives the first TestWorld so the second one restarts the same world from
        // it.
        Path dir;
        ModConfig.setMaxPlanetsPerPlayer(10);
        try (TestWorld w = TestWorld.start()) {
            dir = w.dir();
            PlainClient alice = w.connect("Alice");
            alice.send(travel(21L));
            alice.awaitChat("Arrived");
            // The player is left in planet 21's End at shutdown, so the restarted server must have
            // that dimension loaded before the player joins.
            w.console("end-portal Alice");
        }
        try (TestWorld w = TestWorld.start(dir)) {
            assertNotNull(w.server().getLevel(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION, TwoSixTwo_Arskiz.planetEndId(21L))));
            PlainClient alice = w.connect("Alice");
            ServerPlayer p = w.player("Alice");
            assertEquals("universemod:planet_21_end", p.level().dimension().identifier().toString());
            // Still one map after the restart, so the earlier gift is remembered across saves.
            assertEquals(1, mapCount(p));
            assertTrue(w.server().call(() -> PlayerTravelData.hasVisited(p, 21L)));
            alice.send(new RequestDiscoveryPacket(21L));
            assertEquals("Alice", alice.await(DiscoveryInfoPacket.class, d -> true).discoverer());
        }
    }

    @Test
    void portalsOnPlanetsLeadToThatPlanetsLayersAndVanillaStaysVanilla() throws Exception {
        try (TestWorld w = TestWorld.start()) {
            ModConfig.setMaxPlanetsPerPlayer(10);
            PlainClient alice = w.connect("Alice");
            w.console("end-portal Alice");
            // Away from planets, End portals keep vanilla behaviour: overworld to End, then back
            // to the overworld.
            assertSame(w.server().getLevel(Level.END), w.player("Alice").level());
            w.console("end-portal Alice");
            assertSame(w.server().overworld(), w.player("Alice").level());

            alice.send(travel(-3L));
            alice.awaitChat("Arrived");
            w.console("nether-portal Alice");
            // On planet -3 each portal kind leads to that planet's own layer, and a second use
            // returns to the planet.
            assertEquals("universemod:planet_n3_nether", w.player("Alice").level().dimension().identifier().toString());
            w.console("nether-portal Alice");
            assertEquals("universemod:planet_n3", w.player("Alice").level().dimension().identifier().toString());
            w.console("end-portal Alice");
            assertEquals("universemod:planet_n3_end", w.player("Alice").level().dimension().identifier().toString());
            w.console("end-portal Alice");
            ServerPlayer p = w.player("Alice");
            assertEquals("universemod:planet_n3", p.level().dimension().identifier().toString());
            // After leaving the planet's End the player stands on solid ground, out of any fluid.
            assertTrue(p.level().getBlockState(p.blockPosition().below()).blocksMotion());
            assertTrue(p.level().getBlockState(p.blockPosition()).getFluidState().isEmpty());
        }
    }
}
