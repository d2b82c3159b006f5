// Stand-in for Minecraft 1.21.1 net.minecraft.class_2540 (Yarn PacketByteBuf, Mojang FriendlyByteBuf), a netty ByteBuf in the game.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * A growable byte buffer with separate read and write positions, big-endian like netty's.
 */
public class class_2540 {
    private byte[] data = new byte[32];
    private int readerIndex;
    private int writerIndex;

    public class_2540 writeByte(int value) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) value;
        return this;
    }

    public class_2540 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public class_2540 writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
        return this;
    }

    public class_2540 writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    /** writeUUID: the most significant 64 bits, then the least. */
    public class_2540 method_10797(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return writeInt((int) (most >>> 32)).writeInt((int) most).writeInt((int) (least >>> 32)).writeInt((int) least);
    }

    /** writeUtf: the UTF-8 length as a VarInt (7 bits a byte, low bits first), then the bytes. */
    public class_2540 method_10814(String value) {
        // No length check in this stub; Minecraft throws when the string exceeds 32767 characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            writeByte((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        writeByte(length);
        for (byte b : bytes) {
            writeByte(b);
        }
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    /** readUUID. */
    public UUID method_10790() {
        long most = ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
        long least = ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    /** readUtf: a VarInt length, then that many UTF-8 bytes. */
    public String method_19772() {
        int length = 0;
        // Unbounded here; Minecraft's VarInt read throws past five bytes and rejects over-long
        // strings.
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            length |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) break;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = readByte();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }
}
