/*
 * Turns 64-bit seeds into repeatable display names, descriptions and colours for clusters,
 * galaxies, star systems, planets and black holes, and parses typed names or numbers back into a
 * location. Nearly every choice passes a seed through UniverseMath.mix64, usually XORed with a
 * per-feature constant, then indexes a table with pick or compares toUnit against thresholds.
 * Cluster, galaxy and system names come from NameCodec.encode with fixed syllable counts, and
 * parse decodes with the same counts. parse then splits system seeds into the decimal fields that
 * UniverseMath.seedFor packs. locate works the other way, from a world seed to four name strings.
 */
package dravedex.mod.universe;

public final class NameGenerator {

    private NameGenerator() {}

    private static final String[] ONSET = {
        "b","br","c","cr","d","dr","f","g","gr","h","j","k","kr","l","m","n","p","pr","q","r",
        "s","st","str","t","tr","th","v","vr","x","z","ph","sh","kh","zh"
    };
    private static final String[] NUCLEUS = {"a","e","i","o","u","ae","ai","ea","io","ou","ya","eo"};
    private static final String[] CODA = {
        "n","r","s","l","th","x","sh","ne","ra","us","is","os","ar","on","an","ex","or","el","ia","ys","um"
    };

    private static final String[] CATALOG = {
        "Kepler","Gliese","HD","Wolf","Ross","Cygnus","Proxima","Vega","Tau Ceti","Trappist",
        "Kapteyn","Luyten","Barnard"
    };
    private static final String[] ROMAN = {"II","III","IV","V","VI","VII","IX","XI","XII"};

    private static final String[] GALAXY_SUFFIX = {"Galaxy","Nebula","Spiral","Whirl","Veil","Expanse"};
    private static final String[] CLUSTER_SUFFIX = {"Cluster","Supercluster","Group","Reach","Deep","Void"};

