// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS, FAIL
}
