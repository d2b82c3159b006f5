// Stand-in for Cobblemon 1.6.0 TeraType: a Pokémon's Tera type, backed by an elemental type.
package com.cobblemon.mod.common.api.types.tera;

import com.cobblemon.mod.common.api.types.ElementalType;

public class TeraType {
    private final ElementalType type;

    public TeraType(ElementalType type) { this.type = type; }

    public ElementalType getType() { return type; }
    public String showdownId() { return type.getName(); }

    @Override
    public String toString() { return showdownId(); }
}
