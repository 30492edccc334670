// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A plain connection to a server under a player name: sends payloads and typed commands, and
 * queues what comes back (chat lines as Strings, payloads decoded by their codecs); a
 * {@link #DISCONNECTED} marker ends the queue.
 */
public final class PlainClient implements AutoCloseable {
    public static final Object DISCONNECTED = new Object();
    private final Connection connection;
    private UUID uuid;
    private String handItem;
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    private PlainClient(Connection connection) {
        this.connection = connection;
    }

    public static PlainClient connect(String address, int port, String name) throws IOException {
        Connection connection = new Connection(new Socket(address, port));
        connection.sendText(Connection.HELLO, name);
        PlainClient client = new PlainClient(connection);
        // What the join sends may come before the welcome that names the player's UUID.
        Connection.Frame frame;
        while ((frame = connection.read()).kind() != Connection.WELCOME) client.queue(frame);
        String[] welcome = frame.text().split(" ", 2);
        client.uuid = UUID.fromString(welcome[0]);
        client.handItem = welcome[1];
        Thread reader = new Thread(client::readLoop, "Client connection " + name);
        reader.setDaemon(true);
        reader.start();
        return client;
    }

    private void readLoop() {
        try {
            while (true) queue(connection.read());
        } catch (IOException | RuntimeException e) {
            received.add(DISCONNECTED);
        }
    }

    private void queue(Connection.Frame frame) {
        received.add(frame.kind() == Connection.PAYLOAD
                ? Connection.decode(frame, PayloadTypeRegistry.clientboundPlay()) : frame.text());
    }

    public UUID uuid() { return uuid; }
    /** The item id in the player's hand when they joined, or "empty". */
    public String handItem() { return handItem; }
    public BlockingQueue<Object> received() { return received; }

    public void send(CustomPacketPayload payload) {
        connection.sendPayload(payload, PayloadTypeRegistry.serverboundPlay());
    }

    public void command(String command) {
        connection.sendText(Connection.COMMAND, command);
    }

    /** Waits (5 s at most) for the first received thing that matches, dropping those before it. */
    public <T> T await(Class<T> type, Predicate<T> test) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        try {
            while (true) {
                Object next = received.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
                if (next == null || next == DISCONNECTED) throw new IllegalStateException("Nothing matching " + type.getSimpleName() + " came");
                if (type.isInstance(next) && test.test(type.cast(next))) return type.cast(next);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a chat line that contains {@code text}. */
    public String awaitChat(String text) {
        return await(String.class, line -> line.contains(text));
    }

    @Override
    public void close() {
        connection.close();
    }
}
