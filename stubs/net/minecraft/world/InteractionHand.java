// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
