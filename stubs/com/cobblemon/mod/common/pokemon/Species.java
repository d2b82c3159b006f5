// Stand-in for Cobblemon 1.6.0 Species: a species with its standard form and any other forms.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2960;

public class Species {
    private final String name;
    private final FormData standardForm;
    private final List<FormData> forms = new ArrayList<>();

    /** {@code name} as shown, e.g. "Pikachu"; the standard form is called "Normal". */
    public Species(String name, Map<Stat, Integer> baseStats, ElementalType... types) {
        this.name = name;
        this.standardForm = addForm(new FormData("Normal", List.of(types), baseStats, List.of()));
    }

    public FormData addForm(FormData form) {
        form.species = this;
        forms.add(form);
        return form;
    }

    public String getName() { return name; }
    public String showdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }
    public class_2960 getResourceIdentifier() { return class_2960.method_60655("cobblemon", showdownId()); }
    public FormData getStandardForm() { return standardForm; }
    /**
     * Always MEDIUM_FAST here; in Cobblemon each species takes its experience group from its data.
     */
    public ExperienceGroup getExperienceGroup() { return ExperienceGroup.MEDIUM_FAST; }
    public List<FormData> getForms() { return forms; }
    public Iterable<ElementalType> getTypes() { return standardForm.getTypes(); }
    public Map<Stat, Integer> getBaseStats() { return standardForm.getBaseStats(); }

    /** The form with this name, ignoring case, else the standard form. */
    public FormData getForm(String formName) {
        for (FormData form : forms) {
            if (form.getName().equalsIgnoreCase(formName)) return form;
        }
        return standardForm;
    }

    /** The first other form whose aspects are all present, else the standard form. */
    public FormData getForm(Set<String> aspects) {
        for (FormData form : forms) {
            if (form != standardForm && !form.getAspects().isEmpty() && aspects.containsAll(form.getAspects())) return form;
        }
        return standardForm;
    }

    @Override
    public String toString() { return name; }
}
