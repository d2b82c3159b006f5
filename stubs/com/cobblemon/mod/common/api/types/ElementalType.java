// Stand-in for Cobblemon 1.6.0 ElementalType: a Pokémon type with its name, display name, colour and icon column.
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class ElementalType {
    private final String name;
    private final int hue;
    private final int textureXMultiplier;

    public ElementalType(String name, int hue, int textureXMultiplier) {
        this.name = name;
        this.hue = hue;
        this.textureXMultiplier = textureXMultiplier;
    }

    public String getName() { return name; }
    public class_5250 getDisplayName() { return class_2561.method_43471("cobblemon.type." + name); }
    public int getHue() { return hue; }
    public int getTextureXMultiplier() { return textureXMultiplier; }

    @Override
    public String toString() { return name; }
}
