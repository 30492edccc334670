/*
 * Client tests that drive the galaxy map screen through one TestClient shared by the whole class.
 * They open the map with the item or /verse-goto, click, type, press keys and scroll, then read
 * back the drawn text, pixels, chat log and the files the map keeps in the game directory. The
 * planet limit is set to 0 (unlimited) for the class, and each test starts with no screen open.
 */
package dravedex.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravedex.mod.ModConfig;
import dravedex.mod.client.galaxy.Discoveries;
import dravedex.mod.client.galaxy.Favorites;
import dravedex.mod.client.galaxy.GalaxyMapScreen;
import dravedex.mod.client.galaxy.GalaxyRenderer;
import dravedex.mod.client.galaxy.SearchHistory;
import dravedex.mod.client.galaxy.SpacePings;
import dravedex.mod.client.galaxy.TravelConfirmScreen;
import dravedex.mod.client.galaxy.VisitedPlanets;
import dravedex.mod.net.PingFocusPacket;
import dravedex.mod.universe.NameGenerator;
import dravedex.mod.universe.UniverseMath;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import com.mojang.blaze3d.opengl.GlTextureView;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.PlainClient;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

class ClientJobsTest {
    /**
     * The test planet is seed -5; its system comes from systemForPlanetSeed with 0 as the second
     * argument, and its name from its index inside that system.
     */
    private static final long SEED = -5L;
    private static final long SYSTEM = UniverseMath.systemForPlanetSeed(SEED, 0);
    private static final String PLANET = NameGenerator.planetName(SYSTEM, UniverseMath.planetIndexInSystem(SYSTEM, SEED));
    private static TestClient c;

    @BeforeAll
    static void start() throws Exception {
        c = TestClient.start();
        // A limit of 0 means unlimited, so this client's trips never hit the cap; stop() puts ten
        // back.
        ModConfig.setMaxPlanetsPerPlayer(0);
    }

    @AfterAll
    static void stop() throws Exception {
        c.close();
        ModConfig.setMaxPlanetsPerPlayer(10);
    }

    @BeforeEach
    void noScreen() {
        // Closing any screen first keeps each test independent of whatever the one before left
        // open.
        c.run(() -> c.mc.setScreenAndShow(null));
    }

    private static void openMap() {
        c.run(c.mc::useItem);
        assertInstanceOf(GalaxyMapScreen.class, c.screen());
    }

    private static void gotoPlanet() {
        c.run(() -> c.mc.sendChat("/verse-goto " + SEED));
        assertInstanceOf(GalaxyMapScreen.class, c.screen());
    }

    /**
     * Returns the first drawn text starting with Universe, the navigation trail, or an empty
     * string if none is drawn.
     */
    private static String breadcrumb() {
        return c.settle().stream().map(GuiGraphicsExtractor.Drawn::text).filter(t -> t.startsWith("Universe"))
                .findFirst().orElse("");
    }

    @Test
    void usingTheGalaxyMapOpensTheMapAndOtherItemsPass() {
        assertTrue(c.shows("In hand: Galaxy Map"));
        openMap();
        c.run(() -> c.mc.setScreenAndShow(null));
        ItemStack map = c.mc.player.getInventory().get(0);
        // With the first slot emptied, using the hand must open nothing; the map stack is put back
        // so later tests still hold it.
        c.run(() -> {
            c.mc.player.getInventory().set(0, ItemStack.EMPTY);
            c.mc.useItem();
            c.mc.player.getInventory().set(0, map);
        });
        assertNull(c.screen());
    }

    @Test
    void verseGotoOpensThePlanetsSystemWithThePlanetSelected() {
        gotoPlanet();
        List<String> texts = c.settle().stream().map(GuiGraphicsExtractor.Drawn::text).toList();
        assertTrue(texts.contains(PLANET), texts::toString);
        // The seed is drawn as -5, and the star type reads as one of the letters OBAFGKM, a digit,
        // a dash and a description.
        assertTrue(texts.contains("-5"), texts::toString);
        assertTrue(texts.contains(NameGenerator.starType(SYSTEM)) && NameGenerator.starType(SYSTEM).matches("[OBAFGKM]\\d — .+"), texts::toString);
        assertTrue(breadcrumb().endsWith("> " + PLANET));
        // A press that the search box takes is no click on the map, which would drop the selection.
        c.clickText("Search a cluster, galaxy, system, planet or seed");
        assertTrue(breadcrumb().endsWith("> " + PLANET), breadcrumb());
    }

