// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z
}
