/*
 * Holds the arithmetic the universe rests on: packing cluster, galaxy and star into one seed, a
 * reversible 64-bit mixer, and hash-to-number conversions. It also derives positions, planets and
 * distances from seeds. mix64 drives most random choices here and in NameGenerator. mix64inv lets
 * systemForPlanetSeed recover a system from a planet seed, because it undoes mix64 and XORs in the
 * same index term that planetSeed uses. Positions sum three nested random offsets, and distances
 * and their formatting build on them.
 */
package dravedex.mod.universe;

public final class UniverseMath {

    private UniverseMath() {}

    public enum Level { UNIVERSE, CLUSTER, GALAXY }

    public static final long STARS_PER_GALAXY = 100_000_000L;
    public static final long GALAXIES_PER_CLUSTER = 100_000_000L;

    /**
     * These limits come from the seed layout over the unsigned 64-bit range: 2^64 - 1 is about
     * 1.845e19, so seed / 10^16 reaches 1844. TOTAL_GALAXIES is 2^64 / 10^8 rounded down.
     */
    public static final long NUM_CLUSTERS = 1_845L;

    public static final long TOTAL_GALAXIES = 184_467_440_737L;

    private static final double UNIVERSE_SIZE = 9e10;
    private static final double CLUSTER_SIZE = 3e8;
    private static final double GALAXY_SIZE = 100_000.0;
    private static final double KM_PER_AU = 1.495978707e8;

    // Seeds pack cluster, galaxy and star as unsigned decimal fields.
    public static long seedFor(long cluster, long galaxyLocal, long star) {
        // No range check is made, so galaxyLocal and star must stay below 10^8. Clusters from 923
        // up give negative longs, which the unsigned divisions elsewhere read back correctly.
        return cluster * 10_000_000_000_000_000L + galaxyLocal * STARS_PER_GALAXY + star;
    }

    public static long galaxyId(long cluster, long galaxyLocal) {
        return cluster * GALAXIES_PER_CLUSTER + galaxyLocal;
    }

    static final long GOLDEN = 0x9E3779B97F4A7C15L;
    private static final long MIX_C1 = 0xBF58476D1CE4E5B9L;
    private static final long MIX_C2 = 0x94D049BB133111EBL;
    /**
     * Inverses of the odd multipliers, computed once so mix64inv can undo the multiplications.
     */
    private static final long MIX_C1_INV = modInverse(MIX_C1);
    private static final long MIX_C2_INV = modInverse(MIX_C2);

    // SplitMix64 finalizer; mix64inv undoes it exactly.
    public static long mix64(long z) {
        z += GOLDEN;
        z = (z ^ (z >>> 30)) * MIX_C1;
        z = (z ^ (z >>> 27)) * MIX_C2;
        return z ^ (z >>> 31);
    }

    /**
     * Undoes mix64 in reverse order: xor-shifts, then multiplication by the inverses, then
     * subtracting GOLDEN, so mix64inv(mix64(z)) == z for every z.
     */
    public static long mix64inv(long z) {
        z = invXorShiftRight(z, 31);
        z *= MIX_C2_INV;
        z = invXorShiftRight(z, 27);
        z *= MIX_C1_INV;
        z = invXorShiftRight(z, 30);
        return z - GOLDEN;
    }

    /**
     * Recovers x from y = x ^ (x >>> s): starting from x = y, the top s bits are already right,
     * and each pass fixes s more.
     */
    private static long invXorShiftRight(long y, int s) {
        long x = y;
        for (int i = s; i < 64; i += s) {
            x = y ^ (x >>> s);
        }
        return x;
    }

    // Multiplicative inverse mod 2^64 of an odd number (Newton iteration).
    private static long modInverse(long a) {
        long x = a;
        for (int i = 0; i < 6; i++) {
            // Each Newton step doubles the count of correct low bits; an odd a is its own inverse
            // mod 8 (3 bits), so six steps reach 192 bits, more than 64.
            x *= 2 - a * x;
        }
        return x;
    }

    public static long hash(long a, long b) {
        return mix64(mix64(a) ^ (b + GOLDEN));
    }

    public static long hash(long a, long b, long c) {
        return mix64(hash(a, b) ^ (c * 0xD6E8FEB86659FD93L));
    }

