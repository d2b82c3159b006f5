// Stand-in for Cobblemon 1.6.0 FormData: one form of a species with its types, base stats, abilities and aspects.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FormData {
    private final String name;
    private final List<ElementalType> types;
    private final Map<Stat, Integer> baseStats;
    private final List<String> aspects;
    private final List<PotentialAbility> abilities = new ArrayList<>();
    private float baseScale = 1.0F;
    Species species;

    public FormData(String name, List<ElementalType> types, Map<Stat, Integer> baseStats, List<String> aspects) {
        this.name = name;
        this.types = new ArrayList<>(types);
        this.baseStats = new LinkedHashMap<>(baseStats);
        this.aspects = new ArrayList<>(aspects);
    }

    public String getName() { return name; }
    public Iterable<ElementalType> getTypes() { return types; }
    public ElementalType getPrimaryType() { return types.isEmpty() ? null : types.get(0); }
    public ElementalType getSecondaryType() { return types.size() > 1 ? types.get(1) : null; }
    public Map<Stat, Integer> getBaseStats() { return baseStats; }
    public List<String> getAspects() { return aspects; }
    public List<PotentialAbility> getAbilities() { return abilities; }
    public float getBaseScale() { return baseScale; }
    public void setBaseScale(float baseScale) { this.baseScale = baseScale; }
    public Species getSpecies() { return species; }

    public FormData addAbility(String abilityName) {
        abilities.add(new PotentialAbility(new AbilityTemplate(abilityName)));
        return this;
    }

    public String showdownId() {
        String base = species == null ? "" : species.showdownId();
        return "normal".equalsIgnoreCase(name) ? base : base + "-" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    @Override
    public String toString() { return name; }
}
