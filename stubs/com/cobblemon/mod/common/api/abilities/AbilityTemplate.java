// Stand-in for Cobblemon 1.6.0 AbilityTemplate: an ability's id and its translation key.
package com.cobblemon.mod.common.api.abilities;

public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) { this.name = name; }

    public String getName() { return name; }
    /** The translation key, "cobblemon.ability.<id>". */
    public String getDisplayName() { return "cobblemon.ability." + name; }
}
