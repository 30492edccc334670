package dravedex.mod.world;

import dravedex.mod.TwoSixTwo_Arskiz;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player dimension-travel memory, stored as persistent, copy-on-death
 * attachments on the player. When a player dimension-travels we remember where
 * they were in the dimension they left (see {@link #LAST_POSITIONS}), keyed by
 * the source dimension id, so a later return lands them there. Also tracks
 * which planets the player has visited.
 */
public final class PlayerTravelData {

    private PlayerTravelData() {
    }

    /** dimension-id string → last-known position in that dimension. */
    public static final AttachmentType<Map<String, Vec3>> LAST_POSITIONS = AttachmentRegistry.create(
            TwoSixTwo_Arskiz.id("last_positions"),
            builder -> builder
                    .persistent(Codec.unboundedMap(Codec.STRING, Vec3.CODEC))
                    .initializer(HashMap::new)
                    .copyOnDeath());

    /** Planet world-seeds this player has visited, in order of first visit.
     *  Used to enforce the per-player planet cap. */
    public static final AttachmentType<List<Long>> VISITED_PLANETS = AttachmentRegistry.create(
            TwoSixTwo_Arskiz.id("visited_planets"),
            builder -> builder
                    .persistent(Codec.LONG.listOf())
                    .initializer(ArrayList::new)
                    .copyOnDeath());

    /** Forces class init so the attachment types are registered. */
    public static void init() {
    }

    /** How many distinct planets this player has visited so far. */
    public static int visitedCount(ServerPlayer player) {
        List<Long> list = player.getAttached(VISITED_PLANETS);
        return list == null ? 0 : list.size();
    }

    /** True iff this player has previously visited the planet with this world seed. */
    public static boolean hasVisited(ServerPlayer player, long planetSeed) {
        List<Long> list = player.getAttached(VISITED_PLANETS);
        return list != null && list.contains(planetSeed);
    }

    /** Marks a planet as visited. No-op if already recorded. The stored list
     *  isn't mutated in place; a fresh copy is written back instead. */
    public static void markVisited(ServerPlayer player, long planetSeed) {
        List<Long> current = player.getAttachedOrCreate(VISITED_PLANETS);
        if (current.contains(planetSeed)) return;
        List<Long> updated = new ArrayList<>(current);
        updated.add(planetSeed);
        player.setAttached(VISITED_PLANETS, updated);
    }

    /** Records {@code pos} as {@code player}'s last position in {@code dim}. */
    public static void remember(ServerPlayer player, ResourceKey<Level> dim, Vec3 pos) {
        Map<String, Vec3> updated = new HashMap<>(player.getAttachedOrCreate(LAST_POSITIONS));
        updated.put(dim.identifier().toString(), pos);
        player.setAttached(LAST_POSITIONS, updated);
    }

    /** {@code player}'s last-known position in {@code dim}, or {@code null} if
     *  none is recorded. */
    public static Vec3 recall(ServerPlayer player, ResourceKey<Level> dim) {
        Map<String, Vec3> map = player.getAttached(LAST_POSITIONS);
        return map == null ? null : map.get(dim.identifier().toString());
    }
}
