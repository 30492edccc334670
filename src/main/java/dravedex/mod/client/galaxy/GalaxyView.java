package dravedex.mod.client.galaxy;

import dravedex.mod.universe.UniverseMath;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import net.minecraft.client.resources.language.I18n;

/**
 * Procedurally generates the dots (child "stars") for any map level from the seed of the parent system.
 * All coordinates are hierarchical: a child's position is relative to its parent.
 *
 * Three levels of detail (galaxy count in a cluster grows with map quality):
 *   UNIVERSE  → clusters, clusters  → galaxies, galaxies → stars (local coordinates are normalized to ~[-1..1]).
 */
public final class GalaxyView {

    /**
     * Entries are 0xRRGGBB values; PALETTE_WEIGHT must have the same length, since pickColor
     * indexes both arrays with one loop.
     */
    private static final int[] PALETTE = {
            0x9BB0FF, 0xCAD7FF, 0xF8F7FF, 0xFFF4EA, 0xFFEDD8, 0xFFD2A1, 0xFFB56B, 0xFF9776
    };
    /**
     * Relative odds of each palette entry, which sum to 86 (see PALETTE_TOTAL). For example, the
     * fourth colour is drawn 18 times in 86.
     */
    private static final int[] PALETTE_WEIGHT = {6, 10, 16, 18, 16, 10, 6, 4};
    private static final int PALETTE_TOTAL;

    static {
        // The sum is computed once, so changing a weight needs no other edit. It must stay above
        // zero because nextInt rejects a bound of zero.
        int t = 0;
        for (int w : PALETTE_WEIGHT) t += w;
        PALETTE_TOTAL = t;
    }

    private final UniverseMath.Level level;
    private final long clusterIndex;
    private final long galaxyLocal;
    private final StarPoint[] dots;
    private final int maxDots;

    private GalaxyView(UniverseMath.Level level, long clusterIndex, long galaxyLocal,
                       StarPoint[] dots, int maxDots) {
        this.level = level;
        this.clusterIndex = clusterIndex;
        this.galaxyLocal = galaxyLocal;
        this.dots = dots;
        this.maxDots = maxDots;
    }

    public UniverseMath.Level level() { return level; }
    public long clusterIndex() { return clusterIndex; }
    public long galaxyLocal() { return galaxyLocal; }
    public StarPoint[] dots() { return dots; }
    public int maxDots() { return maxDots; }

    /** Star count within a galaxy view. */
    public static final int GALAXY_STARS = 16000;

    /** Field of the universe: 1845 clusters, grouped around a few nodes. */
    public static GalaxyView universe() {
        return buildUniverseField((int) UniverseMath.NUM_CLUSTERS);
    }

    // --- unified cluster field (same formula on the map and in the field) ---

    // Large-scale structure: 6..10 "nodes" within the universe.
    // Clusters gather around the nodes with a Gaussian spread, so the field is uneven
    // (voids and groups of nearby clusters). Node coordinates lie within [-0.85..0.85].
    private static double[][] uNodes;
    private static double[] uNodeTight;

    /**
     * Runs once per class load. The fixed seed gives every client the same nodes. Both arrays are
     * published together under the lock, and the check on uNodes alone covers uNodeTight too.
     */
    private static synchronized void ensureUniverseNodes() {
        if (uNodes != null) return;
        Random rng = new Random(0xF00DL);
        // 6..10 nodes, because nextInt(5) returns 0..4.
        int nodes = 6 + rng.nextInt(5);
        double[][] node = new double[nodes][3];
        double[] tight = new double[nodes];
        for (int n = 0; n < nodes; n++) {
            node[n][0] = (rng.nextDouble() * 2.0 - 1.0) * 0.85;
            node[n][1] = (rng.nextDouble() * 2.0 - 1.0) * 0.85;
            node[n][2] = (rng.nextDouble() * 2.0 - 1.0) * 0.85;
            // Spread of each node is 0.16..0.46, so clusters can fall outside [-1..1].
            tight[n] = 0.16 + rng.nextDouble() * 0.30;
        }
        uNodes = node;
        uNodeTight = tight;
    }

