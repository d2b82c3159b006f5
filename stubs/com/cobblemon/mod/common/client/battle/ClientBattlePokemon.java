// Stand-in for Cobblemon 1.6.0 ClientBattlePokemon: what the client knows of a Pokémon in battle (species, level, HP, status, stat changes).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final String displayName;
    private final Species species;
    private int level;
    private Gender gender = Gender.GENDERLESS;
    private float hpValue;
    private float maxHp;
    private final boolean isHpFlat;
    private PersistentStatus status;
    private final Map<Stat, Integer> statChanges = new LinkedHashMap<>();
    private Set<String> aspects = new HashSet<>();
    private PokemonProperties properties;
    private final PosableState state = new PosableState();

    /** With flat HP, {@code hpValue} is in points up to {@code maxHp}; otherwise it is a 0..1 ratio. */
    public ClientBattlePokemon(UUID uuid, String displayName, Species species, int level, float hpValue, float maxHp, boolean isHpFlat) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.species = species;
        this.level = level;
        this.hpValue = hpValue;
        this.maxHp = maxHp;
        this.isHpFlat = isHpFlat;
        this.properties = new PokemonProperties(species, null, aspects);
        state.setCurrentAspects(aspects);
    }

    /** The battle view of a party Pokémon: flat HP for one's own, a ratio for an opponent's. */
    public static ClientBattlePokemon of(Pokemon pokemon, boolean flatHp) {
        float max = pokemon.getMaxHealth();
        float hp = flatHp ? pokemon.getCurrentHealth() : (max > 0 ? pokemon.getCurrentHealth() / max : 1F);
        ClientBattlePokemon result = new ClientBattlePokemon(pokemon.getUuid(), pokemon.getDisplayName().getString(),
                pokemon.getSpecies(), pokemon.getLevel(), hp, max, flatHp);
        result.setGender(pokemon.getGender());
        result.setAspects(new HashSet<>(pokemon.getAspects()));
        result.setProperties(new PokemonProperties(pokemon.getSpecies(), pokemon.getForm().getName(), result.aspects));
        if (pokemon.getStatus() != null) result.setStatus(pokemon.getStatus().getStatus());
        return result;
    }

    public UUID getUuid() { return uuid; }
    public class_5250 getDisplayName() { return class_2561.method_43470(displayName); }
    public Species getSpecies() { return species; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public Gender getGender() { return gender; }
    public void setGender(Gender gender) { this.gender = gender; }
    public float getHpValue() { return hpValue; }
    public void setHpValue(float hpValue) { this.hpValue = hpValue; }
    public float getMaxHp() { return maxHp; }
    public void setMaxHp(float maxHp) { this.maxHp = maxHp; }
    public boolean isHpFlat() { return isHpFlat; }
    public PersistentStatus getStatus() { return status; }
    public void setStatus(PersistentStatus status) { this.status = status; }
    /** Stat stages by stat, e.g. ATTACK -> 2; the host changes the map directly. */
    public Map<Stat, Integer> getStatChanges() { return statChanges; }
    public Set<String> getAspects() { return aspects; }
    public void setAspects(Set<String> aspects) { this.aspects = aspects; state.setCurrentAspects(aspects); }
    public PokemonProperties getProperties() { return properties; }
    public void setProperties(PokemonProperties properties) { this.properties = properties; }
    public PosableState getState() { return state; }
}
