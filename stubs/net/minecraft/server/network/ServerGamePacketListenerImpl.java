// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/** A player's connection: what is sent goes to {@code out}, a chat Component or a payload. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Consumer<Object> out;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Object> out) {
        this.player = player;
        this.out = out;
    }

    public void send(Object message) {
        out.accept(message);
    }
}
