// Stand-in for Minecraft 1.21.1 net.minecraft.class_9139 (Yarn PacketCodec, Mojang StreamCodec).
package net.minecraft;

/**
 * Reads a value from and writes it to a packet buffer.
 */
public interface class_9139<B, V> extends class_9141<B, V> {
    void encode(B buf, V value);

    /**
     * of / ofMember: a codec from a value-first writer and a reader.
     */
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(value, buf);
            }
        };
    }
}
