// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/**
 * Holds only an item's id and its stack limit, 64 unless stacksTo changes it.
 */
public class Item {
    private final ResourceKey<Item> key;
    private final int maxStackSize;

    public Item(Properties properties) {
        if (properties.key == null) throw new NullPointerException("Item id not set");
        this.key = properties.key;
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    @Override public String toString() { return key.identifier().toString(); }

    public static class Properties {
        private int maxStackSize = 64;
        private ResourceKey<Item> key;

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        public Properties setId(ResourceKey<Item> key) {
            this.key = key;
            return this;
        }
    }
}
