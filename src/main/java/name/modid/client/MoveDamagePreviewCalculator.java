package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Damage range of a move as a percent of the target's maximum HP, for the switch tooltip. Uses the
 * main-series damage formula with the random roll 0.85 to 1.00 giving the minimum and maximum. The
 * target's stats are estimated from its base stats and level (31 IVs, no EVs, neutral nature) unless
 * its HP is known exactly.
 */
public final class MoveDamagePreviewCalculator {

    /** The attacker as the client knows it: stats, stages, status, item and ability. */
    public record AttackContext(int level, int attack, int specialAttack, int attackStage, int specialAttackStage,
                                String statusId, boolean grounded, String heldItemPath, String abilityName,
                                float hpRatio, int defence, int defenceStage) {}

    /** The target: base stats to estimate its stats from, plus what the battle shows of it. */
    public record DefenceContext(int level, int baseHp, int baseDefence, int baseSpecialDefence, float maxHp,
                                 boolean hpFlat, int defenceStage, int specialDefenceStage, float hpRatio,
                                 boolean grounded, boolean rockType) {}

    /** Lowest and highest damage roll, each as a percent of the target's maximum HP. */
    public record DamagePreview(float minPercent, float maxPercent) {}

    /** Held items that raise the power of one type's moves by 20%. */
    private static final Map<String, String> TYPE_BOOST_ITEMS = Map.ofEntries(
            Map.entry("silk_scarf", "normal"), Map.entry("charcoal", "fire"), Map.entry("mystic_water", "water"),
            Map.entry("magnet", "electric"), Map.entry("miracle_seed", "grass"), Map.entry("never_melt_ice", "ice"),
            Map.entry("black_belt", "fighting"), Map.entry("poison_barb", "poison"), Map.entry("soft_sand", "ground"),
            Map.entry("sharp_beak", "flying"), Map.entry("twisted_spoon", "psychic"), Map.entry("silver_powder", "bug"),
            Map.entry("hard_stone", "rock"), Map.entry("spell_tag", "ghost"), Map.entry("dragon_fang", "dragon"),
            Map.entry("black_glasses", "dark"), Map.entry("metal_coat", "steel"), Map.entry("fairy_feather", "fairy"));

    /** Abilities that raise their type's moves by 50% at a third of HP or less. */
    private static final Map<String, String> PINCH_ABILITIES = Map.of(
            "blaze", "fire", "torrent", "water", "overgrow", "grass", "swarm", "bug");

    private MoveDamagePreviewCalculator() {}

