// Stand-in for Cobblemon 1.6.0 PokeBall: a kind of ball, known by its registry name (e.g. cobblemon:great_ball).
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_2960;

public class PokeBall {
    private final class_2960 name;

    public PokeBall(class_2960 name) { this.name = name; }

    public class_2960 getName() { return name; }
}
