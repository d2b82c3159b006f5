package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import name.modid.platform.Services;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class CustomBattleController {
    private static final Map<String, SwitchTooltipCacheData> switchTooltipCache = new ConcurrentHashMap<>();
    private static final Map<Integer, SwitchTypeIconCacheData> switchTypeIconCache = new ConcurrentHashMap<>();
    private static final Map<String, class_2960> teraIconResourceCache = new ConcurrentHashMap<>();
    private static Boolean cachedMegaShowdownLoaded = null;

    /**
     * Tooltip move data and box size stored under a string key until expiresAt, in epoch
     * milliseconds.
     */
    private static final class SwitchTooltipCacheData {
        private final String key;
        private final long expiresAt;
        private final List<MoveDisplayInfo> moveInfos;
        private final String abilityName;
        private final Integer speedStat;
        private final int boxWidth;
        private final int boxHeight;

        private SwitchTooltipCacheData(String key, long expiresAt, List<MoveDisplayInfo> moveInfos, String abilityName, Integer speedStat, int boxWidth, int boxHeight) {
            this.key = key;
            this.expiresAt = expiresAt;
            this.moveInfos = moveInfos;
            this.abilityName = abilityName;
            this.speedStat = speedStat;
            this.boxWidth = boxWidth;
            this.boxHeight = boxHeight;
        }
    }

    /**
     * Type-icon state for one Pokémon object, valid until expiresAt, in epoch milliseconds.
     */
    private static final class SwitchTypeIconCacheData {
        private final long expiresAt;
        private final String pokemonName;
        private final boolean terastallized;
        private final String teraType;
        private final boolean megaEvolved;
        private final List<ElementalType> types;

        private SwitchTypeIconCacheData(
                long expiresAt,
                String pokemonName,
                boolean terastallized,
                String teraType,
                boolean megaEvolved,
                List<ElementalType> types
        ) {
            this.expiresAt = expiresAt;
            this.pokemonName = pokemonName;
            this.terastallized = terastallized;
            this.teraType = teraType;
            this.megaEvolved = megaEvolved;
            this.types = types;
        }
    }

    private static final class OpponentMatchupEntry {
        final String displayName;
        final List<ElementalType> types;
        final String speciesName;
        final Object matchedForm;
        final ClientBattlePokemon battlePokemon;

        OpponentMatchupEntry(
                String displayName,
                List<ElementalType> types,
                String speciesName,
                Object matchedForm,
                ClientBattlePokemon battlePokemon
        ) {
            this.displayName = displayName;
            this.types = types;
            this.speciesName = speciesName;
            this.matchedForm = matchedForm;
            this.battlePokemon = battlePokemon;
        }
    }

    /**
     * Builds the damage line for a move against the opponent it hurts most. Returns null when
     * there is nothing to compare.
     */
    private static class_2561 buildBestSwitchMovePreviewLine(
            Object pokemon,
            String attackerName,
            MoveDisplayInfo moveInfo,
            List<OpponentMatchupEntry> opponents,
            boolean includeTargetName
    ) {
        // Returns null if the attacker is not a Pokémon, the name is blank, the move is missing,
        // or there are no opponents.
        if (!(pokemon instanceof Pokemon attackerPokemon)
                || attackerName == null
                || attackerName.isBlank()
                || moveInfo == null
                || moveInfo.moveTemplate == null
                || opponents == null
                || opponents.isEmpty()) {
            return null;
        }

        MoveDamagePreviewCalculator.DamagePreview bestPreview = null;
        String bestTargetName = null;

        for (OpponentMatchupEntry opponent : opponents) {
            MoveDamagePreviewCalculator.DamagePreview preview = calculateSwitchDamagePreview(
                    attackerPokemon,
                    attackerName,
                    moveInfo.moveTemplate,
                    opponent
            );
            if (preview == null) {
                continue;
            }

            // The highest maximum percent wins, and a tie there goes to the higher minimum.
            // Comparisons are strict, so on a full tie the earlier opponent is kept. If every
            // preview is null, both best values stay null and are passed on as null.
            if (bestPreview == null
                    || preview.maxPercent() > bestPreview.maxPercent()
                    || (preview.maxPercent() == bestPreview.maxPercent() && preview.minPercent() > bestPreview.minPercent())) {
                bestPreview = preview;
                bestTargetName = opponent.displayName;
            }
        }

        return MoveDamagePreviewCalculator.buildSwitchSummaryComponent(bestTargetName, bestPreview, includeTargetName);
    }

    private static MoveDamagePreviewCalculator.DamagePreview calculateSwitchDamagePreview(
            Pokemon attackerPokemon,
            String attackerName,
            MoveTemplate move,
            OpponentMatchupEntry opponent
    ) {
        // Moves without positive base power get no damage preview.
        if (attackerPokemon == null || move == null || opponent == null || move.getPower() <= 0.0D) {
            return null;
        }

            float typeEffectiveness = 1.0f;
        if (opponent.types == null || opponent.types.isEmpty()) {
            return null;
        }

        // Type names are compared in lower case on both sides.
        String moveType = move.getElementalType().getName().toLowerCase();
        for (ElementalType defenderType : opponent.types) {
            // A null defender type is skipped and leaves the product unchanged.
            if (defenderType == null) {
                continue;
            }
            typeEffectiveness *= TypeChart.getEffectivenessAgainstTypes(moveType, defenderType.getName().toLowerCase(), null);
        }

        // The multipliers of all defender types are multiplied together, e.g. 2 × 0.5 = 1, or 2 ×
        // 0 = 0. A product of zero or less means the move does nothing to this target, so no
        // preview is made.
        if (typeEffectiveness <= 0.0f) {
            return null;
        }

        int baseHp = getBaseStatValue(opponent.matchedForm, opponent.battlePokemon.getSpecies(), Stats.HP);
        int baseDef = getBaseStatValue(opponent.matchedForm, opponent.battlePokemon.getSpecies(), Stats.DEFENCE);
        int baseSpecialDef = getBaseStatValue(opponent.matchedForm, opponent.battlePokemon.getSpecies(), Stats.SPECIAL_DEFENCE);
        // A zero from getBaseStatValue means the lookup failed, so no preview is made.
        if (baseHp <= 0 || baseDef <= 0 || baseSpecialDef <= 0) {
            return null;
        }

        return MoveDamagePreviewCalculator.calculatePreview(
                new MoveDamagePreviewCalculator.AttackContext(
                        Math.max(1, attackerPokemon.getLevel()),
                        attackerPokemon.getStat(Stats.ATTACK),
                        attackerPokemon.getStat(Stats.SPECIAL_ATTACK),
                        resolveTrackedStatStage("player", "attack", attackerName, getPokemonDisplayName(attackerPokemon), attackerPokemon.getSpecies().getName()),
                        resolveTrackedStatStage("player", "special-attack", attackerName, getPokemonDisplayName(attackerPokemon), attackerPokemon.getSpecies().getName()),
                        getPokemonStatusId(attackerPokemon),
                        isPokemonGrounded("player", attackerName),
                        getHeldItemPath(attackerPokemon),
                        getAbilityName(attackerPokemon),
                        getHpRatio(attackerPokemon),
                        attackerPokemon.getStat(Stats.DEFENCE),
                        resolveTrackedStatStage("player", "defense", attackerName, getPokemonDisplayName(attackerPokemon), attackerPokemon.getSpecies().getName())
                ),
                new MoveDamagePreviewCalculator.DefenceContext(
                        Math.max(1, opponent.battlePokemon.getLevel()),
                        baseHp,
                        baseDef,
                        baseSpecialDef,
                        opponent.battlePokemon.getMaxHp(),
                        opponent.battlePokemon.isHpFlat(),
                        resolveTrackedStatStage("opponent", "defense", opponent.speciesName, opponent.displayName, getBattlePokemonSpeciesName(opponent.battlePokemon)),
                        resolveTrackedStatStage("opponent", "special-defense", opponent.speciesName, opponent.displayName, getBattlePokemonSpeciesName(opponent.battlePokemon)),
                        getBattlePokemonHpRatio(opponent.battlePokemon),
                        isPokemonGrounded("opponent", opponent.speciesName),
                        isRockType(opponent.types)
                ),
                move,
                typeEffectiveness,
                calculateSwitchStabMultiplier(move, attackerPokemon, attackerName)
        );
    }

    private static float calculateSwitchStabMultiplier(MoveTemplate move, Object pokemon, String pokemonName) {
        if (move == null || pokemon == null || pokemonName == null) {
            return 1.0f;
        }

        String moveType = move.getElementalType().getName().toLowerCase();
        String teraType = BattleMessageSubscriber.getTeraType("player", pokemonName);

        // A transformed type replaces every other type source. Mega types come next. Base plus
        // added types are used only when neither of those is set.
        String transformedType = BattleMessageSubscriber.getTransformedType("player", pokemonName);
        if (transformedType != null && !transformedType.isBlank()) {
            boolean currentTypeMatch = transformedType.equalsIgnoreCase(moveType);
            return resolveTeraAwareStabMultiplier(currentTypeMatch, teraType, moveType);
        }

        List<String> megaTypes = BattleMessageSubscriber.getMegaTypes("player", pokemonName);
        if (megaTypes != null && !megaTypes.isEmpty()) {
            boolean currentTypeMatch = false;
            for (String megaType : megaTypes) {
                if (megaType != null && megaType.equalsIgnoreCase(moveType)) {
                    currentTypeMatch = true;
                    break;
                }
            }
            return resolveTeraAwareStabMultiplier(currentTypeMatch, teraType, moveType);
        }

        boolean currentTypeMatch = false;
        for (ElementalType type : getBaseTypesFromPokemon(pokemon)) {
            if (type != null && type.getName().equalsIgnoreCase(moveType)) {
                currentTypeMatch = true;
                break;
            }
        }

        String addedType = BattleMessageSubscriber.getAddedType("player", pokemonName);
        if (addedType != null && addedType.equalsIgnoreCase(moveType)) {
            currentTypeMatch = true;
        }

        // With no tera type, any displayed type of the Pokémon that matches the move gives 1.5
        // outright, even when the base and added types did not match.
        if (teraType == null || teraType.isBlank()) {
            for (ElementalType displayType : getTypesFromPokemon(pokemon)) {
                if (displayType != null && displayType.getName().equalsIgnoreCase(moveType)) {
                    return 1.5f;
                }
            }
        }

        return resolveTeraAwareStabMultiplier(currentTypeMatch, teraType, moveType);
    }

    /**
     * Gives 2.0 when both the current type and the tera type match the move, 1.5 when exactly one
     * matches, and 1.0 when neither does.
     */
    private static float resolveTeraAwareStabMultiplier(boolean currentTypeMatch, String teraType, String moveType) {
        boolean teraTypeMatch = teraType != null && !teraType.isBlank() && teraType.equalsIgnoreCase(moveType);
        if (currentTypeMatch && teraTypeMatch) return 2.0f;
        if (!currentTypeMatch && !teraTypeMatch) return 1.0f;
        return 1.5f;
    }

    /**
     * Each type is read by reflection on its own, so a failure on one does not lose the other. The
     * result may hold zero, one or two types.
     */
    private static List<ElementalType> getBaseTypesFromPokemon(Object pokemon) {
        List<ElementalType> result = new ArrayList<>();
        if (pokemon == null) return result;
        try {
            Method getPrimaryType = pokemon.getClass().getMethod("getPrimaryType");
            Object primaryType = getPrimaryType.invoke(pokemon);
            if (primaryType instanceof ElementalType type) {
                result.add(type);
            }
        } catch (Throwable ignored) {}
        try {
            Method getSecondaryType = pokemon.getClass().getMethod("getSecondaryType");
            Object secondaryType = getSecondaryType.invoke(pokemon);
            if (secondaryType instanceof ElementalType type) {
                result.add(type);
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /**
     * The form's value is used only if it is a positive number. Otherwise the species map is read
     * and its number is returned as it stands. Callers treat anything at or below zero as missing.
     */
    private static int getBaseStatValue(Object formObj, Object speciesObj, Stat stat) {
        if (formObj != null) {
            try {
                Object baseStats = formObj.getClass().getMethod("getBaseStats").invoke(formObj);
                if (baseStats instanceof Map<?, ?> map) {
                    Object value = map.get(stat);
                    if (value instanceof Number n && n.intValue() > 0) {
                        return n.intValue();
                    }
                }
            } catch (Throwable ignored) {}
        }

        if (speciesObj == null) {
            return 0;
        }

        try {
            Object baseStats = speciesObj.getClass().getMethod("getBaseStats").invoke(speciesObj);
            if (!(baseStats instanceof Map<?, ?> map)) {
                return 0;
            }
            Object value = map.get(stat);
            return value instanceof Number n ? n.intValue() : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static float getBattlePokemonHpRatio(ClientBattlePokemon battlePokemon) {
        // A missing battle Pokémon counts as full HP.
        if (battlePokemon == null) {
            return 1.0f;
        }

        try {
            // With flat HP the stored value is divided by max HP. Otherwise the stored value is
            // returned as the ratio as it stands.
            if (battlePokemon.isHpFlat() && battlePokemon.getMaxHp() > 0) {
                return battlePokemon.getHpValue() / battlePokemon.getMaxHp();
            }
            return battlePokemon.getHpValue();
        } catch (Throwable ignored) {
            return 1.0f;
        }
    }

    private static boolean isPokemonGrounded(String side, String pokemonName) {
        if (pokemonName == null) {
            return false;
        }
        // The order matters here. Gravity grounds everything, and an active ungrounded effect then
        // beats the grounded and Smack Down flags.
        if (BattleMessageSubscriber.getGravityTurns() > 0) {
            return true;
        }
        if (BattleMessageSubscriber.getUngroundedTurns(side, pokemonName) > 0) {
            return false;
        }
        return BattleMessageSubscriber.isGrounded(pokemonName)
                || BattleMessageSubscriber.isSmackDownGrounded(side, pokemonName);
    }

    private static boolean isRockType(List<ElementalType> types) {
        if (types == null) {
            return false;
        }
        for (ElementalType type : types) {
            if (type != null && "rock".equalsIgnoreCase(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names are de-duplicated in the given order. The first name that has any tracked stages
     * decides the result, even if this stat has no entry for it. Gives 0 when no name has any
     * stages.
     */
    private static int resolveTrackedStatStage(String side, String stat, String... candidateNames) {
        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        if (candidateNames != null) {
            for (String candidateName : candidateNames) {
                if (candidateName != null && !candidateName.isBlank()) {
                    candidates.add(candidateName);
                }
            }
        }

        for (String candidate : candidates) {
            Map<String, Integer> stages = BattleMessageSubscriber.getStatStagesForPokemon(side, candidate);
            if (!stages.isEmpty()) {
                return BattleMessageSubscriber.getStatStage(side, candidate, stat);
            }
        }

        return 0;
    }

    private static String getPokemonDisplayName(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }
        try {
            return pokemon.getDisplayName() != null ? pokemon.getDisplayName().getString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String getBattlePokemonSpeciesName(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return null;
        }
        try {
            return battlePokemon.getSpecies() != null ? battlePokemon.getSpecies().getName() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static SwitchTooltipCacheData getSwitchTooltipCache(String key) {
        if (key == null) {
            return null;
        }

        SwitchTooltipCacheData cached = switchTooltipCache.get(key);
        long now = System.currentTimeMillis();
        // Expired entries are removed only when they are read here.
        if (cached == null || now > cached.expiresAt) {
            if (cached != null) {
                switchTooltipCache.remove(key);
            }
            return null;
        }

        return cached;
    }

    private static void cacheSwitchTooltipData(
            String key,
            List<MoveDisplayInfo> moveInfos,
            String abilityName,
            Integer speedStat,
            int boxWidth,
            int boxHeight
    ) {
        if (key == null || moveInfos == null) {
            return;
        }

        // Entries live 750 ms. The move list is copied so that later changes to the caller's list
        // do not alter the cached tooltip.
        switchTooltipCache.put(
                key,
                new SwitchTooltipCacheData(
                        key,
                        System.currentTimeMillis() + 750L,
                        new ArrayList<>(moveInfos),
                        abilityName,
                        speedStat,
                        boxWidth,
                        boxHeight
                )
        );

    }

    /**
     * The loaded check runs on the first call, and its answer is reused after that.
     */
    private static boolean isMegaShowdownLoadedCached() {
        if (cachedMegaShowdownLoaded == null) {
            cachedMegaShowdownLoaded = Services.PLATFORM.isModLoaded("mega_showdown");
        }
        return cachedMegaShowdownLoaded;
    }

    private static class_2960 getTeraIconResource(String teraTypeName) {
        if (teraTypeName == null || teraTypeName.isEmpty()) {
            return null;
        }

        // Lower-casing the key makes "Fire" and "fire" share one identifier, e.g.
        // mega_showdown:textures/gui/summary/tera_types/fire.png.
        String key = teraTypeName.toLowerCase();
        return teraIconResourceCache.computeIfAbsent(key, type ->
                class_2960.method_60654("mega_showdown:textures/gui/summary/tera_types/" + type + ".png")
        );
    }

    private static SwitchTypeIconCacheData getSwitchTypeIconCacheData(Object pokemon, String pokemonName) {
        if (pokemon == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        pruneSwitchTypeIconCache(now);

        // Entries are keyed by object identity, not by content. A hit also needs the same name and
        // an unexpired time, so an object shown under a new name is looked up again.
        int key = System.identityHashCode(pokemon);
        SwitchTypeIconCacheData cached = switchTypeIconCache.get(key);
        if (cached != null
                && now <= cached.expiresAt
                && Objects.equals(cached.pokemonName, pokemonName)) {
            return cached;
        }

        boolean terastallized = pokemonName != null && BattleMessageSubscriber.isTerastallized(pokemonName);
        String teraType = pokemonName != null ? BattleMessageSubscriber.getTeraType(pokemonName) : null;
        boolean megaEvolved = pokemonName != null && BattleMessageSubscriber.isMegaEvolved(pokemonName);
        List<ElementalType> types = getTypesDirectlyFromPokemon(pokemon, pokemonName);

        // Entries live 1500 ms. The type list is copied so that later changes to the source list
        // do not reach the cache.
        SwitchTypeIconCacheData data = new SwitchTypeIconCacheData(
                now + 1500L,
                pokemonName,
                terastallized,
                teraType,
                megaEvolved,
                types != null ? new ArrayList<>(types) : null
        );
        switchTypeIconCache.put(key, data);
        return data;
    }

    /**
     * Nothing is pruned at 24 entries or fewer. Above that, expired entries are dropped, and if
     * more than 64 still remain the whole map is cleared.
     */
    private static void pruneSwitchTypeIconCache(long now) {
        if (switchTypeIconCache.size() <= 24) {
            return;
        }
        switchTypeIconCache.entrySet().removeIf(entry -> now > entry.getValue().expiresAt);
        if (switchTypeIconCache.size() > 64) {
            switchTypeIconCache.clear();
        }
    }
}
