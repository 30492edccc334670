package dravedex.mod.world;

import dravedex.mod.TwoSixTwo_Arskiz;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * First-discoverer ledger: for each planet seed, who reached it first. Stored
 * as saved data on the overworld, so it is shared across dimensions and
 * persisted with the world save. Only the first-ever visitor is recorded; a
 * planet with no entry is simply "not yet found".
 *
 * Keys are the planet world seed; values are the discoverer's player name.
 * The codec goes through a string-keyed map; keys that don't parse as a long
 * are dropped on load.
 */
public final class DiscoveryData extends SavedData {

    private final Map<Long, String> discoverers;

    public DiscoveryData(Map<Long, String> discoverers) {
        this.discoverers = new HashMap<>(discoverers);
    }

    /** Who first discovered {@code planetSeed}, or {@code null} if no one has yet. */
    public String discoverer(long planetSeed) {
        return discoverers.get(planetSeed);
    }

    /** Records {@code playerName} as the discoverer of {@code planetSeed} if it
     *  isn't already known; marks the data dirty only when it actually changes. */
    public void recordIfAbsent(long planetSeed, String playerName) {
        if (discoverers.putIfAbsent(planetSeed, playerName) == null) setDirty();
    }

    public static final Codec<DiscoveryData> CODEC = Codec
            .unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(stringMap -> {
                Map<Long, String> out = new HashMap<>();
                stringMap.forEach((k, v) -> {
                    try {
                        out.put(Long.parseLong(k), v);
                    } catch (NumberFormatException ignored) {
                    }
                });
                return new DiscoveryData(out);
            }, data -> {
                Map<String, String> out = new HashMap<>();
                data.discoverers.forEach((k, v) -> out.put(Long.toString(k), v));
                return out;
            });

    public static final SavedDataType<DiscoveryData> TYPE = new SavedDataType<>(
            TwoSixTwo_Arskiz.id("discoveries"),
            () -> new DiscoveryData(new HashMap<>()),
            CODEC,
            DataFixTypes.LEVEL);
}
