// Stand-in for Cobblemon 1.6.0 MoveTemplate: the fixed data of a move (type, category, power, accuracy, PP, priority).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final String displayName;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final double accuracy;
    private final int pp;
    private final int priority;
    private final String description;

    /** {@code name} is the lower-case id, e.g. "thunderbolt"; an accuracy of -1 means it never misses. */
    public MoveTemplate(String name, String displayName, ElementalType elementalType, DamageCategory damageCategory,
            double power, double accuracy, int pp, int priority, String description) {
        this.name = name;
        this.displayName = displayName;
        this.elementalType = elementalType;
        this.damageCategory = damageCategory;
        this.power = power;
        this.accuracy = accuracy;
        this.pp = pp;
        this.priority = priority;
        this.description = description;
    }

    public String getName() { return name; }
    /**
     * Display name and description are literal text here, while Cobblemon translates both from
     * keys built on the move id; a null description gives empty text.
     */
    public class_5250 getDisplayName() { return class_2561.method_43470(displayName); }
    public class_5250 getDescription() { return class_2561.method_43470(description == null ? "" : description); }
    public ElementalType getElementalType() { return elementalType; }
    public DamageCategory getDamageCategory() { return damageCategory; }
    public double getPower() { return power; }
    public double getAccuracy() { return accuracy; }
    public int getPp() { return pp; }
    public int getPriority() { return priority; }

    @Override
    public String toString() { return name; }
}