    public static double toUnit(long h) {
        // Takes the top 53 bits, the full precision of a double, scaled into [0, 1).
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    public static double toSigned(long h) {
        return toUnit(h) * 2.0 - 1.0;
    }

    // Position in light years: cluster, galaxy and star offsets added together.
    public static double[] position(long seed) {
        long block = 10_000_000_000_000_000L;
        long cluster = Long.divideUnsigned(seed, block);
        long rem = Long.remainderUnsigned(seed, block);
        long galaxyLocal = Long.divideUnsigned(rem, STARS_PER_GALAXY);
        long star = Long.remainderUnsigned(rem, STARS_PER_GALAXY);
        double[] p = new double[3];
        // The cluster offset spans UNIVERSE_SIZE; galaxy and star offsets are keyed by hashes with
        // the parent index, so one local index lands in different places under different parents.
        addOffset(p, cluster, 0x1111L, UNIVERSE_SIZE);
        addOffset(p, hash(galaxyLocal, cluster), 0x2222L, CLUSTER_SIZE);
        addOffset(p, hash(star, galaxyLocal), 0x3333L, GALAXY_SIZE);
        return p;
    }

    private static void addOffset(double[] p, long key, long salt, double size) {
        // toSigned gives [-1, 1), so each axis moves up to half of size either way; the three
        // salts give each axis its own hash.
        p[0] += toSigned(mix64(key ^ salt)) * size * 0.5;
        p[1] += toSigned(mix64(key ^ (salt + 1L))) * size * 0.5;
        p[2] += toSigned(mix64(key ^ (salt + 2L))) * size * 0.5;
    }

    public static int planetCount(long systemSeed) {
        // Gives 1 to 8 planets.
        return 1 + Math.floorMod(mix64(systemSeed ^ 0x50A1E7L), 8);
    }

    // About one system in 2000 is a black hole.
    public static boolean isStellarBlackHole(long systemSeed) {
        return Long.remainderUnsigned(mix64(systemSeed ^ 0xB1AC70L), 2_000L) == 0L;
    }

    public static long planetSeed(long systemSeed, int index) {
        return mix64(systemSeed ^ ((index + 1L) * GOLDEN));
    }

    public static long systemForPlanetSeed(long planetSeed, int index) {
        // mix64inv strips the mixer, and XOR with the same index term restores the system, so
        // systemForPlanetSeed(planetSeed(s, i), i) == s.
        return mix64inv(planetSeed) ^ ((index + 1L) * GOLDEN);
    }

    /**
     * Returns -1 when the seed is not one of this system's first planetCount planets, even if
     * planetSeed made it with a larger index.
     */
    public static int planetIndexInSystem(long systemSeed, long planetSeed) {
        int n = planetCount(systemSeed);
        for (int i = 0; i < n; i++) {
            if (planetSeed(systemSeed, i) == planetSeed) {
                return i;
            }
        }
        return -1;
    }

    public static double planetOrbitAu(long systemSeed, int index) {
        // Orbits grow 1.6x per index from 0.39 AU and are scaled by a jitter of 0.85..1.15; for
        // example, index 2 gives 0.39 * 2.56 = 0.998 AU before jitter.
        double base = 0.39 * Math.pow(1.6, index);
        double jitter = 0.85 + 0.3 * toUnit(mix64(systemSeed ^ (0xB17A1L + index)));
        return base * jitter;
    }

    public static double planetPhase(long systemSeed, int index) {
        return toUnit(mix64(systemSeed ^ (0xF3A5E0L + index * 0x9E3779B1L))) * (2.0 * Math.PI);
    }

    /**
     * Treats both planets as points on circles in one plane at their fixed phases.
     */
    public static double intraSystemDistanceAu(long systemSeed, int a, int b) {
        double ra = planetOrbitAu(systemSeed, a);
        double ta = planetPhase(systemSeed, a);
        double rb = planetOrbitAu(systemSeed, b);
        double tb = planetPhase(systemSeed, b);
        double dx = ra * Math.cos(ta) - rb * Math.cos(tb);
        double dy = ra * Math.sin(ta) - rb * Math.sin(tb);
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static String formatAu(double au) {
        double km = au * KM_PER_AU;
        // Below 0.01 AU, about 1.5 million km, only kilometres are shown.
        if (au < 0.01) {
            return String.format("%,.0f km", km);
        }
        if (au < 1.0) {
            return String.format("%.3f AU (%.1f million km)", au, km / 1e6);
        }
        return String.format("%.2f AU (%.0f million km)", au, km / 1e6);
    }

    public static double distanceLightYears(long a, long b) {
        double[] pa = position(a);
        double[] pb = position(b);
        double dx = pa[0] - pb[0];
        double dy = pa[1] - pb[1];
        double dz = pa[2] - pb[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static double travelDistanceLy(long targetSystem, long targetPlanet, long currentPlanet) {
        // The current planet's system is recovered at index 0, the same way parse and locate
        // recover systems.
        if (targetPlanet == currentPlanet) {
            return 0.0;
        }
        return distanceLightYears(targetSystem, systemForPlanetSeed(currentPlanet, 0));
    }

    public static String formatDistance(double ly) {
        if (ly < 1000.0) {
            return String.format("%.0f ly", ly);
        }
        if (ly < 1e6) {
            return String.format("%,.0f ly", ly);
        }
        if (ly < 1e9) {
            return String.format("%.2f million ly", ly / 1e6);
        }
        if (ly < 1e12) {
            return String.format("%.2f billion ly", ly / 1e9);
        }
        return String.format("%.2f trillion ly", ly / 1e12);
    }
}
