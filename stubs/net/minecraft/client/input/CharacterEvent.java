// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.input;

/** A typed character. */
public record CharacterEvent(int codepoint) {
}
