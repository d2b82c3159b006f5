// Stand-in for Cobblemon 1.6.0 ExperienceGroup: the total experience a species needs to reach each level.
package com.cobblemon.mod.common.api.pokemon.experience;

public class ExperienceGroup {
    /** The medium-fast curve: level cubed, and nothing for level 1. */
    public static final ExperienceGroup MEDIUM_FAST = new ExperienceGroup();

    public int getExperience(int level) {
        return level <= 1 ? 0 : level * level * level;
    }
}
