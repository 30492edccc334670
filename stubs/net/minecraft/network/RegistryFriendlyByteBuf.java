// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A byte buffer with Minecraft's var-int, var-long and length-prefixed UTF-8 encodings. */
public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Writing and reading use separate storage in this stub, so written bytes can't be read back
     * from the same buffer, unlike the game's single buffer.
     */
    private final byte[] in;
    private int readIndex;

    /** A buffer to write into. */
    public RegistryFriendlyByteBuf() {
        this.in = null;
    }

    /** A buffer that reads {@code bytes}. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        this.in = bytes;
    }

    public byte[] toByteArray() { return out.toByteArray(); }
    public int readableBytes() { return in.length - readIndex; }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
        return this;
    }

    /**
     * No length limit is checked here; the game's writeUtf rejects strings longer than 32767
     * characters.
     */
    public RegistryFriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    private byte readByte() {
        if (readIndex >= in.length) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return in[readIndex++];
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("Bad string length " + length);
        String s = new String(in, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return s;
    }
}