    /** Procedural cluster by index: belongs to a node with a Gaussian offset. */
    public static StarPoint clusterAt(long index) {
        ensureUniverseNodes();
        // Seeded only by the index, so clusterAt(i) always returns the same point as the i-th dot
        // of universe(). The draws below must keep their order, or every cluster moves.
        Random r = new Random(UniverseMath.hash(0xF00DL, index));
        int n = r.nextInt(uNodes.length);
        double s = uNodeTight[n];
        double x = uNodes[n][0] + r.nextGaussian() * s;
        double y = uNodes[n][1] + r.nextGaussian() * s;
        double z = uNodes[n][2] + r.nextGaussian() * s;
        // Brightness is 0.35..1.0 and size is 1.77..3.2.
        double brightness = 0.35 + r.nextDouble() * 0.65;
        float size = (float) (1.0 + brightness * 2.2);
        int color = pickColor(r);
        return new StarPoint(index, x, y, z, size, color, brightness);
    }

    private static GalaxyView buildUniverseField(int count) {
        StarPoint[] dots = new StarPoint[count];
        for (int i = 0; i < count; i++) dots[i] = clusterAt(i);
        // The brightest dots come first. Array order no longer equals the index, but each
        // StarPoint keeps its index as its id.
        Arrays.sort(dots, Comparator.comparingDouble(StarPoint::brightness).reversed());
        return new GalaxyView(UniverseMath.Level.UNIVERSE, 0, 0, dots, count);
    }

    /** Cluster Field: Galaxies placed by the parent seed in a 3D volume. */
    public static GalaxyView cluster(long clusterIndex) {
        // Must match the derivation in galaxyAt, or a galaxy picked by index will not be the one
        // drawn in the field.
        long parentSeed = UniverseMath.mix64(clusterIndex ^ 0xC1057E9L);
        // The count follows quality, for example tier 1 gives 9000, tier 4 gives 18000 and tier 5
        // gives 21000. Each galaxy is seeded by its own index, so raising quality adds galaxies
        // without moving the existing ones.
        int count = 6000 + (int) (MapQuality.tier() * 3000.0);
        return buildClusterField(clusterIndex, parentSeed, count);
    }

    // compact cluster form: random clumps with cumulative weights for picking
    private record ClusterForm(int clumps, double[] cx, double[] cy, double[] cz, double[] tight, double[] wcum) {}

    /** Clump structure of the cluster. Depends only on the seed of the cluster. */
    private static ClusterForm clusterForm(long parentSeed) {
        Random rng = new Random(parentSeed);
        // 4..8 clumps.
        int clumps = 4 + rng.nextInt(5);
        double[] cx = new double[clumps];
        double[] cy = new double[clumps];
        double[] cz = new double[clumps];
        double[] tight = new double[clumps];
        double[] wcum = new double[clumps];
        // per-axis scale: the cluster is slightly squashed along some axes
        double ax = 0.7 + rng.nextDouble() * 0.3;
        double ay = 0.7 + rng.nextDouble() * 0.3;
        double az = 0.7 + rng.nextDouble() * 0.3;
        // wcum is a running total of the clump weights (each 0.4..1.4), so it strictly increases
        // and its last entry is the total.
        double wsum = 0;
        for (int c = 0; c < clumps; c++) {
            // clump centers scattered with a Gaussian spread
            cx[c] = rng.nextGaussian() * 1.05 * ax;
            cy[c] = rng.nextGaussian() * 1.05 * ay;
            cz[c] = rng.nextGaussian() * 1.05 * az;
            tight[c] = 0.18 + rng.nextDouble() * 0.40;
            wsum += 0.4 + rng.nextDouble();
            wcum[c] = wsum;
        }
        return new ClusterForm(clumps, cx, cy, cz, tight, wcum);
    }

