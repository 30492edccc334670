/*
 * Shows a three-tab screen: a zoomable galaxy map, a page of favorites and visited planets, and a
 * list of online players. On the map tab, each frame advances time and sends a focus ping when the
 * view changed. It then refills the point, triangle, line and black-hole buffers for either the
 * universe of clusters or one cluster, renders them with GalaxyRenderer, blits the texture and
 * paints overlays in GUI coordinates. Input handlers, build methods and overlays share the camera,
 * zoom target, focused star, pinned galaxy and selected planet. Most clicks act on release, only
 * when the press did not become a drag.
 */
package dravedex.mod.client.galaxy;

import dravedex.mod.TwoSixTwo_Arskiz;
import dravedex.mod.net.JoinPlayerPacket;
import dravedex.mod.net.PingFocusPacket;
import dravedex.mod.net.RequestDiscoveryPacket;
import dravedex.mod.net.RequestPlayersPacket;
import dravedex.mod.net.ReturnHomePacket;
import dravedex.mod.net.ShareBeaconPacket;
import dravedex.mod.net.TravelToPlanetPacket;
import dravedex.mod.universe.NameGenerator;
import dravedex.mod.universe.UniverseMath;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.PlayerSkin;

import org.lwjgl.glfw.GLFW;

public class GalaxyMapScreen extends Screen {
    /**
     * Cluster dots for the universe view, built once; pickCluster returns one of these and its id
     * is used directly as the cluster index passed to enterCluster.
     */
    private final GalaxyView universeView;
    /**
     * Universe-view orientation: uYaw and uPitch come from middle-drag (pitch clamped to ±1.4
     * rad), uSpin grows with time in advanceTime, and uZoom is the scroll multiplier kept between
     * 0.6 and 6.
     */
    private double uYaw = 0.0;
    private double uPitch = 0.62;
    private double uSpin = 0.0;
    private double uZoom = 1.0;
    /**
     * Cosine and sine caches for the universe projection; updateUniverseTrig must refresh them
     * before any up3x, up3y or up3persp call in a frame, since uSpin changes every frame.
     */
    private double ucyaw = 1.0;
    private double usyaw = 0.0;
    private double ucpit = 1.0;
    private double uspit = 0.0;
    /**
     * True while a single cluster is shown. clusterGalaxies holds that cluster's galaxy dots and
     * is set on every path that turns clusterMode on, so cluster-only code reads it without a null
     * check.
     */
    private boolean clusterMode = false;
    private long clusterIndex = 0L;
    private GalaxyView clusterGalaxies;
    /**
     * Camera centre in projected cluster coordinates, the output of p3x and p3y. scale turns those
     * into universe units, and targetScale is the value easeZoom moves scale toward.
     */
    private double camX = 0.0;
    private double camY = 0.0;
    private double scale = 1.0;
    private double targetScale = 1.0;
    /**
     * Scroll-zoom anchor: while anchoring is set and no star is focused, easeZoom moves the camera
     * so the world point (focusWorldX, focusWorldY) stays under the cursor position (focusScreenX,
     * focusScreenY) in universe units.
     */
    private boolean anchoring = false;
    private double focusWorldX;
    private double focusWorldY;
    private double focusScreenX;
    private double focusScreenY;
    /**
     * Rotation angle in radians applied to every star's local position inside its galaxy; it grows
     * by SPIN_SPEED per second.
     */
    private double spin = 0.0;
    /**
     * Cluster-view yaw and pitch, reset to 0 and 0.5 whenever a cluster is entered. cyaw to spit
     * cache their cosines and sines; updateProjTrig refreshes them, and p3x, p3y and p3persp read
     * them.
     */
    private double cluYaw = 0.0;
    private double cluPitch = 0.5;
    private double cyaw = 1.0;
    private double syaw = 0.0;
    private double cpit = 1.0;
    private double spit = 0.0;
    /**
     * Alpha of the black fade drawn over the map after a jump. Navigation sets it to 1 and
     * advanceTime lowers it by 2.2 per second, so the fade lasts about 0.45 s.
     */
    private double transition = 0.0;
    /**
     * A galaxy chosen by click or search. While galaxyLocked is also set, buildCluster keeps the
     * camera on it every frame; a left-drag pan clears the lock but keeps the pin.
     */
    private StarPoint pinnedGalaxy = null;
    private boolean galaxyLocked = false;
    /**
     * The star or black hole the camera follows; selectedPlanet is an index into its system, or
     * -1. updateSystemState derives systemActive, systemAlpha and bhAlpha each frame, and
     * forceSystemOpen and systemSuppressed override its isolation test in opposite directions.
     */
    private FocusedPlanet focus = null;
    private int selectedPlanet = -1;
    private boolean systemActive = false;
    private boolean forceSystemOpen = false;
    private boolean systemSuppressed = false;
    private double systemAlpha = 0.0;
    private double bhAlpha = 0.0;
    /**
     * Planet count of the focused system. updateSystemState refreshes it, and the planet layout,
     * hit tests and info panel use it.
     */
    private int systemPlanets = 1;
    /**
     * Lazy cache of the world seed; see worldSeed.
     */
    private boolean seedFetched = false;
    /**
     * Last planet clicked and the time of that click, for the 350 ms double-click that travels
     * straight to a planet.
     */
    private int lastPlanetClicked = -1;
    private long lastPlanetClickMs = 0L;
    private static final long DOUBLE_CLICK_MS = 350L;
    /**
     * Time the seed was copied; the info panel shows the copied label for 1200 ms after it.
     */
    private long seedCopiedMs = 0L;
    private long worldSeedValue = 0L;
    /**
     * Press position in GUI coordinates. dragged turns true once the pointer moves more than 4
     * units from it, or when a widget or search-history row took the press; mouseReleased then
     * skips all click handling.
     */
    private double pressX;
    private double pressY;
    private boolean dragged = false;

    private enum Tab {
        MAP,
        FAVORITES,
        PLAYERS
    }

    /**
     * Active page; init adds the map-only widgets only when this is MAP.
     */
    private Tab tab = Tab.MAP;
    /**
     * Scroll offset of the players list in GUI pixels, clamped in mouseScrolled.
     */
    private double playersScroll = 0.0;
    /**
     * Time of the last player-list request; the players page asks again every 2000 ms while it is
     * shown.
     */
    private long lastPlayersRequestMs = 0L;
    private static final long PLAYERS_REFRESH_MS = 2000L;
    private static final int PLAYER_ROW_H = 22;
    /**
     * The focus last sent to the server. Because pingLevelSent starts at LEVEL_NONE, the first
     * frame on the map tab always counts as a change and is sent.
     */
    private int pingLevelSent = PingFocusPacket.LEVEL_NONE;
    private long pingClusterSent = Long.MIN_VALUE;
    private long pingGalaxySent = Long.MIN_VALUE;
    private long lastPingSentMs = 0L;
    private static final long PING_MIN_INTERVAL_MS = 120L;

    private enum FavSub {
        GALAXIES,
        PLANETS
    }