    @Test
    void aStarsSystemOpensOnceZoomedInPastItsNeighbours() throws Exception {
        // One notch with a negative scroll amount hides the star's type, and positive notches
        // bring it back.
        long seed = 123456789L;
        String type = NameGenerator.starType(UniverseMath.systemForPlanetSeed(seed, 0));
        c.run(() -> c.mc.sendChat("/verse-goto " + seed));
        c.settle();
        c.run(() -> c.mc.screen.mouseScrolled(480, 270, 0, -1));
        drawForASecond();
        assertFalse(c.shows(type));
        // Nine notches in, no other star of the galaxy is in view, though some still lie in the
        // off-screen band beyond it.
        for (int i = 0; i < 9; i++) c.run(() -> c.mc.screen.mouseScrolled(480, 270, 0, 1));
        drawForASecond();
        assertTrue(c.shows(type));
    }

    /** The map eases its zoom and fades by the time that passes between frames. */
    private static void drawForASecond() throws InterruptedException {
        // Fifty frames twenty milliseconds apart give the easing and fading roughly one second.
        for (int i = 0; i < 50; i++) {
            c.frame();
            Thread.sleep(20);
        }
    }

    @Test
    void theUniverseViewDrawsClustersNamesThemOnHoverEntersOnClickAndShowsPings() throws Exception {
        openMap();
        c.clickText("Back");
        assertTrue(c.shows("1845 clusters"));
        // The view fades in from the cluster it left, so a few frames may pass before the clusters show.
        int bright = 0;
        for (int i = 0; i < 100 && bright <= 100; i++) {
            BufferedImage frame = c.frame();
            bright = 0;
            for (int x = 0; x < frame.getWidth(); x += 4) {
                // A sampled pixel counts as bright when its green byte exceeds 0x40. Every fourth
                // pixel of rows 100 to 399 is checked, and more than 100 bright ones means
                // clusters are drawn.
                for (int y = 100; y < 400; y += 4) if ((frame.getRGB(x, y) >> 8 & 0xFF) > 0x40) bright++;
            }
        }
        assertTrue(bright > 100, "clusters drawn: " + bright);

        String hovered = null;
        for (int i = 0; i < 200 && hovered == null; i++) {
            // Hovers a 20 by 10 grid 9 pixels apart around the centre 480, 270: x runs from 390 to
            // 561 and y from 225 to 306, until a cluster name shows.
            c.hover(480 + (i % 20 - 10) * 9, 270 + (i / 20 - 5) * 9);
            hovered = c.settle().stream().map(GuiGraphicsExtractor.Drawn::text).filter(t -> t.startsWith("Cluster: "))
                    .findFirst().orElse(null);
        }
        assertTrue(hovered != null, "a cluster is named on hover");
        String name = hovered.substring("Cluster: ".length());
        // Parsing the hovered name back gives the cluster number the second player pings.
        long cluster = NameGenerator.parse(name).cluster();

        try (PlainClient bob = c.world.connect("Bob")) {
            bob.send(new PingFocusPacket(2, cluster, -1L));
            // Waits up to about a second for the ping to reach the client cache before checking
            // that the name is drawn.
            for (int i = 0; i < 50 && SpacePings.universe().isEmpty(); i++) Thread.sleep(20);
            assertTrue(c.settle().stream().anyMatch(d -> d.text().equals("Bob")));
        }
        // Clicking where the mouse already rests enters the hovered cluster.
        c.click(c.mc.mouseX, c.mc.mouseY);
        assertTrue(breadcrumb().startsWith("Universe > " + name), breadcrumb());
    }

    @Test
    void theViewsStepBackAndCloseKeepsTheViewForTheNextOpening() {
        gotoPlanet();
        c.settle();
        // Copy seed puts -5 on the clipboard and shows a Copied! notice.
        c.clickText("Copy seed");
        assertEquals("-5", c.mc.keyboardHandler.getClipboard());
        assertTrue(c.shows("Copied!"));
        // Key 256 steps back one view, so the trail no longer ends at the planet, and the map must
        // reopen on that same view after Close.
        c.key(256);
        String system = breadcrumb();
        assertFalse(system.endsWith(PLANET), system);
        c.clickText("Close");
        assertNull(c.screen());
        openMap();
        assertEquals(system, breadcrumb());
    }