    /** One galaxy: position by cluster form + output by index. */
    private static StarPoint genClusterGalaxy(long clusterIndex, long parentSeed,
                                              ClusterForm f, long i) {
        // The seed depends only on the cluster seed and the index, never on the count or on other
        // galaxies.
        Random r = new Random(UniverseMath.hash(parentSeed, i));
        // Weighted choice of clump
        double pick = r.nextDouble() * f.wcum[f.clumps - 1];
        // Linear search in the cumulative weights. For example, with wcum {1.0, 1.5}, a pick of
        // 1.2 selects clump 1. The bound clumps-1 keeps c in range even if pick equals the total.
        int c = 0;
        while (c < f.clumps - 1 && pick > f.wcum[c]) c++;
        double t = f.tight[c];
        double x = f.cx[c] + r.nextGaussian() * t;
        double y = f.cy[c] + r.nextGaussian() * t;
        double z = f.cz[c] + r.nextGaussian() * t;

        // Brightness is 0.30..1.0 and size is 1.56..3.1.
        double brightness = 0.30 + r.nextDouble() * 0.70;
        float size = (float) (0.9 + brightness * 2.2);
        int color = pickColor(r);
        return new StarPoint(UniverseMath.galaxyId(clusterIndex, i),
                x, y, z, size, color, brightness);
    }

    private static GalaxyView buildClusterField(long clusterIndex, long parentSeed, int count) {
        StarPoint[] dots = new StarPoint[count];
        ClusterForm form = clusterForm(parentSeed);
        for (int i = 0; i < count; i++) dots[i] = genClusterGalaxy(clusterIndex, parentSeed, form, i);
        Arrays.sort(dots, Comparator.comparingDouble(StarPoint::brightness).reversed());
        return new GalaxyView(UniverseMath.Level.CLUSTER, clusterIndex, 0, dots, count);
    }

    /** Galaxy by index (3D): form parameters are cheap (without generating points). */
    public static StarPoint galaxyAt(long clusterIndex, long i) {
        // Same seed as cluster(). The clump form is rebuilt per call, which costs only a few
        // draws.
        long parentSeed = UniverseMath.mix64(clusterIndex ^ 0xC1057E9L);
        return genClusterGalaxy(clusterIndex, parentSeed, clusterForm(parentSeed), i);
    }

    // --- Galaxy types and the presence of the Supermassive Black Hole (SMBH) ---

    /** Whether there is a SMBH in the center of this galaxy (determined only by the seed). */
    public static boolean galaxyHasBH(long galaxyId) {
        // Same seed derivation as galaxy() and starAt(), so the answer agrees with the rendered
        // galaxy.
        long parent = UniverseMath.mix64(galaxyId ^ 0x6A1AC7L);
        return formOf(parent).hasBH();
    }

    /** Galaxy type name (Spiral / Barred spiral / Elliptical / Irregular) — by seed, cheaply. */
    public static String galaxyTypeName(long galaxyId) {
        long parent = UniverseMath.mix64(galaxyId ^ 0x6A1AC7L);
        return I18n.get(TYPE_KEYS[formOf(parent).type()]);
    }

    // --- type constants (0..3) ---
    public static final int TYPE_SPIRAL = 0;
    public static final int TYPE_BARRED = 1;
    public static final int TYPE_ELLIPTICAL = 2;
    public static final int TYPE_IRREGULAR = 3;
    /**
     * The TYPE_* constants index this array, so the order must match them.
     */
    private static final String[] TYPE_KEYS = {
            "galaxytype.universemod.spiral", "galaxytype.universemod.barred_spiral",
            "galaxytype.universemod.elliptical", "galaxytype.universemod.irregular"
    };

    /** Radius of the SMBH in galaxy plane coordinates. */
    public static final double SMBH_LOCAL_R = 0.0035;

    /** The visual radius of the central “hole” inside which the galaxy stars are pushed out (a bit larger than the SMBH disk). */
    public static final double CORE_CLEAR_R = 0.028;

    /**
     * A compact "parametric galaxy". Shape parameters are determined by the galaxy seed;
     * individual stars ({@link #genStar}) are sampled from the corresponding distribution.
     */
    private record GalaxyForm(int type, int arms, double pitch, double scale, double coreR,
                              double baseAngle, double dir, double barLen,
                              double ellipQ, double axisAngle,
                              double[] clumpX, double[] clumpY, double[] clumpR,
                              boolean hasBH) {}

    /** Galaxy type is a step function based on a uniform seed. */
    private static int pickType(double x) {
        // Shares are spiral 45%, barred 30%, elliptical 18% and irregular 7%.
        if (x < 0.45) return TYPE_SPIRAL;
        if (x < 0.75) return TYPE_BARRED;
        if (x < 0.93) return TYPE_ELLIPTICAL;
        return TYPE_IRREGULAR;
    }

