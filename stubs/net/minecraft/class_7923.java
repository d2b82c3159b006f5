// Stand-in for Minecraft 1.21.1 BuiltInRegistries / Registries (intermediary class_7923): the item registry, defaulting to air.
package net.minecraft;

public final class class_7923 {
    private static final class_2960 AIR = class_2960.method_60655("minecraft", "air");

    public static final class_7922<class_1792> field_41178 = new class_7922<>(AIR);

    static {
        field_41178.register(AIR, new class_1792());
    }

    private class_7923() {
    }
}
