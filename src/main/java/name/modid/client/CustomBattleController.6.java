package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Builds the switch-tooltip matchup lines and resolves a Pokemon's current battle types. Every
 * member shown is static, so no instance state is kept between calls.
 */
public class CustomBattleController {
    /**
     * Pure matchup display model: for each opponent, the data needed to build a display line without UI logic.
     */
    private static final class OpponentMatchupEntry {
        final String displayName;
        final List<ElementalType> types;
        final String speciesName;
        final Object matchedForm;
        final ClientBattlePokemon battlePokemon;

        OpponentMatchupEntry(String displayName, List<ElementalType> types, String speciesName, Object matchedForm, ClientBattlePokemon battlePokemon) {
            this.displayName = displayName;
            this.types = types;
            this.speciesName = speciesName;
            this.matchedForm = matchedForm;
            this.battlePokemon = battlePokemon;
        }
    }

    /**
     * Holds one finished tooltip line. Each one is produced by computeMatchupDisplayLines from one
     * opponent entry.
     */
    private static final class MatchupLineDisplay {
        final class_2561 component;
        MatchupLineDisplay(class_2561 component) {
            this.component = component;
        }
    }

    /**
     * Unified matchup computation: for each opponent, one loop over its types determines the
     * resist/weak/immune/super-weak flags, then label key + color, then one component
     * (matchup.vs, name, (, types colorized, ):, label colored).
     */
    private static List<MatchupLineDisplay> computeMatchupDisplayLines(List<OpponentMatchupEntry> opponents, List<ElementalType> partyTypes) {
        List<MatchupLineDisplay> lines = new ArrayList<>();
        // With no opponents or no party types there is nothing to compare, so the result is an
        // empty list rather than null.
        if (opponents == null || opponents.isEmpty() || partyTypes == null || partyTypes.isEmpty()) {
            return lines;
        }
        // Only the first two party types are compared. A single-typed party Pokemon passes null as
        // the second type.
        String partyType1 = partyTypes.get(0).getName().toLowerCase();
        String partyType2 = partyTypes.size() > 1 ? partyTypes.get(1).getName().toLowerCase() : null;

        for (OpponentMatchupEntry opponent : opponents) {
            // Opponents with no known types produce no line, so the result can be shorter than the
            // opponent list.
            if (opponent.types == null || opponent.types.isEmpty()) continue;

            // Track how each opponent type fares against the party Pokemon's types
            boolean hasResist = false;
            boolean hasWeak = false;
            boolean hasImmune = false;
            boolean hasSuperWeak = false;

            for (ElementalType opType : opponent.types) {
                // This is the opponent's type attacking the party Pokemon's type pair. For
                // example, 0.25 sets only hasResist, and 4.0 sets both hasSuperWeak and hasWeak.
                float eff = TypeChart.getEffectivenessAgainstTypes(opType.getName().toLowerCase(), partyType1, partyType2);
                // Exact float comparison works here because an immunity multiplier is exactly 0.
                if (eff == 0.0f) {
                    hasImmune = true;
                    hasResist = true; // immune counts as resist for mixed check
                } else if (eff <= 0.5f) {
                    hasResist = true;
                }
                // This is deliberately not an else-if: any value of 4.0 or more must also reach
                // the 2.0 check below.
                if (eff >= 4.0f) {
                    hasSuperWeak = true;
                }
                if (eff >= 2.0f) {
                    hasWeak = true;
                }
            }

            // Build type string component for display
            class_5250 typeComponent = class_2561.method_43473();
            for (int i = 0; i < opponent.types.size(); i++) {
                // The grey "/" goes only between types, never before the first one.
                if (i > 0) {
                    typeComponent.method_10852(class_2561.method_43470("/").method_27694(s -> s.method_36139(0xFF888888)));
                }
                ElementalType type = opponent.types.get(i);
                typeComponent.method_10852(BattleMessageColorizer.colorizeTypeComponent(type.getDisplayName()));
            }

            // Single if/else determines label key and color
            String labelKey;
            int labelColor;
            // The order of these branches matters. Mixed is checked first, so an immunity next to
            // a 4x weakness reads as mixed. Very weak must precede weak because every super-weak
            // case is also weak. Immune must precede resists because an immunity also sets
            // hasResist. Immune and resists share a colour and differ only in the label key.
            if (hasResist && hasWeak) {
                labelKey = "switch.tooltip.matchup.mixed";
                labelColor = 0xFFFFDD22;
            } else if (hasSuperWeak) {
                labelKey = "switch.tooltip.matchup.very_weak";
                labelColor = 0xFFFF4444;
            } else if (hasWeak) {
                labelKey = "switch.tooltip.matchup.weak";
                labelColor = 0xFFFF6666;
            } else if (hasImmune) {
                labelKey = "switch.tooltip.matchup.immune";
                labelColor = 0xFF55FF66;
            } else if (hasResist) {
                labelKey = "switch.tooltip.matchup.resists";
                labelColor = 0xFF55FF66;
            } else {
                labelKey = "switch.tooltip.matchup.neutral";
                labelColor = 0xFFAAAAAA;
            }

            // Build one component: "vs " + opponent.displayName + " (" + typeComponent + "): " + label
            class_5250 line = class_2561.method_43471("switch.tooltip.matchup.vs")
                .method_27694(s -> s.method_36139(0xFF888888))
                .method_10852(class_2561.method_43470(" ").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(class_2561.method_43470(opponent.displayName).method_27694(s -> s.method_36139(0xFFDDDDDD)))
                .method_10852(class_2561.method_43470(" (").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(typeComponent)
                .method_10852(class_2561.method_43470("): ").method_27694(s -> s.method_36139(0xFF888888)))
                .method_10852(class_2561.method_43471(labelKey).method_27694(s -> s.method_36139(labelColor)));

            // The line reads "vs <name> (<types>): <label>" and is built from a translated prefix
            // and label with literal name and punctuation. All colours are opaque ARGB.
            lines.add(new MatchupLineDisplay(line));
        }
        return lines;
    }

    /**
     * Get ElementalType objects from a Pokemon.
     * Uses comprehensive fallback methods to handle different Pokemon class structures.
     * Also checks for Tera type override - if Pokemon is Terastallized, uses Tera type instead of natural types.
     * Also checks for Randomizer Run types - if the Randomizer mod is active, uses randomized types.
     */
    private static List<ElementalType> getTypesFromPokemon(Object pokemon) {
        // Sources are tried in a fixed priority: Randomizer, Soak, Tera, Mega, then natural types.
        // Soak and Tera return at once, so Roost and Burn Up are never applied to them. Mega
        // applies Roost but not Burn Up.
        List<ElementalType> result = new ArrayList<>();
        // Wrap everything in try-catch to prevent crashes
        try {
            // Check for Randomizer Run types first; if none are found, fall through to normal type resolution
            String pokemonName = getPokemonSpeciesName(pokemon);
            String pokemonUUID = getPokemonUuidString(pokemon);
            try {
                // The Randomizer is reached only by reflection, so this class runs without it
                // installed. ClassNotFoundException is expected then and is silent.
                Class<?> randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
                Method isRunActive = randomizerClientClass.getMethod("isRunActive");
                // A null return here fails the unboxing and lands in the Throwable catch below,
                // which skips the Randomizer path.
                boolean isActive = (Boolean) isRunActive.invoke(null);
                if (isActive) {
                    String[] randomizedTypes = null;
                    // First try by UUID if available
                    if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
                        // Each UUID lookup has its own catch, so a missing method falls through to
                        // the next lookup instead of ending the Randomizer path.
                        try {
                            Method hasOpponentTypes = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
                            if ((Boolean) hasOpponentTypes.invoke(null)) {
                                Method getOpponentTypes = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
                                randomizedTypes = (String[]) getOpponentTypes.invoke(null, pokemonUUID);
                            }
                        } catch (Throwable ignored) {}
                        if (randomizedTypes == null || randomizedTypes.length == 0) {
                            try {
                                Method getWildTypes = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
                                randomizedTypes = (String[]) getWildTypes.invoke(null, pokemonUUID);
                            } catch (Throwable ignored) {}
                        }
                    }
                    // Try species + UUID lookup
                    if ((randomizedTypes == null || randomizedTypes.length == 0) && pokemonUUID != null && !pokemonUUID.isEmpty() && pokemonName != null) {
                        // Unlike the UUID lookups, this call and the species lookup below are not
                        // wrapped individually. Any failure ends the whole Randomizer path and
                        // falls through to normal resolution.
                        Method getTypesForPokemon = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
                        randomizedTypes = (String[]) getTypesForPokemon.invoke(null, pokemonName, pokemonUUID);
                    }
                    // Try direct species type map
                    if ((randomizedTypes == null || randomizedTypes.length == 0) && pokemonName != null) {
                        Method getTypesForSpecies = randomizerClientClass.getMethod("getTypesForSpecies", String.class);
                        randomizedTypes = (String[]) getTypesForSpecies.invoke(null, pokemonName);
                    }
                    // Type names that do not resolve are dropped. If none resolve, the method
                    // falls through to the later sources instead of returning an empty list.
                    if (randomizedTypes != null && randomizedTypes.length > 0) {
                        // Convert string types to ElementalType objects
                        for (String typeName : randomizedTypes) {
                            ElementalType type = stringToElementalType(typeName);
                            if (type != null) {
                                result.add(type);
                            }
                        }
                        if (!result.isEmpty()) {
                            CobblemonBattleInfoClient.debug("[CustomBattleController] Got {} randomized types from Randomizer for {} (UUID: {})", result.size(), pokemonName, pokemonUUID);
                            return result;
                        }
                    }
                    // Run is active but no types were found: fall through to normal resolution
                }
            } catch (ClassNotFoundException e) {
                // Randomizer mod not installed - this is expected if not using it
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[CustomBattleController] Failed to get randomized types: {}", t.getMessage());
            }
            // Check for Soak override - if Soaked, always Water type
            // Only check the specific Pokemon being displayed, not the attacker
            if (pokemonName != null && BattleMessageSubscriber.isSoaked(pokemonName)) {
                // If "water" does not resolve, the Soak override is skipped and Tera is tried
                // next.
                ElementalType waterType = stringToElementalType("water");
                if (waterType != null) {
                    result.add(waterType);
                    return result; // Return immediately - Soak overrides everything
                }
            }
            // Check for Tera type override - Terastallization changes the Pokemon's type temporarily
            // Only check the specific Pokemon being displayed, not the attacker
            if (pokemonName != null) {
                // The override lookups receive only the species name, not the UUID.
                String teraType = BattleMessageSubscriber.getTeraType(pokemonName);
                if (teraType != null && !teraType.isEmpty()) {
                    ElementalType teraElementType = stringToElementalType(teraType);
                    if (teraElementType != null) {
                        result.add(teraElementType);
                        // Return immediately with Tera type - Terastallization changes the Pokemon's type
                        return result;
                    }
                }
            }

            // Check for Mega Evolution type override
            // Only check the specific Pokemon being displayed, not the attacker
            if (pokemonName != null) {
                List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(pokemonName);
                if (megaTypes != null && !megaTypes.isEmpty()) {
                    // Mega Evolution detected - use mega types instead of natural types
                    for (String typeName : megaTypes) {
                        ElementalType megaType = stringToElementalType(typeName);
                        if (megaType != null) {
                            result.add(megaType);
                        }
                    }
                    
                    // If we found mega types, apply Roost and return (Burn Up is not applied here)
                    if (!result.isEmpty()) {
                        // Check for Roost - if active, this Pokemon doesn't have Flying type
                        if (BattleMessageSubscriber.isRoosted(pokemonName)) {
                            // Roost removes Flying. A pure Flying Mega is left as Normal rather
                            // than typeless.
                            result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                            // If Pokemon is pure Flying type, it becomes Normal type
                            if (result.isEmpty()) {
                                ElementalType normalType = stringToElementalType("normal");
                                if (normalType != null) {
                                    result.add(normalType);
                                }
                            }
                        }
                        return result;
                    }
                }
            }
            // Method 1: getPrimaryType() and getSecondaryType()
            try {
                // The primary type is added before the secondary getter is looked up. If
                // getSecondaryType is missing, the primary still counts. A null secondary, as on a
                // single-typed Pokemon, is skipped by the instanceof check.
                Method getPrimary = pokemon.getClass().getMethod("getPrimaryType");
                Object primary = getPrimary.invoke(pokemon);
                if (primary instanceof ElementalType) {
                    result.add((ElementalType) primary);
                }
                Method getSecondary = pokemon.getClass().getMethod("getSecondaryType");
                Object secondary = getSecondary.invoke(pokemon);
                if (secondary instanceof ElementalType) {
                    result.add((ElementalType) secondary);
                }
            } catch (Throwable e) {
                // getPrimaryType() or getSecondaryType() not available
            }
            // Methods 2 to 4 run only when method 1 produced nothing, and each one runs only while
            // types is still null.
            if (!result.isEmpty()) {
                CobblemonBattleInfoClient.debug("[CustomBattleController] Got {} types from getPrimaryType/getSecondaryType for {} (UUID: {})", result.size(), pokemonName, pokemonUUID);
            } else {
                // Method 2: Pokemon -> Form -> Types
                Object types = null;
                try {
                    Method getForm = pokemon.getClass().getMethod("getForm");
                    Object form = getForm.invoke(pokemon);
                    if (form != null) {
                        Method getTypes = form.getClass().getMethod("getTypes");
                        types = getTypes.invoke(form);
                    }
                } catch (Throwable e) {
                    // Form.getTypes failed
                }
                // Method 3: Pokemon -> Species -> Types
                if (types == null) {
                    try {
                        Method getSpecies = pokemon.getClass().getMethod("getSpecies");
                        Object species = getSpecies.invoke(pokemon);
                        if (species != null) {
                            Method getTypes = species.getClass().getMethod("getTypes");
                            types = getTypes.invoke(species);
                        }
                    } catch (Throwable e) {
                        // Species.getTypes failed
                    }
                }
                // Method 4: Pokemon -> getTypes() directly (last resort)
                if (types == null) {
                    try {
                        Method getTypes = pokemon.getClass().getMethod("getTypes");
                        types = getTypes.invoke(pokemon);
                    } catch (Throwable e) {
                        // pokemon.getTypes failed
                    }
                }
                // Convert types to ElementalType list
                if (types instanceof Iterable) {
                    for (Object type : (Iterable<?>) types) {
                        if (type instanceof ElementalType) {
                            result.add((ElementalType) type);
                        }
                    }
                }
            }
            // Check for Roost - if active, this Pokemon doesn't have Flying type
            if (pokemonName != null && BattleMessageSubscriber.isRoosted(pokemonName) && !result.isEmpty()) {
                result.removeIf(type -> {
                    String typeName = type.getName().toLowerCase();
                    return typeName.equals("flying");
                });
                // If Pokemon is pure Flying type, it becomes Normal type
                if (result.isEmpty()) {
                    ElementalType normalType = stringToElementalType("normal");
                    if (normalType != null) {
                        result.add(normalType);
                    }
                }
            }
            // Check for Burn Up override - if Burn Up was used, this Pokemon no longer has Fire type
            if (pokemonName != null && BattleMessageSubscriber.hasBurnedUp(pokemonName) && !result.isEmpty()) {
                result.removeIf(type -> {
                    String typeName = type.getName().toLowerCase();
                    return typeName.equals("fire");
                });
            }
            return result;
        }  catch (Throwable e) {
            return result;
        }

    }

    /**
     * Get types directly from a Pokemon object, honoring only the Tera and Soak overrides
     * (Roost, Burn Up, Mega Evolution and Randomizer types are not applied).
     * 
     * @param pokemon The Pokemon object to get types from
     * @param pokemonName The species name, used for the override lookups and debugging
     * @return List of ElementalTypes from the Pokemon (empty if not found), or null for a Stellar Tera type
     */
    private static List<ElementalType> getTypesDirectlyFromPokemon(Object pokemon, String pokemonName) {
        // Here Tera is checked before Soak, the reverse of getTypesFromPokemon. Callers must tell
        // null (Stellar) apart from an empty list (nothing found).
        List<ElementalType> result = new ArrayList<>();
        
        // Check for Tera type override first - if Pokemon is Terastallized, use Tera type
        if (pokemonName != null) {
            String teraType = BattleMessageSubscriber.getTeraType(pokemonName);
            if (teraType != null && !teraType.isEmpty()) {
                // Special handling for Stellar type - it's not a regular type, can't be converted
                if (teraType.equalsIgnoreCase("Stellar")) {
                    // Stellar is returned as null rather than empty because it has no
                    // ElementalType to convert to.
                    return null;
                }
                ElementalType teraElementType = stringToElementalType(teraType);
                if (teraElementType != null) {
                    result.add(teraElementType);
                    return result; // Return Tera type if Pokemon is Terastallized
                }
            }
            
            // Check for Soak override - if Soaked, always Water type
            if (BattleMessageSubscriber.isSoaked(pokemonName)) {
                ElementalType waterType = stringToElementalType("water");
                if (waterType != null) {
                    result.add(waterType);
                }
                // Unlike getTypesFromPokemon, Soak returns even when "water" does not resolve,
                // which yields an empty list.
                return result; // Return immediately - Soak overrides everything
            }
        }

        // Get types from the Pokemon object via getPrimaryType() and getSecondaryType()
        try {
            // A null pokemon or a missing getter lands in the catch below, which logs and returns
            // whatever was added before the failure.
            Method getPrimary = pokemon.getClass().getMethod("getPrimaryType");
            Object primary = getPrimary.invoke(pokemon);
            if (primary instanceof ElementalType) {
                result.add((ElementalType) primary);
            }
            Method getSecondary = pokemon.getClass().getMethod("getSecondaryType");
            Object secondary = getSecondary.invoke(pokemon);
            if (secondary instanceof ElementalType) {
                result.add((ElementalType) secondary);
            }
            CobblemonBattleInfoClient.debug("[CustomBattleController] Got {} types from Pokemon.getPrimaryType/getSecondaryType for {}", result.size(), pokemonName);
        } catch (Throwable e) {
            CobblemonBattleInfoClient.debug("[CustomBattleController] Failed to get types from Pokemon for {}: {}", pokemonName, e.getMessage());
        }

        return result;
    }

    /**
     * Convert string type name to ElementalType using Cobblemon's type registry.
     */
    private static ElementalType stringToElementalType(String typeName) {
        // Null or empty names return null without a registry lookup. Every caller here checks for
        // null before adding.
        if (typeName == null || typeName.isEmpty()) return null;
        try {
            Class<?> elementalTypesClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalTypes");
            Method getMethod = elementalTypesClass.getMethod("get", String.class);
            // Names are lowercased before the lookup, so "Fire" and "fire" resolve the same way.
            Object result = getMethod.invoke(null, typeName.toLowerCase());
            // Any lookup failure, or a result that is not an ElementalType, becomes null rather
            // than an exception.
            return result instanceof ElementalType ? (ElementalType) result : null;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("Could not resolve type: {}", typeName);
            return null;
        }
    }
}