    /** Galaxy shape. Depends only on the parent seed (deterministic, no per-star calculations). */
    private static GalaxyForm formOf(long parentSeed) {
        // Every parameter is drawn for every type, in a fixed order, so values such as hasBH stay
        // stable whatever the type. Reordering the draws changes all galaxies.
        Random rng = new Random(parentSeed);
        int type = pickType(rng.nextDouble());
        // 2..4 arms.
        int arms = 2 + rng.nextInt(3);
        double pitch = 0.20 + rng.nextDouble() * 0.16;
        double scale = 0.02 + rng.nextDouble() * 0.02;
        double coreR = 0.10 + rng.nextDouble() * 0.05;
        double baseAngle = rng.nextDouble() * Math.PI * 2;
        double dir = rng.nextBoolean() ? 1 : -1;
        double barLen = 0.28 + rng.nextDouble() * 0.28;          // bar length (local units)
        double ellipQ = 0.55 + rng.nextDouble() * 0.40;          // elliptical 0.55..0.95 (0.95 = almost a circle)
        double axisAngle = rng.nextDouble() * Math.PI;           // rotation of the ellipse's major axis
        // 3..6 clumps for irregulars, with centres within ±0.6 and radii 0.12..0.40.
        int nc = 3 + rng.nextInt(4);
        double[] cx = new double[nc], cy = new double[nc], cr = new double[nc];
        for (int c = 0; c < nc; c++) {
            cx[c] = (rng.nextDouble() * 2 - 1) * 0.6;
            cy[c] = (rng.nextDouble() * 2 - 1) * 0.6;
            cr[c] = 0.12 + rng.nextDouble() * 0.28;
        }
        // SMBH: almost all galaxies have one. Irregulars rarely do.
        double bhRoll = rng.nextDouble();
        // Irregulars have an SMBH 25% of the time and the other types 92% of the time.
        boolean hasBH = (type == TYPE_IRREGULAR) ? bhRoll < 0.25 : bhRoll < 0.92;
        return new GalaxyForm(type, arms, pitch, scale, coreR, baseAngle, dir, barLen,
                ellipQ, axisAngle, cx, cy, cr, hasBH);
    }

    /**
     * Galaxy: parameterized by galaxy type + sampling.
     */
    public static GalaxyView galaxy(long clusterIndex, long galaxyLocal) {
        long id = UniverseMath.galaxyId(clusterIndex, galaxyLocal);
        long parent = UniverseMath.mix64(id ^ 0x6A1AC7L);
        // Rendering of the galaxy is ALWAYS fixed at 16K points, does not depend on quality.
        return buildRealisticGalaxy(clusterIndex, galaxyLocal, parent, GALAXY_STARS);
    }

    private static GalaxyView buildRealisticGalaxy(long clusterIndex, long galaxyLocal,
                                                   long parentSeed, int count) {
        StarPoint[] dots = new StarPoint[count];
        GalaxyForm form = formOf(parentSeed);
        // Dots stay in index order, so dots[i] equals starAt(clusterIndex, galaxyLocal, i).
        for (int i = 0; i < count; i++) {
            dots[i] = genStar(clusterIndex, galaxyLocal, parentSeed, form, i);
        }
        // Not sorted by brightness, unlike the other levels.
        return new GalaxyView(UniverseMath.Level.GALAXY, clusterIndex, galaxyLocal, dots, count);
    }

