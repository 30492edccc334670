package dravedex.mod.client.galaxy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Persists the planets the player has travelled to. Each entry stores the
 * {@code (systemSeed, planetIndex)} pair; the list is kept most recent first
 * and capped at {@link #MAX} entries. Re-visiting an existing entry promotes
 * it to the front.
 */
public final class VisitedPlanets {

    public static final int MAX = 300;
    public static final int QUICK = 9;
    private static final String FILE_NAME = "universemod_visited.txt";

    public record Entry(long systemSeed, int planetIndex) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static boolean loaded = false;

    private VisitedPlanets() {}

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FILE_NAME);
    }

    /**
     * Loads once. A failed read leaves loaded false, so it is retried on the next call and save()
     * does not overwrite the file.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        ENTRIES.clear();
        Path p = file();
        try {
            if (Files.exists(p)) {
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    String s = line.trim();
                    if (s.isEmpty()) continue;
                    // Each line is "seed index" split on whitespace, and extra tokens are ignored:
                    // "-42 3" gives Entry(-42, 3).
                    String[] t = s.split("\\s+");
                    if (t.length < 2) continue;
                    try {
                        long sys = Long.parseLong(t[0]);
                        int idx = Integer.parseInt(t[1]);
                        ENTRIES.add(new Entry(sys, idx));
                    } catch (NumberFormatException ignored) {
                        // Skip malformed lines instead of aborting the whole load.
                    }
                }
            }
            loaded = true;
        } catch (IOException ignored) {
            // Unreadable file: an empty list for now, read again on the next call.
        }
        // A file longer than MAX keeps only its first MAX lines, the most recent ones. For
        // example, 305 lines keeps 300.
        trim();
    }

    /**
     * Drops from the tail, the oldest end. Callers hold the class lock.
     */
    private static void trim() {
        while (ENTRIES.size() > MAX) ENTRIES.remove(ENTRIES.size() - 1);
    }

    private static void save() {
        if (!loaded) return;
        StringBuilder sb = new StringBuilder();
        // Writes the same "seed index" format that ensureLoaded parses.
        for (Entry e : ENTRIES) sb.append(e.systemSeed()).append(' ').append(e.planetIndex()).append('\n');
        try {
            Files.writeString(file(), sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // Best-effort persistence; the in-memory list still works for this session.
        }
    }

    /** Most-recent-first snapshot. Callers can safely iterate without holding the lock. */
    public static synchronized List<Entry> recent() {
        ensureLoaded();
        return new ArrayList<>(ENTRIES);
    }

    /** Promote {@code (systemSeed, planetIndex)} to the front of the list. */
    public static synchronized void record(long systemSeed, int planetIndex) {
        ensureLoaded();
        // Both fields must match, so two planets of the same system are separate entries.
        ENTRIES.removeIf(e -> e.systemSeed() == systemSeed && e.planetIndex() == planetIndex);
        ENTRIES.add(0, new Entry(systemSeed, planetIndex));
        // Re-trims because a new entry can push the list past MAX.
        trim();
        save();
    }
}
