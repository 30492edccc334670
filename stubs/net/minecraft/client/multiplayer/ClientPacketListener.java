// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's side of its connection to the server. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfos = new ConcurrentHashMap<>();
    private final Consumer<Object> out;

    /** {@code out} takes a payload, or a String for a typed command. */
    public ClientPacketListener(Consumer<Object> out) {
        this.out = out;
    }

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfos.get(id); }
    public void addPlayerInfo(PlayerInfo info) { playerInfos.put(info.id(), info); }

    public void send(CustomPacketPayload payload) { out.accept(payload); }
    public void sendCommand(String command) { out.accept(command); }
}
