// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.input;

/** A key press, with its GLFW key code. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
