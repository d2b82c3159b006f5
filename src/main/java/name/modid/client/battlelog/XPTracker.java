package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleLogger;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Tells the player in chat how much experience each party Pokémon gained from a wild battle, with
 * a bar of its progress toward the next level. Gains are read from the client party: experience
 * that goes up during a wild battle, or shortly after one, counts.
 */
public final class XPTracker {

    private static final int PARTY_SIZE = 6;
    private static final int BAR_CELLS = 10;
    /**
     * Experience for the last defeated Pokémon may arrive after the battle has closed; gains are
     * still announced for 5 seconds (100 ticks) after a wild battle.
     */
    private static final int AFTER_BATTLE_TICKS = 100;
    private static final int COLOR_GAIN = 0x55FF55;
    private static final int COLOR_BAR_FILLED = 0x55FFFF;
    private static final int COLOR_BAR_EMPTY = 0x555555;
    private static final int COLOR_DIM = 0xAAAAAA;

    private record Seen(int experience, int level) {
    }

    /**
     * Last experience and level read per party Pokémon. A Pokémon's first reading only records it,
     * so a Pokémon joining the party, or the display being turned back on, announces nothing.
     */
    private static final Map<UUID, Seen> LAST_SEEN = new HashMap<>();
    /**
     * Gains are announced while this is above 0. It is held at AFTER_BATTLE_TICKS during a wild
     * battle, counts down once no battle runs, and is set to 0 by any other battle.
     */
    private static int wildTicksLeft = 0;

    private XPTracker() {
    }

    public static void tick() {
        if (!BattleExtrasConfig.isXPGainedDisplayEnabled()) {
            // Dropping the baseline means turning the display back on never reports experience
            // gained while it was off.
            LAST_SEEN.clear();
            return;
        }
        if (CobblemonClient.INSTANCE.getBattle() != null) {
            // Set again on every tick of a battle. Starting a trainer battle inside the 100 ticks
            // ends the window at once.
            wildTicksLeft = BattleLogger.resolveBattleTypeForCurrentBattle() == BattleLogger.BattleType.WILD ? AFTER_BATTLE_TICKS : 0;
        } else if (wildTicksLeft > 0) {
            wildTicksLeft--;
        }

        for (Pokemon pokemon : party()) {
            Seen now = new Seen(pokemon.getExperience(), pokemon.getLevel());
            // put returns the previous reading. The baseline moves on every tick, so a gain
            // outside the window is never announced later.
            Seen before = LAST_SEEN.put(pokemon.getUuid(), now);
            // Only increases count; a drop in experience just becomes the new baseline.
            if (before != null && wildTicksLeft > 0 && now.experience() > before.experience()) {
                BattleLogger.showInChat(gainMessage(pokemon, now.experience() - before.experience(), before.level()));
            }
        }
    }

    /**
     * "Pikachu gained 120 XP! Lv. 12 → 13 [■■■□□□□□□□] 30%", the bar showing progress through
     * the current level.
     */
    private static class_2561 gainMessage(Pokemon pokemon, int gained, int levelBefore) {
        int level = pokemon.getLevel();
        var group = pokemon.getSpecies().getExperienceGroup();
        int levelStart = group.getExperience(level);
        int nextLevelStart = group.getExperience(level + 1);
        // Levels 1000 and 1200 with 1060 XP give 0.3, so 3 cells and 30%. When the next level does
        // not start higher, the bar is full.
        float progress = nextLevelStart > levelStart
                ? Math.max(0f, Math.min(1f, (pokemon.getExperience() - levelStart) / (float) (nextLevelStart - levelStart)))
                : 1f;
        // The cells and the percentage round separately: 0.25 fills 3 cells (2.5 rounds up) but
        // reads 25%.
        int filled = Math.round(progress * BAR_CELLS);

        class_5250 message = class_2561.method_43470(pokemon.getDisplayName().getString() + " gained ");
        message.method_10852(colored("+" + gained + " XP", COLOR_GAIN));
        // The "a → b" form is shown only when the level rose past the level read before this gain.
        message.method_10852(class_2561.method_43470(level > levelBefore ? "! Lv. " + levelBefore + " → " + level + " " : "! Lv. " + level + " "));
        message.method_10852(colored("[", COLOR_DIM));
        message.method_10852(colored("■".repeat(filled), COLOR_BAR_FILLED));
        message.method_10852(colored("□".repeat(BAR_CELLS - filled), COLOR_BAR_EMPTY));
        message.method_10852(colored("] " + Math.round(progress * 100) + "%", COLOR_DIM));
        return message;
    }

    private static class_2561 colored(String text, int color) {
        return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(color));
    }

    private static List<Pokemon> party() {
        List<Pokemon> party = new ArrayList<>();
        // Any runtime failure while reading the party leaves the list empty, so that tick compares
        // nothing.
        try {
            var storage = CobblemonClient.INSTANCE.getStorage().getMyParty();
            for (int slot = 0; slot < PARTY_SIZE; slot++) {
                Pokemon pokemon = storage.get(slot);
                // Empty slots are skipped.
                if (pokemon != null) party.add(pokemon);
            }
        } catch (RuntimeException ignored) {
            // No party yet (not in a world); nothing to compare.
        }
        return party;
    }
}
