package name.modid.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The type-effectiveness chart of the 18 types: how much an attack of one type does to a defender of
 * one or two types (0, 0.25, 0.5, 1, 2 or 4).
 */
public final class TypeChart {

    /** Attack type to (defender type to multiplier); pairs that are not listed are neutral. */
    private static final Map<String, Map<String, Float>> CHART = new HashMap<>();

    static {
        // Each row: attack type, then the defender types it hits for 2x, 0.5x and 0x.
        row("normal", "", "rock steel", "ghost");
        row("fire", "grass ice bug steel", "fire water rock dragon", "");
        row("water", "fire ground rock", "water grass dragon", "");
        row("electric", "water flying", "electric grass dragon", "ground");
        row("grass", "water ground rock", "fire grass poison flying bug dragon steel", "");
        row("ice", "grass ground flying dragon", "fire water ice steel", "");
        row("fighting", "normal ice rock dark steel", "poison flying psychic bug fairy", "ghost");
        row("poison", "grass fairy", "poison ground rock ghost", "steel");
        row("ground", "fire electric poison rock steel", "grass bug", "flying");
        row("flying", "grass fighting bug", "electric rock steel", "");
        row("psychic", "fighting poison", "psychic steel", "dark");
        row("bug", "grass psychic dark", "fire fighting poison flying ghost steel fairy", "");
        row("rock", "fire ice flying bug", "fighting ground steel", "");
        row("ghost", "psychic ghost", "dark", "normal");
        row("dragon", "dragon", "steel", "fairy");
        row("dark", "psychic ghost", "fighting dark fairy", "");
        row("steel", "ice rock fairy", "fire water electric steel", "");
        row("fairy", "fighting dragon dark", "fire poison steel", "");
    }

    private TypeChart() {}

    /**
     * A type listed in two columns takes the later one: immune over resisted over super effective.
     */
    private static void row(String attackType, String superEffective, String resisted, String immune) {
        Map<String, Float> row = new HashMap<>();
        put(row, superEffective, 2.0f);
        put(row, resisted, 0.5f);
        put(row, immune, 0.0f);
        // A second row for the same attack type would replace the first.
        CHART.put(attackType, row);
    }

    private static void put(Map<String, Float> row, String types, float multiplier) {
        // Splitting "" gives one empty entry, which the check below skips, as it does the entries
        // from doubled spaces.
        for (String type : types.split(" ")) {
            if (!type.isEmpty()) row.put(type, multiplier);
        }
    }

    /**
     * Multiplier of an attack type against one or two defender types (type names in any case, e.g.
     * "fire"). A null second type means a single-typed defender; a second type equal to the first
     * counts once. Unknown or null types are neutral.
     */
    public static float getEffectivenessAgainstTypes(String attackType, String defenderType1, String defenderType2) {
        float result = single(attackType, defenderType1);
        // Dual types multiply: fire on grass/steel gives 2 * 2 = 4, and water on fire/water gives
        // 2 * 0.5 = 1.
        if (defenderType2 != null && !defenderType2.equalsIgnoreCase(defenderType1)) {
            result *= single(attackType, defenderType2);
        }
        return result;
    }

    private static float single(String attackType, String defenderType) {
        // A null type is neutral even where the chart has an immunity.
        if (attackType == null || defenderType == null) return 1.0f;
        Map<String, Float> row = CHART.get(attackType.toLowerCase(Locale.ROOT));
        if (row == null) return 1.0f;
        // Lookups are lower-cased, matching how rows and columns are stored.
        return row.getOrDefault(defenderType.toLowerCase(Locale.ROOT), 1.0f);
    }
}
