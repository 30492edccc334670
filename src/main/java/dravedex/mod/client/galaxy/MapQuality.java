package dravedex.mod.client.galaxy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/**
 * Adjustable quality of the star map: <b>Quality</b> is a continuous value of 1..5
 * (5 = the best).
 *
 * The same parameter simultaneously determines:
 * <ul>
 *   <li><b>the size of the stars on the map</b> —
 *       {@link #renderGuiScale()}: stars are smaller at higher quality;</li>
 *   <li><b>the number of stars at the level of the Galaxies</b> —
 *       {@link #maxStars()}: from 5,000 to 70,000 (linearly by quality).</li>
 * </ul>
 * <p>In settings, this is a slider of <b>quality</b> (left=low,right=ultra).
 */
public final class MapQuality {
    private MapQuality() {}

    /** Number of named quality levels. */
    public static final int TIERS = 5;

    /**
     * Translation keys of the displayed quality names, one per level.
     */
    private static final String[] NAME_KEYS = {
            "quality.universemod.very_low", "quality.universemod.low",
            "quality.universemod.medium", "quality.universemod.high", "quality.universemod.ultra"
    };

    /**
     * The file is resolved against the game directory and holds one float as text.
     */
    private static final String FILE_NAME = "universemod_quality.txt";
    private static final int MIN_STARS = 5_000;    // level 1 ("Very Low")
    private static final int MAX_STARS = 70_000;   // maximum

    // quality level: continuous 1..5, the stars in the galaxy depend on it (5000..70000).
    private static float tier = 4.0f;
    /**
     * Until the first read, tier keeps the default of 4.0.
     */
    private static boolean loaded = false;

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FILE_NAME);
    }

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing, empty or unparseable file is not retried and the
        // current value stays. Every exception is swallowed.
        loaded = true;
        try {
            Path p = file();
            if (Files.exists(p)) {
                String s = Files.readString(p, StandardCharsets.UTF_8).trim();
                if (!s.isEmpty()) tier = clampTier(Float.parseFloat(s));
            }
        } catch (Exception ignored) {}
    }

    private static float clampTier(float t) {
        return Math.max(1f, Math.min(5f, t));
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Current quality: continuous 1..5. */
    public static synchronized float tier() {
        ensureLoaded();
        return tier;
    }

    /** Quality is set 1..5 and the config is saved to disk. */
    public static synchronized void setTier(float t) {
        ensureLoaded();
        // The value is clamped before it is stored and written. A failed write is ignored and the
        // value is kept in memory only.
        tier = clampTier(t);
        try {
            Files.writeString(file(), Float.toString(tier), StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
    }

    /** Quality as a slider position 0..1 (internal: 0 = level 1, 1 = level 5). */
    public static float slider01() {
        // Maps tier 1..5 to 0..1. For example, tier 3 gives 0.5.
        return (tier() - 1f) / 4f;
    }

    /** Quality from the slider position 0..1. */
    public static void setFromSlider01(float v) {
        setTier(1f + clamp01(v) * 4f);
    }

    // --- applications derived from quality ---

    /**
     * Map scale derived from quality: 6 - tier
     * (higher quality = smaller stars, level 5 → 1.0).
     */
    public static double renderGuiScale() {
        // Tier 1 gives 5.0 and tier 5 gives 1.0.
        return 6.0 - tier();
    }

    /** Maximum number of stars in a galaxy (linear 5,000..70,000 depending on quality). */
    public static int maxStars() {
        float t = tier();
        // Tier 1 gives 5000, tier 4 gives 53750 and tier 5 gives 70000.
        return Math.round(MIN_STARS + (t - 1f) / 4f * (MAX_STARS - MIN_STARS));
    }

    /**
     * Displayed quality name. Rounds to the nearest level.
     */
    public static String tierName() {
        // Rounds half up, so 2.5 becomes level 3. The index is then clamped to the key range.
        int idx = Math.round(tier()) - 1;
        idx = Math.max(0, Math.min(NAME_KEYS.length - 1, idx));
        return I18n.get(NAME_KEYS[idx]);
    }
}
