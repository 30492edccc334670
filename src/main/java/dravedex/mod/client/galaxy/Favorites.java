package dravedex.mod.client.galaxy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Personal galaxy-map bookmarks. Holds two kinds: planets (system seed + planet index) and
 * whole galaxies (galaxy id). Persisted to a local {@code universemod_favorites.txt} in the
 * game directory so they survive restarts.
 */
public final class Favorites {

    /** Reference to one planet inside one system. */
    public record PlanetRef(long systemSeed, int planetIndex) {}

    private static final List<PlanetRef> PLANETS = new ArrayList<>();
    private static final List<Long> GALAXIES = new ArrayList<>();
    private static boolean loaded = false;
    private static final String FILE_NAME = "universemod_favorites.txt";

    private Favorites() {}

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FILE_NAME);
    }

    /**
     * A missing file counts as no favorites. An unreadable one leaves loaded false, so it is read
     * again on the next call and save() does not overwrite it. Callers already hold the reentrant
     * class lock.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        PLANETS.clear();
        GALAXIES.clear();
        try {
            Path p = file();
            if (Files.exists(p)) {
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    // Lines are "P systemSeed planetIndex" or "G galaxyId". Extra tokens and
                    // unknown tags are ignored, and t[0] always exists because blank lines were
                    // skipped.
                    String[] t = line.split("\\s+");
                    try {
                        if (t[0].equals("P") && t.length >= 3) {
                            PLANETS.add(new PlanetRef(Long.parseLong(t[1]), Integer.parseInt(t[2])));
                        } else if (t[0].equals("G") && t.length >= 2) {
                            GALAXIES.add(Long.parseLong(t[1]));
                        }
                    } catch (NumberFormatException ignored) { /* skip corrupt line */ }
                }
            }
            loaded = true;
        } catch (IOException ignored) { /* unreadable file: not loaded, read again next time */ }
    }

    /**
     * This is only called under the class lock. It rewrites the whole file in list order, so
     * newest-first ordering survives a reload.
     */
    private static void save() {
        if (!loaded) return;
        StringBuilder sb = new StringBuilder();
        for (PlanetRef r : PLANETS) sb.append("P ").append(r.systemSeed()).append(' ').append(r.planetIndex()).append('\n');
        for (long g : GALAXIES) sb.append("G ").append(g).append('\n');
        try {
            // On failure the in-memory change stays but is lost after a restart.
            Files.writeString(file(), sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException ignored) { /* can't persist — keep in-memory */ }
    }

    public static synchronized List<PlanetRef> planets() { ensureLoaded(); return new ArrayList<>(PLANETS); }
    public static synchronized List<Long> galaxies() { ensureLoaded(); return new ArrayList<>(GALAXIES); }

    public static synchronized boolean isPlanet(long systemSeed, int index) {
        ensureLoaded();
        for (PlanetRef r : PLANETS) if (r.systemSeed() == systemSeed && r.planetIndex() == index) return true;
        return false;
    }

    public static synchronized boolean isGalaxy(long galaxyId) {
        ensureLoaded();
        return GALAXIES.contains(galaxyId);
    }

    /** Toggle: bookmark if absent, remove if present (newest-first ordering for adds). */
    public static synchronized void togglePlanet(long systemSeed, int index) {
        ensureLoaded();
        PlanetRef found = null;
        for (PlanetRef r : PLANETS) if (r.systemSeed() == systemSeed && r.planetIndex() == index) { found = r; break; }
        if (found != null) PLANETS.remove(found); else PLANETS.add(0, new PlanetRef(systemSeed, index));
        save();
    }

    public static synchronized void toggleGalaxy(long galaxyId) {
        ensureLoaded();
        // With a long argument this resolves to remove(Object) and removes by value. An int
        // argument here would remove by index.
        if (!GALAXIES.remove(galaxyId)) GALAXIES.add(0, galaxyId);
        save();
    }

    public static synchronized void removePlanet(PlanetRef ref) {
        ensureLoaded();
        // Removes every matching entry, including duplicates read from the file, whereas
        // togglePlanet removes only the first.
        PLANETS.removeIf(r -> r.systemSeed() == ref.systemSeed() && r.planetIndex() == ref.planetIndex());
        save();
    }

    public static synchronized void removeGalaxy(long galaxyId) {
        ensureLoaded();
        GALAXIES.remove(galaxyId);
        save();
    }
}
