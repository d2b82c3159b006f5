// Stand-in for Cobblemon 1.6.0 Move: a move a party Pokémon knows, with its current and maximum PP.
package com.cobblemon.mod.common.api.moves;

import net.minecraft.class_5250;

public class Move {
    private final MoveTemplate template;
    private int currentPp;
    private final int maxPp;

    public Move(MoveTemplate template, int currentPp) { this(template, currentPp, template.getPp()); }

    /**
     * maxPp is taken here exactly as given, while Cobblemon works it out from the template's PP
     * and the move's raised PP stages.
     */
    public Move(MoveTemplate template, int currentPp, int maxPp) {
        this.template = template;
        this.currentPp = currentPp;
        this.maxPp = maxPp;
    }

    public MoveTemplate getTemplate() { return template; }
    public String getName() { return template.getName(); }
    public class_5250 getDisplayName() { return template.getDisplayName(); }
    public int getCurrentPp() { return currentPp; }
    public void setCurrentPp(int currentPp) { this.currentPp = currentPp; }
    public int getMaxPp() { return maxPp; }
}
