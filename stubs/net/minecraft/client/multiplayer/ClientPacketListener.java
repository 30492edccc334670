// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's side of its connection to the server. */
public class ClientPacketListener {
    private final Consumer<Object> out;

    /** {@code out} takes a payload, or a String for a typed command. */
    public ClientPacketListener(Consumer<Object> out) {
        this.out = out;
    }

    /** No player list is synced here, so every head falls back to the default skin. */
    public PlayerInfo getPlayerInfo(UUID id) { return null; }

    public void send(CustomPacketPayload payload) { out.accept(payload); }
    public void sendCommand(String command) { out.accept(command); }
}
