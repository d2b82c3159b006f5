// Stand-in for Minecraft 1.21.1 net.minecraft.class_2540 (Yarn PacketByteBuf, Mojang FriendlyByteBuf), a netty ByteBuf in the game.
package net.minecraft;

import java.util.Arrays;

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

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }
}
