// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.server.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Listens on a loopback address; each client connection becomes a player. */
public class ServerConnectionListener implements AutoCloseable {
    private final MinecraftServer server;
    private final ServerSocket socket;
    private final java.util.Set<Connection> connections = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public ServerConnectionListener(MinecraftServer server, String address, int port) throws IOException {
        this.server = server;
        // Plain blocking sockets with one thread per client stand in for the game's Netty channels
        // and its network protocol.
        this.socket = new ServerSocket(port, 50, InetAddress.getByName(address));
        Thread accept = new Thread(this::acceptLoop, "Server connections");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() { return socket.getLocalPort(); }
    public MinecraftServer server() { return server; }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> handle(client), "Connection " + client.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        ServerPlayer player = null;
        try (Connection connection = new Connection(socket)) {
            connections.add(connection);
            Connection.Frame hello = connection.read();
            // A HELLO frame carrying only a name logs the player in; there is no login handshake
            // or authentication as in the game.
            if (hello.kind() != Connection.HELLO) return;
            player = server.call(() -> {
                try {
                    return server.getPlayerList().placeNewPlayer(hello.text(), message -> {
                        if (message instanceof CustomPacketPayload p) {
                            connection.sendPayload(p, PayloadTypeRegistry.clientboundPlay());
                        } else {
                            connection.sendText(Connection.CHAT, ((Component) message).toChatLine());
                        }
                    });
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
            // The welcome names the player's UUID and the item in their hand, which the client shows.
            connection.sendText(Connection.WELCOME, player.getUUID() + " "
                    + (player.getInventory().get(0).isEmpty() ? "empty" : player.getInventory().get(0).getItem()));
            while (true) {
                Connection.Frame frame = connection.read();
                ServerPlayer p = player;
                if (frame.kind() == Connection.PAYLOAD) {
                    ServerPlayNetworking.receive(p, Connection.decode(frame, PayloadTypeRegistry.serverboundPlay()));
                } else if (frame.kind() == Connection.COMMAND) {
                    server.execute(() -> server.performCommand(server.playerSource(p), frame.text()));
                }
            }
        } catch (IOException | RuntimeException e) {
            // the connection ended
        } finally {
            ServerPlayer p = player;
            if (p != null) server.execute(() -> {
                try {
                    server.getPlayerList().remove(p);
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
        for (Connection c : connections) c.close();
    }
}
