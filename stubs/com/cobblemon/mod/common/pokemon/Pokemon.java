// Stand-in for Cobblemon 1.6.0 Pokemon: a party Pokémon with level, stats, health, moves, ability, held item, Tera type and the ball it was caught in.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private final Species species;
    private FormData form;
    private int level = 1;
    private int experience;
    private String nickname;
    private Gender gender = Gender.GENDERLESS;
    private final Map<Stat, Integer> stats = new HashMap<>();
    private int currentHealth;
    private Ability ability;
    private class_1799 heldItem = new class_1799(class_1802.field_8162);
    private final MoveSet moveSet = new MoveSet();
    private TeraType teraType;
    private Set<String> aspects = new HashSet<>();
    private PersistentStatusContainer status;
    private PokeBall caughtBall = new PokeBall(class_2960.method_60655("cobblemon", "poke_ball"));

    public Pokemon(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
    }

    public UUID getUuid() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }
    public Species getSpecies() { return species; }
    public FormData getForm() { return form; }
    public void setForm(FormData form) { this.form = form; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /** Total experience; the host sets it, e.g. before and after a wild Pokémon faints. */
    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
    public Gender getGender() { return gender; }
    public void setGender(Gender gender) { this.gender = gender; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    /**
     * Builds a literal text from the nickname or the species name, whereas Cobblemon falls back to
     * the species' translated name.
     */
    public class_5250 getDisplayName() { return class_2561.method_43470(nickname != null ? nickname : species.getName()); }

    /** A stat as the host set it; HP is the maximum health. */
    public int getStat(Stat stat) { return stats.getOrDefault(stat, 0); }
    public void setStat(Stat stat, int value) { stats.put(stat, value); }
    public int getMaxHealth() { return getStat(Stats.HP); }
    public int getCurrentHealth() { return currentHealth; }
    public void setCurrentHealth(int currentHealth) { this.currentHealth = Math.max(0, Math.min(currentHealth, getMaxHealth())); }

    public Ability getAbility() { return ability; }
    public void setAbility(Ability ability) { this.ability = ability; }
    public class_1799 heldItem() { return heldItem; }
    public void setHeldItem(class_1799 heldItem) { this.heldItem = heldItem; }
    public MoveSet getMoveSet() { return moveSet; }
    public PokeBall getCaughtBall() { return caughtBall; }
    public void setCaughtBall(PokeBall caughtBall) { this.caughtBall = caughtBall; }

    public Iterable<ElementalType> getTypes() { return form.getTypes(); }
    public ElementalType getPrimaryType() { return form.getPrimaryType(); }
    public ElementalType getSecondaryType() { return form.getSecondaryType(); }
    public TeraType getTeraType() { return teraType != null ? teraType : new TeraType(getPrimaryType()); }
    public void setTeraType(TeraType teraType) { this.teraType = teraType; }
    public Set<String> getAspects() { return aspects; }
    public void setAspects(Set<String> aspects) { this.aspects = aspects; }

    public PersistentStatusContainer getStatus() { return status; }
    public void setStatus(PersistentStatus status) { this.status = status == null ? null : new PersistentStatusContainer(status); }
}
