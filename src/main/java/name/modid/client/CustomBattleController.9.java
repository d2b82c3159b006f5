package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;

import net.minecraft.class_437;

/**
 * Custom Battle Controller for keyboard and controller navigation.
 */
public class CustomBattleController {

    /**
     * These are shared across every battle screen. cachedTiles is valid only for cachedScreen,
     * compared by identity.
     */
    private static String currentSelectionType = "none";
    private static Object[] cachedTiles = null;
    private static class_437 cachedScreen = null;

    private static List<MoveDisplayInfo> getMovesWithPPFromPokemon(Object pokemon) {
        List<MoveDisplayInfo> result = new ArrayList<>();
        try {
            // Get Pokemon name or species for tracking
            String pokemonName = getPokemonSpeciesName(pokemon);

            // Try common method names for moveset access
            Object moveSet = null;
            // Names are tried in order and the first non-null result wins. Any reflection failure
            // other than a missing method reaches the outer catch and ends the whole listing.
            for (String methodName : new String[]{"getMoveSet", "getMoves", "moveSet", "moves", "getMoveset"}) {
                try {
                    Method method = pokemon.getClass().getMethod(methodName);
                    moveSet = method.invoke(pokemon);
                    if (moveSet != null) break;
                } catch (NoSuchMethodException ignored) {}
            }

            if (moveSet == null) return result;

            // Get the actual list of moves
            Iterable<?> moveIterable = null;

            // Try getting moves list from moveSet
            try {
                // A getMoves list on the move set is preferred over iterating the move set itself.
                Method getMovesMethod = moveSet.getClass().getMethod("getMoves");
                Object movesObj = getMovesMethod.invoke(moveSet);
                if (movesObj instanceof Iterable<?>) {
                    moveIterable = (Iterable<?>) movesObj;
                }
            } catch (NoSuchMethodException ignored) {}

            // If moveSet itself is iterable
            if (moveIterable == null && moveSet instanceof Iterable<?>) {
                moveIterable = (Iterable<?>) moveSet;
            }

            if (moveIterable != null) {
                for (Object move : moveIterable) {
                    if (move == null) continue;

                    String moveName = null;
                    int currentPP = 0;
                    int maxPP = 0;

                    // Get move name
                    for (String methodName : new String[]{"getName", "getDisplayName", "name"}) {
                        try {
                            Method method = move.getClass().getMethod(methodName);
                            Object nameResult = method.invoke(move);
                            if (nameResult != null) {
                                moveName = nameResult.toString();
                                break;
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Try to get name from template if direct method failed
                    if (moveName == null) {
                        try {
                            Method getTemplate = move.getClass().getMethod("getTemplate");
                            Object template = getTemplate.invoke(move);
                            if (template != null) {
                                Method nameMethod = template.getClass().getMethod("getName");
                                Object nameResult = nameMethod.invoke(template);
                                if (nameResult != null) {
                                    moveName = nameResult.toString();
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Get current PP
                    try {
                        Method getPP = move.getClass().getMethod("getCurrentPp");
                        Object ppResult = getPP.invoke(move);
                        if (ppResult instanceof Number) {
                            currentPP = ((Number) ppResult).intValue();
                        }
                    } catch (NoSuchMethodException e1) {
                        try {
                            Method getPP = move.getClass().getMethod("getPp");
                            Object ppResult = getPP.invoke(move);
                            if (ppResult instanceof Number) {
                                currentPP = ((Number) ppResult).intValue();
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Get Max PP
                    try {
                        Method getMaxPP = move.getClass().getMethod("getMaxPp");
                        Object maxPPResult = getMaxPP.invoke(move);
                        if (maxPPResult instanceof Number) {
                            maxPP = ((Number) maxPPResult).intValue();
                        }
                    } catch (NoSuchMethodException e) {
                        // Try to get it from template
                        try {
                            Method getTemplate = move.getClass().getMethod("getTemplate");
                            Object template = getTemplate.invoke(move);
                            if (template != null) {
                                Method ppMethod = template.getClass().getMethod("getPp");
                                Object ppResult = ppMethod.invoke(template);
                                if (ppResult instanceof Number) {
                                    maxPP = ((Number) ppResult).intValue();
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // When only current PP is known it doubles as the max, so 15 current with 0
                    // max is shown as 15/15; both stay 0 when neither is found.
                    if (maxPP == 0 && currentPP > 0) maxPP = currentPP;

                    // Check if we have battle-tracked PP data and use it instead
                    if (moveName != null) {
                        // PP tracked during the battle replaces the values read from the move
                        // object. The first sighting of a move seeds the tracker with the object's
                        // values, and later calls then read back the tracked numbers. The key is
                        // the species name, which may be null.
                        int[] battleTrackedPP = BattleMessageSubscriber.getMovePP(pokemonName, moveName);
                        if (battleTrackedPP != null) {
                            currentPP = battleTrackedPP[0];
                            maxPP = battleTrackedPP[1];
                            CobblemonBattleInfoClient.debug("[CustomController] Using BATTLE-TRACKED PP for {}'s {} -> {}/{}",
                                pokemonName, moveName, currentPP, maxPP);
                        } else {
                            // Initialize tracking for this move
                            BattleMessageSubscriber.initializeMovePP(pokemonName, moveName, currentPP, maxPP);
                            CobblemonBattleInfoClient.debug("[CustomController] Initialized PP tracking for {}'s {} -> {}/{}",
                                pokemonName, moveName, currentPP, maxPP);
                        }
                    }

                    // Get move type
                    Object moveType = null;
                    // This stays null unless the template is a MoveTemplate, even when a type is
                    // still found through reflection.
                    MoveTemplate moveTemplate = null;

                    // Try to get type from template first
                    try {
                        // A missing getTemplate, or a template without getElementalType, both lead
                        // to trying getElementalType on the move itself.
                        Method getTemplate = move.getClass().getMethod("getTemplate");
                        Object template = getTemplate.invoke(move);
                        if (template != null) {
                            if (template instanceof MoveTemplate) {
                                moveTemplate = (MoveTemplate) template;
                            }
                            Method getElementalType = template.getClass().getMethod("getElementalType");
                            moveType = getElementalType.invoke(template);
                        }
                    } catch (NoSuchMethodException ignored) {
                        // Try direct method on move as fallback
                        try {
                            Method getElementalType = move.getClass().getMethod("getElementalType");
                            moveType = getElementalType.invoke(move);
                        } catch (NoSuchMethodException ignored2) {}
                    }

                    // Fallback for type methods
                    if (moveType == null) {
                        // getType is tried only when both elemental-type lookups gave null.
                        try {
                            Method getType = move.getClass().getMethod("getType");
                            moveType = getType.invoke(move);
                        } catch (NoSuchMethodException ignored) {}
                    }

                    // Moves with a null or empty name are left out. An empty name was still passed
                    // to PP tracking above.
                    if (moveName != null && !moveName.isEmpty()) {
                        // Format the display name (keep internal name separate)
                        String displayName = moveName;
                        double effectChance = 0.0;
                        String effectDescription = null;

                        // Try to get display name from template
                        try {
                            Method getTemplate = move.getClass().getMethod("getTemplate");
                            Object template = getTemplate.invoke(move);
                            if (template != null) {
                                // Try to get display name
                                try {
                                    Method getDisplayName = template.getClass().getMethod("getDisplayName");
                                    Object displayNameComponent = getDisplayName.invoke(template);
                                    // When the template has no display name the raw internal name
                                    // is kept unformatted; only an exception switches to
                                    // formatMoveName.
                                    if (displayNameComponent != null) {
                                        Method getString = displayNameComponent.getClass().getMethod("getString");
                                        displayName = getString.invoke(displayNameComponent).toString();
                                    }
                                } catch (Exception ex) {
                                    // Fallback to formatted name
                                    displayName = formatMoveName(moveName);
                                }

                                // Get effect chance
                                try {
                                    Method getEffectChance = template.getClass().getMethod("getEffectChance");
                                    Object chanceResult = getEffectChance.invoke(template);
                                    if (chanceResult instanceof Number) {
                                        effectChance = ((Number) chanceResult).doubleValue();
                                    }
                                } catch (Exception ignored) {}

                                // Mark that the move has a secondary effect
                                if (effectChance > 0) {
                                    // An empty string, not null, marks a move with a secondary
                                    // effect; null means none, so readers must test for null
                                    // rather than emptiness.
                                    effectDescription = "";
                                }
                            }
                        } catch (Exception e) {
                            // If we can't get from template, use formatted name
                            displayName = formatMoveName(moveName);
                        }

                        // Create move object with all info
                        result.add(new MoveDisplayInfo(moveName, displayName, moveTemplate, currentPP, maxPP, moveType,
                                effectChance, effectDescription));
                    }
                }
            }

            return result;
        } catch (Throwable e) {
            // Silently handle errors
        }
        // Errors are swallowed, so callers get whatever moves were collected before the failure,
        // possibly none.
        return result;
    }

    /**
     * Get the canonical species name for a Pokemon.
     */
    private static String getPokemonSpeciesName(Object pokemon) {
        // Lookup order is species name, then display name, then getName. The same Pokemon must
        // resolve to the same string each time, because PP tracking is keyed by it.
        if (pokemon == null) return null;

        try {
            // Try species first
            try {
                Method getSpecies = pokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(pokemon);
                if (species != null) {
                    Method getName = species.getClass().getMethod("getName");
                    Object nameObj = getName.invoke(species);
                    if (nameObj != null) {
                        return nameObj.toString();
                    }
                }
            } catch (NoSuchMethodException ignored) {}

            // Fallback to display name if species not accessible
            try {
                Method getDisplayName = pokemon.getClass().getMethod("getDisplayName");
                Object nameObj = getDisplayName.invoke(pokemon);
                if (nameObj != null) {
                    return nameObj.toString();
                }
            } catch (NoSuchMethodException ignored) {}

            // Last resort: try getName
            try {
                Method getName = pokemon.getClass().getMethod("getName");
                Object nameObj = getName.invoke(pokemon);
                // A null from getName ends the search with null.
                return (nameObj != null) ? nameObj.toString() : null;
            } catch (NoSuchMethodException ignored) {}
        } catch (Throwable ignored) {}

        return null;
    }

    /**
     * Extract the Pokemon UUID string from the given object or a Pokemon it wraps.
     */
    private static String getPokemonUuidString(Object pokemon) {
        if (pokemon == null) {
            return null;
        }

        // Only values that parse as a UUID are accepted, so a plain numeric id such as 42 is
        // skipped and the next name is tried.
        for (String methodName : new String[]{"getUuid", "getUUID", "uuid", "getId", "getIdAsString"}) {
            try {
                Method getUuidMethod = pokemon.getClass().getMethod(methodName);
                Object uuidObj = getUuidMethod.invoke(pokemon);
                if (uuidObj == null) {
                    continue;
                }

                String uuidStr = uuidObj.toString();
                if (!isValidUuidString(uuidStr)) {
                    continue;
                }

                return uuidStr;
            } catch (Throwable ignored) {
                // Continue trying other names.
            }
        }

        try {
            Class<?> clazz = pokemon.getClass();
            while (clazz != null && clazz != Object.class) {
                for (Field field : clazz.getDeclaredFields()) {
                    // The match is case-insensitive: any field name containing uuid, or one named
                    // exactly id.
                    String fieldName = field.getName().toLowerCase();
                    if (!fieldName.contains("uuid") && !fieldName.equals("id")) {
                        continue;
                    }

                    // If setAccessible or field.get throws, the rest of the field scan is
                    // abandoned and wrapper inspection follows.
                    field.setAccessible(true);
                    Object uuidObj = field.get(pokemon);
                    if (uuidObj == null) {
                        continue;
                    }

                    String uuidStr = uuidObj.toString();
                    if (isValidUuidString(uuidStr)) {
                        return uuidStr;
                    }
                }
                // Superclasses are walked up to but not including Object, since getDeclaredFields
                // misses inherited fields.
                clazz = clazz.getSuperclass();
            }
        } catch (Throwable ignored) {
            // Fall through to wrapper inspection.
        }

        for (String methodName : new String[]{"getPokemon", "pokemon", "getOriginalPokemon", "getEffectedPokemon"}) {
            try {
                Method method = pokemon.getClass().getMethod(methodName);
                Object inner = method.invoke(pokemon);
                // Skipping a wrapper that returns itself stops the recursive call below from
                // looping on the same object.
                if (inner == null || inner == pokemon) {
                    continue;
                }

                String innerUuid = getPokemonUuidString(inner);
                if (innerUuid != null && !innerUuid.isEmpty()) {
                    return innerUuid;
                }
            } catch (Throwable ignored) {
                // Continue trying other inner names.
            }
        }

        return null;
    }

    /**
     * Null and empty are rejected before parsing. Any string UUID.fromString rejects counts as
     * invalid rather than raising.
     */
    private static boolean isValidUuidString(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        try {
            java.util.UUID.fromString(value);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Get speed for tooltip - uses the displayed battle speed value.
     */
    private static Integer getActualSwitchTooltipSpeed(Object pokemon) {
        return BattlePokemonSpeedResolver.resolveDisplayedSpeed(pokemon);
    }

    /**
     * The outer key is the lowercased species name and the inner key the lowercased move name,
     * mapping to {currentPP, maxPP}.
     */
    private static final java.util.Map<String, java.util.Map<String, int[]>> cachedPartyPP = new java.util.concurrent.ConcurrentHashMap<>();
    private static void refreshPartyPPData() {
        // The cache is emptied before reading, so any early return or exception leaves it empty or
        // partly filled rather than stale.
        cachedPartyPP.clear();

        try {
            // Get party PP data using reflection
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Method getStorage = cobblemonClass.getMethod("getStorage");
            // The method is invoked with a null receiver, so getStorage has to be static for this
            // to work.
            Object storage = getStorage.invoke(null);
            if (storage == null) return;

            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc.field_1724 == null) return;

            // Get party using reflection
            Method getParty = storage.getClass().getMethod("getParty", net.minecraft.class_1657.class);
            Object party = getParty.invoke(storage, mc.field_1724);
            if (party == null) return;

            // Iterate party using reflection
            Method iterator = party.getClass().getMethod("iterator");
            Object iter = iterator.invoke(party);

            if (iter instanceof java.util.Iterator<?>) {
                java.util.Iterator<?> it = (java.util.Iterator<?>) iter;
                while (it.hasNext()) {
                    Object pokemon = it.next();
                    if (pokemon == null) continue;

                    // Get Pokemon species name
                    String pokemonName = getPokemonSpeciesName(pokemon);
                    if (pokemonName == null) continue;

                    java.util.Map<String, int[]> movePPMap = new java.util.concurrent.ConcurrentHashMap<>();

                    Object moveSet = null;
                    try {
                        Method getMoveSet = pokemon.getClass().getMethod("getMoveSet");
                        moveSet = getMoveSet.invoke(pokemon);
                    } catch (NoSuchMethodException ignored) {}

                    if (moveSet == null) continue;

                    Iterable<?> moveIterable = null;
                    try {
                        Method getMoves = moveSet.getClass().getMethod("getMoves");
                        Object movesObj = getMoves.invoke(moveSet);
                        if (movesObj instanceof Iterable<?>) {
                            moveIterable = (Iterable<?>) movesObj;
                        }
                    } catch (NoSuchMethodException ignored) {}

                    if (moveIterable == null && moveSet instanceof Iterable<?>) {
                        moveIterable = (Iterable<?>) moveSet;
                    }

                    if (moveIterable != null) {
                        for (Object move : moveIterable) {
                            if (move == null) continue;

                            String moveName = null;
                            int currentPP = 0;
                            int maxPP = 0;

                            // Get move name
                            try {
                                Method getName = move.getClass().getMethod("getName");
                                Object nameResult = getName.invoke(move);
                                if (nameResult != null) moveName = nameResult.toString();
                            } catch (NoSuchMethodException ignored) {
                                try {
                                    Method getTemplate = move.getClass().getMethod("getTemplate");
                                    Object template = getTemplate.invoke(move);
                                    if (template != null) {
                                        Method templateName = template.getClass().getMethod("getName");
                                        Object nameResult = templateName.invoke(template);
                                        if (nameResult != null) moveName = nameResult.toString();
                                    }
                                } catch (NoSuchMethodException ignored2) {}
                            }

                            // Get current PP
                            try {
                                Method getCurrentPp = move.getClass().getMethod("getCurrentPp");
                                Object ppResult = getCurrentPp.invoke(move);
                                if (ppResult instanceof Number) currentPP = ((Number) ppResult).intValue();
                            } catch (NoSuchMethodException ignored) {
                                try {
                                    Method getPp = move.getClass().getMethod("getPp");
                                    Object ppResult = getPp.invoke(move);
                                    if (ppResult instanceof Number) currentPP = ((Number) ppResult).intValue();
                                } catch (NoSuchMethodException ignored2) {}
                            }

                            // Get max PP
                            try {
                                // There is no template fallback here, so max PP stays 0 when
                                // getMaxPp is absent.
                                Method getMaxPp = move.getClass().getMethod("getMaxPp");
                                Object maxResult = getMaxPp.invoke(move);
                                if (maxResult instanceof Number) maxPP = ((Number) maxResult).intValue();
                            } catch (NoSuchMethodException ignored) {}

                            if (moveName != null && !moveName.isEmpty()) {
                                movePPMap.put(moveName.toLowerCase(), new int[]{currentPP, maxPP});
                            }
                        }
                    }

                    if (!movePPMap.isEmpty()) {
                        // Keys are lowercased, and a second party member of the same species
                        // overwrites the first. A Pokemon with no named moves is not cached at
                        // all.
                        cachedPartyPP.put(pokemonName.toLowerCase(), movePPMap);
                        CobblemonBattleInfoClient.debug("[CustomController] Cached PP for {}: {}", pokemonName, movePPMap.size() + " moves");
                    }
                }
            }
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[CustomController] Error refreshing party PP: {}", t.getMessage());
        }
    }

    /**
     * Get PP for a Pokemon's move from the party.
     * Returns [currentPP, maxPP] or null if not found.
     */
    private static int[] getPartyPokemonMovePP(String pokemonName, String moveName) {
        if (pokemonName == null || moveName == null) return null;

        String lowerPokemon = pokemonName.toLowerCase();
        String lowerMove = moveName.toLowerCase();

        java.util.Map<String, int[]> moves = cachedPartyPP.get(lowerPokemon);
        if (moves != null) {
            // Once the species is found, a missing move returns null without searching the other
            // Pokemon.
            return moves.get(lowerMove);
        }

        // Fallback: search all Pokemon
        for (java.util.Map<String, int[]> moveMap : cachedPartyPP.values()) {
            if (moveMap.containsKey(lowerMove)) {
                return moveMap.get(lowerMove);
            }
        }

        return null;
    }

    // ============================================================================================
    // CONTROL STATE
    // ============================================================================================

    private static final java.util.Map<String, String> cachedTeraTypes = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Clear the Tera type cache.
     */
    public static void clearTeraTypeCache() {
        cachedTeraTypes.clear();
        CobblemonBattleInfoClient.debug("[CustomController] Tera type cache cleared");
    }

    /**
     * These values match the GLFW key and action codes.
     */
    private static final int GLFW_KEY_UP = 265;
    private static final int GLFW_KEY_DOWN = 264;
    private static final int GLFW_KEY_LEFT = 263;
    private static final int GLFW_KEY_RIGHT = 262;
    private static final int GLFW_KEY_W = 87;
    private static final int GLFW_KEY_A = 65;
    private static final int GLFW_KEY_S = 83;
    private static final int GLFW_KEY_D = 68;
    private static final int GLFW_KEY_ENTER = 257;
    private static final int GLFW_KEY_KP_ENTER = 335;
    private static final int GLFW_KEY_SPACE = 32;
    private static final int GLFW_KEY_BACKSPACE = 259;
    private static final int GLFW_KEY_ESCAPE = 256;
    private static final int GLFW_PRESS = 1;
    private static final float STICK_DEADZONE = 0.5F;

    /**
     * Track mouse clicks on SwitchTiles to remember which Pokemon the player selected.
     */
    public static void recordSwitchSelectionFromMouseClick(class_437 gui, double mouseX, double mouseY, int button) {
        // Button 0 is the left mouse button; other buttons and a null screen are ignored.
        if (button != 0 || gui == null) return; // Only track left clicks

        Object[] tiles = cachedTiles;
        // The tiles are rescanned when the cache is empty, belongs to another screen, or the mode
        // is not switch.
        if ((tiles == null || tiles.length == 0) || cachedScreen != gui || !"switch".equals(currentSelectionType)) {
            tiles = findBattleOptionTiles(gui);
        }

        // The mode is checked again after the scan, so only switch mode records a choice.
        if (!"switch".equals(currentSelectionType) || tiles == null) return;

        // Find which SwitchTile was clicked
        for (Object tile : tiles) {
            if (tile == null) continue;
            String tileClass = tile.getClass().getName();

            // Tiles are recognised by class-name substring, so any class whose name contains
            // SwitchTile qualifies.
            if (tileClass.contains("SwitchTile")) {
                int tileX = getTileX(tile);
                int tileY = getTileY(tile);
                int tileW = getTileWidth(tile);
                int tileH = getTileHeight(tile);

                // Bounds are half-open: a tile at x=10 with width 20 covers 10 up to but not
                // including 30, so a click on a shared edge hits only one tile.
                if (mouseX >= tileX && mouseX < tileX + tileW &&
                    mouseY >= tileY && mouseY < tileY + tileH) {

                    rememberSwitchSelectionFromTile(tile);

                    // The first tile hit wins, and later overlapping tiles are not checked.
                    return;
                }
            }
        }
    }
}
