// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public static <T, V extends T> V register(Registry<T> registry, ResourceKey<T> key, V value) {
        if (registry.entries.putIfAbsent(key.identifier(), value) != null) {
            throw new IllegalStateException("Duplicate registration " + key.identifier());
        }
        return value;
    }

    public T getValue(Identifier id) { return entries.get(id); }
}
