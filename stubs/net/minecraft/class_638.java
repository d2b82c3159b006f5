// Stand-in for Minecraft 1.21.1 ClientLevel / ClientWorld (intermediary class_638): the entities a host puts in the world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    public final List<class_1297> entities = new ArrayList<>();
    public class_5455 registries = new class_5455() {
    };

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public class_5455 method_30349() {
        return registries;
    }
}
