// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.input;

/** A mouse button at a point of the screen (0 left, 1 right). */
public record MouseButtonEvent(double x, double y, int button) {
}
