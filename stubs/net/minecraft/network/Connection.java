// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * One end of a loopback connection. A frame is a kind byte and a text; a payload frame's text is
 * its type id and its body is the bytes of the codec registered for that type.
 * Kinds: HELLO (client: its name), WELCOME (server: the player's UUID), COMMAND (client: a typed
 * command), CHAT (server: a chat line as plain text), PAYLOAD (either way).
 */
public final class Connection implements AutoCloseable {
    public static final char HELLO = 'H', WELCOME = 'W', COMMAND = 'C', CHAT = 'M', PAYLOAD = 'P';
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public record Frame(char kind, String text, byte[] body) {
    }

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public synchronized void sendText(char kind, String text) {
        send(kind, text, new byte[0]);
    }

    /** Encodes the payload with the codec {@code registry} holds for its type. */
    public void sendPayload(CustomPacketPayload payload, PayloadTypeRegistry<RegistryFriendlyByteBuf> registry) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registry.codec(payload.type().id()).encode(buf, payload);
        send(PAYLOAD, payload.type().id().toString(), buf.toByteArray());
    }

    private synchronized void send(char kind, String text, byte[] body) {
        try {
            out.writeByte(kind);
            out.writeUTF(text);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** The next frame; throws at the end of the stream. */
    public Frame read() throws IOException {
        char kind = (char) in.readByte();
        String text = in.readUTF();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new Frame(kind, text, body);
    }

    /** Decodes a payload frame with the codec {@code registry} holds for its type. */
    public static CustomPacketPayload decode(Frame frame, PayloadTypeRegistry<RegistryFriendlyByteBuf> registry) {
        return registry.codec(Identifier.parse(frame.text())).decode(new RegistryFriendlyByteBuf(frame.body()));
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
