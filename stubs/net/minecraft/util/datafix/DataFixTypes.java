// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
