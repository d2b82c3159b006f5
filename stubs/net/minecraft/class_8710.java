// Stand-in for Minecraft 1.21.1 net.minecraft.class_8710 (Yarn CustomPayload, Mojang CustomPacketPayload).
package net.minecraft;

/**
 * A mod-defined network payload, identified by its {@link class_9154} id.
 */
public interface class_8710 {
    /**
     * getId / type
     */
    class_9154<? extends class_8710> method_56479();

    /**
     * Yarn CustomPayload.Id, Mojang CustomPacketPayload.Type: the payload's channel id.
     */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
