// Stand-in for Cobblemon 1.6.0 DamageCategory: physical, special or status, with its icon column.
package com.cobblemon.mod.common.api.moves.categories;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class DamageCategory {
    private final String name;
    private final String displayName;
    private final int textureXMultiplier;

    public DamageCategory(String name, String displayName, int textureXMultiplier) {
        this.name = name;
        this.displayName = displayName;
        this.textureXMultiplier = textureXMultiplier;
    }

    public String getName() { return name; }
    public class_5250 getDisplayName() { return class_2561.method_43470(displayName); }
    public int getTextureXMultiplier() { return textureXMultiplier; }

    @Override
    public String toString() { return name; }
}
