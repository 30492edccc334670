package dravedex.mod.client.galaxy;

import java.util.List;
import java.util.UUID;

/** Client-side store for the other players on the server, each with the
 *  dimension they're currently in. */
public final class ServerPlayers {
    private ServerPlayers() {}

    /** Snapshot of a single remote player. */
    public record Entry(UUID id, String name, String dimKey, String location) {}

    private static volatile List<Entry> latest = List.of();

    /** Replace the cached list with the latest server broadcast. */
    public static void set(List<Entry> entries) {
        // List.copyOf stores an immutable snapshot and throws on a null list or null entries. The
        // volatile write makes the new list visible to reader threads.
        latest = List.copyOf(entries);
    }

    /** Latest player list — may be empty. */
    public static List<Entry> get() {
        return latest;
    }
}
