// Stand-in for Cobblemon 1.6.0 Ability: the ability a party Pokémon has.
package com.cobblemon.mod.common.api.abilities;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class Ability {
    private final AbilityTemplate template;

    public Ability(String name) { this.template = new AbilityTemplate(name); }

    public AbilityTemplate getTemplate() { return template; }
    public String getName() { return template.getName(); }
    public class_5250 getDisplayName() { return class_2561.method_43471(template.getDisplayName()); }
}