    /**
     * Returns null for status moves, moves without power, a zero multiplier or a target whose HP
     * cannot be known.
     */
    public static DamagePreview calculatePreview(AttackContext attacker, DefenceContext defender, MoveTemplate move,
                                                 float typeEffectiveness, float stabMultiplier) {
        // Immune targets get no preview at all rather than 0%.
        if (attacker == null || defender == null || move == null || typeEffectiveness <= 0.0f) return null;
        String category = categoryOf(move);
        boolean physical = "physical".equals(category);
        // Anything but the two damage categories, including an unreadable category, is treated as
        // status.
        if (!physical && !"special".equals(category)) return null;

        String moveId = normalize(move.getName());
        // An untyped move gets "", which matches no item, ability, terrain or weather rule below.
        String moveType = move.getElementalType() != null ? move.getElementalType().getName().toLowerCase(Locale.ROOT) : "";
        String ability = normalize(attacker.abilityName());
        String item = attacker.heldItemPath() == null ? "" : attacker.heldItemPath().toLowerCase(Locale.ROOT);
        // Any non-blank status counts for Guts; only "brn" or "burn" counts as a burn.
        String status = lower(attacker.statusId()).trim();
        boolean statused = !status.isEmpty();
        boolean burned = status.equals("brn") || status.equals("burn");

        // Power, with the move, ability, item and terrain modifiers that depend on it.
        double power = move.getPower();
        if (moveId.equals("eruption") || moveId.equals("waterspout")) {
            // At 40% HP, floor(150 * 0.4) = 60 power; never below 1.
            power = Math.max(1, Math.floor(150 * clamp01(attacker.hpRatio())));
        }
        if (moveId.equals("brine") && clamp01(defender.hpRatio()) <= 0.5f) power *= 2;
        // Checked after the HP-based moves so they can set power before a powerless move is
        // rejected.
        if (power <= 0) return null;
        // Technician sees power after Brine's doubling but before the item, ability and terrain
        // boosts.
        if (ability.equals("technician") && power <= 60) power *= 1.5;
        if (moveType.equals(TYPE_BOOST_ITEMS.get(item))) power *= 1.2;
        // At exactly a third of HP the boost already applies.
        if (moveType.equals(PINCH_ABILITIES.get(ability)) && attacker.hpRatio() <= 1.0f / 3.0f) power *= 1.5;
        String terrain = lower(BattleMessageSubscriber.getCurrentTerrain());
        if (attacker.grounded() && !terrain.isEmpty() && !moveType.isEmpty() && terrain.contains(moveType)
                && (moveType.equals("electric") || moveType.equals("grass") || moveType.equals("psychic"))) {
            power *= 1.3;
        }
        // Misty terrain depends on the target being grounded, not the attacker.
        if (defender.grounded() && terrain.contains("misty") && moveType.equals("dragon")) power *= 0.5;
        // Modifiers are multiplied unrounded and only the total is floored: 60 * 1.5 * 1.2 = 108.
        power = Math.max(1, Math.floor(power));

        // Attack stat: Body Press uses the attacker's Defence.
        int attack;
        if (physical && moveId.equals("bodypress")) {
            // Body Press takes the attacker's Defence stage along with its Defence.
            attack = applyStage(attacker.defence(), attacker.defenceStage());
        } else {
            attack = physical ? applyStage(attacker.attack(), attacker.attackStage())
                    : applyStage(attacker.specialAttack(), attacker.specialAttackStage());
        }
        // These multipliers apply after stages and stack with the choice item, rounding down at
        // each step.
        if (physical && (ability.equals("hugepower") || ability.equals("purepower"))) attack *= 2;
        if (physical && (ability.equals("hustle") || (ability.equals("guts") && statused))) attack = attack * 3 / 2;
        if ((physical && item.equals("choice_band")) || (!physical && item.equals("choice_specs"))) attack = attack * 3 / 2;

        // Defence stat of the target, estimated; Wonder Room swaps the two defences.
        boolean wonderRoom = BattleMessageSubscriber.getWonderRoomTurns() > 0;
        // Picks Defence for physical moves outside Wonder Room and for special moves inside it.
        int baseDefence = physical != wonderRoom ? defender.baseDefence() : defender.baseSpecialDefence();
        int defence = applyStage(estimateStat(baseDefence, defender.level()),
                physical ? defender.defenceStage() : defender.specialDefenceStage());
        String weather = lower(BattleMessageSubscriber.getCurrentWeather());
        // Sandstorm raises a Rock-type target's defence by half against special moves only.
        if (!physical && defender.rockType() && weather.contains("sand")) defence = defence * 3 / 2;
        // Exact HP is used only when flagged and positive; the estimate adds level + 10: base 100
        // at level 50 gives 231 * 50 / 100 + 60 = 175.
        int maxHp = defender.hpFlat() && defender.maxHp() > 0
                ? Math.round(defender.maxHp())
                : (2 * defender.baseHp() + 31) * defender.level() / 100 + defender.level() + 10;
        if (attack <= 0 || defence <= 0 || maxHp <= 0) return null;

        // The level term is integer: level 50 gives 22. With power 80, attack 100 and defence 100:
        // floor(floor(1760) / 50) + 2 = 37.
        int base = (int) Math.floor(Math.floor((2 * attacker.level() / 5 + 2) * power * attack / defence) / 50) + 2;
        // Weather applies to the base before the roll and is floored.
        base = (int) Math.floor(base * weatherMultiplier(weather, moveType));

        float stab = stabMultiplier;
        // Adaptability turns any STAB below 2 into 2, and 2 or more into 2.25.
        if (ability.equals("adaptability") && stab > 1.0f) stab = stab >= 2.0f ? 2.25f : 2.0f;
        double after = 1.0;
        // Guts users skip the burn halving.
        if (burned && physical && !ability.equals("guts")) after *= 0.5;
        if (item.equals("life_orb")) after *= 1.3;
        if (item.equals("expert_belt") && typeEffectiveness > 1.0f) after *= 1.2;

        // Rolls 85 and 100 bound the range: base 37 gives 37 * 85 / 100 = 31 and 37.
        int min = finalDamage(base, 85, stab, typeEffectiveness, after);
        int max = finalDamage(base, 100, stab, typeEffectiveness, after);
        // The percents can pass 100 when the damage exceeds the maximum HP.
        return new DamagePreview(min * 100.0f / maxHp, max * 100.0f / maxHp);
    }

