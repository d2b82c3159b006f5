// Stand-in for Cobblemon 1.6.0 PersistentStatus: a non-volatile status such as "brn", "par", "slp", "frz", "psn", "tox".
package com.cobblemon.mod.common.pokemon.status;

public class PersistentStatus {
    private final String showdownName;

    public PersistentStatus(String showdownName) { this.showdownName = showdownName; }

    public String getShowdownName() { return showdownName; }

    @Override
    public String toString() { return showdownName; }
}
