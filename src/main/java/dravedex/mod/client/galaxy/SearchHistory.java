package dravedex.mod.client.galaxy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Persists the last {@link #MAX} search queries to a file in the
 * game directory. One query per line, most recent first; a new entry
 * replaces any older one that matches it ignoring case.
 */
public final class SearchHistory {

    public static final int MAX = 5;
    private static final String FILE_NAME = "universemod_searches.txt";

    private static final List<String> ENTRIES = new ArrayList<>();
    private static boolean loaded = false;

    private SearchHistory() {}

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FILE_NAME);
    }

    /**
     * Runs once per session. An unreadable file leaves the list empty and loaded false, so it is
     * read again on the next call and save() does not overwrite it. Only the first MAX non-blank,
     * trimmed lines are kept.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        ENTRIES.clear();
        Path p = file();
        try {
            if (Files.exists(p)) {
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    String s = line.trim();
                    if (!s.isEmpty() && ENTRIES.size() < MAX) ENTRIES.add(s);
                }
            }
            loaded = true;
        } catch (IOException ignored) {}
    }

    /**
     * Rewrites the whole file from the in-memory list. Write errors are dropped, so the list still
     * works for this session.
     */
    private static void save() {
        if (!loaded) return;
        StringBuilder sb = new StringBuilder();
        for (String s : ENTRIES) sb.append(s).append('\n');
        try {
            Files.writeString(file(), sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
    }

    public static synchronized List<String> recent() {
        ensureLoaded();
        // Returns a copy, so callers never see or change the shared list.
        return new ArrayList<>(ENTRIES);
    }

    public static synchronized void record(String query) {
        if (query == null) return;
        String q = query.trim();
        if (q.isEmpty()) return;
        ensureLoaded();
        // Removing before inserting keeps one copy of each query, and the newest spelling wins:
        // [foo, bar] plus "FOO" gives [FOO, bar].
        ENTRIES.removeIf(s -> s.equalsIgnoreCase(q));
        ENTRIES.add(0, q);
        while (ENTRIES.size() > MAX) ENTRIES.remove(ENTRIES.size() - 1);
        save();
    }
}
