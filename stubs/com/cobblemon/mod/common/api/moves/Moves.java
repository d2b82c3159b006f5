// Stand-in for Cobblemon 1.6.0 Moves: the move registry; the host registers the templates a scenario uses.
package com.cobblemon.mod.common.api.moves;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    public static final Moves INSTANCE = new Moves();
    private final Map<String, MoveTemplate> byName = new LinkedHashMap<>();

    private Moves() {}

    public MoveTemplate register(MoveTemplate template) {
        byName.put(template.getName().toLowerCase(Locale.ROOT), template);
        return template;
    }

    /** The template with this id, ignoring case, or null. */
    public MoveTemplate getByName(String name) {
        return name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
    }
}
