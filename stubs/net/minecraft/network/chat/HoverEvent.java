// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
