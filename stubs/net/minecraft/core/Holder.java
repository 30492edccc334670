// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.core;

public record Holder<T>(T value) {
}