    @Test
    void searchPreviewsNavigatesRecordsAndOffersTheLastFive() throws Exception {
        openMap();
        c.clickText("Search a cluster, galaxy, system, planet or seed");
        c.type("qqq zzz xxx");
        assertTrue(c.shows("no match"));
        // Eleven presses of key 259, one per character of the eleven-character query, empty the
        // box before the cluster name is typed.
        for (int i = 0; i < 11; i++) c.key(259);
        String cluster = NameGenerator.clusterName(321);
        c.type(cluster);
        assertTrue(c.shows("[Cluster] " + cluster));
        // Key 257 goes to the previewed cluster and puts the search at the front of the searches
        // file.
        c.key(257);
        assertTrue(breadcrumb().startsWith("Universe > " + cluster), breadcrumb());
        assertTrue(Files.readString(c.gameDir().resolve("universemod_searches.txt")).startsWith(cluster));

        for (int i = 1; i <= 6; i++) {
            c.clickText("Search a cluster, galaxy, system, planet or seed");
            c.type(Integer.toString(i));
            // Six searches sent with key 335 leave only the latest five in the history, newest
            // first.
            c.key(335);
        }
        assertEquals(List.of("6", "5", "4", "3", "2"), SearchHistory.recent());
        c.clickText("Search a cluster, galaxy, system, planet or seed");
        // Recent-search rows are drawn at x 480 - 110 + 6 = 376, so counting texts at that x
        // counts the rows.
        long rows = c.settle().stream().filter(d -> d.x() == 480 - 110 + 6).count();
        assertEquals(5, rows);
    }

    @Test
    void theTravelModalTravelsToTheSelectedPlanetAndTheHistoryLeadsBack() throws Exception {
        gotoPlanet();
        // Yes closes the map and starts the trip; the chat log is polled for up to about two
        // seconds for the arrival line.
        c.clickText("Yes");
        assertNull(c.screen());
        c.world.server().call(() -> null);
        for (int i = 0; i < 100 && c.mc.chatLog.stream().noneMatch(l -> l.contains("Arrived at Planet " + PLANET)); i++) Thread.sleep(20);
        assertTrue(c.mc.chatLog.stream().anyMatch(l -> l.startsWith("Arrived at Planet " + PLANET + " (seed -5)")));
        // The newest visited entry is this planet's system with index 0, written to the visited
        // file as the system, a space and the index.
        assertEquals(new VisitedPlanets.Entry(SYSTEM, 0), VisitedPlanets.recent().get(0));
        assertTrue(Files.readString(c.gameDir().resolve("universemod_visited.txt")).contains(SYSTEM + " 0"));

        openMap();
        c.clickText("Back");
        // The click at 23, 23 after Back, then the planet's name, must select the planet again.
        c.click(23, 23);
        c.clickText(PLANET);
        assertTrue(breadcrumb().endsWith("> " + PLANET), breadcrumb());
        // Home sends the player back, and the empty server call lets the server handle it before
        // the test ends.
        c.clickText("Home");
        c.world.server().call(() -> null);
    }

    @Test
    void aPlanetFavoriteTogglesOnAndOffAndIsKept() throws Exception {
        gotoPlanet();
        c.settle();
        // The starting state is recorded, then one toggle, then a second toggle if it was already
        // on, so the planet ends up a favourite either way.
        boolean was = Favorites.isPlanet(SYSTEM, 0);
        c.click(23, 75);
        assertEquals(!was, Favorites.isPlanet(SYSTEM, 0));
        if (was) c.click(23, 75);
        // A planet favourite is stored as P, the system and the index.
        assertTrue(Files.readString(c.gameDir().resolve("universemod_favorites.txt")).contains("P " + SYSTEM + " 0"));
        c.clickText("Favorites");
        assertTrue(c.shows(PLANET));
        c.clickText("Map");
        c.click(23, 75);
        // The same button on the map view clears the favourite and removes its line from the file.
        assertFalse(Favorites.isPlanet(SYSTEM, 0));
        assertFalse(Files.readString(c.gameDir().resolve("universemod_favorites.txt")).contains("P " + SYSTEM + " 0"));
    }

    @Test
    void theQualitySliderNamesItsTierAndKeepsIt() throws Exception {
        openMap();
        // A click 85 pixels right of centre at y 526 moves the slider to Ultra, saved as 5.0; 85
        // pixels left gives Very Low.
        c.click(480 + 85, 540 - 14);
        assertTrue(c.shows("Quality: Ultra"));
        assertEquals(5.0F, Float.parseFloat(Files.readString(c.gameDir().resolve("universemod_quality.txt")).trim()));
        c.click(480 - 85, 540 - 14);
        assertTrue(c.shows("Quality: Very Low"));
    }

