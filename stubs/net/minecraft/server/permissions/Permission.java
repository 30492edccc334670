// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.permissions;

/** A permission that needs at least the given operator level. */
public record Permission(int level) {
}
