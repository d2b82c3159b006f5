// Stand-in for Minecraft 1.21.1 Entity (intermediary class_1297): an id, a display name and a position.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final class_2561 name;
    private double x;
    private double y;
    private double z;

    public class_1297() {
        this(UUID.randomUUID(), class_2561.method_43470("entity"));
    }

    public class_1297(UUID uuid, class_2561 name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return name;
    }

    /** setPos: moves the entity to the given coordinates. */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** distanceTo: straight-line distance between the two entities' positions. */
    public float method_5739(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
