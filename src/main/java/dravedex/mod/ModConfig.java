package dravedex.mod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server-side config loaded from {@code <game>/config/universemod.properties}.
 * Currently holds the per-player planet-visit limit. The file is written with
 * defaults on first launch.
 */
public final class ModConfig {
    private static final String FILE_NAME = "universemod.properties";
    private static final String KEY_MAX = "max-planets-per-player";
    private static final int DEFAULT_MAX = 10;

    private ModConfig() {}

    private static int maxPlanetsPerPlayer = DEFAULT_MAX;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** Loads the config from disk (writing defaults if absent). */
    public static synchronized void load() {
        Path p = file();
        if (Files.exists(p)) {
            Properties props = new Properties();
            try (InputStream in = Files.newInputStream(p)) {
                props.load(in);
            } catch (IOException e) {
                // After a read error props stays empty, so the value already in memory is kept and
                // then written back.
                TwoSixTwo_Arskiz.LOGGER.error("Failed to read {}.", FILE_NAME, e);
            }
            String v = props.getProperty(KEY_MAX);
            if (v != null) {
                try {
                    // Negative values from the file are accepted and mean unlimited, like 0. The
                    // command only accepts 0 and up.
                    maxPlanetsPerPlayer = Integer.parseInt(v.trim());
                } catch (NumberFormatException e) {
                    TwoSixTwo_Arskiz.LOGGER.warn("Invalid {} value '{}', using {}.", KEY_MAX, v, maxPlanetsPerPlayer);
                }
            }
        }
        // This runs even when the file is missing, unreadable or holds a bad value. The file
        // therefore always ends up holding the value now in effect, and an invalid entry is
        // overwritten.
        save(); // write the file back with the current value
    }

    private static synchronized void save() {
        Properties props = new Properties();
        props.setProperty(KEY_MAX, Integer.toString(maxPlanetsPerPlayer));
        try {
            Path p = file();
            if (p.getParent() != null) {
                Files.createDirectories(p.getParent());
            }
            try (OutputStream out = Files.newOutputStream(p)) {
                props.store(out, "UniverseMod config. " + KEY_MAX
                        + ": how many distinct planets each player may visit (0 or less = unlimited).");
            }
        } catch (IOException e) {
            TwoSixTwo_Arskiz.LOGGER.error("Failed to write {}.", FILE_NAME, e);
        }
    }

    /**
     * Max distinct planets a player may visit. {@code <= 0} disables the limit.
     */
    public static synchronized int maxPlanetsPerPlayer() {
        return maxPlanetsPerPlayer;
    }

    /** Sets and persists the limit (used by the {@code /universe-config planet-limit} command). */
    public static synchronized void setMaxPlanetsPerPlayer(int value) {
        // Setting and saving under the class lock keeps the file in step with the field.
        maxPlanetsPerPlayer = value;
        save();
    }
}
