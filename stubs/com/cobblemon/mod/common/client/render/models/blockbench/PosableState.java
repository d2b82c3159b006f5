// Stand-in for Cobblemon 1.6.0 PosableState: the render state of a posed model; only its aspects are kept.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.HashSet;
import java.util.Set;

public class PosableState {
    private Set<String> currentAspects = new HashSet<>();

    public Set<String> getCurrentAspects() { return currentAspects; }
    public void setCurrentAspects(Set<String> aspects) { this.currentAspects = aspects; }
}
