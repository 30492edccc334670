// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network.chat;

public interface ClickEvent {
    record CopyToClipboard(String value) implements ClickEvent {
    }

    record RunCommand(String command) implements ClickEvent {
    }
}
