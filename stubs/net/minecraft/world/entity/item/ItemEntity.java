// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** An item lying in a level. */
public record ItemEntity(Vec3 position, ItemStack item) {
}
