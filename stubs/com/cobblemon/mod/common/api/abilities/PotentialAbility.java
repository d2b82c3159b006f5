// Stand-in for Cobblemon 1.6.0 PotentialAbility: one ability a form may have.
package com.cobblemon.mod.common.api.abilities;

public class PotentialAbility {
    private final AbilityTemplate template;

    public PotentialAbility(AbilityTemplate template) { this.template = template; }

    public AbilityTemplate getTemplate() { return template; }
}
