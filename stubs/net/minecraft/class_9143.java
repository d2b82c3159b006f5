// Stand-in for Minecraft 1.21.1 net.minecraft.class_9143 (Yarn ValueFirstEncoder, Mojang StreamMemberEncoder).
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, V> {
    void encode(V value, B buf);
}