    /** One star for a galaxy of a given type. */
    private static StarPoint genStar(long clusterIndex, long galaxyLocal, long parentSeed,
                                     GalaxyForm f, long i) {
        // Per-star seed. The order of draws in each branch below fixes every star's position and
        // colour.
        Random r = new Random(UniverseMath.hash(parentSeed, i));
        double px, py;
        double brightness, size;
        int color;

        // In the elliptical branch the radius is u^2.2, which packs stars toward the centre. For
        // example, u=0.5 gives 0.22.
        if (f.type == TYPE_ELLIPTICAL) {
            // Oval with a dense warm core
            double rad = Math.pow(r.nextDouble(), 2.2);
            double ang = r.nextDouble() * Math.PI * 2;
            double ex = Math.cos(ang) * rad;
            // The minor axis is squashed by ellipQ before the ellipse is rotated by axisAngle.
            double ey = Math.sin(ang) * rad * f.ellipQ;
            double ca = Math.cos(f.axisAngle), sa = Math.sin(f.axisAngle);
            px = ex * ca - ey * sa + r.nextGaussian() * 0.008;
            py = ex * sa + ey * ca + r.nextGaussian() * 0.008;

            double t = Math.min(1.0, rad);
            // Brightness is 0.20..0.42 and falls off with radius.
            brightness = 0.30 - t * 0.10 + r.nextDouble() * 0.12;
            size = 0.8 + (1 - t) * 0.8 + r.nextDouble() * 0.3;
            color = lerpColor(0xFFE8C8, 0xFFB070, Math.min(1.0, t * 0.8 + r.nextDouble() * 0.2));

        } else if (f.type == TYPE_IRREGULAR) {
            // Irregular: random clumps, no regular structure
            int c = r.nextInt(f.clumpX.length);
            double rad = Math.abs(r.nextGaussian()) * f.clumpR[c];
            double ang = r.nextDouble() * Math.PI * 2;
            px = f.clumpX[c] + Math.cos(ang) * rad + r.nextGaussian() * 0.02;
            py = f.clumpY[c] + Math.sin(ang) * rad + r.nextGaussian() * 0.02;
            // some bright young stars (H II regions)
            if (r.nextDouble() < 0.10) {
                // This is the 10% bright branch, with brightness 0.5..0.9.
                color = lerpColor(0xFF5566, 0xFFA6B4, r.nextDouble());
                brightness = 0.5 + r.nextDouble() * 0.4;
                size = 1.8 + r.nextDouble() * 2.0;
            } else {
                color = lerpColor(0x9FC0FF, 0xE6EEFF, r.nextDouble());
                brightness = 0.28 + r.nextDouble() * 0.42;
                size = 0.8 + r.nextDouble() * 0.8;
            }

        } else {
            // === Spiral and barred spiral ===
            boolean barred = f.type == TYPE_BARRED;
            double roll = r.nextDouble();

            // Roll shares are 20% core, 72% arms and 8% sparse disk.
            if (roll < 0.20) {
                // --- core ---
                if (barred) {
                    // main feature of the bar: an elongated skeleton
                    double along = (r.nextDouble() * 2 - 1) * f.barLen;
                    // Across-bar spread has a sigma of 0.32·coreR, and the along-bar position is
                    // uniform over ±barLen.
                    double across = r.nextGaussian() * f.coreR * 0.32;
                    // The bar is rotated by baseAngle, the same angle that offsets the arms.
                    double ca = Math.cos(f.baseAngle), sa = Math.sin(f.baseAngle);
                    px = along * ca - across * sa;
                    py = along * sa + across * ca;
                    double t = Math.min(1.0, Math.abs(along) / Math.max(0.01, f.barLen));
                    brightness = 0.30 - t * 0.08 + r.nextDouble() * 0.10;
                    size = 1.0 + (1 - t) * 0.8 + r.nextDouble() * 0.3;
                    color = lerpColor(0xFFF0DA, 0xFFC888, Math.min(1.0, 0.5 + r.nextDouble() * 0.3));
                } else {
                    // round core
                    double rad = Math.abs(r.nextGaussian()) * f.coreR * 0.9;
                    double ang = r.nextDouble() * Math.PI * 2;
                    px = Math.cos(ang) * rad;
                    py = Math.sin(ang) * rad;
                    double t = Math.min(1.0, rad / f.coreR);
                    brightness = 0.28 - t * 0.10 + r.nextDouble() * 0.12;
                    size = 0.9 + (1 - t) * 1.0 + r.nextDouble() * 0.3;
                    color = lerpColor(0xFFF0DA, 0xFFC888, Math.min(1.0, t * 0.9 + r.nextDouble() * 0.15));
                }

            } else if (roll < 0.92) {
                // --- arms ---
                int arm = r.nextInt(f.arms);
                double u = r.nextDouble();
                // Exponential radius with a scale of 0.28. The factor 0.985 bounds the log, so u→1
                // gives about 1.18 rather than growing without limit. For example, u=0.5 gives
                // 0.19.
                double rad = -Math.log(1 - u * 0.985) * 0.28;
                // inner limit: arms start outside the core (and beyond the bar tips)
                double minR = barred ? Math.max(f.coreR * 0.5, f.barLen * 0.92) : f.coreR * 0.5;
                // Clamped to [minR, 1.05]. For a barred galaxy with barLen 0.4, arms start at
                // 0.368.
                rad = Math.max(minR, Math.min(1.05, rad));
                // Logarithmic spiral: rad = scale·e^(pitch·θ). Since rad ≥ 0.05 > scale, the log
                // stays finite and positive. dir sets the winding sense.
                double theta = f.dir * Math.log(rad / f.scale) / Math.max(0.05, f.pitch)
                        + arm * (Math.PI * 2 / f.arms) + f.baseAngle;
                double cx = Math.cos(theta) * rad, cy = Math.sin(theta) * rad;
                // Tangent of the spiral at theta. Its length is at least 1 (√(pitch²+1)), so the
                // division below never divides by zero.
                double tx = f.dir * f.pitch * Math.cos(theta) - Math.sin(theta);
                double ty = f.dir * f.pitch * Math.sin(theta) + Math.cos(theta);
                double tl = Math.hypot(tx, ty); tx /= tl; ty /= tl;
                // Offsets scale with rad, so arms widen outward. (-ty, tx) is the normal and (tx,
                // ty) the direction along the arm.
                double perp = r.nextGaussian() * 0.08 * rad;
                double along = r.nextGaussian() * 0.05 * rad;
                px = cx + (-ty) * perp + tx * along + r.nextGaussian() * 0.005;
                py = cy + (tx) * perp + ty * along + r.nextGaussian() * 0.005;

                // 7% of arm stars are bright, large young stars.
                if (r.nextDouble() < 0.07) {
                    color = lerpColor(0xFF5566, 0xFFA6B4, r.nextDouble());
                    brightness = 0.5 + r.nextDouble() * 0.4;
                    size = 2.2 + r.nextDouble() * 2.2;
                } else {
                    double bt = r.nextDouble();
                    // 12% of the other arm stars are pure white.
                    color = bt < 0.12 ? 0xFFFFFF
                            : lerpColor(0x9FC0FF, 0xDCE8FF, r.nextDouble());
                    brightness = 0.30 + r.nextDouble() * 0.45;
                    size = 0.8 + r.nextDouble() * 0.9;
                }

            } else {
                // --- sparse disk ---
                double rad = Math.pow(r.nextDouble(), 0.5) * 0.95;
                // The square root of the uniform draw gives even density per area within radius
                // 0.95.
                double ang = r.nextDouble() * Math.PI * 2;
                px = Math.cos(ang) * rad;
                py = Math.sin(ang) * rad;
                brightness = 0.14 + r.nextDouble() * 0.22;
                size = 0.7 + r.nextDouble() * 0.6;
                color = r.nextDouble() < 0.30 ? lerpColor(0xD0A886, 0xFFFFFF, r.nextDouble())
                        : lerpColor(0x9FB0E0, 0xE0E8FF, r.nextDouble());
            }
        }

        // === the presence of a supermassive black hole (SMBH) ===
        // The stars inside the galaxy are “shifted out” by the corrected coordinates so as not to overlap the SMBH disk.
        if (f.hasBH) {
            double rr = Math.hypot(px, py);
            // Applied after every branch, so it holds for all types. Points inside CORE_CLEAR_R
            // keep their angle and are moved to 0.028 + 0.3·r, which lies in [0.028, 0.0364). For
            // example, r=0.01 becomes 0.031. A point exactly at the origin lands at (0.028, 0).
            if (rr < CORE_CLEAR_R) {
                double ang = Math.atan2(py, px);
                double nr = CORE_CLEAR_R + rr * 0.30;   // pushed out just past the clear radius
                px = Math.cos(ang) * nr;
                py = Math.sin(ang) * nr;
            }
        }

        // z stays 0 because galaxy stars lie in a plane.
        return new StarPoint(UniverseMath.seedFor(clusterIndex, galaxyLocal, i),
                px, py, 0, (float) size, color, brightness);
    }

