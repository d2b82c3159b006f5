// Stand-in for Cobblemon 1.6.0 PokemonProperties: the species, form and aspects describing a Pokémon; create() builds one.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.HashSet;
import java.util.Set;

public class PokemonProperties {
    private final Species species;
    private final String form;
    private final Set<String> aspects;

    public PokemonProperties(Species species, String form, Set<String> aspects) {
        this.species = species;
        this.form = form;
        this.aspects = aspects == null ? new HashSet<>() : aspects;
    }

    public String getSpecies() { return species == null ? null : species.getName(); }
    public String getForm() { return form; }
    public Set<String> getAspects() { return aspects; }

    /**
     * Only species, form and aspects are set, with the form picked by name or else from the
     * aspects; Cobblemon's create also initialises the rest of the Pokémon.
     */
    public Pokemon create() {
        Pokemon pokemon = new Pokemon(species);
        if (form != null) pokemon.setForm(species.getForm(form));
        else if (!aspects.isEmpty()) pokemon.setForm(species.getForm(aspects));
        pokemon.setAspects(new HashSet<>(aspects));
        return pokemon;
    }
}