    /**
     * Builds a capitalized pseudo-word from the given number of syllables, each an onset plus a
     * nucleus and sometimes a coda. The hash is re-mixed before every table pick so each part
     * varies, and the per-syllable offset keeps syllables apart. A coda follows the last syllable
     * with chance 0.75 and any earlier one with chance 0.35.
     */
    private static String proper(long h, int syllables) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < syllables; i++) {
            h = UniverseMath.mix64(h + i * 0x100000001b3L);
            sb.append(pick(ONSET, h));
            h = UniverseMath.mix64(h);
            sb.append(pick(NUCLEUS, h));
            h = UniverseMath.mix64(h);
            boolean addCoda = (i == syllables - 1)
                ? UniverseMath.toUnit(h) < 0.75 : UniverseMath.toUnit(h) < 0.35;
            if (addCoda) { h = UniverseMath.mix64(h); sb.append(pick(CODA, h)); }
        }
        return capitalize(sb.toString());
    }

    /**
     * Planet suffixes by index, from 0 as Prime to 7 as VIII; planetName clamps to this range and
     * parse maps a trailing word back to its index.
     */
    private static final String[] PLANET_DESIG =
        {"Prime", "II", "III", "IV", "V", "VI", "VII", "VIII"};

    /**
     * Syllable counts passed to NameCodec for each level; parse must decode with the same count
     * that encoded a name, so changing one stops earlier names from parsing.
     */
    public static final int CLUSTER_SYLLABLES = 2, GALAXY_SYLLABLES = 5, SYSTEM_SYLLABLES = 8;

    public static String systemName(long systemSeed) {
        return NameCodec.encode(systemSeed, SYSTEM_SYLLABLES);
    }


    /**
     * Result of parse: level 0 is a cluster, 1 a galaxy, 2 a system, 3 a planet; fields that don't
     * apply are 0, and planetIndex is -1 when no planet was named.
     */
    public record Match(int level, long cluster, long galaxyLocal, long starIndex, int planetIndex, long seed) {}

    /**
     * Tries readings in a fixed order and returns the first that succeeds, or null for null, blank
     * or unmatched input. Except for the whole-string fallbacks, only the first token is decoded
     * and the last token picks the reading. The planet check runs first, so a trailing designation
     * such as II wins over cluster or galaxy suffixes.
     */
    public static Match parse(String input) {
        if (input == null) return null;
        String s = input.trim();
        if (s.isEmpty()) return null;
        String[] t = s.split("\\s+");
        String last = t[t.length - 1];
        String core = t[0];

        int desig = designationIndex(last);
        // Example: for "Xyz II", desig is 1; if "Xyz" decodes as an 8-syllable system seed, the
        // match is level 3 with planetIndex 1.
        if (t.length >= 2 && desig >= 0) {
            Long seed = NameCodec.decode(core, SYSTEM_SYLLABLES);
            if (seed != null) {
                long sd = seed;
                return new Match(3, clusterOf(sd), galaxyLocalOf(sd), starOf(sd), desig, sd);
            }
        }

        if (t.length >= 2 && contains(CLUSTER_SUFFIX, last)) {
            Long v = NameCodec.decode(core, CLUSTER_SYLLABLES);
            // A decoded cluster index is accepted only inside [0, NUM_CLUSTERS).
            if (v != null && v >= 0 && v < UniverseMath.NUM_CLUSTERS)
                return new Match(0, v, 0, 0, -1, 0);
        }

        if (t.length >= 2 && contains(GALAXY_SUFFIX, last)) {
            Long g = NameCodec.decode(core, GALAXY_SYLLABLES);
            if (g != null) {
                // A galaxy number packs cluster * GALAXIES_PER_CLUSTER + local, as
                // UniverseMath.galaxyId builds it; unsigned division keeps a decoded value with
                // the top bit set from reading as negative.
                long c = Long.divideUnsigned(g, UniverseMath.GALAXIES_PER_CLUSTER);
                long gl = Long.remainderUnsigned(g, UniverseMath.GALAXIES_PER_CLUSTER);
                if (c < UniverseMath.NUM_CLUSTERS) return new Match(1, c, gl, 0, -1, 0);
            }
        }

        // Falls back to decoding the whole trimmed string as a system name, so a system name with
        // no suffix lands here.
        Long seed = NameCodec.decode(s, SYSTEM_SYLLABLES);
        if (seed != null) {
            long sd = seed;
            return new Match(2, clusterOf(sd), galaxyLocalOf(sd), starOf(sd), -1, sd);
        }

        // A plain number is taken as a world (planet) seed.
        Long planet = parseSeedNumber(s);
        if (planet != null) {
            // The number is mapped to its system by inverting planetSeed at index 0; a black-hole
            // system has no planet, so a system-level match is returned instead.
            long sys = UniverseMath.systemForPlanetSeed(planet, 0);
            if (UniverseMath.isStellarBlackHole(sys))
                return new Match(2, clusterOf(sys), galaxyLocalOf(sys), starOf(sys), -1, sys);
            return new Match(3, clusterOf(sys), galaxyLocalOf(sys), starOf(sys), 0, sys);
        }
        return null;
    }

    /**
     * Tries signed decimals first, then unsigned ones above Long.MAX_VALUE, which wrap to negative
     * longs; for example, 18446744073709551615 becomes -1.
     */
    private static Long parseSeedNumber(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) {
            try { return Long.parseUnsignedLong(s); } catch (NumberFormatException e2) { return null; }
        }
    }

    /**
     * Returns cluster, galaxy, system and planet names in that order, treating the world seed as
     * planet index 0 of its system.
     */
    public static String[] locate(long worldSeed) {
        long sys = UniverseMath.systemForPlanetSeed(worldSeed, 0);
        long cluster = clusterOf(sys);
        long galaxyLocal = galaxyLocalOf(sys);
        long galId = UniverseMath.galaxyId(cluster, galaxyLocal);
        String planet = UniverseMath.isStellarBlackHole(sys)
            ? "— (a black hole; no planet)" : planetName(sys, 0);
        return new String[]{clusterName(cluster), galaxyName(galId), systemName(sys), planet};
    }

    // Seeds are read as unsigned decimals: cluster * 10^16 + galaxy * 10^8 + star.
    private static long clusterOf(long seed) { return Long.divideUnsigned(seed, 10_000_000_000_000_000L); }
    /**
     * Example: seed 30_000_004_500_000_678 gives clusterOf 3; the remainder 4_500_000_678 gives
     * galaxyLocalOf 45 and starOf 678.
     */
    private static long galaxyLocalOf(long seed) {
        long block = 10_000_000_000_000_000L;
        return Long.divideUnsigned(Long.remainderUnsigned(seed, block), UniverseMath.STARS_PER_GALAXY);
    }
    private static long starOf(long seed) { return Long.remainderUnsigned(seed, UniverseMath.STARS_PER_GALAXY); }

    private static int designationIndex(String w) {
        for (int i = 0; i < PLANET_DESIG.length; i++) if (PLANET_DESIG[i].equalsIgnoreCase(w)) return i;
        return -1;
    }

    private static boolean contains(String[] arr, String w) {
        for (String a : arr) if (a.equalsIgnoreCase(w)) return true;
        return false;
    }

    public static String planetName(long systemSeed, int index) {
        String base = systemName(systemSeed);
        // Out-of-range indexes are clamped: a negative index gives Prime, and 8 or more gives
        // VIII.
        String desig = PLANET_DESIG[Math.max(0, Math.min(PLANET_DESIG.length - 1, index))];
        return base + " " + desig;
    }

    /**
     * One seed in five gets a catalogue name: a table entry, a dash and a number in 100..9099,
     * plus a Roman numeral 40% of the time. The rest get a 2- or 3-syllable proper name with an
     * optional decoration. Each choice mixes h plus its own small offset.
     */
    public static String starName(long seed) {
        long h = UniverseMath.mix64(seed ^ 0x5DEECE66DL);
        double style = UniverseMath.toUnit(h);

        if (style < 0.20) {
            String cat = pick(CATALOG, UniverseMath.mix64(h + 1));
            int num = 100 + (int) (UniverseMath.toUnit(UniverseMath.mix64(h + 2)) * 9000);
            String name = cat + "-" + num;
            if (UniverseMath.toUnit(UniverseMath.mix64(h + 3)) < 0.4)
                name += " " + pick(ROMAN, UniverseMath.mix64(h + 4));
            return name;
        }

        int syllables = 2 + (int) (UniverseMath.toUnit(UniverseMath.mix64(h + 5)) * 2);
        String name = proper(h, syllables);
        double deco = UniverseMath.toUnit(UniverseMath.mix64(h + 6));
        // Bands over deco in [0,1): below 0.12 Prime, then Major to 0.20, Minor to 0.28, a Roman
        // numeral to 0.40, and a dash with a letter b..f to 0.46; otherwise nothing (54%).
        if      (deco < 0.12) name += " Prime";
        else if (deco < 0.20) name += " Major";
        else if (deco < 0.28) name += " Minor";
        else if (deco < 0.40) name += " " + pick(ROMAN, UniverseMath.mix64(h + 7));
        else if (deco < 0.46) name += "-" + (char) ('b' + (int) (UniverseMath.toUnit(UniverseMath.mix64(h + 8)) * 5));
        return name;
    }

    public static String galaxyName(long galaxyId) {
        String core = NameCodec.encode(galaxyId, GALAXY_SYLLABLES);
        // The suffix is drawn from the galaxy id, so it repeats for the same galaxy; parse only
        // checks that the suffix is one of GALAXY_SUFFIX.
        return core + " " + pick(GALAXY_SUFFIX, UniverseMath.mix64(galaxyId ^ 0xA5A5A5A5A5A5A5A5L));
    }

    public static String clusterName(long clusterIndex) {
        String core = NameCodec.encode(clusterIndex, CLUSTER_SYLLABLES);
        return core + " " + pick(CLUSTER_SUFFIX, UniverseMath.mix64(clusterIndex ^ 0x1234567890ABCDEFL));
    }


    private static final char[] SPECTRAL = {'O', 'B', 'A', 'F', 'G', 'K', 'M'};
    /**
     * Weights sum to 1000, so class M is picked 764 times in 1000 and class O once.
     */
    private static final int[] SPECTRAL_WEIGHT = {1, 2, 6, 30, 76, 121, 764};

    private static final String[] SPECTRAL_DESC = {
        "Blue supergiant", "Blue-white star", "White star", "Yellow-white star",
        "Yellow dwarf", "Orange dwarf", "Red dwarf"
    };

    private static final int[] SPECTRAL_COLOR = {
        0x9BB0FF, 0xAABFFF, 0xCAD7FF, 0xF8F7FF, 0xFFF4A0, 0xFFD2A1, 0xFF9060
    };

    // Weighted pick of a spectral class.
    private static int spectralIndex(long seed) {
        long h = UniverseMath.mix64(seed ^ 0x57A121C7L);
        int total = 0;
        for (int w : SPECTRAL_WEIGHT) total += w;
        // floorMod keeps roll in [0, total) for negative hashes; the walk returns the first class
        // whose running sum exceeds roll, e.g. roll 5 passes O (acc 1) and B (acc 3) and stops at
        // A (acc 9).
        int roll = Math.floorMod(h, total), acc = 0;
        for (int i = 0; i < SPECTRAL.length; i++) {
            acc += SPECTRAL_WEIGHT[i];
            if (roll < acc) return i;
        }
        return 4;
    }

    public static String starType(long seed) {
        int i = spectralIndex(seed);
        // The subclass digit 0..9 comes from a separate hash with its own XOR constant.
        int sub = Math.floorMod(UniverseMath.mix64(seed ^ 0x57A121C8L), 10);
        return "" + SPECTRAL[i] + sub + " — " + SPECTRAL_DESC[i];
    }

    public static int starColor(long seed) { return SPECTRAL_COLOR[spectralIndex(seed)]; }

    private static final int[] PLANET_COLOR = {
        0x8A6E5A, 0x3E6FB0, 0xC7A35A, 0xD6E6F0, 0xC08A5A, 0xB4402A, 0x4F8F5A
    };

    public static int planetColor(long seed) {
        long h = UniverseMath.mix64(seed ^ 0x9A5C0107L);
        return PLANET_COLOR[Math.floorMod(h, PLANET_COLOR.length)];
    }


    /**
     * Codes returned by blackHoleRenderType; they also index BH_RENDER_NAMES, so the two orders
     * must match.
     */
    public static final int BH_KERR = 0, BH_QUASAR = 1, BH_DORMANT = 2, BH_MICRO = 3;

    private static final String[] BH_TYPE = {
        "Stellar-mass", "Intermediate-mass", "Rotating (Kerr)", "Charged (Reissner-Nordstrom)"
    };
    private static final String[] BH_SUFFIX = {
        "Singularity", "X-1", "Void", "Rift", "Maw"
    };

    public static String blackHoleName(long seed) {
        String base = systemName(seed);
        return base + " " + BH_SUFFIX[Math.floorMod(UniverseMath.mix64(seed ^ 0xB0BEL), BH_SUFFIX.length)];
    }

    public static String smbhName(long galaxyId) {
        return NameCodec.encode(galaxyId, GALAXY_SYLLABLES) + " A*";
    }

    public static String blackHoleType(long seed) {
        return BH_TYPE[Math.floorMod(UniverseMath.mix64(seed ^ 0xB01EL), BH_TYPE.length)];
    }

    /**
     * Supermassive holes split 25% quasar, 45% Kerr and 30% dormant, while stellar ones split 45%
     * Kerr, 30% dormant and 25% micro. BH_MICRO is never returned for supermassive holes, and
     * BH_QUASAR never for stellar ones.
     */
    public static int blackHoleRenderType(long seed, boolean supermassive) {
        double x = UniverseMath.toUnit(UniverseMath.mix64(seed ^ 0xB4C0DEL));
        if (supermassive) {
            if (x < 0.25) return BH_QUASAR;
            if (x < 0.70) return BH_KERR;
            return BH_DORMANT;
        }
        if (x < 0.45) return BH_KERR;
        if (x < 0.75) return BH_DORMANT;
        return BH_MICRO;
    }

    public static String blackHoleRenderTypeName(long seed, boolean supermassive) {
        return BH_RENDER_NAMES[blackHoleRenderType(seed, supermassive)];
    }

    private static final String[] BH_RENDER_NAMES = {
        "Kerr (spinning)", "Quasar / AGN", "Dormant", "Micro / primordial"
    };

    public static int blackHoleDiskColor(long seed) {
        long h = UniverseMath.mix64(seed ^ 0xACC7E71L);
        int[] pool = {0xFF8A30, 0xFFB050, 0xFF6020, 0xFFCF80, 0xE87040};
        return pool[Math.floorMod(h, pool.length)];
    }

    /**
     * floorMod keeps the index non-negative for negative hashes.
     */
    private static String pick(String[] arr, long h) {
        return arr[Math.floorMod(h, arr.length)];
    }

    /**
     * Uppercases only the first character.
     */
    private static String capitalize(String s) {
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
