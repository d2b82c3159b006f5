package name.modid.client;

import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * All access to battle, party, move and ability objects goes through reflection by method or field
 * name. A renamed or missing member therefore makes a lookup fall through to the next source, or
 * return null or empty, rather than fail to compile.
 */
public class CustomBattleController {

    // Cache for tera types by Pokemon UUID
    // Format: Pokemon UUID -> Tera Type Name
    private static final java.util.Map<String, String> cachedTeraTypes = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Sources are tried in this order: synced data by UUID, the subscriber cache by species name,
     * the local player's party by UUID, getTeraType on the battle Pokemon, then
     * properties.create(). The first non-null, non-empty name wins. Null is returned when there is
     * no battle, no unanswered request, no active Pokemon, or every source fails. Any Throwable is
     * swallowed, so callers never see an exception.
     */
    private static String getActiveTeraType() {
        try {
            // Get active Pokemon from the current battle
            com.cobblemon.mod.common.client.battle.ClientBattle battle =
                com.cobblemon.mod.common.client.CobblemonClient.INSTANCE.getBattle();

            if (battle == null) {
                return null;
            }

            com.cobblemon.mod.common.client.battle.SingleActionRequest request =
                battle.getFirstUnansweredRequest();

            if (request == null) {
                return null;
            }

            com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon activePokemon =
                request.getActivePokemon();

            if (activePokemon == null) {
                return null;
            }

            // Get the Pokemon object
            Object battlePokemon = activePokemon.getBattlePokemon();
            if (battlePokemon == null) {
                return null;
            }

            // Get Pokemon UUID first - needed for party lookup
            java.util.UUID pokemonUuid = null;
            // Only NoSuchMethodException is handled here. Any other failure from invoke escapes to
            // the outer Throwable catch, ends the whole lookup with null and skips every later
            // source.
            try {
                java.lang.reflect.Method getUuidMethod = battlePokemon.getClass().getMethod("getUuid");
                Object uuidObj = getUuidMethod.invoke(battlePokemon);
                if (uuidObj instanceof java.util.UUID) {
                    pokemonUuid = (java.util.UUID) uuidObj;
                }
            } catch (NoSuchMethodException e) {
                // UUID not available, will try other methods
            }

            // First: try to get tera type from synced data
            if (pokemonUuid != null) {
                String syncedTeraType = name.modid.client.net.TeraTypeClientData.getTeraType(pokemonUuid.toString());
                // An empty synced value counts as absent and falls through to the next source.
                if (syncedTeraType != null && !syncedTeraType.isEmpty()) {
                    CobblemonBattleInfoClient.debug("[CustomController] Got tera type from synced data (PRIORITY 1): {}", syncedTeraType);
                    return syncedTeraType;
                }
            }

            // Try to get species name for BattleMessageSubscriber cache lookup
            String pokemonName = null;
            try {
                java.lang.reflect.Method getSpeciesMethod = battlePokemon.getClass().getMethod("getSpecies");
                Object species = getSpeciesMethod.invoke(battlePokemon);
                if (species != null) {
                    java.lang.reflect.Method getNameMethod = species.getClass().getMethod("getName");
                    pokemonName = (String) getNameMethod.invoke(species);
                }
            } catch (Exception e) {
                // Can't get species name
            }

            // Next: try BattleMessageSubscriber cache
            if (pokemonName != null) {
                // This cache is keyed by species name, not UUID. The "player"-scoped entry is
                // tried before the name-only entry.
                String subscriberTeraType = BattleMessageSubscriber.getTeraType("player", pokemonName);
                if (subscriberTeraType == null || subscriberTeraType.isEmpty()) {
                    subscriberTeraType = BattleMessageSubscriber.getTeraType(pokemonName);
                }
                if (subscriberTeraType != null && !subscriberTeraType.isEmpty()) {
                    CobblemonBattleInfoClient.debug("[CustomController] Got tera type from BattleMessageSubscriber: {}", subscriberTeraType);
                    if (pokemonUuid != null) {
                        // The subscriber result is also stored under the UUID string, but only
                        // when a UUID was found.
                        cachedTeraTypes.put(pokemonUuid.toString(), subscriberTeraType);
                    }
                    return subscriberTeraType;
                }
            }

            // Next: try to get tera type from party Pokemon by UUID
            if (pokemonUuid != null) {
                class_746 player = class_310.method_1551().field_1724;
                if (player != null) {
                    try {
                        // Try to get party using Cobblemon API
                        Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
                        java.lang.reflect.Field instanceField = cobblemonClass.getField("INSTANCE");
                        Object cobblemonInstance = instanceField.get(null);

                        if (cobblemonInstance != null) {
                            java.lang.reflect.Method getStorageMethod = cobblemonInstance.getClass().getMethod("getStorage");
                            Object storage = getStorageMethod.invoke(cobblemonInstance);

                            if (storage != null) {
                                // Get the player's party
                                Object party = null;
                                java.lang.reflect.Method getPartyMethod = null;

                                // Try to find getParty method with (UUID, RegistryAccess/Registries) signature
                                java.lang.reflect.Method[] methods = storage.getClass().getMethods();
                                Class<?> secondParamClass = null;

                                // The first two-argument getParty whose first parameter is UUID is
                                // used. getMethods() returns methods in no fixed order, so if
                                // several overloads match, which one is picked is not fixed.
                                for (java.lang.reflect.Method method : methods) {
                                    if (method.getName().equals("getParty") && method.getParameterCount() == 2) {
                                        Class<?>[] params = method.getParameterTypes();
                                        if (params[0] == java.util.UUID.class) {
                                            getPartyMethod = method;
                                            secondParamClass = params[1];
                                            break;
                                        }
                                    }
                                }

                                if (getPartyMethod != null && secondParamClass != null) {
                                    Object secondParam = null;
                                    // Figure out what second parameter to use (RegistryAccess or Registries enum)
                                    if (secondParamClass.isEnum()) {
                                        Object[] enumConstants = secondParamClass.getEnumConstants();
                                        if (enumConstants != null && enumConstants.length > 0) {
                                            secondParam = enumConstants[0]; // Try first enum value
                                        }
                                    } else if (secondParamClass.getName().contains("class_5455") || secondParamClass.getName().contains("RegistryAccess")) {
                                        // Try to get current registry access from minecraft world
                                        class_310 mc = class_310.method_1551();
                                        // With no world loaded there is no registry argument, so
                                        // the party source is skipped and the lookup moves on to
                                        // the battle Pokemon.
                                        if (mc.field_1687 != null) {
                                            secondParam = mc.field_1687.method_30349();
                                        }
                                    }

                                    if (secondParam != null) {
                                        party = getPartyMethod.invoke(storage, player.method_5667(), secondParam);
                                        if (party != null) {
                                            // Iterate through party to find Pokemon by UUID
                                            java.lang.reflect.Method iteratorMethod = party.getClass().getMethod("iterator");
                                            java.util.Iterator<?> iterator = (java.util.Iterator<?>) iteratorMethod.invoke(party);

                                            while (iterator.hasNext()) {
                                                Object pokemon = iterator.next();
                                                if (pokemon == null) continue;

                                                try {
                                                    java.lang.reflect.Method getUuidMethod = pokemon.getClass().getMethod("getUuid");
                                                    Object uuidObj = getUuidMethod.invoke(pokemon);

                                                    // equals is called on the known UUID, so a null
                                                    // uuidObj simply fails to match instead of throwing.
                                                    if (pokemonUuid.equals(uuidObj)) {
                                                        // Found matching Pokemon by UUID
                                                        java.lang.reflect.Method getTeraTypeMethod = pokemon.getClass().getMethod("getTeraType");
                                                        Object teraType = getTeraTypeMethod.invoke(pokemon);

                                                        if (teraType != null) {
                                                            String teraTypeName = getTeraTypeName(teraType);
                                                            if (teraTypeName != null) {
                                                                CobblemonBattleInfoClient.debug("[CustomController] Got tera type from party (PRIORITY 1): {}", teraTypeName);
                                                                return teraTypeName;
                                                            }
                                                        }
                                                        // The search stops at the UUID match even when its
                                                        // tera type cannot be named. The lookup then
                                                        // continues with the later sources instead of
                                                        // scanning further party members.
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    // Continue to next Pokemon
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type from party: {}", e.getMessage());
                    }
                }
            }

            // Next: try getTeraType directly on the BattlePokemon object
            try {
                // A missing getTeraType is ignored quietly. Any other failure is logged. Both
                // cases fall through to the properties fallback.
                java.lang.reflect.Method getTeraTypeMethod = battlePokemon.getClass().getMethod("getTeraType");
                Object teraType = getTeraTypeMethod.invoke(battlePokemon);

                if (teraType != null) {
                    String teraTypeName = getTeraTypeName(teraType);
                    if (teraTypeName != null) {
                        CobblemonBattleInfoClient.debug("[CustomController] Got tera type from battlePokemon: {}", teraTypeName);
                        return teraTypeName;
                    }
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            } catch (Exception e) {
                CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type from battlePokemon: {}", e.getMessage());
            }

            // This is the last source. Every failure on this path returns null.
            try {
                // Get properties from BattlePokemon (fallback - may not have current tera type in battle)
                java.lang.reflect.Method getPropertiesMethod =
                    battlePokemon.getClass().getMethod("getProperties");
                Object properties = getPropertiesMethod.invoke(battlePokemon);

                if (properties == null) {
                    return null;
                }

                // Get the Pokemon object from properties
                java.lang.reflect.Method createMethod = properties.getClass().getMethod("create");
                Object pokemon = createMethod.invoke(properties);

                if (pokemon == null) {
                    return null;
                }

                // Get tera type from Pokemon (fallback - may not have current tera type in battle)
                java.lang.reflect.Method getTeraTypeMethod = pokemon.getClass().getMethod("getTeraType");
                Object teraType = getTeraTypeMethod.invoke(pokemon);

                if (teraType == null) {
                    return null;
                }

                // Extract the type name
                String teraTypeName = getTeraTypeName(teraType);
                if (teraTypeName == null) {
                    return null;
                }
                CobblemonBattleInfoClient.debug("[CustomController] Got tera type from properties.create() (fallback): {}", teraTypeName);
                return teraTypeName;
            } catch (Exception e) {
                CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type from properties.create(): {}", e.getMessage());
                return null;
            }

        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[CustomController] Error getting active tera type: {}", t.getMessage());
            return null;
        }
    }

    /**
     * Extracts the tera type name from a TeraType or ElementalType object
     */
    private static String getTeraTypeName(Object teraType) {
        if (teraType == null) {
            return null;
        }

        // Try to get showdownId first
        try {
            // showdownId is preferred. getType().getName() is tried only when showdownId does not
            // exist. If showdownId exists but throws, or returns something that is not a String,
            // the result is null and getType is not tried.
            java.lang.reflect.Method showdownIdMethod = teraType.getClass().getMethod("showdownId");
            return (String) showdownIdMethod.invoke(teraType);
        } catch (NoSuchMethodException ignore) {
            // Try getType (for ElementalType) and get its name
            try {
                java.lang.reflect.Method getTypeMethod = teraType.getClass().getMethod("getType");
                Object elementalType = getTypeMethod.invoke(teraType);
                if (elementalType == null) {
                    return null;
                }
                java.lang.reflect.Method getNameMethod = elementalType.getClass().getMethod("getName");
                return (String) getNameMethod.invoke(elementalType);
            } catch (Exception e) {
                CobblemonBattleInfoClient.debug("[CustomController] Failed to get tera type name: {}", e.getMessage());
                return null;
            }
        } catch (Exception e) {
            CobblemonBattleInfoClient.debug("[CustomController] Failed to call showdownId: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Extract ability name from Pokemon object
     */
    private static String getAbilityFromPokemon(Object pokemon) {
        // Each getter that exists but returns null moves on to the next approach. An empty name
        // counts as missing. An exception other than NoSuchMethodException from any invoke aborts
        // the whole method with null.
        try {
            // Get the ability object
            Object ability = null;
            String[] abilityMethods = {"getAbility", "ability"};
            for (String methodName : abilityMethods) {
                try {
                    java.lang.reflect.Method method = pokemon.getClass().getMethod(methodName);
                    ability = method.invoke(pokemon);
                    if (ability != null) break;
                } catch (NoSuchMethodException e) {
                    // Try next method
                }
            }

            if (ability == null) return null;

            // Extract ability name - try multiple approaches
            String abilityName = null;

            // Try getDisplayName first
            try {
                java.lang.reflect.Method getDisplayName = ability.getClass().getMethod("getDisplayName");
                Object displayName = getDisplayName.invoke(ability);
                if (displayName != null) {
                    // Try getString() first, then toString()
                    try {
                        java.lang.reflect.Method getString = displayName.getClass().getMethod("getString");
                        Object text = getString.invoke(displayName);
                        if (text != null) {
                            abilityName = text.toString();
                        }
                    } catch (NoSuchMethodException e) {
                        // Fall back to toString
                        abilityName = displayName.toString();
                    }
                }
            } catch (NoSuchMethodException e) {
                // Try other methods
            }

            // Try getName() as fallback
            if (abilityName == null || abilityName.isEmpty()) {
                try {
                    java.lang.reflect.Method getName = ability.getClass().getMethod("getName");
                    Object nameValue = getName.invoke(ability);
                    if (nameValue != null) {
                        abilityName = nameValue.toString();
                    }
                } catch (NoSuchMethodException e) {
                    // Try getTemplate().getName() or getTemplate().getDisplayName()
                }
            }

            // Try getTemplate().getDisplayName() or getTemplate().getName()
            if (abilityName == null || abilityName.isEmpty()) {
                try {
                    java.lang.reflect.Method getTemplate = ability.getClass().getMethod("getTemplate");
                    Object template = getTemplate.invoke(ability);
                    if (template != null) {
                        // Try getDisplayName on template
                        try {
                            java.lang.reflect.Method getDisplayName = template.getClass().getMethod("getDisplayName");
                            Object displayName = getDisplayName.invoke(template);
                            if (displayName != null) {
                                try {
                                    java.lang.reflect.Method getString = displayName.getClass().getMethod("getString");
                                    Object text = getString.invoke(displayName);
                                    if (text != null) {
                                        abilityName = text.toString();
                                    }
                                } catch (NoSuchMethodException e) {
                                    abilityName = displayName.toString();
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            // Try getName on template
                        }

                        if (abilityName == null || abilityName.isEmpty()) {
                            java.lang.reflect.Method getName = template.getClass().getMethod("getName");
                            Object nameValue = getName.invoke(template);
                            if (nameValue != null) {
                                abilityName = nameValue.toString();
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // Couldn't get it
                }
            }

            // Clean up the name if we got one
            if (abilityName == null || abilityName.isEmpty()) {
                return null;
            }

            // Remove namespace prefix (e.g., "cobblemon:" or "minecraft:")
            if (abilityName.contains(":")) {
                abilityName = abilityName.substring(abilityName.indexOf(":") + 1);
            }

            // Remove package prefix if present (e.g., "ironbarbs" from "cobblemon.ability.ironbarbs")
            if (abilityName.contains(".")) {
                int lastDot = abilityName.lastIndexOf(".");
                if (lastDot >= 0 && lastDot < abilityName.length() - 1) {
                    abilityName = abilityName.substring(lastDot + 1);
                }
            }

            // Try translation keys before formatting
            // Try the key with the raw name (lowercase, as it appears in the key)
            String translationKey = "cobblemon.ability." + abilityName.toLowerCase();
            class_2561 translated = class_2561.method_43471(translationKey);
            String translatedName = translated.getString();

            // If we got a translation, return it (don't format - translations are already properly formatted)
            if (!translatedName.equals(translationKey)) {
                return translatedName;
            }

            // Only format if we couldn't get a translation
            return formatMoveName(abilityName);
        } catch (Throwable e) {
            return null;
        }
    }

        /**
         * Extract Pokemon from a switch button tile
         * Switch buttons should have a way to access the Pokemon they represent
         */
        private static Object getPokemonFromSwitchTile(Object switchTile) {
            try {
                // Try common getter methods
                String[] getterMethods = {"getPokemon", "pokemon", "getBattlePokemon"};
                for (String getterName : getterMethods) {
                    try {
                        java.lang.reflect.Method method = switchTile.getClass().getMethod(getterName);
                        Object result = method.invoke(switchTile);
                        if (result != null) {
                            return result;
                        }
                    } catch (NoSuchMethodException e) {
                        continue;
                    }
                }

                // Try field access
                Class<?> clazz = switchTile.getClass();
                while (clazz != null && clazz != Object.class) {
                    java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                    for (java.lang.reflect.Field field : fields) {
                        String fieldName = field.getName().toLowerCase();
                        if (fieldName.contains("pokemon")) {
                            field.setAccessible(true);
                            Object result = field.get(switchTile);
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }

                return null;
            } catch (Throwable e) {
                return null;
            }
        }

        /**
         * Nothing is recorded when the tile is null or no Pokemon can be read from it.
         */
        private static void rememberSwitchSelectionFromTile(Object tile) {
            if (tile == null) {
                return;
            }

            Object pokemon = getPokemonFromSwitchTile(tile);
            if (pokemon == null) {
                return;
            }

            // Bind this switch selection to the current battle request.
            LocalBattlePartyTracker.rememberSwitchSelectionForCurrentRequest(pokemon);
        }

    /**
     * Extract all moves from a Pokemon object
     */
    private static List<String> getMovesFromPokemon(Object pokemon) {
        List<String> moves = new ArrayList<>();
        try {
            // Try multiple ways to get the moveset
            Object moveSet = null;
            String[] moveSetMethods = {"getMoveSet", "getMoves", "moveSet", "moves", "getMoveset"};
            for (String methodName : moveSetMethods) {
                try {
                    java.lang.reflect.Method method = pokemon.getClass().getMethod(methodName);
                    moveSet = method.invoke(pokemon);
                    if (moveSet != null) break;
                } catch (NoSuchMethodException e) {
                    // Try next method
                }
            }

            // Try field access if method doesn't work
            if (moveSet == null) {
                Class<?> clazz = pokemon.getClass();
                // The break only leaves the inner loop. The moveSet == null condition is what
                // stops the climb to superclasses once any field whose name contains "move" holds
                // a value.
                while (clazz != null && clazz != Object.class && moveSet == null) {
                    java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                    for (java.lang.reflect.Field field : fields) {
                        String fieldName = field.getName().toLowerCase();
                        if (fieldName.contains("move")) {
                            field.setAccessible(true);
                            moveSet = field.get(pokemon);
                            if (moveSet != null) break;
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }

            if (moveSet == null) {
                return moves;
            }

            // Try to iterate moves
            Iterable<?> moveIterable = null;

            // Try getMoves() method first
            try {
                // A getMoves() result on the move set is preferred over iterating the move set
                // itself. toList() is used only when neither gives an Iterable.
                java.lang.reflect.Method getMovesMethod = moveSet.getClass().getMethod("getMoves");
                Object movesObj = getMovesMethod.invoke(moveSet);
                if (movesObj instanceof Iterable) {
                    moveIterable = (Iterable<?>) movesObj;
                }
            } catch (NoSuchMethodException e) {
                // Try direct Iterable
            }

            if (moveIterable == null && moveSet instanceof Iterable) {
                moveIterable = (Iterable<?>) moveSet;
            }

            // Try toList() as last resort
            if (moveIterable == null) {
                try {
                    java.lang.reflect.Method toListMethod = moveSet.getClass().getMethod("toList");
                    Object listObj = toListMethod.invoke(moveSet);
                    if (listObj instanceof Iterable) {
                        moveIterable = (Iterable<?>) listObj;
                    }
                } catch (NoSuchMethodException e) {
                    // Give up
                }
            }

            if (moveIterable != null) {
                for (Object move : moveIterable) {
                    if (move == null) continue;

                    String moveName = null;
                    // Getters are tried in this order. getTemplate is used only through its
                    // getName. Other results are turned into names with toString(), so the text
                    // depends on what the getter returns.
                    String[] nameMethods = {"getName", "getDisplayName", "name", "getTemplate"};
                    for (String nameMethod : nameMethods) {
                        try {
                            java.lang.reflect.Method method = move.getClass().getMethod(nameMethod);
                            Object result = method.invoke(move);
                            if (result != null) {
                                if (nameMethod.equals("getTemplate")) {
                                    if (result != null) {
                                        try {
                                            java.lang.reflect.Method getName = result.getClass().getMethod("getName");
                                            Object nameResult = getName.invoke(result);
                                            if (nameResult != null) {
                                                moveName = nameResult.toString();
                                                break;
                                            }
                                        } catch (NoSuchMethodException e) {
                                            // Continue
                                        }
                                    }
                                } else {
                                    moveName = result.toString();
                                    break;
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            // Try next method
                        }
                    }

                    if (moveName != null && !moveName.isEmpty()) {
                        moves.add(moveName);
                    }
                }
            }
        } catch (Throwable e) {
            // Return what was collected if extraction failed
        }
        return moves;
    }

    /**
     * Format move name from ID to proper capitalized format
     * e.g., "icy_wind" -> "Icy Wind"
     * e.g., "earthpower" -> "Earth Power"
     */
    private static String formatMoveName(String moveName) {
        if (moveName == null || moveName.isEmpty()) {
            return "";
        }

        // Remove prefixes like "cobblemon:" or "minecraft:" if present
        if (moveName.contains(":")) {
            moveName = moveName.substring(moveName.indexOf(":") + 1);
        }

        // Replace underscores with spaces
        String cleanedName = moveName.replace("_", " ");

        // If it's all one word and long, try to split concatenated words
        if (!cleanedName.contains(" ") && cleanedName.length() > 6) {
            // Try common word boundaries for Pokemon move names
            cleanedName = splitConcatenatedWords(cleanedName.toLowerCase());
        }

        // Capitalize each word
        String[] words = cleanedName.split(" ");
        // Empty pieces from repeated spaces are skipped, so the output has single spaces. The
        // first letter is upper-cased and the rest lower-cased: "THUNDER bolt" becomes "Thunder
        // Bolt".
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                if (result.length() > 0) result.append(" ");
                result.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    result.append(word.substring(1).toLowerCase());
                }
            }
        }
        return result.toString();
    }

    /**
     * Split concatenated words for move names
     * Examples:
     * "thunderbolt" -> "thunder bolt"
     * "earthpower" -> "earth power"
     * "icywind" -> "icy wind"
     */
    private static String splitConcatenatedWords(String name) {
        // Common Pokemon move word parts
        String[] parts = {
                "thunder", "shadow", "dragon", "psychic", "sacred", "ancient", "bullet", "cosmic", "double", "energy",
                "extreme", "future", "giga", "harsh", "heavy", "hyper", "leafy", "mega", "night", "origin", "phantom",
                "power", "quick", "rapid", "razor", "seismic", "signal", "solar", "spacial", "stealth", "strange",
                "super", "water", "weather", "wicked", "destiny", "natural", "refresh", "punishment", "confusion",
                "fire", "ice", "rock", "steel", "fairy", "dark", "ghost", "grass", "ground", "flying", "poison",
                "bug", "electric", "fighting", "normal", "beam", "blast", "blitz", "blow", "bomb", "breath", "buzz",
                "cannon", "charge", "claw", "combat", "crash", "cutter", "dance", "drain", "edge", "energy", "fang",
                "force", "gem", "gleam", "hammer", "head", "horn", "impact", "kick", "leaf", "meteor", "mash",
                "palm", "peck", "power", "pulse", "punch", "rage", "rush", "seed", "slam", "slash", "slide",
                "smash", "sneak", "speed", "spin", "storm", "strike", "sweep", "swing", "tackle", "tail",
                "terrain", "throw", "toss", "veil", "wave", "wheel", "whip", "wind", "wing", "gift", "bond", "switch",
                "gun", "ally", "stomping", "tantrum", "plot", "smack", "attack", "ball", "burst", "ray", "shot"
        };

        // The first entry in parts that is a prefix wins, in array order, not by length. A longer
        // part must come before any shorter part it starts with: "leafy" is listed before "leaf",
        // so "leafblade" does not match "leafy" and falls to "leaf", giving "leaf blade".
        String result = name.toLowerCase();
        StringBuilder output = new StringBuilder();

        // The loop always ends. Every pass either removes a non-empty part or a non-empty leading
        // slice, or appends the rest and breaks.
        while (!result.isEmpty()) {
            boolean foundMatch = false;

            // Try to find a word part at the start
            for (String part : parts) {
                if (result.startsWith(part)) {
                    if (output.length() > 0) output.append(" ");
                    output.append(part);
                    result = result.substring(part.length());
                    foundMatch = true;
                    break;
                }
            }

            // If no part starts the string, the earliest part found at index above zero splits it.
            // The text before that part becomes its own word. On equal start indexes the earlier
            // array entry wins, because the comparison is strict. Example: "earthpower" has no
            // prefix match, "power" is found at 5, so "earth" is emitted and "power" is then
            // matched as a prefix, giving "earth power".
            if (!foundMatch) {
                // Try finding word parts anywhere in remaining string
                boolean foundAnyMatch = false;
                int bestMatchStart = result.length();
                String bestMatch = null;

                for (String part : parts) {
                    int index = result.indexOf(part);
                    if (index > 0 && index < bestMatchStart) {
                        bestMatchStart = index;
                        bestMatch = part;
                    }
                }

                if (bestMatch != null && bestMatchStart > 0) {
                    // Add the part before the match as one word
                    if (output.length() > 0) output.append(" ");
                    output.append(result.substring(0, bestMatchStart));
                    result = result.substring(bestMatchStart);
                    foundAnyMatch = true;
                }

                if (!foundAnyMatch) {
                    // No more matches found, add rest as one word
                    if (output.length() > 0) output.append(" ");
                    output.append(result);
                    break;
                }
            }
        }

        return output.toString();
    }

    /**
     * Determine the specific gimmick type from a gimmick button
     */
    private static String getGimmickType(Object gimmickButton) {
        try {
            try {
                java.lang.reflect.Method getGimmick = gimmickButton.getClass().getMethod("getGimmick");
                Object gimmick = getGimmick.invoke(gimmickButton);
                if (gimmick != null) {
                    String gimmickStr = gimmick.toString().toLowerCase();
                    return gimmickStr;
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            }

            try {
                java.lang.reflect.Method getType = gimmickButton.getClass().getMethod("getType");
                Object type = getType.invoke(gimmickButton);
                if (type != null) {
                    String typeStr = type.toString().toLowerCase();
                    return typeStr;
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            }

            try {
                java.lang.reflect.Method getName = gimmickButton.getClass().getMethod("getName");
                Object nameValue = getName.invoke(gimmickButton);
                if (nameValue != null) {
                    String nameStr = nameValue.toString().toLowerCase();
                    return nameStr;
                }
            } catch (NoSuchMethodException ignore) {
                // Try other methods
            }

            // Try checking class fields
            Class<?> clazz = gimmickButton.getClass();
            // Every field of the button and its superclasses is read, and inaccessible or failing
            // fields are skipped one by one. The order of fields within a class is not fixed.
            while (clazz != null && clazz != Object.class) {
                java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                for (java.lang.reflect.Field f : fields) {
                    try {
                        f.setAccessible(true);
                        Object value = f.get(gimmickButton);
                        if (value != null) {
                            String valueStr = value.toString().toLowerCase();
                            if (valueStr.contains("mega") || valueStr.contains("tera") || 
                                valueStr.contains("dynamax") || valueStr.contains("zmove") ||
                                valueStr.contains("z_move") || valueStr.contains("gigantamax")) {
                                return valueStr;
                            }
                        }
                    } catch (Throwable ignore) {
                        // Continue
                    }
                }
                clazz = clazz.getSuperclass();
            }

            return "";
        } catch (Throwable t) {
            CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error getting gimmick type: {}", t.getMessage());
            return "";
        }
    }

    /**
     * Check if a tile is the back button in battle UI
     */
    private static boolean isBackButton(Object tile) {
        if (tile == null) {
            return false;
        }

        String className = tile.getClass().getName();
        return className.contains("BackButton") || className.contains("BattleBackButton");
    }
}