    /** Single star of a galaxy by index — without generating the entire galaxy. */
    public static StarPoint starAt(long clusterIndex, long galaxyLocal, long index) {
        long id = UniverseMath.galaxyId(clusterIndex, galaxyLocal);
        // Must match the seed used in galaxy(), or this star will differ from the drawn one.
        long parentSeed = UniverseMath.mix64(id ^ 0x6A1AC7L);
        return genStar(clusterIndex, galaxyLocal, parentSeed, formOf(parentSeed), index);
    }

    // linear interpolation of two RGB colors (0..0xRRGGBB)
    private static int lerpColor(int c1, int c2, double t) {
        // t is clamped to 0..1. Each channel is interpolated separately and truncated. For
        // example, 0xFF5566 to 0xFFA6B4 at 0.5 gives 0xFF7D8D.
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t);
        int g = (int) (((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t);
        int b = (int) ((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static GalaxyView build(UniverseMath.Level level, long clusterIndex, long galaxyLocal,
                                    long parentSeed, int count, boolean spiral) {
        StarPoint[] dots = new StarPoint[count];
        // 2..5 arms, with a seed-dependent twist
        int arms = 2 + (int) (UniverseMath.toUnit(UniverseMath.mix64(parentSeed)) * 4);
        double twist = 2.5 + UniverseMath.toUnit(UniverseMath.mix64(parentSeed + 1)) * 3.0;

        for (int i = 0; i < count; i++) {
            long h = UniverseMath.hash(parentSeed, i);
            Random r = new Random(h);
            double px, py;
            if (spiral) {
                // archimedean spiral with noise
                double rad = Math.pow(r.nextDouble(), 0.5);
                // Points are dealt round-robin across the arms by index.
                int arm = i % arms;
                double armOffset = arm * (Math.PI * 2 / arms);
                double armSpread = 0.18 * (1 - rad) + 0.05;
                double angle = armOffset + rad * twist + r.nextGaussian() * armSpread;
                px = Math.cos(angle) * rad + r.nextGaussian() * 0.015;
                py = Math.sin(angle) * rad + r.nextGaussian() * 0.015;
            } else {
                // round blob with noise
                double rad = Math.pow(r.nextDouble(), 0.6);
                double angle = r.nextDouble() * Math.PI * 2;
                px = Math.cos(angle) * rad + r.nextGaussian() * 0.04;
                py = Math.sin(angle) * rad * 0.85 + r.nextGaussian() * 0.04; // flattening
            }
            double brightness = Math.pow(r.nextDouble(), 2.2);
            float size = (float) (0.9 + brightness * 2.2);
            int color = pickColor(r);
            long id = childId(level, clusterIndex, galaxyLocal, i);
            dots[i] = new StarPoint(id, px, py, 0, size, color, brightness);
        }
        // After sorting, array order differs from index order, and the id from childId identifies
        // the point.
        Arrays.sort(dots, Comparator.comparingDouble(StarPoint::brightness).reversed());
        return new GalaxyView(level, clusterIndex, galaxyLocal, dots, count);
    }

    /**
     * Each level returns the same id its own generator uses: the index for clusters, galaxyId for
     * galaxies and seedFor for stars.
     */
    private static long childId(UniverseMath.Level level, long clusterIndex, long galaxyLocal, int index) {
        return switch (level) {
            case UNIVERSE -> index;
            case CLUSTER -> UniverseMath.galaxyId(clusterIndex, index);
            case GALAXY -> UniverseMath.seedFor(clusterIndex, galaxyLocal, index);
        };
    }

    private static int pickColor(Random r) {
        // roll is in [0, PALETTE_TOTAL) and selects the first entry whose cumulative weight
        // exceeds it. For example, a roll of 0..5 selects PALETTE[0] and 6..15 selects PALETTE[1].
        int roll = r.nextInt(PALETTE_TOTAL), acc = 0;
        for (int i = 0; i < PALETTE.length; i++) {
            acc += PALETTE_WEIGHT[i];
            if (roll < acc) return PALETTE[i];
        }
        return PALETTE[2];
    }
}