    @Test
    void thePlayersTabJoinsTheRowsPlayerAndTheOwnRowHasNoJoin() throws Exception {
        // With a second player online the list shows that player and the own row as You, and
        // exactly one Join button, since the own row has none.
        try (PlainClient bob = c.world.connect("Bob")) {
            openMap();
            c.clickText("Players");
            for (int i = 0; i < 50 && !c.shows("Bob"); i++) Thread.sleep(20);
            assertTrue(c.shows("You"));
            assertEquals(1, c.settle().stream().filter(d -> d.text().equals("Join")).count());
            c.clickText("Join");
            assertNull(c.screen());
            for (int i = 0; i < 100 && c.mc.chatLog.stream().noneMatch(l -> l.contains("Joined Bob.")); i++) Thread.sleep(20);
            assertTrue(c.mc.chatLog.contains("Joined Bob."));
        }
    }

    @Test
    void serverDataReachesTheCachesAndADisconnectClearsThem() throws Exception {
        gotoPlanet();
        // Settles frames until the server's discoverer reply fills the cache; an empty name shows
        // as Uncharted.
        for (int i = 0; i < 50 && Discoveries.get(SEED) == null; i++) c.settle();
        String who = Discoveries.get(SEED);
        assertTrue(c.shows(who.isEmpty() ? "Uncharted" : who));
        // This client focuses with first value 1, as the viewer does in the server tests, so the
        // second player's focus on cluster 7 arrives as one universe-level cluster ping.
        c.run(() -> c.mc.getConnection().send(new PingFocusPacket(1, 0L, -1L)));
        try (PlainClient bob = c.world.connect("Bob")) {
            bob.send(new PingFocusPacket(2, 7L, -1L));
            for (int i = 0; i < 50 && SpacePings.universe().isEmpty(); i++) Thread.sleep(20);
            assertEquals(List.of(new SpacePings.ClusterPing("Bob", 7L)), SpacePings.universe());
        }
        // After the link closes and the connection is gone, both caches must be empty; connecting
        // again restores the client for later tests.
        c.link.close();
        for (int i = 0; i < 50 && c.mc.getConnection() != null; i++) c.settle();
        assertNull(Discoveries.get(SEED));
        assertTrue(SpacePings.universe().isEmpty());
        c.connect();
    }

    @Test
    void theConfirmScreensYesPostsTheNoticeAndNoReturns() {
        gotoPlanet();
        GalaxyMapScreen parent = (GalaxyMapScreen) c.screen();
        c.run(() -> c.mc.setScreenAndShow(new TravelConfirmScreen(parent, 5L, "Zed")));
        c.clickText("No");
        assertSame(parent, c.screen());
        c.run(() -> c.mc.setScreenAndShow(new TravelConfirmScreen(parent, 5L, "Zed")));
        c.clickText("Yes");
        assertNull(c.screen());
        assertEquals("Travelling to Planet Zed (seed: 5)...", c.mc.chatLog.get(c.mc.chatLog.size() - 1));
    }

    @Test
    void theRendererDrawsAStarIntoItsTexture() {
        // Renders one star into a 64 by 64 texture and reads the texture back as RGBA bytes with
        // glGetTexImage.
        int[] pixel = c.call(() -> {
            GalaxyRenderer r = new GalaxyRenderer();
            GlTextureView view = (GlTextureView) r.render(64, 64, new float[]{32, 32, 12, 1, 1, 1, 1}, 7,
                    new float[0], 0, new float[0], 0, new float[0], new float[0], new int[0], new float[0], 0,
                    0F, 0F, 0F, 0F);
            ByteBuffer px = MemoryUtil.memAlloc(64 * 64 * 4);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, view.glId());
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
            // Offset (32 * 64 + 32) * 4 = 8320 is the red byte of the centre pixel in rows of 64
            // RGBA pixels, and offset 0 is the red byte of the corner pixel.
            int[] out = {px.get((32 * 64 + 32) * 4) & 0xFF, px.get(0) & 0xFF};
            // memAlloc memory lies outside the Java heap, so it has to be freed by hand once the
            // bytes are copied out.
            MemoryUtil.memFree(px);
            return out;
        });
        // The centre must be bright, above 200, and the corner near black, below 20.
        assertTrue(pixel[0] > 200 && pixel[1] < 20, "star " + pixel[0] + ", background " + pixel[1]);
    }
}