    /** Random roll, STAB, effectiveness and the remaining modifiers, each rounded down in turn. */
    private static int finalDamage(int base, int roll, float stab, float effectiveness, double after) {
        int damage = base * roll / 100;
        damage = (int) Math.floor(damage * stab);
        damage = (int) Math.floor(damage * effectiveness);
        damage = (int) Math.floor(damage * after);
        // At least 1 damage, even after resistances and a burn.
        return Math.max(1, damage);
    }

    /**
     * The tooltip line, e.g. "vs Garchomp: 42.1-49.6%" (or only the range), coloured green under
     * 25%, yellow under 50% and red from 50% by its maximum. Null when there is no preview.
     */
    public static class_2561 buildSwitchSummaryComponent(String targetName, DamagePreview preview, boolean includeTargetName) {
        if (preview == null) return null;
        class_5250 line = class_2561.method_43473();
        if (includeTargetName && targetName != null && !targetName.isBlank()) {
            line.method_10852(class_2561.method_43471("switch.tooltip.matchup.vs").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(class_2561.method_43470(" " + targetName + ": ").method_27694(s -> s.method_36139(0xFFDDDDDD)));
        }
        float max = preview.maxPercent();
        // The colour follows the maximum only.
        int color = max < 25.0f ? 0xFF55FF55 : max < 50.0f ? 0xFFF8D030 : 0xFFFF5555;
        // Locale.ROOT keeps the decimal separator a dot in every language.
        String range = String.format(Locale.ROOT, "%.1f-%.1f%%", preview.minPercent(), max);
        return line.method_10852(class_2561.method_43470(range).method_27694(s -> s.method_36139(color)));
    }

    /** Stat at the level with 31 IVs, no EVs and a neutral nature. */
    private static int estimateStat(int base, int level) {
        // Base 100 at level 50 gives 231 * 50 / 100 + 5 = 120.
        return (2 * base + 31) * level / 100 + 5;
    }

    /** Stage multiplier (2 + s) / 2 upward and 2 / (2 - s) downward, stages clamped to -6..+6. */
    private static int applyStage(int stat, int stage) {
        int s = Math.max(-6, Math.min(6, stage));
        // 100 at +1 gives 150; at -2 gives 100 * 2 / 4 = 50.
        return s >= 0 ? stat * (2 + s) / 2 : stat * 2 / (2 - s);
    }

    private static double weatherMultiplier(String weather, String moveType) {
        // Weather names that match none of these count as no weather.
        boolean sun = weather.contains("sun") || weather.equals("desolateland") || weather.equals("harsh");
        boolean rain = weather.contains("rain") || weather.equals("primordialsea");
        if (sun && moveType.equals("fire") || rain && moveType.equals("water")) return 1.5;
        if (sun && moveType.equals("water") || rain && moveType.equals("fire")) return 0.5;
        return 1.0;
    }

    /** "physical", "special" or "" for status, read by name as the move tiles do. */
    private static String categoryOf(MoveTemplate move) {
        try {
            Object category = move.getDamageCategory();
            Object name = category.getClass().getMethod("getName").invoke(category);
            return name != null ? name.toString().toLowerCase(Locale.ROOT) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