    /**
     * Favorites page state: which list the left column shows, and the scroll offsets in GUI pixels
     * of the left list and of the visited list on the right.
     */
    private FavSub favSub = FavSub.PLANETS;
    private double favScroll = 0.0;
    private double latestScroll = 0.0;
    /**
     * historyOpen shows the recent-visits popup; draggingSlider holds while the quality slider is
     * dragged, so moves and the release go to the slider.
     */
    private boolean historyOpen = false;
    private boolean draggingSlider = false;
    /**
     * Search box, present only on the map tab. Its responder reparses the text on each edit into
     * previewMatch and the preview line, and Enter navigates to previewMatch.
     */
    private EditBox searchBox;
    private NameGenerator.Match previewMatch;
    private String previewText = "";
    /**
     * Created on the first map frame and closed in onClose or removed.
     */
    private GalaxyRenderer renderer;
    /**
     * Per-frame geometry buffers holding framebuffer-pixel values. The counts are float counts,
     * not element counts. Each array doubles when the next element would not fit, so the arrays
     * only grow.
     */
    private float[] pts = new float[57344];
    private int ptCount = 0;
    private float[] tris = new float[24576];
    private int triCount = 0;
    private float[] linev = new float[12288];
    private int lineCount = 0;
    /**
     * sxScale and syScale turn universe units into framebuffer pixels; since the universe size is
     * half the framebuffer size, one unit is two pixels. dotSizeMul scales point sizes.
     */
    private double sxScale = 1.0;
    private double syScale = 1.0;
    private double dotSizeMul = 1.0;
    /**
     * Size of the universe-unit space, half the framebuffer size. All geometry and hit tests work
     * in it, and the toUniv and toScreen helpers convert to and from GUI coordinates.
     */
    private double uWidth;
    private double uHeight;
    /**
     * Name and type of the nearest detailed galaxy, set by buildCluster for the breadcrumb, or
     * null when no galaxy is large enough.
     */
    private String focusGalaxyName;
    // Small LRU cache of generated galaxy star fields
    private final Map<Long, GalaxyView> galaxyCache = new LinkedHashMap<Long, GalaxyView>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, GalaxyView> e) {
            // Access order (the true in the constructor) makes get and computeIfAbsent refresh an
            // entry, so adding a ninth galaxy drops the least recently used one. Keys are galaxy
            // ids, but galaxyField builds fields relative to clusterIndex, so every cluster change
            // clears the cache.
            return size() > 8;
        }
    };
    /**
     * lastNanos starts at construction, so the first frame's dt includes any time before the first
     * render, capped at 0.25 s.
     */
    private long lastNanos = System.nanoTime();
    private double animTime = 0.0;

    /**
     * Converts a GUI mouse coordinate to universe units. Example: a 1920-pixel window at GUI scale
     * 3 gives width 640 and uWidth 960, so mouse x 320 maps to 480. Math.max guards a zero size.
     */
    private double toUnivX(double mouseX) {
        return mouseX * (uWidth / Math.max(1.0, this.width));
    }

    private double toUnivY(double mouseY) {
        return mouseY * (uHeight / Math.max(1.0, this.height));
    }

    /**
     * Inverse of toUnivX and toUnivY, used to place GUI text and fills over geometry computed in
     * universe units.
     */
    private double toScreenX(double univX) {
        return univX * (this.width / Math.max(1.0, uWidth));
    }

    private double toScreenY(double univY) {
        return univY * (this.height / Math.max(1.0, uHeight));
    }

    /**
     * GUI pixels per universe unit, used to size overlay offsets and markers.
     */
    private double univScale() {
        return this.width / Math.max(1.0, uWidth);
    }

    /**
     * Black-hole data for the renderer, at most MAX_BH per frame: position and radius (3 floats
     * each), disk colour (3), render type (1), and spin, jet, inner and outer disk radius (4).
     */
    private final float[] bhPos = new float[GalaxyRenderer.MAX_BH * 3];
    private final float[] bhCol = new float[GalaxyRenderer.MAX_BH * 3];
    private final int[] bhType = new int[GalaxyRenderer.MAX_BH];
    private final float[] bhParam = new float[GalaxyRenderer.MAX_BH * 4];
    private int bhCount = 0;
    /**
     * Nominal galaxy radius in projected cluster coordinates. On screen a galaxy spans GALAXY_R ×
     * scale universe units, and each zoom threshold in this class is a radius in those units
     * divided by this value.
     */
    private static final double GALAXY_R = 0.0035;
    /**
     * Base for a star's pick radius: STAR_R × scale × size / 2.
     */
    private static final double STAR_R = GALAXY_R * 0.012;
    private static final float SPIN_SPEED = 0.008f;
    /**
     * Galaxies get star detail once their nominal radius reaches 30 units, that is at scale 8571
     * or more. At most MAX_DETAIL galaxies get it, those nearest the screen centre first.
     */
    private static final double GAL_DETAIL_MIN = 30.0;
    private static final int MAX_DETAIL = 6;
    /**
     * Largest point size in framebuffer pixels that addPoint writes.
     */
    private static final float MAX_POINT = 64.0f;
    /**
     * Perspective distance: a point's factor is FOCAL / (FOCAL + depth), so depth 1.2 gives 3.6 /
     * 4.8 = 0.75 and depth -1.2 gives 1.5.
     */
    private static final double FOCAL = 3.6;
    /**
     * Supermassive black hole radius in cluster coordinates; BH_FOCUS_WORLD_R sizes a focused
     * stellar black hole.
     */
    private static final double SMBH_WORLD_R = GALAXY_R * GalaxyView.SMBH_LOCAL_R;
    private static final double BH_FOCUS_WORLD_R = STAR_R * 0.22;

    /**
     * The universe dots are built here once; restoreView then reapplies the view saved at the last
     * close, if there is one.
     */
    public GalaxyMapScreen() {
        super(Component.translatable("gui.universemod.title"));
        this.universeView = GalaxyView.universe();
        this.restoreView();
    }

    /**
     * Snapshot of the view shared by all instances. saveView writes it from onClose and
     * restoreView reads it from the constructor; savedValid stays false until the first close.
     */
    private static boolean savedValid = false;
    private static boolean sClusterMode;
    private static long sClusterIndex;
    private static double sCamX, sCamY, sScale, sTargetScale;
    private static double sCluYaw, sCluPitch, sUYaw, sUPitch, sUZoom;
    private static FocusedPlanet sFocus;
    private static StarPoint sPinnedGalaxy;
    private static boolean sGalaxyLocked;
    private static int sSelectedPlanet;
    private static boolean sSystemActive, sForceSystemOpen, sSystemSuppressed;
    private static double sSystemAlpha, sBhAlpha;

    /**
     * Only navigation state is saved; the tab, pings, buffers, caches and search text are not.
     */
    private void saveView() {
        savedValid = true;
        sClusterMode = clusterMode;
        sClusterIndex = clusterIndex;
        sCamX = camX;
        sCamY = camY;
        sScale = scale;
        sTargetScale = targetScale;
        sCluYaw = cluYaw;
        sCluPitch = cluPitch;
        sUYaw = uYaw;
        sUPitch = uPitch;
        sUZoom = uZoom;
        sFocus = focus;
        sPinnedGalaxy = pinnedGalaxy;
        sGalaxyLocked = galaxyLocked;
        sSelectedPlanet = selectedPlanet;
        sSystemActive = systemActive;
        sForceSystemOpen = forceSystemOpen;
        sSystemSuppressed = systemSuppressed;
        sSystemAlpha = systemAlpha;
        sBhAlpha = bhAlpha;
    }

    /**
     * Regenerates the cluster galaxies rather than storing them, recomputes the projection caches
     * that clX and clY depend on, and clears the fade so reopening does not flash black.
     */
    private void restoreView() {
        if (!savedValid) {
            return;
        }
        clusterMode = sClusterMode;
        clusterIndex = sClusterIndex;
        if (clusterMode) {
            clusterGalaxies = GalaxyView.cluster(clusterIndex);
        }
        camX = sCamX;
        camY = sCamY;
        scale = sScale;
        targetScale = sTargetScale;
        cluYaw = sCluYaw;
        cluPitch = sCluPitch;
        uYaw = sUYaw;
        uPitch = sUPitch;
        uZoom = sUZoom;
        focus = sFocus;
        pinnedGalaxy = sPinnedGalaxy;
        galaxyLocked = sGalaxyLocked;
        selectedPlanet = sSelectedPlanet;
        systemActive = sSystemActive;
        forceSystemOpen = sForceSystemOpen;
        systemSuppressed = sSystemSuppressed;
        systemAlpha = sSystemAlpha;
        bhAlpha = sBhAlpha;
        updateProjTrig();
        transition = 0.0;
    }

    /**
     * Runs on open, on resize and on each rebuildWidgets. The universe size is half the
     * framebuffer size, so a 1920×1080 window gives 960×540 whatever the GUI scale. A new, empty
     * search box is made each time.
     */
    @Override
    protected void init() {
        int pw = Math.max(1, this.minecraft.getWindow().getWidth());
        int ph = Math.max(1, this.minecraft.getWindow().getHeight());
        this.uWidth = pw / 2.0;
        this.uHeight = ph / 2.0;
        // Close and Home sit at the top right; Back appears only in cluster mode, which is why
        // historyButtonRect moves down there.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.universemod.close"), b -> this.onClose()).bounds(this.width - 70, 10, 60, 20).build());
        if (this.tab == Tab.MAP) {
            if (this.clusterMode) {
                this.addRenderableWidget(Button.builder(Component.translatable("gui.universemod.back"), b -> this.goToUniverse()).bounds(10, 10, 90, 20).build());
            }
            this.addRenderableWidget(Button.builder(Component.translatable("gui.universemod.home"), b -> this.returnHome()).bounds(this.width - 165, 10, 90, 20).build());
            this.searchBox = new EditBox(this.font, this.width / 2 - 110, 28, 220, 16, Component.translatable("gui.universemod.search_hint"));
            this.searchBox.setMaxLength(64);
            this.searchBox.setHint(Component.translatable("gui.universemod.search_hint"));
            this.searchBox.setResponder(txt -> {
                this.previewMatch = NameGenerator.parse(txt);
                this.previewText = this.describeMatch(this.previewMatch, txt);
            });
            this.addRenderableWidget(this.searchBox);
        } else {
            // Off the map tab the box is dropped, so keyPressed and searchDropdownVisible do not
            // use a box that is not on screen.
            this.searchBox = null;
        }
    }

    /**
     * Switching closes the history popup, and rebuildWidgets reruns init so the map-only widgets
     * appear or go. The players page starts at the top and is requested at once rather than on the
     * 2-second poll.
     */
    private void setTab(Tab t) {
        if (this.tab == t) {
            return;
        }
        this.tab = t;
        this.historyOpen = false;
        this.playClick();
        if (t == Tab.PLAYERS) {
            this.playersScroll = 0.0;
            this.requestPlayers();
        }
        this.rebuildWidgets();
    }

    /**
     * The time is stamped first so the poll in extractRenderState counts from this request; the
     * reply fills ServerPlayers, which the players page reads.
     */
    private void requestPlayers() {
        this.lastPlayersRequestMs = System.currentTimeMillis();
        ClientPlayNetworking.send(new RequestPlayersPacket());
    }

    /**
     * Runs every frame. The galaxy comes from the focused star's seed when there is one, otherwise
     * from the pinned galaxy's id modulo GALAXIES_PER_CLUSTER.
     */
    private void updatePingFocus() {
        int level = PingFocusPacket.LEVEL_NONE;
        long cluster = 0L;
        long galaxyLocal = -1L;
        // The level is LEVEL_NONE off the map, LEVEL_UNIVERSE in the universe view and
        // LEVEL_CLUSTER inside a cluster. A galaxyLocal of -1 means no galaxy is focused or pinned.
        if (this.tab == Tab.MAP) {
            if (!this.clusterMode) {
                level = PingFocusPacket.LEVEL_UNIVERSE;
            } else {
                level = PingFocusPacket.LEVEL_CLUSTER;
                cluster = this.clusterIndex;
                if (this.focus != null) {
                    galaxyLocal = this.galaxyLocalOf(this.focus.seed());
                } else if (this.pinnedGalaxy != null) {
                    galaxyLocal = Long.remainderUnsigned(this.pinnedGalaxy.id(), UniverseMath.GALAXIES_PER_CLUSTER);
                } else {
                    galaxyLocal = -1L;
                }
            }
        }
        this.maybeSendPing(level, cluster, galaxyLocal);
    }

    /**
     * Sends only when the focus changed and at least 120 ms have passed since the last send. A
     * throttled change leaves the *Sent fields untouched, so it is retried next frame. At
     * LEVEL_NONE, cluster and galaxy are ignored.
     */
    private void maybeSendPing(int level, long cluster, long galaxyLocal) {
        boolean active = level != PingFocusPacket.LEVEL_NONE;
        // Example: a pin moving from galaxy 5 to 7 in the same cluster changes only galaxyLocal
        // and is sent. Staying off the map keeps LEVEL_NONE and sends nothing, whatever the other
        // arguments.
        boolean changed = level != this.pingLevelSent || active && (cluster != this.pingClusterSent || galaxyLocal != this.pingGalaxySent);
        if (!changed) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - this.lastPingSentMs < PING_MIN_INTERVAL_MS) {
            return;
        }
        ClientPlayNetworking.send(new PingFocusPacket(level, cluster, galaxyLocal));
        this.pingLevelSent = level;
        this.pingClusterSent = cluster;
        this.pingGalaxySent = galaxyLocal;
        this.lastPingSentMs = now;
    }

    /**
     * Match levels: 0 is a cluster, 1 a galaxy, 2 a star system or stellar black hole, and any
     * other level a planet. Blank text gives an empty preview; non-blank text with no match gives
     * "no match".
     */
    private String describeMatch(NameGenerator.Match m, String txt) {
        if (txt != null && !txt.isBlank()) {
            if (m == null) {
                return "no match";
            } else {
                return switch (m.level()) {
                    case 0 -> "→ [Cluster] " + NameGenerator.clusterName(m.cluster());
                    case 1 ->
                            "→ [Galaxy] " + NameGenerator.galaxyName(UniverseMath.galaxyId(m.cluster(), m.galaxyLocal()));
                    case 2 ->
                            UniverseMath.isStellarBlackHole(m.seed()) ? "→ [Black Hole] " + NameGenerator.blackHoleName(m.seed()) : "→ [System] " + NameGenerator.systemName(m.seed());
                    default -> "→ [Planet] " + NameGenerator.planetName(m.seed(), m.planetIndex());
                };
            }
        } else {
            return "";
        }
    }

    /**
     * Used by navigateTo. Unlike enterCluster, it leaves camera, zoom, focus and pin to the
     * caller; like it, it drops the previous cluster's cached galaxy fields.
     */
    private void setClusterData(long c) {
        this.clusterMode = true;
        this.clusterIndex = c;
        this.clusterGalaxies = GalaxyView.cluster(c);
        this.galaxyCache.clear();
        this.systemAlpha = 0.0;
        this.bhAlpha = 0.0;
        this.systemActive = false;
    }

    private StarPoint findGalaxy(long gid) {
        if (this.clusterGalaxies == null) {
            return null;
        } else {
            for (StarPoint g : this.clusterGalaxies.dots()) {
                if (g.id() == gid) {
                    return g;
                }
            }
            return null;
        }
    }

    private StarPoint findStar(GalaxyView field, long seed) {
        for (StarPoint s : field.dots()) {
            if (s.id() == seed) {
                return s;
            }
        }
        return null;
    }

    /**
     * Jumps straight to a search result or saved place; a null match does nothing. The old focus,
     * pin, selection and preview are cleared and the fade restarts, then the camera and zoom are
     * set by match level.
     */
    private void navigateTo(NameGenerator.Match m) {
        if (m != null) {
            this.setClusterData(m.cluster());
            this.cluYaw = 0.0;
            this.cluPitch = 0.5;
            // Must come before the clX and clY calls below, which read the trig caches for the
            // reset yaw and pitch.
            this.updateProjTrig();
            this.focus = null;
            this.selectedPlanet = -1;
            this.anchoring = false;
            this.forceSystemOpen = false;
            this.pinnedGalaxy = null;
            this.galaxyLocked = false;
            this.previewText = "";
            this.previewMatch = null;
            this.transition = 1.0;
            // Level 0 is the cluster overview, zooming in from 0.3 to 0.6 of the fit scale. A
            // 960×540 universe gives a fit of 226.8.
            double fit = this.fitScale();
            if (m.level() == 0) {
                this.camX = 0.0;
                this.camY = 0.0;
                this.scale = fit * 0.3;
                this.targetScale = fit * 0.6;
                this.rebuildWidgets();
            } else {
                // Levels 1 and above pin and lock the target galaxy, so buildCluster keeps it
                // centred.
                StarPoint gdot = GalaxyView.galaxyAt(m.cluster(), m.galaxyLocal());
                this.pinnedGalaxy = gdot;
                this.galaxyLocked = true;
                // At this scale a galaxy's nominal radius (GALAXY_R × scale) is 250 universe
                // units, well above the 30 needed for star-field detail.
                double galTarget = 250.0 / GALAXY_R;
                this.camX = this.clX(gdot);
                this.camY = this.clY(gdot);
                if (m.level() == 1) {
                    // Starting at 35% of the target makes the galaxy zoom in.
                    this.scale = galTarget * 0.35;
                    this.targetScale = galTarget;
                    this.rebuildWidgets();
                } else {
                    StarPoint star = GalaxyView.starAt(m.cluster(), m.galaxyLocal(), m.starIndex());
                    // FocusedPlanet keeps the galaxy's 3D position and the star's unrotated local
                    // position, so the camera can recompute the star's place each frame as spin
                    // turns the galaxy; factor matches the size factor buildCluster records for
                    // picked stars.
                    double factor = star.size() / 2.0;
                    this.focus = new FocusedPlanet(m.seed(), gdot.px(), gdot.py(), gdot.pz(), star.px(), star.py(), factor, star.color(), UniverseMath.isStellarBlackHole(m.seed()));
                    // A planet match preselects the planet, which brings up the travel dialog once
                    // the system view opens.
                    this.selectedPlanet = m.level() == 3 ? m.planetIndex() : -1;
                    this.bhAlpha = 0.0;
                    // Scale and target are set equal, so there is no zoom animation. At this scale
                    // the galaxy radius is 30000 units, far above the 24 below which
                    // updateSystemState drops the focus.
                    double needed = 30000.0 / GALAXY_R;
                    this.scale = needed;
                    this.targetScale = needed;
                    // Opens the system view even while other stars are still on screen. Black
                    // holes have no system view, so for them this stays false.
                    this.forceSystemOpen = !this.focus.bh();
                    this.rebuildWidgets();
                }
            }
        }
    }

    /**
     * Entered by a click in the universe view: cluster overview zooming in from 0.3 to 0.6 of the
     * fit scale, default rotation, and all focus, pin and system state cleared.
     */
    private void enterCluster(long index) {
        this.clusterMode = true;
        this.clusterIndex = index;
        this.clusterGalaxies = GalaxyView.cluster(index);
        this.galaxyCache.clear();
        double fit = this.fitScale();
        this.camX = 0.0;
        this.camY = 0.0;
        this.scale = fit * 0.3;
        this.targetScale = fit * 0.6;
        this.anchoring = false;
        this.cluYaw = 0.0;
        this.cluPitch = 0.5;
        this.focus = null;
        this.selectedPlanet = -1;
        this.pinnedGalaxy = null;
        this.galaxyLocked = false;
        this.systemAlpha = 0.0;
        this.bhAlpha = 0.0;
        this.systemActive = false;
        this.transition = 1.0;
        this.rebuildWidgets();
    }

    /**
     * Keeps clusterIndex and clusterGalaxies, which the universe view ignores, and leaves the
     * cluster camera as it is; the next enterCluster resets it.
     */
    private void goToUniverse() {
        this.clusterMode = false;
        this.focus = null;
        this.selectedPlanet = -1;
        this.pinnedGalaxy = null;
        this.galaxyLocked = false;
        this.systemAlpha = 0.0;
        this.bhAlpha = 0.0;
        this.systemActive = false;
        this.transition = 1.0;
        this.rebuildWidgets();
    }

    /**
     * A black hole loses its focus entirely and zoom is capped at galaxy level. A star keeps its
     * focus but is suppressed, and zoom is capped where the galaxy radius is 6000 units. The caps
     * only lower targetScale, never raise it.
     */
    private void exitSystemView() {
        if (this.focus != null) {
            this.forceSystemOpen = false;
            this.selectedPlanet = -1;
            this.anchoring = false;
            if (this.focus.bh()) {
                this.focus = null;
                this.systemSuppressed = false;
                double galTarget = 250.0 / GALAXY_R;
                if (this.targetScale > galTarget) {
                    this.targetScale = galTarget;
                }
            } else {
                this.systemSuppressed = true;
                // For scale: 250 / GALAXY_R is about 71,429 and 6000 / GALAXY_R about 1,714,286.
                double exitScale = 6000.0 / GALAXY_R;
                if (this.targetScale > exitScale) {
                    this.targetScale = exitScale;
                }
            }
        }
    }

    /**
     * Cluster fit scale, 0.42 of the smaller universe dimension: a 1920×1080 window gives 960×540
     * units and 226.8. Before init or without a window it assumes a 1920×1080 window.
     */
    private double fitScale() {
        int pw = this.minecraft != null && this.minecraft.getWindow() != null ? this.minecraft.getWindow().getWidth() : 1920;
        int ph = this.minecraft != null && this.minecraft.getWindow() != null ? this.minecraft.getWindow().getHeight() : 1080;
        double uw = this.uWidth > 1.0 ? this.uWidth : pw / 2.0;
        double uh = this.uHeight > 1.0 ? this.uHeight : ph / 2.0;
        return Math.min(uw, uh) * 0.42;
    }

    /**
     * Read once per screen: seedFetched is set before the attempt, so a failed read, or a game
     * without an integrated server, stays 0 while the screen lives. Callers compare it with planet
     * seeds and pass it to systemForPlanetSeed.
     */
    private long worldSeed() {
        if (!this.seedFetched) {
            this.seedFetched = true;
            try {
                if (this.minecraft != null && this.minecraft.hasSingleplayerServer()) {
                    this.worldSeedValue = this.minecraft.getSingleplayerServer().overworld().getSeed();
                }
            } catch (Exception e) {
                // The seed stays 0 when the integrated server can't be read.
            }
        }

        return this.worldSeedValue;
    }

    /**
     * Frame delta in seconds, capped at 0.25 so a stall does not jump animations or zoom. Both
     * spins advance here, and the fade drops by 2.2 per second without going below 0.
     */
    private double advanceTime() {
        long now = System.nanoTime();
        double dt = (now - this.lastNanos) / 1.0E9;
        this.lastNanos = now;
        if (dt > 0.25) {
            dt = 0.25;
        }
        this.spin += dt * SPIN_SPEED;
        this.uSpin += dt * SPIN_SPEED;
        this.animTime += dt;
        if (this.transition > 0.0) {
            this.transition = Math.max(0.0, this.transition - dt * 2.2);
        }
        return dt;
    }

    /**
     * Projected cluster coordinates to universe units, with the camera at the screen centre.
     * Example: camX 0, scale 100, uWidth 960: wx 1 maps to 580, and s2wx(580) returns 1.
     */
    private double w2sx(double wx, double wy) {
        return (wx - this.camX) * this.scale + this.uWidth / 2.0;
    }

    private double w2sy(double wx, double wy) {
        return (wy - this.camY) * this.scale + this.uHeight / 2.0;
    }

    private double s2wx(double sx, double sy) {
        return (sx - this.uWidth / 2.0) / this.scale + this.camX;
    }

    private double s2wy(double sx, double sy) {
        return (sy - this.uHeight / 2.0) / this.scale + this.camY;
    }

    /**
     * Must run whenever cluYaw or cluPitch change and before clX, clY or any p3 method is used.
     */
    private void updateProjTrig() {
        this.cyaw = Math.cos(this.cluYaw);
        this.syaw = Math.sin(this.cluYaw);
        this.cpit = Math.cos(this.cluPitch);
        this.spit = Math.sin(this.cluPitch);
    }

    /**
     * Rotates by yaw about the vertical axis, tilts by pitch, then divides by depth. Example with
     * yaw 0, pitch 0.5 and point (0, 1, 0): ry = cos 0.5 ≈ 0.878, depth = sin 0.5 ≈ 0.479, factor
     * 3.6 / 4.079 ≈ 0.883, so p3y ≈ 0.775. p3x, p3y and p3persp repeat the same depth formula and
     * must change together.
     */
    private double p3x(double x, double y, double z) {
        double rx = x * this.cyaw + z * this.syaw;
        double rz = -x * this.syaw + z * this.cyaw;
        double rz2 = y * this.spit + rz * this.cpit;
        return rx * (FOCAL / (FOCAL + rz2));
    }

    private double p3y(double x, double y, double z) {
        double rz = -x * this.syaw + z * this.cyaw;
        double ry = y * this.cpit - rz * this.spit;
        double rz2 = y * this.spit + rz * this.cpit;
        return ry * (FOCAL / (FOCAL + rz2));
    }

    /**
     * The perspective factor alone, above 1 for points nearer than the pivot; used to scale sizes
     * and cull margins.
     */
    private double p3persp(double x, double y, double z) {
        double rz = -x * this.syaw + z * this.cyaw;
        double rz2 = y * this.spit + rz * this.cpit;
        return FOCAL / (FOCAL + rz2);
    }

    private double clX(StarPoint g) {
        return this.p3x(g.px(), g.py(), g.pz());
    }

    private double clY(StarPoint g) {
        return this.p3y(g.px(), g.py(), g.pz());
    }

    private double clPersp(StarPoint g) {
        return this.p3persp(g.px(), g.py(), g.pz());
    }

    /**
     * Called once per map frame before building; the buffers keep their capacity.
     */
    private void resetGeometry() {
        this.ptCount = this.triCount = this.lineCount = this.bhCount = 0;
    }

    /**
     * Takes universe units. Position and size are converted to framebuffer pixels, the size is
     * scaled by dotSizeMul and clamped to 1..64 pixels, and alpha is only capped at 1. Each point
     * is seven floats: x, y, size, r, g, b, a.
     */
    private void addPoint(double x, double y, double size, int rgb, double a) {
        if (this.ptCount + GalaxyRenderer.PT_STRIDE > this.pts.length) {
            this.pts = Arrays.copyOf(this.pts, this.pts.length * 2);
        }
        float sz = (float) Math.min(MAX_POINT, Math.max(1.0, size * this.sxScale * this.dotSizeMul));
        this.pts[this.ptCount++] = (float) (x * this.sxScale);
        this.pts[this.ptCount++] = (float) (y * this.syScale);
        this.pts[this.ptCount++] = sz;
        this.pts[this.ptCount++] = (rgb >> 16 & 255) / 255.0F;
        this.pts[this.ptCount++] = (rgb >> 8 & 255) / 255.0F;
        this.pts[this.ptCount++] = (rgb & 255) / 255.0F;
        this.pts[this.ptCount++] = (float) Math.min(1.0, a);
    }

    /**
     * Each vertex is six floats: x and y in framebuffer pixels, r, g, b, and alpha clamped to
     * 0..1. lineVertex writes the same layout to the line buffer, two vertices per segment.
     */
    private void triVertex(double x, double y, int rgb, double a) {
        if (this.triCount + GalaxyRenderer.SOLID_STRIDE > this.tris.length) {
            this.tris = Arrays.copyOf(this.tris, this.tris.length * 2);
        }
        this.tris[this.triCount++] = (float) (x * this.sxScale);
        this.tris[this.triCount++] = (float) (y * this.syScale);
        this.tris[this.triCount++] = (rgb >> 16 & 255) / 255.0F;
        this.tris[this.triCount++] = (rgb >> 8 & 255) / 255.0F;
        this.tris[this.triCount++] = (rgb & 255) / 255.0F;
        this.tris[this.triCount++] = (float) Math.max(0.0, Math.min(1.0, a));
    }

    private void lineVertex(double x, double y, int rgb, double a) {
        if (this.lineCount + GalaxyRenderer.SOLID_STRIDE > this.linev.length) {
            this.linev = Arrays.copyOf(this.linev, this.linev.length * 2);
        }
        this.linev[this.lineCount++] = (float) (x * this.sxScale);
        this.linev[this.lineCount++] = (float) (y * this.syScale);
        this.linev[this.lineCount++] = (rgb >> 16 & 255) / 255.0F;
        this.linev[this.lineCount++] = (rgb >> 8 & 255) / 255.0F;
        this.linev[this.lineCount++] = (rgb & 255) / 255.0F;
        this.linev[this.lineCount++] = (float) Math.max(0.0, Math.min(1.0, a));
    }

    private void addTri(double[] a, double[] b, double[] c, int rgb, double al) {
        this.triVertex(a[0], a[1], rgb, al);
        this.triVertex(b[0], b[1], rgb, al);
        this.triVertex(c[0], c[1], rgb, al);
    }

    /**
     * Splits along the a–c diagonal, so corners must be given in order around the quad.
     */
    private void addQuad(double[] a, double[] b, double[] c, double[] d, int rgb, double al) {
        this.addTri(a, b, c, rgb, al);
        this.addTri(a, c, d, rgb, al);
    }

    private void addLine(double[] a, double[] b, int rgb, double al) {
        this.lineVertex(a[0], a[1], rgb, al);
        this.lineVertex(b[0], b[1], rgb, al);
    }

    /**
     * A fan of 26 wedges with centerAlpha at the centre vertex and 0 on the rim; each wedge's rim
     * vertex is carried to the next so the wedges meet.
     */
    private void addSoftDisc(double cx, double cy, double r, int rgb, double centerAlpha) {
        int seg = 26;
        double prevX = cx + r;
        double prevY = cy;
        for (int i = 1; i <= seg; i++) {
            double ang = i * (Math.PI * 2 / seg);
            double x = cx + Math.cos(ang) * r;
            double y = cy + Math.sin(ang) * r;
            this.triVertex(cx, cy, rgb, centerAlpha);
            this.triVertex(prevX, prevY, rgb, 0.0);
            this.triVertex(x, y, rgb, 0.0);
            prevX = x;
            prevY = y;
        }
    }

    /**
     * Isometric cube for a planet: the top is the rhombus P0–P3 and the two front faces hang sh
     * below it. Example half 10, cy 100: th 5.5, sh 11.5, topY 94.25, so the top spans y 88.75 to
     * 99.75 and the lowest point is 111.25. The faces use 0.82, 0.58 and 1.15 of the colour, the
     * top is drawn last, then nine edges.
     */
    private void addCubeGPU(double cx, double cy, double half, int color, double a) {
        double w = half;
        double th = half * 0.55;
        double sh = half * 1.15;
        double topY = cy - sh / 2.0;
        double[] P0 = new double[]{cx, topY - th};
        double[] P1 = new double[]{cx + w, topY};
        double[] P2 = new double[]{cx, topY + th};
        double[] P3 = new double[]{cx - w, topY};
        double[] P1d = new double[]{cx + w, topY + sh};
        double[] P2d = new double[]{cx, topY + th + sh};
        double[] P3d = new double[]{cx - w, topY + sh};
        this.addQuad(P1, P2, P2d, P1d, scaleColor(color, 0.82), a);
        this.addQuad(P3, P2, P2d, P3d, scaleColor(color, 0.58), a);
        this.addQuad(P0, P1, P2, P3, scaleColor(color, 1.15), a);
        int edge = 0x0A0A12;
        double ea = a * 0.85;
        this.addLine(P0, P1, edge, ea);
        this.addLine(P1, P1d, edge, ea);
        this.addLine(P1d, P2d, edge, ea);
        this.addLine(P2d, P3d, edge, ea);
        this.addLine(P3d, P3, edge, ea);
        this.addLine(P3, P0, edge, ea);
        this.addLine(P1, P2, edge, ea);
        this.addLine(P3, P2, edge, ea);
        this.addLine(P2, P2d, edge, ea);
    }

    /**
     * Pick records for the stars drawn this frame, sharing one index across all arrays: screen
     * position and pick radius in universe units, plus what a click needs to build a
     * FocusedPlanet. buildCluster resets rsCount each frame, and pickStar reads what the last
     * frame left.
     */
    private long[] rsSeed = new long[8192];
    private double[] rsX = new double[8192];
    private double[] rsY = new double[8192];
    private double[] rsR = new double[8192];
    private double[] rsGx3 = new double[8192];
    private double[] rsGy3 = new double[8192];
    private double[] rsGz3 = new double[8192];
    private double[] rsLx = new double[8192];
    private double[] rsLy = new double[8192];
    private double[] rsFactor = new double[8192];
    private int[] rsColor = new int[8192];
    private int rsCount = 0;

    /**
     * Grows every array together so they keep one length and an index stays valid across all of
     * them.
     */
    private void rsAdd(long seed, double x, double y, double r, double gx3, double gy3, double gz3, double lx0, double ly0, double factor, int color) {
        if (this.rsCount >= this.rsSeed.length) {
            int n = this.rsSeed.length * 2;
            this.rsSeed = Arrays.copyOf(this.rsSeed, n);
            this.rsX = Arrays.copyOf(this.rsX, n);
            this.rsY = Arrays.copyOf(this.rsY, n);
            this.rsR = Arrays.copyOf(this.rsR, n);
            this.rsGx3 = Arrays.copyOf(this.rsGx3, n);
            this.rsGy3 = Arrays.copyOf(this.rsGy3, n);
            this.rsGz3 = Arrays.copyOf(this.rsGz3, n);
            this.rsLx = Arrays.copyOf(this.rsLx, n);
            this.rsLy = Arrays.copyOf(this.rsLy, n);
            this.rsFactor = Arrays.copyOf(this.rsFactor, n);
            this.rsColor = Arrays.copyOf(this.rsColor, n);
        }

        int i = this.rsCount++;
        this.rsSeed[i] = seed;
        this.rsX[i] = x;
        this.rsY[i] = y;
        this.rsR[i] = r;
        this.rsGx3[i] = gx3;
        this.rsGy3[i] = gy3;
        this.rsGz3[i] = gz3;
        this.rsLx[i] = lx0;
        this.rsLy[i] = ly0;
        this.rsFactor[i] = factor;
        this.rsColor[i] = color;
    }

    /**
     * Black holes beyond MAX_BH in one frame are dropped. The radius is at least 2 pixels.
     */
    private void addBH(double screenX, double screenY, double rsPx, int diskRgb, int type, double spin, double jet, double diskInner, double diskOuter) {
        if (this.bhCount < GalaxyRenderer.MAX_BH) {
            int i = this.bhCount * 3;
            this.bhPos[i] = (float) (screenX * this.sxScale);
            this.bhPos[i + 1] = (float) (screenY * this.syScale);
            this.bhPos[i + 2] = (float) Math.max(2.0, rsPx * this.sxScale);
            this.bhCol[i] = (diskRgb >> 16 & 0xFF) / 255.0F;
            this.bhCol[i + 1] = (diskRgb >> 8 & 0xFF) / 255.0F;
            this.bhCol[i + 2] = (diskRgb & 0xFF) / 255.0F;
            this.bhType[this.bhCount] = type;
            int i4 = this.bhCount * 4;
            this.bhParam[i4] = (float) spin;
            this.bhParam[i4 + 1] = (float) jet;
            this.bhParam[i4 + 2] = (float) diskInner;
            this.bhParam[i4 + 3] = (float) diskOuter;
            this.bhCount++;
        }
    }

    /**
     * Derives render parameters from the seed: NameGenerator gives the type and disk colour, and a
     * hash gives the spin, with magnitude 0.6 plus 0.4 × the unit value of the hash and sign from
     * its lowest bit. Quasars get a weaker spin from the shifted hash plus a jet; dormant holes
     * get no spin.
     */
    private void addBlackHole(double screenX, double screenY, double rsPx, long seed, boolean supermassive) {
        int type = NameGenerator.blackHoleRenderType(seed, supermassive);
        int diskRgb = NameGenerator.blackHoleDiskColor(seed);
        long h = UniverseMath.mix64(seed ^ 0x5b17eL);
        double spinMag = 0.6 + UniverseMath.toUnit(h) * 0.4;
        double spinSign = (h & 1L) == 0L ? 1.0 : -1.0;
        double spin;
        double jet;
        double diskInner;
        double diskOuter;
        switch (type) {
            case NameGenerator.BH_QUASAR -> {
                spin = spinSign * (0.4 + 0.3 * UniverseMath.toUnit(h >>> 1));
                jet = 1.4;
                diskInner = 2.2;
                diskOuter = 8.0;
            }
            case NameGenerator.BH_DORMANT -> {
                spin = 0.0;
                // A dormant hole gets an inner radius of 99 and an outer radius of 0, so it has no
                // disk and no jet.
                jet = 0.0;
                diskInner = 99.0;
                diskOuter = 0.0;
            }
            case NameGenerator.BH_MICRO -> {
                spin = spinSign * spinMag;
                jet = 0.0;
                diskInner = 1.8;
                diskOuter = 4.0;
            }
            default -> {
                spin = spinSign * spinMag;
                jet = 0.0;
                diskInner = 2.4;
                diskOuter = 7.0;
            }
        }

        this.addBH(screenX, screenY, rsPx, diskRgb, type, spin, jet, diskInner, diskOuter);
    }

    private static final int[] NEBULA_COLORS = new int[]{0x5A3A8A, 0x3A5A9A, 0x2A7A7A, 0x8A3A6A, 0x3A8A5A, 0x6A4AA0, 0x9A4A5A};
    private static final int SEARCH_DROP_TOP = 44;
    private static final int SEARCH_ROW_H = 13;

    /**
     * The colour roll uses the bits above the lowest seven; floorMod keeps it in 0..99 even for
     * negative hashes. Rolls split 30, 25, 15, 14, 9 and 7 percent across the six colours.
     */
    private static int backdropStarColor(long h) {
        int roll = Math.floorMod(h >> 7, 100);
        if (roll < 30) {
            return 0xFFFFFF;
        } else if (roll < 55) {
            return 0xC6D4FF;
        } else if (roll < 70) {
            return 0x9FB6FF;
        } else if (roll < 84) {
            return 0xFFF2C0;
        } else if (roll < 93) {
            return 0xFFD79A;
        } else {
            return 0xFF9E7A;
        }
    }

    /**
     * A fixed starting hash draws the same backdrop every frame, stretched to the current universe
     * size. The hash runs on from stars to nebulae to far galaxies, so a quality change alters the
     * star count and also moves every nebula and galaxy.
     */
    private void addBackdrop() {
        double q = MapQuality.tier();
        long h = 0x9911EEL;
        int stars = 1800 + (int) (q * 300.0);
        for (int i = 0; i < stars; i++) {
            h = UniverseMath.mix64(h + 0x9E3779B97F4A7C15L);
            double x = UniverseMath.toUnit(h) * this.uWidth;
            h = UniverseMath.mix64(h);
            double y = UniverseMath.toUnit(h) * this.uHeight;
            h = UniverseMath.mix64(h);
            double t = UniverseMath.toUnit(h);
            // Cubing skews brightness low: t = 0.5 gives 0.125, size 1.1 and alpha 0.19, and only
            // t near 1 reaches size 3.9.
            double bright = t * t * t;
            double size = 0.7 + bright * 3.2;
            double a = 0.08 + bright * 0.9;
            this.addPoint(x, y, size, backdropStarColor(h), a);
        }

        // Each nebula is 44 wide points squashed to 0.72 of the height, with alpha up to 0.05
        // falling to 0 at the rim.
        int nebulae = 4 + (int) q;
        for (int n = 0; n < nebulae; n++) {
            h = UniverseMath.mix64(h + 0x1234567L);
            double cx = UniverseMath.toUnit(h) * this.uWidth;
            h = UniverseMath.mix64(h);
            double cy = UniverseMath.toUnit(h) * this.uHeight;
            h = UniverseMath.mix64(h);
            int col = NEBULA_COLORS[Math.floorMod(h, NEBULA_COLORS.length)];
            double rad = (0.06 + UniverseMath.toUnit(h) * 0.1) * Math.min(this.uWidth, this.uHeight);
            long hh = h;
            for (int p = 0; p < 44; p++) {
                hh = UniverseMath.mix64(hh + p);
                double ox = UniverseMath.toSigned(hh) * rad;
                hh = UniverseMath.mix64(hh);
                double oy = UniverseMath.toSigned(hh) * rad * 0.72;
                double dist = Math.hypot(ox, oy) / rad;
                double pa = 0.05 * Math.max(0.0, 1.0 - dist);
                double ps = rad * (0.22 + 0.28 * UniverseMath.toUnit(hh));
                this.addPoint(cx + ox, cy + oy, ps, col, pa);
            }
        }

        // Far galaxies: 28 faint points in an ellipse 0.4 as tall as it is wide, turned by ang,
        // plus a core point.
        int gals = 3 + (int) q;
        for (int gi = 0; gi < gals; gi++) {
            h = UniverseMath.mix64(h + 0x9A5C07L);
            double cx = UniverseMath.toUnit(h) * this.uWidth;
            h = UniverseMath.mix64(h);
            double cy = UniverseMath.toUnit(h) * this.uHeight;
            h = UniverseMath.mix64(h);
            double ang = UniverseMath.toUnit(h) * Math.PI;
            double ca = Math.cos(ang);
            double sa = Math.sin(ang);
            int col = UniverseMath.toUnit(h) < 0.5 ? 0xFFE8C8 : 0xCFE0FF;
            double rad = (0.02 + UniverseMath.toUnit(h) * 0.03) * Math.min(this.uWidth, this.uHeight);
            long hh = h;
            for (int p = 0; p < 28; p++) {
                hh = UniverseMath.mix64(hh + p);
                double u = UniverseMath.toSigned(hh);
                hh = UniverseMath.mix64(hh);
                double v = UniverseMath.toSigned(hh);
                double lx = u * rad;
                double ly = v * rad * 0.4;
                double rx = lx * ca - ly * sa;
                double ry = lx * sa + ly * ca;
                double pa = 0.06 * Math.max(0.0, 1.0 - Math.hypot(u, v * 2.5));
                this.addPoint(cx + rx, cy + ry, 1.6, col, pa);
            }

            this.addPoint(cx, cy, 3.0, col, 0.12);
        }
    }

    /**
     * Left empty: the map draws its own full-screen texture and the other pages paint their own
     * gradient.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    }

    /**
     * Per frame, time and ping come first, then the page. The map refreshes the universe size from
     * the window so a resize takes effect, builds the geometry, renders it offscreen and blits it
     * across the GUI. Overlays, the fade, the tabs and the widgets follow, and last the search
     * dropdown or preview so they sit above the widgets.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        double dt = this.advanceTime();
        this.updatePingFocus();
        if (this.tab == Tab.FAVORITES) {
            g.fillGradient(0, 0, this.width, this.height, 0xFF05060F, 0xFF01010A);
            this.drawFavoritesScreen(g, mouseX, mouseY);
            this.drawTabBar(g, mouseX, mouseY);
            super.extractRenderState(g, mouseX, mouseY, delta);
        } else if (this.tab == Tab.PLAYERS) {
            g.fillGradient(0, 0, this.width, this.height, 0xFF05060F, 0xFF01010A);
            // While this page is drawn, the list is requested again every 2 seconds.
            if (System.currentTimeMillis() - this.lastPlayersRequestMs > PLAYERS_REFRESH_MS) {
                this.requestPlayers();
            }

            this.drawPlayersScreen(g, mouseX, mouseY);
            this.drawTabBar(g, mouseX, mouseY);
            super.extractRenderState(g, mouseX, mouseY, delta);
        } else {
            int pw = Math.max(1, this.minecraft.getWindow().getWidth());
            int ph = Math.max(1, this.minecraft.getWindow().getHeight());
            this.uWidth = pw / 2.0;
            this.uHeight = ph / 2.0;
            this.sxScale = 2.0;
            this.syScale = 2.0;
            this.dotSizeMul = MapQuality.renderGuiScale() / 2.0;
            this.resetGeometry();
            if (this.clusterMode) {
                this.buildCluster(dt);
            } else {
                this.buildUniverse();
            }

            if (this.renderer == null) {
                this.renderer = new GalaxyRenderer();
            }

            GpuTextureView view = this.renderer
                    .render(
                            pw, ph, this.pts, this.ptCount, this.tris, this.triCount, this.linev, this.lineCount, this.bhPos, this.bhCol, this.bhType, this.bhParam, this.bhCount, (float) this.animTime, 0.02F, 0.024F, 0.055F
                    );
            // A null view falls back to the plain gradient so the overlays still have a
            // background.
            if (view != null) {
                GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
                g.blit(view, sampler, 0, 0, this.width, this.height, 0.0F, 1.0F, 0.0F, 1.0F);
            } else {
                g.fillGradient(0, 0, this.width, this.height, 0xFF05060F, 0xFF01010A);
            }

            if (this.clusterMode) {
                this.overlayCluster(g, mouseX, mouseY);
            } else {
                this.overlayUniverse(g, mouseX, mouseY);
            }

            this.drawHistory(g, mouseX, mouseY);
            this.drawQualitySlider(g, mouseX, mouseY);
            this.drawFavoriteToggle(g, mouseX, mouseY);
            // The fade covers the overlays, but not the tabs, widgets or search text drawn after
            // it.
            if (this.transition > 0.0) {
                g.fill(0, 0, this.width, this.height, (int) (this.transition * 255.0) << 24);
            }

            this.drawTabBar(g, mouseX, mouseY);
            super.extractRenderState(g, mouseX, mouseY, delta);
            if (this.searchDropdownVisible()) {
                this.drawSearchDropdown(g, mouseX, mouseY);
            } else if (this.previewText != null && !this.previewText.isEmpty()) {
                g.text(this.font, this.previewText, this.width / 2 - 108, 47, 0xFFBFE0FF);
                g.text(this.font, I18n.get("gui.universemod.press_enter"), this.width / 2 - 108, 58, 0xFF8A90B0);
            }
        }
    }

    /**
     * The history dropdown replaces the preview only while the box is focused and empty and the
     * history has entries.
     */
    private boolean searchDropdownVisible() {
        return this.tab == Tab.MAP && this.searchBox != null && this.searchBox.isFocused() && this.searchBox.getValue().isEmpty() && !SearchHistory.recent().isEmpty();
    }

    /**
     * Row geometry here must match searchDropdownIndexAt: rows start 2 below SEARCH_DROP_TOP and
     * are 13 tall, so row 2 spans y 72 to 85. Queries that still parse are shown as their
     * described target, others as typed.
     */
    private void drawSearchDropdown(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<String> recent = SearchHistory.recent();
        if (!recent.isEmpty()) {
            int bx = this.width / 2 - 110;
            int bw = 220;
            int n = Math.min(recent.size(), SearchHistory.MAX);
            int h = n * SEARCH_ROW_H + 4;
            g.fill(bx, SEARCH_DROP_TOP, bx + bw, SEARCH_DROP_TOP + h, HIST_BG);
            int bc = HIST_BORDER;
            g.fill(bx, SEARCH_DROP_TOP, bx + bw, SEARCH_DROP_TOP + 1, bc);
            g.fill(bx, SEARCH_DROP_TOP + h - 1, bx + bw, SEARCH_DROP_TOP + h, bc);
            g.fill(bx, SEARCH_DROP_TOP, bx + 1, SEARCH_DROP_TOP + h, bc);
            g.fill(bx + bw - 1, SEARCH_DROP_TOP, bx + bw, SEARCH_DROP_TOP + h, bc);

            for (int i = 0; i < n; i++) {
                int ry = SEARCH_DROP_TOP + 2 + i * SEARCH_ROW_H;
                boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= ry && mouseY < ry + SEARCH_ROW_H;
                if (hover) {
                    g.fill(bx + 1, ry, bx + bw - 1, ry + SEARCH_ROW_H, 0x402A6AC0);
                }

                String q = recent.get(i);
                NameGenerator.Match m = NameGenerator.parse(q);
                String label = m != null ? this.describeMatch(m, q) : q;
                g.text(this.font, label, bx + 6, ry + 3, hover ? -1 : 0xFFBFE0FF);
            }
        }
    }

    private int searchDropdownIndexAt(double mx, double my) {
        int bx = this.width / 2 - 110;
        int bw = 220;
        int n = Math.min(SearchHistory.recent().size(), SearchHistory.MAX);

        for (int i = 0; i < n; i++) {
            int ry = SEARCH_DROP_TOP + 2 + i * SEARCH_ROW_H;
            if (mx >= bx && mx < bx + bw && my >= ry && my < ry + SEARCH_ROW_H) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Records the query again and sets dragged, so the release that follows this press does not
     * also click the map. Entries that no longer parse are ignored.
     */
    private void applySearchHistory(int index) {
        List<String> recent = SearchHistory.recent();
        if (index >= 0 && index < recent.size()) {
            String q = recent.get(index);
            NameGenerator.Match m = NameGenerator.parse(q);
            if (m != null) {
                this.playClick();
                SearchHistory.record(q);
                this.dragged = true;
                this.navigateTo(m);
            }
        }
    }

    /**
     * Adds uSpin to the yaw so the universe turns slowly; must run before up3x, up3y or up3persp.
     */
    private void updateUniverseTrig() {
        double ay = this.uYaw + this.uSpin;
        this.ucyaw = Math.cos(ay);
        this.usyaw = Math.sin(ay);
        this.ucpit = Math.cos(this.uPitch);
        this.uspit = Math.sin(this.uPitch);
    }

    private double up3x(double x, double y, double z) {
        double rx = x * this.ucyaw + z * this.usyaw;
        double rz = -x * this.usyaw + z * this.ucyaw;
        double rz2 = y * this.uspit + rz * this.ucpit;
        return rx * (FOCAL / (FOCAL + rz2));
    }

    private double up3y(double x, double y, double z) {
        double rz = -x * this.usyaw + z * this.ucyaw;
        double ry = y * this.ucpit - rz * this.uspit;
        double rz2 = y * this.uspit + rz * this.ucpit;
        return ry * (FOCAL / (FOCAL + rz2));
    }

    private double up3persp(double x, double y, double z) {
        double rz = -x * this.usyaw + z * this.ucyaw;
        double rz2 = y * this.uspit + rz * this.ucpit;
        return FOCAL / (FOCAL + rz2);
    }

    /**
     * Clusters are projected around the centre with radius 0.42 × min(width, height) × uZoom. Dots
     * more than 6 units off screen are skipped; nearer dots, with a higher perspective factor, are
     * drawn larger and brighter, with the brightness factor limited to 0.35..1.15.
     */
    private void buildUniverse() {
        this.addBackdrop();
        this.updateUniverseTrig();
        double cx = this.uWidth / 2.0;
        double cy = this.uHeight / 2.0;
        double radius = Math.min(this.uWidth, this.uHeight) * 0.42 * this.uZoom;
        this.addPoint(cx, cy, 26.0, 0x8FA0FF, 0.14);

        for (StarPoint s : this.universeView.dots()) {
            double persp = this.up3persp(s.px(), s.py(), s.pz());
            double sx = cx + this.up3x(s.px(), s.py(), s.pz()) * radius;
            double sy = cy + this.up3y(s.px(), s.py(), s.pz()) * radius;
            if (!(sx < -6.0) && !(sx > this.uWidth + 6.0) && !(sy < -6.0) && !(sy > this.uHeight + 6.0)) {
                double size = Math.max(1.2, (1.4 + s.size() * 1.1) * persp);
                double alpha = (0.32 + s.brightness() * 0.55) * Math.max(0.35, Math.min(1.15, persp));
                this.addPoint(sx, sy, size, s.color(), Math.min(1.0, alpha));
            }
        }
    }

    /**
     * The three text lines sit 14 GUI pixels apart at the bottom left; the hover tooltip uses the
     * same pick as a click.
     */
    private void overlayUniverse(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(this.font, I18n.get("gui.universemod.select_cluster"), 12, this.height - 42, 0xFFBFC6FF);
        g.text(this.font, I18n.get("gui.universemod.help_universe"), 12, this.height - 28, 0xFF8A90B0);
        g.text(this.font, I18n.get("gui.universemod.clusters_count", UniverseMath.NUM_CLUSTERS), 12, this.height - 14, 0xFF8A90B0);
        this.drawUniversePings(g);
        StarPoint hov = this.pickCluster(mouseX, mouseY);
        if (hov != null) {
            this.tooltip(g, mouseX, mouseY, "Cluster: " + NameGenerator.clusterName(hov.id()));
        }
    }

    /**
     * Order matters: the zoom is eased, the camera moved to the focus or the locked galaxy,
     * galaxies culled and ordered, and updateSystemState runs before any galaxy is drawn because
     * galFade and the star LOD depend on the new systemAlpha.
     */
    private void buildCluster(double dt) {
        this.updateProjTrig();
        this.easeZoom(dt);
        if (this.focus != null) {
            // The camera lands on the focused star: the galaxy's projected centre plus the star's
            // local offset turned by spin and scaled by GALAXY_R and perspective. isFocusIsolated
            // and drawSelectionMarker use the same formula and must match it.
            double gpx = this.p3x(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
            double gpy = this.p3y(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
            double gp = this.p3persp(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
            double lx = this.focus.lx0() * Math.cos(this.spin) - this.focus.ly0() * Math.sin(this.spin);
            double ly = this.focus.lx0() * Math.sin(this.spin) + this.focus.ly0() * Math.cos(this.spin);
            this.camX = gpx + lx * GALAXY_R * gp;
            this.camY = gpy + ly * GALAXY_R * gp;
            this.anchoring = false;
        } else if (this.galaxyLocked && this.pinnedGalaxy != null) {
            this.camX = this.clX(this.pinnedGalaxy);
            this.camY = this.clY(this.pinnedGalaxy);
            this.anchoring = false;
        }

        this.addBackdrop();
        this.rsCount = 0;
        this.focusGalaxyName = null;
        StarPoint[] gals = this.clusterGalaxies.dots();
        double gRnom = GALAXY_R * this.scale;
        double centerX = this.uWidth / 2.0;
        double centerY = this.uHeight / 2.0;
        List<StarPoint> visible = new ArrayList<>();

        for (StarPoint gx : gals) {
            double gsx = this.w2sx(this.clX(gx), this.clY(gx));
            double gsy = this.w2sy(this.clX(gx), this.clY(gx));
            // Cull margin is 1.7 × the projected radius plus 40 units, so partly visible galaxies
            // are kept.
            double m = gRnom * this.clPersp(gx) * 1.7 + 40.0;
            if (!(gsx < -m) && !(gsx > this.uWidth + m) && !(gsy < -m) && !(gsy > this.uHeight + m)) {
                visible.add(gx);
            }
        }

        // The focused star's galaxy is kept even when culled, matched by id, so it can still be
        // drawn.
        if (this.focus != null) {
            long gl = this.galaxyLocalOf(this.focus.seed());
            long gid = UniverseMath.galaxyId(this.clusterIndex, gl);
            boolean present = false;

            for (StarPoint v : visible) {
                if (v.id() == gid) {
                    present = true;
                    break;
                }
            }

            if (!present) {
                visible.add(GalaxyView.galaxyAt(this.clusterIndex, gl));
            }
        }

        if (this.pinnedGalaxy != null) {
            double pgx = this.w2sx(this.clX(this.pinnedGalaxy), this.clY(this.pinnedGalaxy));
            double pgy = this.w2sy(this.clX(this.pinnedGalaxy), this.clY(this.pinnedGalaxy));
            double pm = gRnom * this.clPersp(this.pinnedGalaxy) * 1.7 + 40.0;
            boolean onScreen = pgx >= -pm && pgx <= this.uWidth + pm && pgy >= -pm && pgy <= this.uHeight + pm;
            boolean present = false;

            for (StarPoint v : visible) {
                if (v.id() == this.pinnedGalaxy.id()) {
                    present = true;
                    break;
                }
            }

            // The pinned galaxy is added only when on screen; the id check avoids adding it twice.
            if (onScreen && !present) {
                visible.add(this.pinnedGalaxy);
            }
        }

        // Sorting by distance to the screen centre makes the first MAX_DETAIL entries the ones
        // that get stars, nearest first; with six or fewer visible, all qualify in culling order.
        boolean canDetail = gRnom >= GAL_DETAIL_MIN;
        if (canDetail && visible.size() > MAX_DETAIL) {
            visible.sort(
                    Comparator.comparingDouble(
                            s -> Math.hypot(
                                    this.w2sx(this.clX(s), this.clY(s)) - centerX, this.w2sy(this.clX(s), this.clY(s)) - centerY
                            )
                    )
            );
        }

        double cs = Math.cos(this.spin);
        double sn = Math.sin(this.spin);
        int details = 0;
        this.updateSystemState(dt);
        // While the system view is open or fading, every detailed galaxy shows only 900 stars,
        // dimmed down to 15% at full system alpha.
        boolean deepZoom = this.systemActive || this.systemAlpha > 0.05;
        double galFade = 1.0 - 0.85 * this.systemAlpha;
        int starBudget = MapQuality.maxStars();
        // qMul scales the LOD with the quality budget. Example: a budget of 30,000 gives qMul 1,
        // and a nearest galaxy of radius 200 asks for max(1500, 6000) = 6000 stars, capped at
        // GALAXY_STARS. Galaxies two and three use 8 × the radius with a floor of 500, the rest 3
        // × with a floor of 300.
        double qMul = starBudget / 30000.0;
        int starsDrawn = 0;

        galaxies:
        for (StarPoint gx : visible) {
            double persp = this.clPersp(gx);
            double pf = Math.max(0.45, Math.min(2.4, persp));
            double wpx = this.clX(gx);
            double wpy = this.clY(gx);
            double gcx = this.w2sx(wpx, wpy);
            double gcy = this.w2sy(wpx, wpy);
            double gRi = gRnom * pf;
            // The central black hole fades in as its radius grows from 5 to 16 units and is drawn
            // only when its centre is within 60 units of the screen.
            if (GalaxyView.galaxyHasBH(gx.id())) {
                double smbhRs = SMBH_WORLD_R * this.scale * pf;
                double fade = smoothstep(5.0, 16.0, smbhRs);
                if (fade > 0.02
                        && gcx > -60.0
                        && gcx < this.uWidth + 60.0
                        && gcy > -60.0
                        && gcy < this.uHeight + 60.0) {
                    this.addBlackHole(gcx, gcy, smbhRs * fade, gx.id(), true);
                }
            }


            if (canDetail && details < MAX_DETAIL) {
                details++;
                this.addPoint(gcx, gcy, gRi * 1.05, 0x44509E, 0.05);
                this.addPoint(gcx, gcy, gRi * 0.6, 0xFFE2B0, 0.08);
                this.addPoint(gcx, gcy, gRi * 0.3, 0xFFF2DC, 0.12);
                // Only the nearest detailed galaxy names the breadcrumb, and only when its radius
                // exceeds 70 units.
                if (details == 1 && gRi > 70.0) {
                    this.focusGalaxyName = NameGenerator.galaxyName(gx.id()) + " (" + GalaxyView.galaxyTypeName(gx.id()) + ")";
                }

                int lod;
                if (deepZoom) {
                    lod = 900;
                } else if (details == 1) {
                    lod = (int) Math.min(GalaxyView.GALAXY_STARS, Math.max(1500.0, gRi * 30.0) * qMul);
                } else if (details <= 3) {
                    lod = (int) Math.min(GalaxyView.GALAXY_STARS, Math.max(500.0, gRi * 8.0) * qMul);
                } else {
                    lod = (int) Math.min(GalaxyView.GALAXY_STARS, Math.max(300.0, gRi * 3.0) * qMul);
                }

                GalaxyView field = this.galaxyField(gx.id());
                StarPoint[] stars = field.dots();
                int n = Math.min(lod, stars.length);
                // pf is clamped to 0.45..2.4, so very near or far galaxies neither blow up nor
                // vanish.
                double off = GALAXY_R * pf;
                double starDepth = Math.max(0.55, Math.min(1.7, pf));

                for (int i = 0; i < n; i++) {
                    if (starsDrawn >= starBudget) {
                        // Star budget used up: no further galaxies are drawn.
                        break galaxies;
                    }
                    StarPoint s = stars[i];
                    double lx = s.px() * cs - s.py() * sn;
                    double ly = s.px() * sn + s.py() * cs;
                    double ssx = this.w2sx(wpx + lx * off, wpy + ly * off);
                    double ssy = this.w2sy(wpx + lx * off, wpy + ly * off);
                    if (!(ssx < -20.0) && !(ssx > this.uWidth + 20.0) && !(ssy < -20.0) && !(ssy > this.uHeight + 20.0)) {
                        double factor = s.size() / 2.0;
                        double sr = STAR_R * this.scale * factor;
                        // Stellar black holes are red points pulsing between 0.8 and 1.0 of their
                        // alpha; the phase uses the id's low 10 bits so they do not pulse
                        // together.
                        if (UniverseMath.isStellarBlackHole(s.id())) {
                            double size = Math.min(3.0, 1.6 + s.size() * 0.4) * starDepth;
                            double pulse = 0.8 + 0.2 * Math.sin(this.animTime * 3.0 + (s.id() & 1023L));
                            this.addPoint(ssx, ssy, size, 0xFF3218, 0.9 * galFade * pulse);
                        } else {
                            double size = Math.min(3.0, 1.5 + s.size() * 0.4) * starDepth;
                            this.addPoint(ssx, ssy, size, s.color(), (0.28 + s.brightness() * 0.45) * galFade);
                        }

                        // The pick radius follows the star's size but stays within 6..60 units, so
                        // tiny stars remain clickable.
                        double pickR = Math.max(6.0, Math.min(sr * 1.5, 60.0));
                        this.rsAdd(
                                s.id(), ssx, ssy, pickR, gx.px(), gx.py(), gx.pz(), s.px(), s.py(), factor, s.color()
                        );
                        starsDrawn++;
                    }
                }
            } else {
                // Undetailed galaxies are a coloured halo and a white core; depth = pf² makes
                // nearer ones larger and brighter, with the alpha factor capped at 1.5.
                double depth = pf * pf;
                double halo = Math.max(gRi * 1.4, 2.2 * depth);
                double core = Math.max(gRi * 0.4, 1.0 * depth);
                double depthA = Math.min(1.5, 0.3 + 0.55 * depth);
                this.addPoint(gcx, gcy, Math.max(1.2, halo), gx.color(), 0.1 * depthA);
                this.addPoint(gcx, gcy, Math.max(0.8, core), 0xFFFFFF, 0.16 * depthA);
            }
        }

        // A focused stellar black hole is drawn at the screen centre, where the camera holds it.
        // Its radius grows with scale and bhAlpha, is capped at 0.42 of the smaller dimension,
        // then scaled by 0.7, and it is skipped at 1 unit or less.
        if (this.focus != null
                && this.focus.bh()
                && this.bhAlpha > 0.01) {
            double rs = 0.7 * Math.min(BH_FOCUS_WORLD_R * this.scale * this.bhAlpha, Math.min(this.uWidth, this.uHeight) * 0.42);
            if (rs > 1.0) {
                this.addBlackHole(this.uWidth / 2.0, this.uHeight / 2.0, rs, this.focus.seed(), false);
            }
        }

        if (this.systemActive) {
            this.buildSystemGeometry();
        }
    }

    /**
     * Eases systemAlpha and bhAlpha toward 1 or 0 at rate 6 per second (k ≈ 0.095 at 60 fps).
     * Without a focus both fade out. A galaxy radius under 24 units (scale below about 6857) drops
     * the focus and selection. Otherwise the view opens when forced, or when the star is alone on
     * screen and not suppressed: a black hole fades in bhAlpha, a star fades in systemAlpha, and
     * systemActive turns on above 0.02.
     */
    private void updateSystemState(double dt) {
        double k = 1.0 - Math.exp(-dt * 6.0);
        if (this.focus == null) {
            this.forceSystemOpen = false;
            this.systemSuppressed = false;
            this.systemAlpha += (0.0 - this.systemAlpha) * k;
            this.bhAlpha += (0.0 - this.bhAlpha) * k;
            this.systemActive = false;
        } else if (GALAXY_R * this.scale < 24.0) {
            this.focus = null;
            this.selectedPlanet = -1;
            this.forceSystemOpen = false;
            this.systemSuppressed = false;
            this.systemAlpha += (0.0 - this.systemAlpha) * k;
            this.bhAlpha += (0.0 - this.bhAlpha) * k;
            this.systemActive = false;
        } else {
            boolean isolated = this.forceSystemOpen
                    || !this.systemSuppressed && this.isFocusIsolated();
            if (this.focus.bh()) {
                this.systemActive = false;
                this.systemAlpha += (0.0 - this.systemAlpha) * k;
                this.bhAlpha += ((isolated ? 1.0 : 0.0) - this.bhAlpha) * k;
            } else {
                this.systemPlanets = UniverseMath.planetCount(this.focus.seed());
                this.systemAlpha += ((isolated ? 1.0 : 0.0) - this.systemAlpha) * k;
                this.bhAlpha += (0.0 - this.bhAlpha) * k;
                this.systemActive = this.systemAlpha > 0.02;
            }
        }
    }

    /**
     * True when no other star of the focus galaxy falls inside the universe rectangle, meaning the
     * zoom has left the focused star alone. It scans the whole field, not only the stars drawn, so
     * the result does not depend on the LOD. The seed splits into cluster = seed ÷ 10^16 and
     * galaxy = (seed mod 10^16) ÷ STARS_PER_GALAXY.
     */
    private boolean isFocusIsolated() {
        long seed = this.focus.seed();
        long block = 10_000_000_000_000_000L;
        long c = Long.divideUnsigned(seed, block);
        long gl = Long.divideUnsigned(Long.remainderUnsigned(seed, block), UniverseMath.STARS_PER_GALAXY);
        GalaxyView field = this.galaxyField(UniverseMath.galaxyId(c, gl));
        double gpx = this.p3x(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
        double gpy = this.p3y(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
        double gp = this.p3persp(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
        double off = GALAXY_R * gp;
        double cs = Math.cos(this.spin);
        double sn = Math.sin(this.spin);

        for (StarPoint s : field.dots()) {
            if (s.id() != seed) {
                double lx = s.px() * cs - s.py() * sn;
                double ly = s.px() * sn + s.py() * cs;
                double ssx = this.w2sx(gpx + lx * off, gpy + ly * off);
                double ssy = this.w2sy(gpx + lx * off, gpy + ly * off);
                if (ssx >= 0.0 && ssx < this.uWidth && ssy >= 0.0 && ssy < this.uHeight) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The sun sits at 24% of the width as four stacked soft discs, and each planet is a cube along
     * the row from 44% to 74%, all faded by systemAlpha.
     */
    private void buildSystemGeometry() {
        if (this.focus != null) {
            double a = this.systemAlpha;
            long sys = this.focus.seed();
            double cy = this.uHeight / 2.0;
            double sx = this.sunX();
            int sunCol = NameGenerator.starColor(sys);
            this.addSoftDisc(sx, cy, 84.0, sunCol, 0.16 * a);
            this.addSoftDisc(sx, cy, 54.0, sunCol, 0.5 * a);
            this.addSoftDisc(sx, cy, 38.0, lighten(sunCol), 0.9 * a);
            this.addSoftDisc(sx, cy, 20.0, 0xFFFFFF, a);
            double half = this.planetHalf(this.systemPlanets);

            for (int k = 0; k < this.systemPlanets; k++) {
                long pseed = UniverseMath.planetSeed(sys, k);
                this.addCubeGPU(this.planetX(k, this.systemPlanets), cy, half, NameGenerator.planetColor(pseed), a);
            }
        }
    }

    private double sunX() {
        return this.uWidth * 0.24;
    }

    private double planetRowX0() {
        return this.uWidth * 0.44;
    }

    private double planetRowX1() {
        return this.uWidth * 0.74;
    }

    /**
     * Planets are spread evenly across the row, and a single planet sits in the middle. Example:
     * uWidth 960 and 5 planets give a row from 422.4 to 710.4, spacing 72, and planet 2 at 566.4.
     */
    private double planetX(int k, int pc) {
        return pc <= 1
                ? (this.planetRowX0() + this.planetRowX1()) / 2.0
                : this.planetRowX0() + (this.planetRowX1() - this.planetRowX0()) * k / (pc - 1);
    }

    /**
     * The cube half-size is 0.32 of the spacing, kept within 6..18: spacing 72 gives 23, so 18;
     * one planet uses spacing 60, also giving 18.
     */
    private double planetHalf(int pc) {
        double spacing = pc <= 1 ? 60.0 : (this.planetRowX1() - this.planetRowX0()) / (pc - 1);
        return Math.max(6.0, Math.min(18.0, spacing * 0.32));
    }

    /**
     * The hit box is 4 units wider than the cube on each side and 1.4 times as tall as it is wide;
     * the first planet in index order wins.
     */
    private int pickPlanet(double mouseX, double mouseY) {
        if (!this.systemActive) {
            return -1;
        } else {
            double mx = this.toUnivX(mouseX);
            double my = this.toUnivY(mouseY);
            double cy = this.uHeight / 2.0;
            double half = this.planetHalf(this.systemPlanets) + 4.0;

            for (int k = 0; k < this.systemPlanets; k++) {
                double px = this.planetX(k, this.systemPlanets);
                if (Math.abs(mx - px) <= half && Math.abs(my - cy) <= half * 1.4) {
                    return k;
                }
            }

            return -1;
        }
    }

    /**
     * The breadcrumb grows with the nearest named galaxy, the focus and the selected planet. A
     * black-hole focus shows its panel, an open system shows the info panel and perhaps the travel
     * dialog, and otherwise a star under the cursor gets a tooltip.
     */
    private void overlayCluster(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (this.systemActive) {
            this.drawSystemView(g, mouseX, mouseY);
        }

        this.drawSelectionMarker(g);
        this.drawPings(g);
        StringBuilder crumb = new StringBuilder(I18n.get("gui.universemod.breadcrumb_universe")).append(" > ").append(NameGenerator.clusterName(this.clusterIndex));
        if (this.focusGalaxyName != null) {
            crumb.append(" > ").append(this.focusGalaxyName);
        }

        if (this.focus != null) {
            if (this.focus.bh()) {
                crumb.append(" > ").append(I18n.get("gui.universemod.breadcrumb_black_hole")).append(" ").append(NameGenerator.blackHoleName(this.focus.seed()));
            } else {
                crumb.append(" > ").append(I18n.get("gui.universemod.breadcrumb_star_system")).append(" ").append(NameGenerator.systemName(this.focus.seed()));
            }
        }

        if (this.selectedPlanet >= 0 && this.focus != null && !this.focus.bh()) {
            crumb.append(" > ").append(NameGenerator.planetName(this.focus.seed(), this.selectedPlanet));
        }

        g.text(this.font, crumb.toString(), 12, this.height - 42, 0xFFBFC6FF);
        g.text(this.font, I18n.get("gui.universemod.help_galaxy"), 12, this.height - 28, 0xFF8A90B0);
        g.text(this.font, I18n.get("gui.universemod.help_backspace"), 12, this.height - 14, 0xFF8A90B0);
        if (this.focus != null && this.focus.bh()) {
            this.drawBlackHolePanel(g);
        } else if (this.systemActive) {
            this.drawInfoPanel(g);
            if (this.travelModalVisible()) {
                this.drawTravelModal(g, mouseX, mouseY);
            }
        } else {
            int hov = this.pickStar(mouseX, mouseY);
            if (hov >= 0) {
                long sd = this.rsSeed[hov];
                String label = UniverseMath.isStellarBlackHole(sd)
                        ? "Black Hole System: " + NameGenerator.blackHoleName(sd)
                        : "Star System " + NameGenerator.systemName(sd);
                this.tooltip(g, mouseX, mouseY, label);
            }
        }
    }

    /**
     * Only pings for the cluster on screen are shown. Positions go from cluster coordinates to
     * universe units to GUI pixels, and rings more than 60 pixels off screen are skipped. The
     * phase comes from the name's hash, so each player's ring pulses out of step.
     */
    private void drawPings(GuiGraphicsExtractor g) {
        if (SpacePings.galaxyCluster() == this.clusterIndex) {
            List<SpacePings.GalaxyPing> pings = SpacePings.galaxy();
            if (!pings.isEmpty()) {
                for (SpacePings.GalaxyPing p : pings) {
                    StarPoint gdot = GalaxyView.galaxyAt(this.clusterIndex, p.galaxyLocal());
                    if (gdot != null) {
                        double sx = this.toScreenX(this.w2sx(this.clX(gdot), this.clY(gdot)));
                        double sy = this.toScreenY(this.w2sy(this.clX(gdot), this.clY(gdot)));
                        if (!(sx < -60.0) && !(sx > this.width + 60) && !(sy < -60.0) && !(sy > this.height + 60)) {
                            double phase = (p.name().hashCode() & 65535) / 65535.0 * (Math.PI * 2);
                            this.drawPingRing(g, sx, sy, 13.0, 0xFF64E0FF, phase);
                            g.centeredText(this.font, p.name(), (int) sx, (int) (sy - 22.0), 0xFF9AE0FF);
                        }
                    }
                }
            }
        }
    }

    /**
     * Projects each pinged cluster with the same radius and rotation as buildUniverse, so the
     * rings sit on the cluster dots.
     */
    private void drawUniversePings(GuiGraphicsExtractor g) {
        List<SpacePings.ClusterPing> pings = SpacePings.universe();
        if (!pings.isEmpty()) {
            this.updateUniverseTrig();
            double cx = this.uWidth / 2.0;
            double cy = this.uHeight / 2.0;
            double radius = Math.min(this.uWidth, this.uHeight) * 0.42 * this.uZoom;

            for (SpacePings.ClusterPing p : pings) {
                StarPoint cdot = GalaxyView.clusterAt(p.cluster());
                if (cdot != null) {
                    double sx = this.toScreenX(cx + this.up3x(cdot.px(), cdot.py(), cdot.pz()) * radius);
                    double sy = this.toScreenY(cy + this.up3y(cdot.px(), cdot.py(), cdot.pz()) * radius);
                    if (!(sx < -60.0) && !(sx > this.width + 60) && !(sy < -60.0) && !(sy > this.height + 60)) {
                        double phase = (p.name().hashCode() & 65535) / 65535.0 * (Math.PI * 2);
                        this.drawPingRing(g, sx, sy, 11.0, 0xFF64E0FF, phase);
                        g.centeredText(this.font, p.name(), (int) sx, (int) (sy - 20.0), 0xFF9AE0FF);
                    }
                }
            }
        }
    }

    /**
     * A pulse in 0..1 drives a radius of 0.85 to 1.35 × baseR and an alpha of 90 to 220. The
     * thirty segments are drawn pixel by pixel through line.
     */
    private void drawPingRing(GuiGraphicsExtractor g, double cx, double cy, double baseR, int rgb, double phase) {
        double pulse = 0.5 + 0.5 * Math.sin(this.animTime * 4.0 + phase);
        double r = baseR * (0.85 + 0.5 * pulse);
        int alpha = Math.min(255, (int) (90.0 + 130.0 * pulse));
        int argb = alpha << 24 | rgb & 0xFFFFFF;
        int seg = 30;
        double px = cx + r;
        double py = cy;

        for (int i = 1; i <= seg; i++) {
            double t = i / (double) seg * (Math.PI * 2);
            double nx = cx + Math.cos(t) * r;
            double ny = cy + Math.sin(t) * r;
            this.line(g, new double[]{px, py}, new double[]{nx, ny}, argb);
            px = nx;
            py = ny;
        }
    }

    /**
     * Indexed directly by the value blackHoleRenderType returns, so entry i names type i.
     */
    private static final String[] BH_TYPE_KEYS = new String[]{
            "bh.universemod.kerr",
            "bh.universemod.quasar",
            "bh.universemod.dormant",
            "bh.universemod.micro"
    };
    private static final int HIST_PANEL_W = 210;
    private static final int HIST_ROW_H = 18;
    private static final int HIST_HEAD_H = 16;
    private static final int HIST_BG = 0xF00A0C1A;
    private static final int HIST_BORDER = 0xFF3A3A6A;
    private static final int TAB_H = 16;
    private static final int TAB_COUNT = 3;
    private static final int FAV_ROW_H = 18;
    private static final int SLIDER_W = 170;

    private static String blackHoleRenderTypeName(long seed, boolean supermassive) {
        return I18n.get(BH_TYPE_KEYS[NameGenerator.blackHoleRenderType(seed, supermassive)]);
    }

    /**
     * Distance is measured to the system that systemForPlanetSeed gives for the world seed.
     */
    private void drawBlackHolePanel(GuiGraphicsExtractor g) {
        long sd = this.focus.seed();
        int w = 196;
        int x = this.width - w - 12;
        int y = 40;
        int h = 104;
        g.fill(x, y, x + w, y + h, 0xE0060812);
        g.fill(x, y, x + w, y + 1, 0xFF6A3A3A);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF6A3A3A);
        g.fill(x, y, x + 1, y + h, 0xFF6A3A3A);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF6A3A3A);
        int tx = x + 12;
        int ty = y + 10;
        g.centeredText(this.font, I18n.get("gui.universemod.black_hole"), x + w / 2, ty, 0xFFFF9060);
        ty += 12;
        g.centeredText(this.font, NameGenerator.blackHoleName(sd), x + w / 2, ty, -1);
        ty += 20;
        g.text(this.font, I18n.get("gui.universemod.type"), tx, ty, 0xFFFF9060);
        ty += 11;
        g.text(this.font, blackHoleRenderTypeName(sd, false), tx, ty, -1);
        ty += 18;
        g.text(this.font, I18n.get("gui.universemod.distance"), tx, ty, 0xFFFF9060);
        ty += 11;
        double ly = UniverseMath.distanceLightYears(sd, UniverseMath.systemForPlanetSeed(this.worldSeed(), 0));
        g.text(this.font, UniverseMath.formatDistance(ly), tx, ty, -1);
    }

    /**
     * Returns {x, y, w, h}. In cluster mode it moves down to y 36, below the Back button at y 10
     * to 30.
     */
    private int[] historyButtonRect() {
        int size = 22;
        int x = 12;
        int y = this.clusterMode ? 36 : 12;
        return new int[]{x, y, size, size};
    }

    /**
     * Shows at most VisitedPlanets.QUICK entries, with rows laid out as in historyEntryAt; one
     * empty row is reserved when nothing is listed.
     */
    private void drawHistory(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int[] b = this.historyButtonRect();
        int bx = b[0];
        int by = b[1];
        int bw = b[2];
        int bh = b[3];
        boolean hover = inRect(mouseX, mouseY, bx, by, bw, bh);
        int btnBg = this.historyOpen ? 0xF01A2340 : (hover ? 0xF0141A30 : 0xE00A0C1A);
        g.fill(bx, by, bx + bw, by + bh, btnBg);
        g.fill(bx, by, bx + bw, by + 1, HIST_BORDER);
        g.fill(bx, by + bh - 1, bx + bw, by + bh, HIST_BORDER);
        g.fill(bx, by, bx + 1, by + bh, HIST_BORDER);
        g.fill(bx + bw - 1, by, bx + bw, by + bh, HIST_BORDER);
        this.drawHistoryIcon(g, bx + bw / 2.0, by + bh / 2.0, 7.0, !hover && !this.historyOpen ? 0xFFBFC6FF : -1, btnBg);
        if (hover && !this.historyOpen) {
            this.tooltip(g, mouseX, mouseY, "Recently visited");
        }

        if (this.historyOpen) {
            List<VisitedPlanets.Entry> full = VisitedPlanets.recent();
            List<VisitedPlanets.Entry> list = full.subList(0, Math.min(VisitedPlanets.QUICK, full.size()));
            int rows = Math.max(1, list.size());
            int px = bx;
            int py = by + bh + 4;
            int ph = HIST_HEAD_H + rows * HIST_ROW_H + 6;
            g.fill(px, py, px + HIST_PANEL_W, py + ph, HIST_BG);
            g.fill(px, py, px + HIST_PANEL_W, py + 1, HIST_BORDER);
            g.fill(px, py + ph - 1, px + HIST_PANEL_W, py + ph, HIST_BORDER);
            g.fill(px, py, px + 1, py + ph, HIST_BORDER);
            g.fill(px + HIST_PANEL_W - 1, py, px + HIST_PANEL_W, py + ph, HIST_BORDER);
            g.text(this.font, I18n.get("gui.universemod.last_visited", VisitedPlanets.QUICK), px + 8, py + 5, 0xFFFFD070);
            if (list.isEmpty()) {
                g.text(this.font, I18n.get("gui.universemod.no_planets_visited"), px + 8, py + HIST_HEAD_H + 4, 0xFF8A90B0);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    VisitedPlanets.Entry e = list.get(i);
                    int ry = py + HIST_HEAD_H + i * HIST_ROW_H;
                    boolean rh = inRect(mouseX, mouseY, px + 2, ry, HIST_PANEL_W - 4, HIST_ROW_H);
                    if (rh) {
                        g.fill(px + 2, ry, px + HIST_PANEL_W - 2, ry + HIST_ROW_H, 0x402A6AC0);
                    }

                    long pseed = UniverseMath.planetSeed(e.systemSeed(), e.planetIndex());
                    int col = 0xFF000000 | NameGenerator.planetColor(pseed);
                    int sw = 8;
                    int sx = px + 8;
                    int sy = ry + (HIST_ROW_H - sw) / 2;
                    g.fill(sx, sy, sx + sw, sy + sw, col);
                    String name = NameGenerator.planetName(e.systemSeed(), e.planetIndex());
                    g.text(this.font, name, sx + sw + 6, ry + 5, rh ? -1 : 0xFFDDE3FF);
                }
            }
        }
    }

    /**
     * A clock: a coloured disc with a smaller background-coloured disc inside, two hands, and an
     * arrowhead on the left edge.
     */
    private void drawHistoryIcon(GuiGraphicsExtractor g, double cx, double cy, double r, int rgb, int bg) {
        int argb = 0xFF000000 | rgb & 0xFFFFFF;
        this.drawDisc(g, cx, cy, r, argb);
        this.drawDisc(g, cx, cy, r - 2.0, bg);
        this.line(g, new double[]{cx, cy}, new double[]{cx, cy - r * 0.55}, argb);
        this.line(g, new double[]{cx, cy}, new double[]{cx + r * 0.5, cy + r * 0.3}, argb);
        double ax = cx - r;
        this.fillTriangle(g, ax - 3.0, cy + 1.0, ax + 3.0, cy - 3.0, ax + 3.0, cy + 5.0, argb);
    }

    /**
     * Row index in the shortened list, which equals the full list's index since both start at 0;
     * -1 when the popup is closed, empty or missed.
     */
    private int historyEntryAt(double mx, double my) {
        if (!this.historyOpen) {
            return -1;
        } else {
            List<VisitedPlanets.Entry> full = VisitedPlanets.recent();
            List<VisitedPlanets.Entry> list = full.subList(0, Math.min(VisitedPlanets.QUICK, full.size()));
            if (list.isEmpty()) {
                return -1;
            } else {
                int[] b = this.historyButtonRect();
                int px = b[0];
                int py = b[1] + b[3] + 4;

                for (int i = 0; i < list.size(); i++) {
                    int ry = py + HIST_HEAD_H + i * HIST_ROW_H;
                    if (inRect(mx, my, px + 2, ry, HIST_PANEL_W - 4, HIST_ROW_H)) {
                        return i;
                    }
                }

                return -1;
            }
        }
    }

    /**
     * Splits the system seed the same way as isFocusIsolated, with starIndex as the seed modulo
     * STARS_PER_GALAXY, and navigates as a planet match.
     */
    private void goToVisited(VisitedPlanets.Entry e) {
        long sys = e.systemSeed();
        long block = 10_000_000_000_000_000L;
        long cluster = Long.divideUnsigned(sys, block);
        long galaxyLocal = Long.divideUnsigned(Long.remainderUnsigned(sys, block), UniverseMath.STARS_PER_GALAXY);
        long starIndex = Long.remainderUnsigned(sys, UniverseMath.STARS_PER_GALAXY);
        this.historyOpen = false;
        this.navigateTo(new NameGenerator.Match(3, cluster, galaxyLocal, starIndex, e.planetIndex(), sys));
    }

    /**
     * Public entry for opening the map at a planet: finds the system with systemForPlanetSeed and
     * the planet's index in it, switches to the map tab, then navigates.
     */
    public void goToPlanetSeed(long planetSeed) {
        long sys = UniverseMath.systemForPlanetSeed(planetSeed, 0);
        int planetIndex = UniverseMath.planetIndexInSystem(sys, planetSeed);
        long block = 10_000_000_000_000_000L;
        long cluster = Long.divideUnsigned(sys, block);
        long galaxyLocal = Long.divideUnsigned(Long.remainderUnsigned(sys, block), UniverseMath.STARS_PER_GALAXY);
        long starIndex = Long.remainderUnsigned(sys, UniverseMath.STARS_PER_GALAXY);
        this.setTab(Tab.MAP);
        this.navigateTo(new NameGenerator.Match(3, cluster, galaxyLocal, starIndex, planetIndex, sys));
    }

    private void playClick() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    private static boolean inRect(double px, double py, int[] r) {
        return inRect(px, py, r[0], r[1], r[2], r[3]);
    }

    /**
     * Three 120-wide tabs with 4-pixel gaps, 368 in all, centred at y 2.
     */
    private int[] tabRect(int i) {
        int w = 120;
        int total = 360 + 8;
        int x0 = this.width / 2 - total / 2;
        return new int[]{x0 + i * (w + 4), 2, w, TAB_H};
    }

    private void drawTabBar(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        String[] names = new String[]{
                I18n.get("gui.universemod.tab_map"),
                I18n.get("gui.universemod.tab_favorites"),
                I18n.get("gui.universemod.tab_players")
        };
        Tab[] tabs = new Tab[]{Tab.MAP, Tab.FAVORITES, Tab.PLAYERS};

        for (int i = 0; i < TAB_COUNT; i++) {
            int[] r = this.tabRect(i);
            boolean active = this.tab == tabs[i];
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(
                    r[0],
                    r[1],
                    r[0] + r[2],
                    r[1] + r[3],
                    active ? 0xF02A3560 : (hover ? 0xF01A2240 : 0xC00A0C1A)
            );
            int bc = active ? 0xFF6AC0FF : 0xFF3A3A6A;
            g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, bc);
            g.fill(r[0], r[1] + r[3] - 1, r[0] + r[2], r[1] + r[3], bc);
            g.fill(r[0], r[1], r[0] + 1, r[1] + r[3], bc);
            g.fill(r[0] + r[2] - 1, r[1], r[0] + r[2], r[1] + r[3], bc);
            g.centeredText(this.font, names[i], r[0] + r[2] / 2, r[1] + 4, active ? -1 : 0xFFBFC6FF);
        }
    }

    /**
     * Returns {x, y, w, h}: at most 440 wide with at least 20 pixels each side, from y 44 to 16
     * above the bottom.
     */
    private int[] playersPanel() {
        int pw = Math.min(440, this.width - 40);
        int px = (this.width - pw) / 2;
        int py = 44;
        int ph = this.height - py - 16;
        return new int[]{px, py, pw, ph};
    }

    /**
     * A 52×16 button at the right, centred in the 22-pixel row with 3 pixels above and below.
     */
    private int[] joinButtonRect(int px, int pw, int ry) {
        int bw = 52;
        int bh = 16;
        return new int[]{px + pw - bw - 8, ry + (PLAYER_ROW_H - bh) / 2, bw, bh};
    }

    /**
     * Rows are offset by playersScroll, and only those overlapping the list area are drawn. The
     * local player's row, matched by UUID, shows a label instead of a Join button.
     */
    private void drawPlayersScreen(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int[] p = this.playersPanel();
        int px = p[0];
        int py = p[1];
        int pw = p[2];
        int ph = p[3];
        g.fill(px, py, px + pw, py + ph, 0xE0060812);
        int bc = 0xFF3A3A6A;
        g.fill(px, py, px + pw, py + 1, bc);
        g.fill(px, py + ph - 1, px + pw, py + ph, bc);
        g.fill(px, py, px + 1, py + ph, bc);
        g.fill(px + pw - 1, py, px + pw, py + ph, bc);
        List<ServerPlayers.Entry> players = ServerPlayers.get();
        g.text(this.font, I18n.get("gui.universemod.players_online", players.size()), px + 8, py + 6, 0xFFFFD070);
        int listY = py + 22;
        int listBottom = py + ph - 4;
        if (players.isEmpty()) {
            g.text(this.font, I18n.get("gui.universemod.players_none"), px + 8, listY + 4, 0xFF8A90B0);
        } else {
            UUID self = this.minecraft != null && this.minecraft.player != null ? this.minecraft.player.getUUID() : null;

            for (int i = 0; i < players.size(); i++) {
                int ry = listY + i * PLAYER_ROW_H - (int) this.playersScroll;
                if (ry + PLAYER_ROW_H >= listY && ry <= listBottom) {
                    ServerPlayers.Entry e = players.get(i);
                    boolean isSelf = self != null && self.equals(e.id());
                    boolean rowHover = mouseY >= ry && mouseY < ry + PLAYER_ROW_H && mouseX >= px + 2 && mouseX < px + pw - 2;
                    if (rowHover) {
                        g.fill(px + 2, ry, px + pw - 2, ry + PLAYER_ROW_H, 0x30204060);
                    }

                    this.drawPlayerHead(g, e.id(), px + 6, ry + 3, 16);
                    g.text(this.font, e.name(), px + 28, ry + 2, isSelf ? 0xFF9AE0A0 : -1);
                    g.text(this.font, e.location(), px + 28, ry + 12, 0xFF8AB0C8);
                    if (!isSelf) {
                        int[] jb = this.joinButtonRect(px, pw, ry);
                        boolean jh = inRect(mouseX, mouseY, jb);
                        g.fill(jb[0], jb[1], jb[0] + jb[2], jb[1] + jb[3], jh ? 0xFF2AA85F : 0xFF1E7D46);
                        g.centeredText(
                                this.font, I18n.get("gui.universemod.join"), jb[0] + jb[2] / 2, jb[1] + (jb[3] - 8) / 2, -1
                        );
                    } else {
                        g.text(this.font, I18n.get("gui.universemod.you"), px + pw - 40, ry + 7, 0xFF6A7A90);
                    }
                }
            }
        }
    }

    private void drawPlayerHead(GuiGraphicsExtractor g, UUID id, int x, int y, int size) {
        // Use the player's known skin, or the default skin when the profile isn't available.
        PlayerSkin skin = null;
        if (this.minecraft != null && this.minecraft.getConnection() != null) {
            PlayerInfo info = this.minecraft.getConnection().getPlayerInfo(id);
            if (info != null) {
                skin = info.getSkin();
            }
        }
        if (skin == null) {
            skin = DefaultPlayerSkin.get(id);
        }

        // Face layer, then hat layer, cropped from the skin texture.
        Identifier tex = skin.body().texturePath();
        // 8×8 regions of a 64×64 skin texture, the face at (8, 8) and the hat overlay at (40, 8),
        // each scaled to size × size; the hat is drawn second so it sits on top.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 8.0F, 8.0F, size, size, 8, 8, 64, 64);
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 40.0F, 8.0F, size, size, 8, 8, 64, 64);
    }

    /**
     * Uses the same row geometry as drawPlayersScreen so a click hits the drawn button. Joining
     * sends the target UUID as text and closes the screen; the local player's row has no button to
     * hit.
     */
    private void playersClick(double mx, double my) {
        int[] p = this.playersPanel();
        int px = p[0];
        int py = p[1];
        int pw = p[2];
        int ph = p[3];
        int listY = py + 22;
        int listBottom = py + ph - 4;
        List<ServerPlayers.Entry> players = ServerPlayers.get();
        UUID self = this.minecraft != null && this.minecraft.player != null ? this.minecraft.player.getUUID() : null;

        for (int i = 0; i < players.size(); i++) {
            int ry = listY + i * PLAYER_ROW_H - (int) this.playersScroll;
            if (ry + PLAYER_ROW_H >= listY && ry <= listBottom) {
                ServerPlayers.Entry e = players.get(i);
                if ((self == null || !self.equals(e.id())) && inRect(mx, my, this.joinButtonRect(px, pw, ry))) {
                    this.playClick();
                    ClientPlayNetworking.send(new JoinPlayerPacket(e.id().toString()));
                    this.onClose();
                    return;
                }
            }
        }
    }

    /**
     * A planet can be favourited only while the system view is open on a star with a planet
     * selected; a galaxy only while it is pinned and locked with no system view.
     */
    private boolean canFavPlanet() {
        return this.systemActive && this.focus != null && !this.focus.bh() && this.selectedPlanet >= 0;
    }

    private boolean canFavGalaxy() {
        return !this.systemActive && this.galaxyLocked && this.pinnedGalaxy != null;
    }

    private int[] favToggleRect() {
        int[] h = this.historyButtonRect();
        return new int[]{h[0], h[1] + h[3] + 6, 22, 22};
    }

    /**
     * Five-pointed star: ten vertices alternating between the outer and 0.45 × inner radius,
     * starting straight up, filled as ten triangles from the centre.
     */
    private void drawStar(GuiGraphicsExtractor g, double cx, double cy, double rOuter, int argb) {
        double rInner = rOuter * 0.45;
        double[] px = new double[10];
        double[] py = new double[10];

        for (int i = 0; i < 10; i++) {
            double ang = -Math.PI / 2 + i * Math.PI / 5.0;
            double rr = i % 2 == 0 ? rOuter : rInner;
            px[i] = cx + Math.cos(ang) * rr;
            py[i] = cy + Math.sin(ang) * rr;
        }

        for (int i = 0; i < 10; i++) {
            int j = (i + 1) % 10;
            this.fillTriangle(g, cx, cy, px[i], py[i], px[j], py[j], argb);
        }
    }

    /**
     * A planet takes priority over a galaxy when both could be favourited; the star is gold when
     * the target is already a favourite.
     */
    private void drawFavoriteToggle(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        boolean planet = this.canFavPlanet();
        boolean galaxy = !planet && this.canFavGalaxy();
        if (planet || galaxy) {
            boolean fav = planet
                    ? Favorites.isPlanet(this.focus.seed(), this.selectedPlanet)
                    : Favorites.isGalaxy(this.pinnedGalaxy.id());
            int[] r = this.favToggleRect();
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xF0141A30 : 0xE00A0C1A);
            int bc = 0xFF3A3A6A;
            g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, bc);
            g.fill(r[0], r[1] + r[3] - 1, r[0] + r[2], r[1] + r[3], bc);
            g.fill(r[0], r[1], r[0] + 1, r[1] + r[3], bc);
            g.fill(r[0] + r[2] - 1, r[1], r[0] + r[2], r[1] + r[3], bc);
            this.drawStar(
                    g,
                    r[0] + r[2] / 2.0,
                    r[1] + r[3] / 2.0,
                    7.0,
                    fav ? 0xFFFFD54A : 0xFF6A7290
            );
            if (hover) {
                this.tooltip(g, mouseX, mouseY, fav ? "Unfavorite" : (planet ? "Favorite this planet" : "Favorite this galaxy"));
            }
        }
    }

    /**
     * Left column as {x, y, w, h}: two equal columns with 16 pixels of padding around and between
     * them; the right column starts at 2 × pad + width.
     */
    private int[] favLeftPanel() {
        int pad = 16;
        int top = 34;
        int colW = (this.width - pad * 3) / 2;
        return new int[]{pad, top, colW, this.height - top - pad};
    }

    private int[] favRightPanel() {
        int[] l = this.favLeftPanel();
        return new int[]{l[0] * 2 + l[2], l[1], l[2], l[3]};
    }

    /**
     * Two sub-tabs, galaxies then planets, sharing the left column's width minus 24 for margins
     * and gap, 20 below its top.
     */
    private int[] favSubRect(int i) {
        int[] l = this.favLeftPanel();
        int w = (l[2] - 24) / 2;
        return new int[]{l[0] + 8 + i * (w + 8), l[1] + 20, w, 14};
    }

    private void favPanel(GuiGraphicsExtractor g, int[] r) {
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xE0060812);
        int bc = 0xFF3A3A6A;
        g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, bc);
        g.fill(r[0], r[1] + r[3] - 1, r[0] + r[2], r[1] + r[3], bc);
        g.fill(r[0], r[1], r[0] + 1, r[1] + r[3], bc);
        g.fill(r[0] + r[2] - 1, r[1], r[0] + r[2], r[1] + r[3], bc);
    }

    private void favSmallTab(GuiGraphicsExtractor g, int[] r, String label, boolean active, int mx, int my) {
        boolean hover = inRect(mx, my, r);
        g.fill(
                r[0],
                r[1],
                r[0] + r[2],
                r[1] + r[3],
                active ? 0xF02A3560 : (hover ? 0xF01A2240 : 0xC00A0C1A)
        );
        g.centeredText(this.font, label, r[0] + r[2] / 2, r[1] + 3, active ? -1 : 0xFFBFC6FF);
    }

    /**
     * The × on a removable row is drawn 15 from the right edge, inside the 18-wide strip that
     * favoritesClick treats as remove.
     */
    private void favRow(GuiGraphicsExtractor g, int x, int y, int w, boolean hover, int swatchRgb, String name, boolean removable) {
        if (hover) {
            g.fill(x + 2, y, x + w - 2, y + FAV_ROW_H, 0x402A6AC0);
        }

        int sw = 8;
        int sx = x + 8;
        int sy = y + (FAV_ROW_H - sw) / 2;
        g.fill(sx, sy, sx + sw, sy + sw, 0xFF000000 | swatchRgb);
        g.text(this.font, name, sx + sw + 6, y + 5, hover ? -1 : 0xFFDDE3FF);
        if (removable) {
            g.text(this.font, "×", x + w - 15, y + 5, 0xFFFF6060);
        }
    }

    /**
     * Rows start 40 below the top on the left and 24 on the right, are offset by their scroll, and
     * are skipped outside the list area. The right column lists every visit, not only the quick
     * ones.
     */
    private void drawFavoritesScreen(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int[] lp = this.favLeftPanel();
        int[] rp = this.favRightPanel();
        this.favPanel(g, lp);
        this.favPanel(g, rp);
        g.text(this.font, I18n.get("gui.universemod.favorites"), lp[0] + 8, lp[1] + 6, 0xFFFFD070);
        this.favSmallTab(
                g,
                this.favSubRect(0),
                I18n.get("gui.universemod.galaxies"),
                this.favSub == FavSub.GALAXIES,
                mouseX,
                mouseY
        );
        this.favSmallTab(g, this.favSubRect(1), I18n.get("gui.universemod.planets"), this.favSub == FavSub.PLANETS, mouseX, mouseY);
        int listY = lp[1] + 40;
        int listH = lp[1] + lp[3] - listY - 6;
        if (this.favSub == FavSub.GALAXIES) {
            List<Long> gs = Favorites.galaxies();
            if (gs.isEmpty()) {
                g.text(this.font, I18n.get("gui.universemod.no_favorite_galaxies"), lp[0] + 8, listY + 4, 0xFF8A90B0);
            }

            for (int i = 0; i < gs.size(); i++) {
                int ry = listY + i * FAV_ROW_H - (int) this.favScroll;
                if (ry >= listY - FAV_ROW_H && ry <= listY + listH) {
                    long id = gs.get(i);
                    this.favRow(
                            g,
                            lp[0],
                            ry,
                            lp[2],
                            inRect(mouseX, mouseY, lp[0] + 2, ry, lp[2] - 4, FAV_ROW_H),
                            0x8FA0FF,
                            NameGenerator.galaxyName(id),
                            true
                    );
                }
            }
        } else {
            List<Favorites.PlanetRef> ps = Favorites.planets();
            if (ps.isEmpty()) {
                g.text(this.font, I18n.get("gui.universemod.no_favorite_planets"), lp[0] + 8, listY + 4, 0xFF8A90B0);
            }

            for (int i = 0; i < ps.size(); i++) {
                int ry = listY + i * FAV_ROW_H - (int) this.favScroll;
                if (ry >= listY - FAV_ROW_H && ry <= listY + listH) {
                    Favorites.PlanetRef pr = ps.get(i);
                    int col = NameGenerator.planetColor(UniverseMath.planetSeed(pr.systemSeed(), pr.planetIndex()));
                    this.favRow(
                            g,
                            lp[0],
                            ry,
                            lp[2],
                            inRect(mouseX, mouseY, lp[0] + 2, ry, lp[2] - 4, FAV_ROW_H),
                            col,
                            NameGenerator.planetName(pr.systemSeed(), pr.planetIndex()),
                            true
                    );
                }
            }
        }

        g.text(this.font, I18n.get("gui.universemod.latest_visited"), rp[0] + 8, rp[1] + 6, 0xFFFFD070);
        int rY = rp[1] + 24;
        int rH = rp[1] + rp[3] - rY - 6;
        List<VisitedPlanets.Entry> vs = VisitedPlanets.recent();
        if (vs.isEmpty()) {
            g.text(this.font, I18n.get("gui.universemod.nothing_visited"), rp[0] + 8, rY + 4, 0xFF8A90B0);
        }

        for (int i = 0; i < vs.size(); i++) {
            int ry = rY + i * FAV_ROW_H - (int) this.latestScroll;
            if (ry >= rY - FAV_ROW_H && ry <= rY + rH) {
                VisitedPlanets.Entry e = vs.get(i);
                int col = NameGenerator.planetColor(UniverseMath.planetSeed(e.systemSeed(), e.planetIndex()));
                this.favRow(
                        g,
                        rp[0],
                        ry,
                        rp[2],
                        inRect(mouseX, mouseY, rp[0] + 2, ry, rp[2] - 4, FAV_ROW_H),
                        col,
                        NameGenerator.planetName(e.systemSeed(), e.planetIndex()),
                        false
                );
            }
        }
    }

    /**
     * Handles releases on the favorites page and returns whether the point fell on a sub-tab or a
     * list. Row index: with listY 74, favScroll 36 and y 100, (100 − 74 + 36) / 18 = 3.4, so row
     * 3. A hit in the right 18 pixels of a left-list row removes the entry instead of navigating.
     */
    private boolean favoritesClick(double mx, double my) {
        if (inRect(mx, my, this.favSubRect(0))) {
            this.favSub = FavSub.GALAXIES;
            this.favScroll = 0.0;
            this.playClick();
            return true;
        } else if (inRect(mx, my, this.favSubRect(1))) {
            this.favSub = FavSub.PLANETS;
            this.favScroll = 0.0;
            this.playClick();
            return true;
        } else {
            int[] lp = this.favLeftPanel();
            int[] rp = this.favRightPanel();
            int listY = lp[1] + 40;
            int listH = lp[1] + lp[3] - listY - 6;
            if (inRect(mx, my, lp[0], listY, lp[2], listH)) {
                int i = (int) ((my - listY + (int) this.favScroll) / FAV_ROW_H);
                boolean onX = mx >= lp[0] + lp[2] - FAV_ROW_H;
                if (this.favSub == FavSub.GALAXIES) {
                    List<Long> gs = Favorites.galaxies();
                    if (i >= 0 && i < gs.size()) {
                        if (onX) {
                            Favorites.removeGalaxy(gs.get(i));
                        } else {
                            this.goToGalaxy(gs.get(i));
                        }

                        this.playClick();
                    }
                } else {
                    List<Favorites.PlanetRef> ps = Favorites.planets();
                    if (i >= 0 && i < ps.size()) {
                        Favorites.PlanetRef pr = ps.get(i);
                        if (onX) {
                            Favorites.removePlanet(pr);
                        } else {
                            this.goToPlanetRef(pr.systemSeed(), pr.planetIndex());
                        }

                        this.playClick();
                    }
                }

                return true;
            } else {
                int rY = rp[1] + 24;
                int rH = rp[1] + rp[3] - rY - 6;
                if (inRect(mx, my, rp[0], rY, rp[2], rH)) {
                    List<VisitedPlanets.Entry> vs = VisitedPlanets.recent();
                    int i = (int) ((my - rY + (int) this.latestScroll) / FAV_ROW_H);
                    if (i >= 0 && i < vs.size()) {
                        this.goToPlanetRef(vs.get(i).systemSeed(), vs.get(i).planetIndex());
                        this.playClick();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Splits a galaxy id into its cluster (id ÷ GALAXIES_PER_CLUSTER) and local index (the
     * remainder), then navigates as a galaxy match.
     */
    private void goToGalaxy(long galaxyId) {
        long cluster = Long.divideUnsigned(galaxyId, UniverseMath.GALAXIES_PER_CLUSTER);
        long gl = Long.remainderUnsigned(galaxyId, UniverseMath.GALAXIES_PER_CLUSTER);
        this.setTab(Tab.MAP);
        this.navigateTo(new NameGenerator.Match(1, cluster, gl, 0L, -1, 0L));
    }

    /**
     * Same splitting as goToVisited; used by both the favorite planets and the visited list.
     */
    private void goToPlanetRef(long sys, int idx) {
        long block = 10_000_000_000_000_000L;
        long cluster = Long.divideUnsigned(sys, block);
        long gl = Long.divideUnsigned(Long.remainderUnsigned(sys, block), UniverseMath.STARS_PER_GALAXY);
        long star = Long.remainderUnsigned(sys, UniverseMath.STARS_PER_GALAXY);
        this.setTab(Tab.MAP);
        this.navigateTo(new NameGenerator.Match(3, cluster, gl, star, idx, sys));
    }

    /**
     * A 170-wide, 5-tall track centred 16 above the bottom.
     */
    private int[] sliderRect() {
        int trackW = SLIDER_W;
        int x = this.width / 2 - trackW / 2;
        int y = this.height - 16;
        return new int[]{x, y, trackW, 5};
    }

    /**
     * The hit area pads the track by 6 horizontally and 9 vertically so the thin track is easy to
     * grab.
     */
    private boolean inSliderArea(double mx, double my) {
        int[] r = this.sliderRect();
        return mx >= r[0] - 6
                && mx <= r[0] + r[2] + 6
                && my >= r[1] - 9
                && my <= r[1] + r[3] + 9;
    }

    /**
     * Fraction of the track under the cursor; it is not clamped here, so a drag past either end
     * passes a value below 0 or above 1.
     */
    private void setSliderFromMouse(double mouseX) {
        int[] r = this.sliderRect();
        MapQuality.setFromSlider01((float) ((mouseX - r[0]) / r[2]));
    }

    /**
     * A panel 12 wider than the track on each side, the title above, a fill up to the knob, and
     * five ticks at the quarter marks.
     */
    private void drawQualitySlider(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int[] r = this.sliderRect();
        int tx = r[0];
        int ty = r[1];
        int tw = r[2];
        int th = r[3];
        int px = tx - 12;
        int pw = tw + 24;
        int py = ty - 26;
        int ph = 40;
        g.fill(px, py, px + pw, py + ph, 0xE00A0C1A);
        g.fill(px, py, px + pw, py + 1, 0xFF3A3A6A);
        g.fill(px, py + ph - 1, px + pw, py + ph, 0xFF3A3A6A);
        g.fill(px, py, px + 1, py + ph, 0xFF3A3A6A);
        g.fill(px + pw - 1, py, px + pw, py + ph, 0xFF3A3A6A);
        g.centeredText(this.font, I18n.get("gui.universemod.quality", MapQuality.tierName()), this.width / 2, py + 6, 0xFFFFD070);
        g.fill(tx, ty, tx + tw, ty + th, 0xFF2A3050);
        float v = MapQuality.slider01();
        int knobX = tx + (int) (v * tw);
        g.fill(tx, ty, knobX, ty + th, 0xFF4A78C0);

        for (int i = 0; i < 5; i++) {
            int mxk = tx + (int) (i / 4.0 * tw);
            g.fill(mxk, ty - 3, mxk + 1, ty + th + 3, 0xFF6A7290);
        }

        boolean hot = this.draggingSlider || this.inSliderArea(mouseX, mouseY);
        int kw = 5;
        int kh = 12;
        int kx = knobX - kw / 2;
        int ky = ty + th / 2 - kh / 2;
        g.fill(kx, ky, kx + kw, ky + kh, hot ? -1 : 0xFFCADBFF);
    }

    /**
     * Requires a star focus with the system view open and a planet index within the focused
     * system; mouseReleased uses the same test before checking the Yes and No buttons.
     */
    private boolean travelModalVisible() {
        return this.systemActive && this.focus != null && !this.focus.bh() && this.selectedPlanet >= 0 && this.selectedPlanet < this.systemPlanets;
    }

    private int[] travelModalRect() {
        int mw = 214;
        int mh = 60;
        int mx = this.width - mw - 12;
        int my = this.height - 42 - mh - 8;
        return new int[]{mx, my, mw, mh};
    }

    /**
     * Returns {yesX, noX, y, w, h}: two 92-wide buttons in the 214-wide dialog, with 10 pixels
     * around and between them, 8 above the bottom.
     */
    private int[] travelModalButtons() {
        int[] r = this.travelModalRect();
        int mx = r[0];
        int my = r[1];
        int mw = r[2];
        int mh = r[3];
        int bw = (mw - 30) / 2;
        int bh = 18;
        int by = my + mh - bh - 8;
        int yesX = mx + 10;
        int noX = yesX + bw + 10;
        return new int[]{yesX, noX, by, bw, bh};
    }

    private void drawTravelModal(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int[] r = this.travelModalRect();
        int mx = r[0];
        int my = r[1];
        int mw = r[2];
        int mh = r[3];
        g.fill(mx, my, mx + mw, my + mh, 0xF00A0C1A);
        g.fill(mx, my, mx + mw, my + 1, 0xFF6AC0FF);
        g.fill(mx, my + mh - 1, mx + mw, my + mh, 0xFF6AC0FF);
        g.fill(mx, my, mx + 1, my + mh, 0xFF6AC0FF);
        g.fill(mx + mw - 1, my, mx + mw, my + mh, 0xFF6AC0FF);
        String name = NameGenerator.planetName(this.focus.seed(), this.selectedPlanet);
        g.centeredText(this.font, I18n.get("gui.universemod.travel_to"), mx + mw / 2, my + 7, 0xFFE0E4FF);
        g.centeredText(this.font, I18n.get("gui.universemod.travel_confirm", name), mx + mw / 2, my + 18, 0xFFFFE9A8);
        int[] b = this.travelModalButtons();
        int yesX = b[0];
        int noX = b[1];
        int by = b[2];
        int bw = b[3];
        int bh = b[4];
        boolean yesHover = inRect(mouseX, mouseY, yesX, by, bw, bh);
        boolean noHover = inRect(mouseX, mouseY, noX, by, bw, bh);
        this.drawModalButton(g, yesX, by, bw, bh, I18n.get("gui.universemod.travel_yes"), yesHover, 0xFF1E7D46, 0xFF2AA85F);
        this.drawModalButton(g, noX, by, bw, bh, I18n.get("gui.universemod.travel_no"), noHover, 0xFF7D2A2A, 0xFFA83F3F);
    }

    private void drawModalButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, boolean hover, int base, int hot) {
        g.fill(x, y, x + w, y + h, hover ? hot : base);
        g.centeredText(this.font, label, x + w / 2, y + (h - 8) / 2, -1);
    }

    private static boolean inRect(double px, double py, int x, int y, int w, int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    private void returnHome() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }

        ClientPlayNetworking.send(new ReturnHomePacket());
        this.onClose();
    }

    /**
     * Callers ensure a star focus and a valid selectedPlanet. Sends the planet seed, name and
     * dimension id, records the visit and invalidates that planet's cached discovery, then closes.
     */
    private void confirmTravel() {
        long sys = this.focus.seed();
        long pseed = UniverseMath.planetSeed(sys, this.selectedPlanet);
        String name = NameGenerator.planetName(sys, this.selectedPlanet);
        String dimKey = TwoSixTwo_Arskiz.planetDimensionId(pseed).toString();
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }

        ClientPlayNetworking.send(new TravelToPlanetPacket(pseed, name, dimKey));
        VisitedPlanets.record(sys, this.selectedPlanet);
        Discoveries.invalidate(pseed);
        this.onClose();
    }

    /**
     * Labels sit 100 units above and 96 below the sun, scaled to GUI pixels; the selected planet
     * gets white bars 1.5 × half above and below its cube.
     */
    private void drawSystemView(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        long sys = this.focus.seed();
        double s = this.univScale();
        double cy = this.toScreenY(this.uHeight / 2.0);
        double sx = this.toScreenX(this.sunX());
        g.centeredText(
                this.font, I18n.get("gui.universemod.star_system_label", NameGenerator.systemName(sys)), (int) sx, (int) (cy - 100.0 * s), 0xFFFFE9A8
        );
        g.centeredText(this.font, NameGenerator.starType(sys), (int) sx, (int) (cy + 96.0 * s), 0xFFBFC6FF);
        if (this.selectedPlanet >= 0 && this.selectedPlanet < this.systemPlanets) {
            double px = this.toScreenX(this.planetX(this.selectedPlanet, this.systemPlanets));
            double half = this.planetHalf(this.systemPlanets) * s;
            g.fill(
                    (int) (px - half - 3.0), (int) (cy - half * 1.5 - 3.0), (int) (px + half + 3.0), (int) (cy - half * 1.5 - 2.0), -1
            );
            g.fill(
                    (int) (px - half - 3.0), (int) (cy + half * 1.5 + 2.0), (int) (px + half + 3.0), (int) (cy + half * 1.5 + 3.0), -1
            );
        }

        int hp = this.pickPlanet(mouseX, mouseY);
        if (hp >= 0) {
            this.tooltip(g, mouseX, mouseY, "Planet: " + NameGenerator.planetName(sys, hp));
        }
    }

    /**
     * A red underline and up arrow below the focused star while no system view is open. The
     * position uses the same formula as the camera follow in buildCluster, and the dot radius
     * matches buildCluster's star size before depth scaling, at least 2 pixels.
     */
    private void drawSelectionMarker(GuiGraphicsExtractor g) {
        if (this.focus == null || this.focus.bh() || this.systemActive) {
            return;
        }

        double gpx = this.p3x(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
        double gpy = this.p3y(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
        double gp = this.p3persp(this.focus.gx3(), this.focus.gy3(), this.focus.gz3());
        double lx = this.focus.lx0() * Math.cos(this.spin) - this.focus.ly0() * Math.sin(this.spin);
        double ly = this.focus.lx0() * Math.sin(this.spin) + this.focus.ly0() * Math.cos(this.spin);
        double off = GALAXY_R * gp;
        int cx = (int) Math.round(this.toScreenX(this.w2sx(gpx + lx * off, gpy + ly * off)));
        int cy = (int) Math.round(this.toScreenY(this.w2sy(gpx + lx * off, gpy + ly * off)));
        double dotUniv = Math.min(3.0, 1.5 + 0.8 * this.focus.factor());
        int dotR = Math.max(2, (int) Math.round(dotUniv * this.dotSizeMul * this.univScale() / 2.0));
        int red = 0xFFFF0000;
        int uw = Math.max(4, dotR * 2);
        int uy = cy + dotR + 2;
        g.fill(cx - uw / 2, uy, cx - uw / 2 + uw, uy + 2, red);
        int ay = uy + 4;
        int headH = 7;
        int headHalf = 4;
        int shaftLen = 5;
        this.fillTriangle(g, cx, ay, cx - headHalf, ay + headH, cx + headHalf, ay + headH, red);
        g.fill(cx - 1, ay + headH, cx + 2, ay + headH + shaftLen, red);
    }

    /**
     * Planet mode, 176 tall, shows the seed with a copy link, distance, host star and discovery
     * status. Distance reads "you are here" for the current planet, AU when the current planet is
     * in the same system, and light years otherwise. Discoveries returns null while unknown, when
     * a request goes out if shouldRequest allows, empty for uncharted, or the discoverer's name.
     * System mode, 140 tall, shows type, planet count and distance.
     */
    private void drawInfoPanel(GuiGraphicsExtractor g) {
        if (this.focus != null) {
            long sys = this.focus.seed();
            int w = 196;
            int x = this.width - w - 12;
            int y = 40;
            int h = this.selectedPlanet >= 0 ? 176 : 140;
            g.fill(x, y, x + w, y + h, 0xE0060812);
            g.fill(x, y, x + w, y + 1, 0xFF3A3A6A);
            g.fill(x, y + h - 1, x + w, y + h, 0xFF3A3A6A);
            g.fill(x, y, x + 1, y + h, 0xFF3A3A6A);
            g.fill(x + w - 1, y, x + w, y + h, 0xFF3A3A6A);
            int tx = x + 12;
            int ty = y + 10;
            if (this.selectedPlanet >= 0) {
                long pseed = UniverseMath.planetSeed(sys, this.selectedPlanet);
                g.centeredText(this.font, I18n.get("gui.universemod.planet"), x + w / 2, ty, 0xFFFFD070);
                ty += 12;
                g.centeredText(this.font, NameGenerator.planetName(sys, this.selectedPlanet), x + w / 2, ty, -1);
                ty += 20;
                g.text(this.font, I18n.get("gui.universemod.seed"), tx, ty, 0xFF7FA8FF);
                boolean copied = System.currentTimeMillis() - this.seedCopiedMs < 1200L;
                int[] cr = this.seedCopyRect();
                g.text(
                        this.font,
                        I18n.get(copied ? "gui.universemod.copied" : "gui.universemod.copy_seed"),
                        cr[0],
                        ty,
                        copied ? 0xFF7DE0A0 : 0xFF8AB0FF
                );
                ty += 11;
                g.text(this.font, Long.toString(pseed), tx, ty, -1);
                ty += 18;
                g.text(this.font, I18n.get("gui.universemod.distance"), tx, ty, 0xFF7FA8FF);
                ty += 11;
                long cur = this.worldSeed();
                int curIdx = UniverseMath.planetIndexInSystem(sys, cur);
                int distColor = -1;
                String distText;
                if (cur == pseed) {
                    distText = I18n.get("gui.universemod.you_are_here");
                    distColor = 0xFF7DE0A0;
                } else if (curIdx >= 0) {
                    distText = UniverseMath.formatAu(UniverseMath.intraSystemDistanceAu(sys, this.selectedPlanet, curIdx));
                } else {
                    distText = UniverseMath.formatDistance(UniverseMath.travelDistanceLy(sys, pseed, cur));
                }

                g.text(this.font, distText, tx, ty, distColor);
                ty += 18;
                g.text(this.font, I18n.get("gui.universemod.host_star"), tx, ty, 0xFF7FA8FF);
                ty += 11;
                g.text(this.font, NameGenerator.starType(sys), tx, ty, -1);
                ty += 18;
                String disc = Discoveries.get(pseed);
                if (disc == null) {
                    if (Discoveries.shouldRequest(pseed)) {
                        ClientPlayNetworking.send(new RequestDiscoveryPacket(pseed));
                    }

                    g.text(this.font, I18n.get("gui.universemod.status"), tx, ty, 0xFF7FA8FF);
                    ty += 11;
                    g.text(this.font, I18n.get("gui.universemod.checking"), tx, ty, 0xFFBFC6FF);
                } else if (disc.isEmpty()) {
                    g.text(this.font, I18n.get("gui.universemod.status"), tx, ty, 0xFF7FA8FF);
                    ty += 11;
                    g.text(this.font, I18n.get("gui.universemod.uncharted"), tx, ty, 0xFFFFB060);
                } else {
                    g.text(this.font, I18n.get("gui.universemod.discovered_by"), tx, ty, 0xFF7FA8FF);
                    ty += 11;
                    g.text(this.font, disc, tx, ty, 0xFF7DE0A0);
                }

                int[] sb = this.shareButtonRect();
                g.fill(sb[0], sb[1], sb[0] + sb[2], sb[1] + sb[3], 0xFF2A4A8A);
                g.fill(sb[0], sb[1], sb[0] + sb[2], sb[1] + 1, 0xFF6AC0FF);
                g.centeredText(
                        this.font, I18n.get("gui.universemod.share"), sb[0] + sb[2] / 2, sb[1] + (sb[3] - 8) / 2, -1
                );
            } else {
                g.centeredText(this.font, I18n.get("gui.universemod.star_system"), x + w / 2, ty, 0xFFFFD070);
                ty += 12;
                g.centeredText(this.font, NameGenerator.systemName(sys), x + w / 2, ty, -1);
                ty += 20;
                g.text(this.font, I18n.get("gui.universemod.star_type"), tx, ty, 0xFF7FA8FF);
                ty += 11;
                g.text(this.font, NameGenerator.starType(sys), tx, ty, -1);
                ty += 18;
                g.text(this.font, I18n.get("gui.universemod.planets_count"), tx, ty, 0xFF7FA8FF);
                ty += 11;
                g.text(this.font, Integer.toString(this.systemPlanets), tx, ty, -1);
                ty += 18;
                g.text(this.font, I18n.get("gui.universemod.distance"), tx, ty, 0xFF7FA8FF);
                ty += 11;
                // The system counts as current when planetIndexInSystem finds the world seed among
                // its planets.
                if (UniverseMath.planetIndexInSystem(sys, this.worldSeed()) >= 0) {
                    g.text(this.font, I18n.get("gui.universemod.current_system"), tx, ty, 0xFF7DE0A0);
                } else {
                    double ly = UniverseMath.distanceLightYears(sys, UniverseMath.systemForPlanetSeed(this.worldSeed(), 0));
                    g.text(this.font, UniverseMath.formatDistance(ly), tx, ty, -1);
                }
            }
        }
    }

    /**
     * Placed on the seed label row, y + 10 + 12 + 20 = y + 42, at the panel's right side.
     */
    private int[] seedCopyRect() {
        int w = 196;
        int x = this.width - w - 12;
        int y = 40;
        return new int[]{x + w - 52, y + 42, 44, 10};
    }

    private void copyPlanetSeed() {
        if (this.focus != null && !this.focus.bh() && this.selectedPlanet >= 0) {
            long pseed = UniverseMath.planetSeed(this.focus.seed(), this.selectedPlanet);
            if (this.minecraft != null) {
                this.minecraft.keyboardHandler.setClipboard(Long.toString(pseed));
            }

            this.seedCopiedMs = System.currentTimeMillis();
            this.playClick();
        }
    }

    /**
     * The bottom 18 pixels of the 176-tall planet panel; it is only hit-tested while a planet is
     * selected.
     */
    private int[] shareButtonRect() {
        int w = 196;
        int x = this.width - w - 12;
        int y = 40;
        int h = 176;
        return new int[]{x + 8, y + h - 18, w - 16, 14};
    }

    private void shareBeacon() {
        if (this.focus != null && !this.focus.bh() && this.selectedPlanet >= 0) {
            long pseed = UniverseMath.planetSeed(this.focus.seed(), this.selectedPlanet);
            String name = NameGenerator.planetName(this.focus.seed(), this.selectedPlanet);
            ClientPlayNetworking.send(new ShareBeaconPacket(pseed, name));
            this.playClick();
        }
    }

    /**
     * (seed mod 10^16) ÷ STARS_PER_GALAXY, the galaxy's index within its cluster.
     */
    private long galaxyLocalOf(long seed) {
        long block = 10_000_000_000_000_000L;
        return Long.divideUnsigned(Long.remainderUnsigned(seed, block), UniverseMath.STARS_PER_GALAXY);
    }

    /**
     * The local index is the id minus clusterIndex × GALAXIES_PER_CLUSTER, so only ids from the
     * current cluster give the right field; this is why each cluster change clears the cache.
     */
    private GalaxyView galaxyField(long galaxyId) {
        return this.galaxyCache.computeIfAbsent(galaxyId, id -> {
            long local = id - this.clusterIndex * UniverseMath.GALAXIES_PER_CLUSTER;
            return GalaxyView.galaxy(this.clusterIndex, local);
        });
    }

    /**
     * Eases scale toward targetScale at rate 9 per second and snaps once within 0.1%. With an
     * anchor and no focus, the camera is solved so the anchored world point stays under the
     * cursor: camX = worldX − (screenX − uWidth / 2) / scale.
     */
    private void easeZoom(double dt) {
        if (Math.abs(this.scale - this.targetScale) > 1.0E-6) {
            double k = 1.0 - Math.exp(-dt * 9.0);
            this.scale += (this.targetScale - this.scale) * k;
            if (Math.abs(this.scale - this.targetScale) / this.targetScale < 0.001) {
                this.scale = this.targetScale;
            }
        }

        if (this.anchoring && this.focus == null) {
            this.camX = this.focusWorldX - (this.focusScreenX - this.uWidth / 2.0) / this.scale;
            this.camY = this.focusWorldY - (this.focusScreenY - this.uHeight / 2.0) / this.scale;
        }
    }

    private void drawCube(GuiGraphicsExtractor g, double cx, double cy, double sizeHalf, int color, double alpha) {
        double w = sizeHalf;
        double th = sizeHalf * 0.55;
        double sh = sizeHalf * 1.15;
        double topY = cy - sh / 2.0;
        double[] P0 = new double[]{cx, topY - th};
        double[] P1 = new double[]{cx + w, topY};
        double[] P2 = new double[]{cx, topY + th};
        double[] P3 = new double[]{cx - w, topY};
        double[] P1d = new double[]{cx + w, topY + sh};
        double[] P2d = new double[]{cx, topY + th + sh};
        double[] P3d = new double[]{cx - w, topY + sh};
        int top = scaleColor(color, 1.15);
        int right = scaleColor(color, 0.82);
        int left = scaleColor(color, 0.58);
        this.fillQuad(g, P1, P2, P2d, P1d, argb(alpha, right));
        this.fillQuad(g, P3, P2, P2d, P3d, argb(alpha, left));
        this.fillQuad(g, P0, P1, P2, P3, argb(alpha, top));
        int grid = argb(0.22 * alpha, 0x101018);
        int edge = argb(0.85 * alpha, 0x0A0A12);
        int nn = 4;

        for (int i = 1; i < nn; i++) {
            double t = (double) i / nn;
            this.line(g, lerp(P0, P1, t), lerp(P3, P2, t), grid);
            this.line(g, lerp(P0, P3, t), lerp(P1, P2, t), grid);
            this.line(g, lerp(P1, P2, t), lerp(P1d, P2d, t), grid);
            this.line(g, lerp(P1, P1d, t), lerp(P2, P2d, t), grid);
            this.line(g, lerp(P3, P2, t), lerp(P3d, P2d, t), grid);
            this.line(g, lerp(P3, P3d, t), lerp(P2, P2d, t), grid);
        }

        this.line(g, P0, P1, edge);
        this.line(g, P1, P1d, edge);
        this.line(g, P1d, P2d, edge);
        this.line(g, P2d, P3d, edge);
        this.line(g, P3d, P3, edge);
        this.line(g, P3, P0, edge);
        this.line(g, P1, P2, edge);
        this.line(g, P3, P2, edge);
        this.line(g, P2, P2d, edge);
    }

    private static double[] lerp(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    private void fillQuad(GuiGraphicsExtractor g, double[] a, double[] b, double[] c, double[] d, int argb) {
        this.fillTriangle(g, a[0], a[1], b[0], b[1], c[0], c[1], argb);
        this.fillTriangle(g, a[0], a[1], c[0], c[1], d[0], d[1], argb);
    }

    /**
     * Sorts the vertices by y, then fills one-pixel rows sampled at pixel centres between the long
     * edge (0 to 2) and whichever short edge covers that row, clipped to the screen.
     */
    private void fillTriangle(GuiGraphicsExtractor g, double x0, double y0, double x1, double y1, double x2, double y2, int argb) {
        double t;
        if (y1 < y0) {
            t = x0;
            x0 = x1;
            x1 = t;
            t = y0;
            y0 = y1;
            y1 = t;
        }

        if (y2 < y0) {
            t = x0;
            x0 = x2;
            x2 = t;
            t = y0;
            y0 = y2;
            y2 = t;
        }

        if (y2 < y1) {
            t = x1;
            x1 = x2;
            x2 = t;
            t = y1;
            y1 = y2;
            y2 = t;
        }

        int yStart = Math.max(0, (int) Math.floor(y0));
        int yEnd = Math.min(this.height, (int) Math.ceil(y2));

        for (int y = yStart; y < yEnd; y++) {
            double yc = y + 0.5;
            if (!(yc < y0) && !(yc > y2)) {
                double xa = edgeX(y0, x0, y2, x2, yc);
                double xb = yc < y1 ? edgeX(y0, x0, y1, x1, yc) : edgeX(y1, x1, y2, x2, yc);
                int xl = Math.max(0, (int) Math.round(Math.min(xa, xb)));
                int xr = Math.min(this.width, (int) Math.round(Math.max(xa, xb)));
                if (xr > xl) {
                    g.fill(xl, y, xr, y + 1, argb);
                }
            }
        }
    }

    /**
     * A horizontal edge returns x0, which avoids dividing by zero.
     */
    private static double edgeX(double y0, double x0, double y1, double x1, double y) {
        return y1 == y0 ? x0 : x0 + (x1 - x0) * (y - y0) / (y1 - y0);
    }

    /**
     * Bresenham line, one fill per pixel, skipping pixels off screen. The 6000-step guard bounds
     * the work when endpoints lie far outside the screen.
     */
    private void line(GuiGraphicsExtractor g, double[] a, double[] b, int argb) {
        int x0 = (int) Math.round(a[0]);
        int y0 = (int) Math.round(a[1]);
        int x1 = (int) Math.round(b[0]);
        int y1 = (int) Math.round(b[1]);
        int dx = Math.abs(x1 - x0);
        int dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        int guard = 0;

        while (guard++ < 6000) {
            if (x0 >= 0 && x0 < this.width && y0 >= 0 && y0 < this.height) {
                g.fill(x0, y0, x0 + 1, y0 + 1, argb);
            }

            if (x0 == x1 && y0 == y1) {
                return;
            }

            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }

            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /**
     * A box 3 pixels around the text, placed right of and above the cursor.
     */
    private void tooltip(GuiGraphicsExtractor g, int mouseX, int mouseY, String text) {
        int w = this.font.width(text);
        int x = mouseX + 10;
        int y = mouseY - 12;
        g.fill(x - 3, y - 3, x + w + 3, y + 11, 0xE0000010);
        g.fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF3A3A6A);
        g.fill(x - 3, y + 10, x + w + 3, y + 11, 0xFF3A3A6A);
        g.text(this.font, text, x, y, -1);
    }

    /**
     * Filled circle drawn row by row at pixel centres; a radius below 0.5 draws nothing.
     */
    private void drawDisc(GuiGraphicsExtractor g, double cx, double cy, double r, int argb) {
        if (!(r < 0.5)) {
            int ri = (int) Math.ceil(r);
            int top = Math.max(0, (int) (cy - ri));
            int bot = Math.min(this.height, (int) (cy + ri) + 1);

            for (int y = top; y < bot; y++) {
                double dy = y + 0.5 - cy;
                double h2 = r * r - dy * dy;
                if (!(h2 <= 0.0)) {
                    double half = Math.sqrt(h2);
                    int x1 = Math.max(0, (int) Math.round(cx - half));
                    int x2 = Math.min(this.width, (int) Math.round(cx + half));
                    if (x2 > x1) {
                        g.fill(x1, y, x2, y + 1, argb);
                    }
                }
            }
        }
    }

    /**
     * Adds 70 to each channel, capped at 255.
     */
    private static int lighten(int rgb) {
        int r = Math.min(255, (rgb >> 16 & 255) + 70);
        int gg = Math.min(255, (rgb >> 8 & 255) + 70);
        int b = Math.min(255, (rgb & 255) + 70);
        return r << 16 | gg << 8 | b;
    }

    /**
     * Alpha in 0..1 is clamped to 0..255 and placed in the top byte.
     */
    private static int argb(double a, int rgb) {
        int ai = Math.max(0, Math.min(255, (int) (a * 255.0)));
        return ai << 24 | rgb & 0xFFFFFF;
    }

    /**
     * Multiplies each channel and caps it at 255: 0x808080 × 1.15 gives 147 per channel.
     */
    private static int scaleColor(int rgb, double f) {
        int r = Math.min(255, (int) ((rgb >> 16 & 255) * f));
        int gg = Math.min(255, (int) ((rgb >> 8 & 255) * f));
        int b = Math.min(255, (int) ((rgb & 255) * f));
        return r << 16 | gg << 8 | b;
    }

    /**
     * 0 below e0, 1 above e1, smooth between: with 5, 16 and x 10.5, t = 0.5 and the result is
     * 0.5.
     */
    private static double smoothstep(double e0, double e1, double x) {
        double t = Math.max(0.0, Math.min(1.0, (x - e0) / (e1 - e0)));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Nearest cluster within 8 universe units. A dot within 3 units of the current best distance
     * but nearer the viewer wins, so the front dot is picked when two overlap.
     */
    private StarPoint pickCluster(double mouseX, double mouseY) {
        double mx = this.toUnivX(mouseX);
        double my = this.toUnivY(mouseY);
        this.updateUniverseTrig();
        double cx = this.uWidth / 2.0;
        double cy = this.uHeight / 2.0;
        double radius = Math.min(this.uWidth, this.uHeight) * 0.42 * this.uZoom;
        StarPoint best = null;
        double bestD = 8.0;
        double bestPersp = -1.0;

        for (StarPoint s : this.universeView.dots()) {
            double persp = this.up3persp(s.px(), s.py(), s.pz());
            double sx = cx + this.up3x(s.px(), s.py(), s.pz()) * radius;
            double sy = cy + this.up3y(s.px(), s.py(), s.pz()) * radius;
            double d = Math.hypot(sx - mx, sy - my);
            if (d < bestD || d < 8.0 && Math.abs(d - bestD) < 3.0 && persp > bestPersp) {
                bestD = d;
                best = s;
                bestPersp = persp;
            }
        }

        return best;
    }

    /**
     * Nearest recorded star whose pick radius contains the cursor, or -1. It reads the last
     * frame's records, so it matches what was drawn.
     */
    private int pickStar(double mouseX, double mouseY) {
        double mx = this.toUnivX(mouseX);
        double my = this.toUnivY(mouseY);
        int best = -1;
        double bestD = Double.MAX_VALUE;

        for (int i = 0; i < this.rsCount; i++) {
            double d = Math.hypot(this.rsX[i] - mx, this.rsY[i] - my);
            if (d <= this.rsR[i] && d < bestD) {
                bestD = d;
                best = i;
            }
        }

        return best;
    }

    /**
     * Nearest galaxy centre within 26 units. The pinned galaxy is tested separately and replaces
     * the best only when strictly nearer.
     */
    private StarPoint pickGalaxy(double mouseX, double mouseY) {
        if (this.clusterGalaxies == null) {
            return null;
        } else {
            double mx = this.toUnivX(mouseX);
            double my = this.toUnivY(mouseY);
            StarPoint best = null;
            double bestD = 26.0;

            for (StarPoint gx : this.clusterGalaxies.dots()) {
                double d = Math.hypot(this.w2sx(this.clX(gx), this.clY(gx)) - mx, this.w2sy(this.clX(gx), this.clY(gx)) - my);
                if (d < bestD) {
                    bestD = d;
                    best = gx;
                }
            }

            if (this.pinnedGalaxy != null) {
                double d = Math.hypot(
                        this.w2sx(this.clX(this.pinnedGalaxy), this.clY(this.pinnedGalaxy)) - mx,
                        this.w2sy(this.clX(this.pinnedGalaxy), this.clY(this.pinnedGalaxy)) - my
                );
                if (d < bestD) {
                    best = this.pinnedGalaxy;
                }
            }

            return best;
        }
    }

    /**
     * Press order: a search-history row, then widgets, then the slider. A history row or widget
     * sets dragged and the slider sets draggingSlider, so the release skips the map. Otherwise the
     * press point is recorded for mouseReleased. Every press is reported as handled.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && this.searchDropdownVisible()) {
            int idx = this.searchDropdownIndexAt(event.x(), event.y());
            if (idx >= 0) {
                this.applySearchHistory(idx);
                this.dragged = true;
                return true;
            }
        }

        if (super.mouseClicked(event, doubleClick)) {
            this.dragged = true;
            return true;
        } else if (this.tab == Tab.MAP && event.button() == 0 && this.inSliderArea(event.x(), event.y())) {
            this.draggingSlider = true;
            this.setSliderFromMouse(event.x());
            return true;
        } else {
            this.pressX = event.x();
            this.pressY = event.y();
            this.dragged = false;
            return true;
        }
    }

    /**
     * Past 4 units from the press the gesture counts as a drag. Nothing moves while the system
     * view is open. Middle-drag rotates the cluster or universe; left-drag pans the cluster and
     * drops focus, lock and selection.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.draggingSlider) {
            this.setSliderFromMouse(event.x());
            return true;
        } else if (this.tab != Tab.MAP) {
            return true;
        } else {
            if (Math.hypot(event.x() - this.pressX, event.y() - this.pressY) > 4.0) {
                this.dragged = true;
            }

            if (this.systemActive) {
                return true;
            } else {
                int b = event.button();
                if (b == 2) {
                    if (this.clusterMode) {
                        // Rotation slows at deep zoom: full speed until galaxies reach detail size
                        // (scale about 8571), down to a floor of 0.03 from about 285714.
                        double rotSpeed = Math.max(0.03, Math.min(1.0, GAL_DETAIL_MIN / GALAXY_R / this.scale));
                        this.cluYaw += dragX * 0.008 * rotSpeed;
                        this.cluPitch = Math.max(-1.4, Math.min(1.4, this.cluPitch + dragY * 0.008 * rotSpeed));
                    } else {
                        // The universe view turns at a fixed rate, whatever its zoom.
                        this.uYaw += dragX * 0.01;
                        this.uPitch = Math.max(-1.4, Math.min(1.4, this.uPitch + dragY * 0.01));
                    }

                    return true;
                } else if (b == 0 && this.clusterMode) {
                    // Converts the GUI drag to universe units and then to world units by dividing
                    // by scale, so the map follows the pointer at any zoom.
                    double scaleFactor = this.uWidth / this.width;
                    this.camX -= dragX * scaleFactor / this.scale;
                    this.camY -= dragY * scaleFactor / this.scale;
                    this.anchoring = false;
                    this.focus = null;
                    this.galaxyLocked = false;
                    this.selectedPlanet = -1;
                    return true;
                } else {
                    return super.mouseDragged(event, dragX, dragY);
                }
            }
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (this.draggingSlider) {
            this.draggingSlider = false;
            return super.mouseReleased(event);
        } else {
            // Releases after a drag, or after a press taken by a widget or the search history, do
            // nothing. The hit tests below run in priority order and stop at the first match, so
            // tabs and popups shadow the map beneath them.
            if (!this.dragged && event.button() == 0) {
                if (inRect(event.x(), event.y(), this.tabRect(0))) {
                    this.setTab(Tab.MAP);
                    return super.mouseReleased(event);
                }

                if (inRect(event.x(), event.y(), this.tabRect(1))) {
                    this.setTab(Tab.FAVORITES);
                    return super.mouseReleased(event);
                }

                if (inRect(event.x(), event.y(), this.tabRect(2))) {
                    this.setTab(Tab.PLAYERS);
                    return super.mouseReleased(event);
                }

                if (this.tab == Tab.FAVORITES) {
                    this.favoritesClick(event.x(), event.y());
                    return super.mouseReleased(event);
                }

                if (this.tab == Tab.PLAYERS) {
                    this.playersClick(event.x(), event.y());
                    return super.mouseReleased(event);
                }

                if ((this.canFavPlanet() || this.canFavGalaxy()) && inRect(event.x(), event.y(), this.favToggleRect())) {
                    if (this.canFavPlanet()) {
                        Favorites.togglePlanet(this.focus.seed(), this.selectedPlanet);
                    } else {
                        Favorites.toggleGalaxy(this.pinnedGalaxy.id());
                    }

                    this.playClick();
                    return super.mouseReleased(event);
                }

                int[] hb = this.historyButtonRect();
                if (inRect(event.x(), event.y(), hb[0], hb[1], hb[2], hb[3])) {
                    this.historyOpen = !this.historyOpen;
                    this.playClick();
                    return super.mouseReleased(event);
                }

                if (this.historyOpen) {
                    int hi = this.historyEntryAt(event.x(), event.y());
                    if (hi >= 0) {
                        this.playClick();
                        // The index from the shortened list is valid in the full list because both
                        // start at entry 0.
                        this.goToVisited(VisitedPlanets.recent().get(hi));
                    } else {
                        this.historyOpen = false;
                    }

                    return super.mouseReleased(event);
                }

                if (this.clusterMode) {
                    if (this.systemActive) {
                        // In the system view the seed link, the Share button and the dialog
                        // buttons are tested before the planets, since they lie over the map.
                        if (this.selectedPlanet >= 0 && this.focus != null && !this.focus.bh() && inRect(event.x(), event.y(), this.seedCopyRect())) {
                            this.copyPlanetSeed();
                            return super.mouseReleased(event);
                        }

                        if (this.selectedPlanet >= 0 && this.focus != null && !this.focus.bh() && inRect(event.x(), event.y(), this.shareButtonRect())) {
                            this.shareBeacon();
                            return super.mouseReleased(event);
                        }

                        if (this.travelModalVisible()) {
                            int[] b = this.travelModalButtons();
                            if (inRect(event.x(), event.y(), b[0], b[2], b[3], b[4])) {
                                this.confirmTravel();
                                return super.mouseReleased(event);
                            }

                            // No closes the dialog by clearing the selection.
                            if (inRect(event.x(), event.y(), b[1], b[2], b[3], b[4])) {
                                this.selectedPlanet = -1;
                                return super.mouseReleased(event);
                            }
                        }

                        int p = this.pickPlanet(event.x(), event.y());
                        if (p >= 0 && this.focus != null && !this.focus.bh()) {
                            long now = System.currentTimeMillis();
                            // A second click on the same planet within 350 ms travels at once; the
                            // reset stops a third click from counting as another double-click.
                            if (p == this.lastPlanetClicked && now - this.lastPlanetClickMs < DOUBLE_CLICK_MS) {
                                this.selectedPlanet = p;
                                this.lastPlanetClicked = -1;
                                this.confirmTravel();
                                return super.mouseReleased(event);
                            }

                            this.lastPlanetClicked = p;
                            this.lastPlanetClickMs = now;
                        }

                        // A miss gives -1, so clicking empty space deselects.
                        this.selectedPlanet = p;
                    } else {
                        int i = this.pickStar(event.x(), event.y());
                        if (i >= 0) {
                            // Focuses the clicked star from its pick record; its black-hole flag
                            // decides between the system view and the black-hole view.
                            this.focus = new FocusedPlanet(
                                    this.rsSeed[i],
                                    this.rsGx3[i],
                                    this.rsGy3[i],
                                    this.rsGz3[i],
                                    this.rsLx[i],
                                    this.rsLy[i],
                                    this.rsFactor[i],
                                    this.rsColor[i],
                                    UniverseMath.isStellarBlackHole(this.rsSeed[i])
                            );
                            this.selectedPlanet = -1;
                            this.bhAlpha = 0.0;
                        } else {
                            // With no star hit, a galaxy under the cursor is pinned and locked;
                            // empty space clears focus and lock but keeps the pin.
                            StarPoint g = this.pickGalaxy(event.x(), event.y());
                            if (g != null) {
                                this.pinnedGalaxy = g;
                                this.galaxyLocked = true;
                                this.focus = null;
                            } else {
                                this.focus = null;
                                this.galaxyLocked = false;
                            }
                        }
                    }
                } else {
                    StarPoint c = this.pickCluster(event.x(), event.y());
                    if (c != null) {
                        this.enterCluster(c.id());
                    }
                }
            }

            return super.mouseReleased(event);
        }
    }

    /**
     * Favorites scroll 36 pixels per notch in the column under the cursor, limited so the last row
     * can reach the bottom. In the system view only scrolling out acts, leaving the view. In a
     * cluster each notch multiplies the target by 1.25 within 0.15 to 500 million times the fit
     * scale, and scrolling out at the minimum returns to the universe. The universe view changes
     * uZoom by 0.35 per notch.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.tab == Tab.FAVORITES) {
            int[] lp = this.favLeftPanel();
            int[] rp = this.favRightPanel();
            double amt = -scrollY * FAV_ROW_H * 2.0;
            if (mouseX < lp[0] + lp[2]) {
                int count = this.favSub == FavSub.GALAXIES ? Favorites.galaxies().size() : Favorites.planets().size();
                double maxS = Math.max(0, count * FAV_ROW_H - (lp[3] - 46));
                this.favScroll = Math.max(0.0, Math.min(maxS, this.favScroll + amt));
            } else {
                int count = VisitedPlanets.recent().size();
                double maxS = Math.max(0, count * FAV_ROW_H - (rp[3] - 30));
                this.latestScroll = Math.max(0.0, Math.min(maxS, this.latestScroll + amt));
            }

            return true;
        } else if (this.tab == Tab.PLAYERS) {
            int[] p = this.playersPanel();
            int visible = p[3] - 26;
            double maxS = Math.max(0, ServerPlayers.get().size() * PLAYER_ROW_H - visible);
            this.playersScroll = Math.max(0.0, Math.min(maxS, this.playersScroll - scrollY * PLAYER_ROW_H * 2.0));
            return true;
        } else if (this.systemActive) {
            if (scrollY < 0.0) {
                this.exitSystemView();
            }

            return true;
        } else if (this.clusterMode) {
            if (scrollY > 0.0) {
                // Scrolling in lifts the suppression so the system view can reopen.
                this.systemSuppressed = false;
            }

            double factor = Math.pow(1.25, scrollY);
            double min = this.fitScale() * 0.15;
            double max = this.fitScale() * 500000000.0;
            double newTarget = Math.max(min, Math.min(max, this.targetScale * factor));
            // Example: a fit of 226.8 gives min 34.02, so scrolling out with the target already at
            // or below 34.7 leaves the cluster.
            if (scrollY < 0.0 && this.targetScale <= min * 1.02 && newTarget <= min * 1.02) {
                this.goToUniverse();
                return true;
            } else {
                // Zooming in anchors at the cursor only when no star is focused, since a focus
                // already drives the camera.
                if (this.focus == null) {
                    if (scrollY > 0.0) {
                        double umx = this.toUnivX(mouseX);
                        double umy = this.toUnivY(mouseY);
                        this.focusWorldX = this.s2wx(umx, umy);
                        this.focusWorldY = this.s2wy(umx, umy);
                        this.focusScreenX = umx;
                        this.focusScreenY = umy;
                        this.anchoring = true;
                    } else {
                        this.anchoring = false;
                    }
                }

                this.targetScale = newTarget;
                return true;
            }
        } else {
            this.uZoom = Math.max(0.6, Math.min(6.0, this.uZoom + scrollY * 0.35));
            return true;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            int k = event.key();
            // Enter and keypad Enter submit the search, Escape only drops focus, and every other
            // key goes to the box. A null match navigates nowhere and is not recorded.
            if (k != GLFW.GLFW_KEY_ENTER && k != GLFW.GLFW_KEY_KP_ENTER) {
                if (k == GLFW.GLFW_KEY_ESCAPE) {
                    this.searchBox.setFocused(false);
                    this.setFocused(null);
                    return true;
                } else {
                    return super.keyPressed(event);
                }
            } else {
                if (this.previewMatch != null) {
                    SearchHistory.record(this.searchBox.getValue());
                }

                this.navigateTo(this.previewMatch);
                return true;
            }
        } else if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace steps back one level and never closes the screen.
            this.stepBack();
            return true;
        } else if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Escape also steps back first, with a click sound, and closes the screen only when
            // there is nothing left to step back from.
            if (this.stepBack()) {
                this.playClick();
            } else {
                this.onClose();
            }

            return true;
        } else {
            return super.keyPressed(event);
        }
    }

    /**
     * Returns false so that Escape reaches keyPressed and can step back before closing.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * Steps back one level: another tab to the map, then the selected planet, the system view, the
     * focus, the galaxy pin or deep zoom, and finally the universe. Returns false only in the
     * universe view on the map tab, where Escape closes the screen.
     */
    private boolean stepBack() {
        if (this.tab != Tab.MAP) {
            this.setTab(Tab.MAP);
            return true;
        } else if (!this.clusterMode) {
            return false;
        } else if (this.selectedPlanet >= 0) {
            this.selectedPlanet = -1;
            return true;
        } else if (this.focus != null && !this.systemSuppressed) {
            this.exitSystemView();
            return true;
        } else if (this.focus != null) {
            this.focus = null;
            this.systemSuppressed = false;
            this.anchoring = false;
            this.zoomToGalaxyOverview();
            return true;
        } else {
            double clusterScale = this.fitScale() * 0.6;
            // Even without a pin, a target more than twice the cluster overview scale counts as
            // zoomed in and first returns to the overview.
            if (this.galaxyLocked || this.pinnedGalaxy != null || this.targetScale > clusterScale * 2.0) {
                this.galaxyLocked = false;
                this.pinnedGalaxy = null;
                this.anchoring = false;
                this.zoomToClusterOverview();
                return true;
            } else {
                this.goToUniverse();
                return true;
            }
        }
    }

    /**
     * Galaxy-level zoom, a radius of 250 units, centred on the pin if there is one.
     */
    private void zoomToGalaxyOverview() {
        this.targetScale = 250.0 / GALAXY_R;
        if (this.pinnedGalaxy != null) {
            this.camX = this.clX(this.pinnedGalaxy);
            this.camY = this.clY(this.pinnedGalaxy);
        }
    }

    /**
     * Also clears suppression so a later focus can open its system view.
     */
    private void zoomToClusterOverview() {
        this.camX = 0.0;
        this.camY = 0.0;
        this.targetScale = this.fitScale() * 0.6;
        this.systemSuppressed = false;
    }

    @Override
    public void onClose() {
        // The view is saved before teardown. A LEVEL_NONE ping clears this player's marker for
        // others, but only if something else was sent.
        this.saveView();
        if (this.pingLevelSent != PingFocusPacket.LEVEL_NONE) {
            ClientPlayNetworking.send(new PingFocusPacket(PingFocusPacket.LEVEL_NONE, 0L, -1L));
            this.pingLevelSent = PingFocusPacket.LEVEL_NONE;
        }

        // Closing the renderer here and setting it to null means a later removed call finds
        // nothing to close.
        if (this.renderer != null) {
            this.renderer.close();
            this.renderer = null;
        }

        super.onClose();
    }

    @Override
    public void removed() {
        // The screen can be replaced without onClose (a disconnect, another screen), so the
        // renderer is released here too.
        if (this.renderer != null) {
            this.renderer.close();
            this.renderer = null;
        }
    }

    /**
     * Returns false so the game keeps running while the map is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * A focused star: its seed, its galaxy's 3D position in the cluster, its unrotated local
     * position in the galaxy, its size factor (size / 2), its colour, and whether it is a stellar
     * black hole.
     */
    private record FocusedPlanet(long seed, double gx3, double gy3, double gz3, double lx0, double ly0, double factor, int color, boolean bh) {
    }
}
