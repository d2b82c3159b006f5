package name.modid.client;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.BattleLogEntry;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Colorizes battle messages (moves, effects, weather, Pokemon names).
 */
public class BattleMessageColorizer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(BattleMessageColorizer.class);
    
    // Type colors, 24-bit RGB (0xRRGGBB)
    private static final Map<String, Integer> TYPE_COLORS = new HashMap<>();
    /**
     * Both tables use lowercase keys: TYPE_COLORS maps the eighteen type names to 0xRRGGBB colors,
     * and MOVE_TO_TYPE maps English move names, in spaced and compact spellings, to those type
     * names. resolveMoveType reads MOVE_TO_TYPE only after textToMoveType misses, so registered
     * battle metadata takes precedence over this built-in table. A type that has no TYPE_COLORS
     * entry yields no color anywhere.
     */
    private static final Map<String, String> MOVE_TO_TYPE = new HashMap<>();
    
    // Game-specific colors
    private static final int COLOR_SANDSTORM = 0xC2A64D;   // Sand for sandstorm
    private static final int COLOR_RAIN = 0x6890F0;        // Blue for rain
    private static final int COLOR_SUN = 0xF8D030;         // Yellow for harsh sunlight
    private static final int COLOR_HAIL = 0x98D8D8;        // Light blue for hail
    private static final int COLOR_SNOW = 0xB8E0E0;        // Pale blue for snow
    /**
     * COLOR_PLAYER and COLOR_OPPONENT mark which side a name or actor belongs to. The same two
     * values are repeated in the stat, effectiveness, miss and damage-band constants, so changing
     * one of these does not change those.
     */
    private static final int COLOR_PLAYER = 0x55FF55;      // Green for player Pokemon
    private static final int COLOR_OPPONENT = 0xFF5555;    // Red for opponent Pokemon
    
    // Status effect colors
    private static final int COLOR_POISON = 0xA040A0;      // Purple for poison
    private static final int COLOR_BURN = 0xF08030;        // Orange for burn
    private static final int COLOR_PARALYSIS = 0xF8D030;   // Yellow for paralysis
    private static final int COLOR_SLEEP = 0x705898;       // Muted purple for sleep
    private static final int COLOR_FREEZE = 0x98D8D8;      // Light blue for freeze
    private static final int COLOR_CONFUSION = 0xF85888;   // Pink for confusion
    
    // Stat change colors
    private static final int COLOR_STAT_UP = 0x55FF55;     // Green for stat increase
    private static final int COLOR_STAT_DOWN = 0xFF5555;   // Red for stat decrease
    
    // Effectiveness colors
    private static final int COLOR_SUPER_EFFECTIVE = 0x55FF55;   // Green for super effective
    private static final int COLOR_NOT_EFFECTIVE = 0xAAAAAA;     // Gray for not very effective
    private static final int COLOR_CRITICAL = 0xFFAA00;          // Orange for critical hits
    private static final int COLOR_MISS = 0xFF5555;              // Red for miss
    /**
     * The three damage colors are picked by getDamagePercentColor from the number inside a '(NN%)'
     * suffix, using the two thresholds that follow.
     */
    private static final int COLOR_DAMAGE_LOW = 0x55FF55;        // Green under 25%
    private static final int COLOR_DAMAGE_MEDIUM = 0xF8D030;     // Yellow from 25% to 50%
    private static final int COLOR_DAMAGE_HIGH = 0xFF5555;       // Red from 50% up
    /**
     * Thresholds are exclusive upper bounds: 24.9 is low, 25.0 through 49.9 is medium, and 50.0
     * and above is high. A suffix whose number cannot be parsed counts as 0 and lands in the low
     * band.
     */
    private static final float LOW_DAMAGE_PERCENT_THRESHOLD = 25.0f;
    private static final float HIGH_DAMAGE_PERCENT_THRESHOLD = 50.0f;
    /**
     * Finds '(NN%)' or '(NN.N%)' anywhere in a string and captures the number in group 1. There is
     * no sign and no inner space, so '(12 %)' or '(-5%)' stay unmatched and render as ordinary
     * text.
     */
    private static final Pattern MOVE_DAMAGE_SUFFIX_PATTERN = Pattern.compile("\\((\\d+(?:\\.\\d+)?)%\\)");
    /**
     * Matches a whole string that ends in a damage suffix. Group 1 lazily takes the text before
     * it, group 2 the suffix with its leading whitespace, and group 3 the number. 'Tackle (37.5%)'
     * gives 'Tackle', ' (37.5%)' and 37.5, which lets used-move parsing split the move name from
     * the damage.
     */
    private static final Pattern TRAILING_MOVE_DAMAGE_SUFFIX_PATTERN =
        Pattern.compile("^(.*?)(\\s*\\((\\d+(?:\\.\\d+)?)%\\))$");
    
    // Special effects colors
    private static final int COLOR_MEGA_EVOLUTION = 0xAA55FF;    // Purple for Mega Evolution
    /**
     * Gold is applied to ability names by translateAndColorizeAbilityMessage; the purple is used
     * for the mega phrase in colorizeMegaEvolutionPhrase.
     */
    private static final int COLOR_ABILITY = 0xFFD700;           // Gold for ability activation
    
    // Store player Pokemon name
    private static String playerName = null;
    // Store full set of opponent Pokemon variants (normalized + compact)
    private static final Set<String> opponentPokemonNames = ConcurrentHashMap.newKeySet();
    // Registered battle metadata
    private static final Map<String, String> textToMoveType = new HashMap<>(); // localized move name -> type
    /**
     * Maps localized display names, in both spaced and compact forms, to normalized move ids.
     * resolveMoveIdForDisplayName reads it before falling back to the compact name itself.
     */
    private static final Map<String, String> textToMoveId = new HashMap<>(); // localized move name/id -> moveId
    /**
     * Values carry a kind that readers switch on: 'status:<code>', 'effectiveness:<kind>',
     * 'ability:<id>', the bare 'miss' and 'critical', or whatever registerEffectMetadata stores,
     * such as the 'mega_evolved' value colorizeLineByParts looks for. Status, effectiveness, miss
     * and critical keys are whole lines matched by equality, while ability and mega keys are
     * matched as substrings of a line.
     */
    private static final Map<String, String> textToEffectType = new HashMap<>(); // localized text -> effect metadata
    /**
     * Keyed by the whole line, trimmed and lowercased. A hit in colorizeLineByParts or
     * enhanceLineWithoutBattleLogColoring bypasses every heuristic and styles just the stored move
     * inside that line.
     */
    private static final Map<String, MoveLineOverride> textToMoveLineOverride = new HashMap<>();
    /**
     * Starts at class-load time and is reset whenever the metadata maps are cleared;
     * clearOldMetadataIfNeeded compares the current time against it with a fixed 30-minute
     * threshold.
     */
    private static long lastMetadataClearTime = System.currentTimeMillis();
    private static final long METADATA_CLEAR_INTERVAL = 60000;
    // Track opponent name (trainer name)
    private static String opponentName = null;
    // Track active weather for proper colorization
    private static String activeWeatherType = null; // Current weather id, e.g. "sandstorm", "rain", "hail", or null
    // Track last color used for damage continuation
    private static Integer lastColor = null;
    /**
     * Together with lastColor, this lets getColorForText give a short uncolored line the color of
     * the line just before it, provided the line arrives within COLOR_TIMEOUT_MS of the last
     * colored or carried line.
     */
    private static long lastColorTime = 0;
    /**
     * The 100 ms is measured on the wall clock between successive getColorForText calls, so the
     * carry-over links only lines processed in the same burst, such as a move line and its damage
     * line.
     */
    private static final long COLOR_TIMEOUT_MS = 100; // Reset color after 100ms
    
    static {
        // Static initialization runs in textual order, so TYPE_COLORS and MOVE_TO_TYPE already
        // exist when these methods fill them; moving this block above those declarations would
        // make the puts hit null maps.
        initTypeColors();
        initMoveTypes();
        opponentName = null;
        activeWeatherType = null;
        lastColor = null;
        lastColorTime = 0;
    }
    
    /**
     * Register move metadata
     * @param localizedMoveName Localized move name (e.g., "Trueno" in Spanish)
     * @param moveType Move type (e.g., "electric")
     */
    public static void registerMoveMetadata(String localizedMoveName, String moveType) {
        // Passing a null id stores the type mapping but adds nothing to textToMoveId, so later
        // display-name-to-id lookups fall back to the compact name.
        registerMoveMetadata(localizedMoveName, moveType, null);
    }

    /**
     * Registers a localized move name under two keys: the trimmed lowercase text, and its
     * normalizeMoveId compact form, which drops every character outside a-z, 0-9 and underscore.
     * 'Thunder Punch' with id 'thunderpunch' gives the keys 'thunder punch' and 'thunderpunch',
     * both mapped to 'electric' and to that id. Accented letters vanish from the compact key. A
     * name with no ASCII letters, digits or underscores has no compact key, so only its spaced
     * form is stored.
     */
    public static void registerMoveMetadata(String localizedMoveName, String moveType, String moveId) {
        if (localizedMoveName != null && moveType != null) {
            String key = localizedMoveName.trim().toLowerCase(Locale.ROOT);
            String value = moveType.trim().toLowerCase(Locale.ROOT);
            textToMoveType.put(key, value);
            String normalizedMoveId = normalizeMoveId(moveId);
            String compactKey = normalizeMoveId(localizedMoveName);
            // The compact key is skipped when it equals the spaced key, as for one-word ASCII
            // names like 'tackle'.
            if (compactKey != null && !compactKey.equals(key)) {
                textToMoveType.put(compactKey, value);
            }
            // Ids are recorded only when the supplied id normalizes to something non-empty;
            // otherwise any earlier id entries under these keys stay as they were.
            if (normalizedMoveId != null) {
                textToMoveId.put(key, normalizedMoveId);
                if (compactKey != null && !compactKey.equals(key)) {
                    textToMoveId.put(compactKey, normalizedMoveId);
                }
            }
            CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered move metadata: '{}' -> type '{}' (id: '{}')",
                    key, value, normalizedMoveId);
            // Every registration path runs the stale-metadata check, so clearing happens lazily on
            // the next write rather than on a timer.
            clearOldMetadataIfNeeded();
        }
    }
    
    /**
     * Remove stored move metadata for a localized move name.
     */
    public static void removeMoveMetadata(String localizedMoveName) {
        if (localizedMoveName == null) return;

        String key = localizedMoveName.trim().toLowerCase(Locale.ROOT);
        String compactKey = normalizeMoveId(localizedMoveName);
        // The id and compact entries are removed only when the spaced key still had a type entry.
        // If it was already gone, this call changes nothing except running the stale-metadata
        // check.
        if (textToMoveType.remove(key) != null) {
            textToMoveId.remove(key);
            if (compactKey != null && !compactKey.equals(key)) {
                textToMoveType.remove(compactKey);
                textToMoveId.remove(compactKey);
            }
            CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Removed move metadata for '{}'", key);
        }
        clearOldMetadataIfNeeded();
    }

    public static void registerMoveLineOverride(String localizedLineText, String localizedMoveName, String moveType) {
        registerMoveLineOverride(localizedLineText, localizedMoveName, moveType, null);
    }

    /**
     * Ties one exact battle line to the move it mentions. The line key is trimmed and lowercased.
     * The move name keeps its original case because it is later used as a case-insensitive word
     * pattern inside the line. The type is lowercased and the id normalized. A blank line, move
     * name or type makes the call a no-op, while a null id is allowed. Registering the same line
     * again replaces the earlier override.
     */
    public static void registerMoveLineOverride(String localizedLineText, String localizedMoveName, String moveType, String moveId) {
        String lineKey = normalizeTextLookupKey(localizedLineText);
        String moveKey = localizedMoveName == null ? null : localizedMoveName.trim();
        String typeKey = moveType == null ? null : moveType.trim().toLowerCase(Locale.ROOT);
        String moveIdKey = normalizeMoveId(moveId);
        if (lineKey == null || moveKey == null || moveKey.isEmpty() || typeKey == null || typeKey.isEmpty()) {
            return;
        }

        textToMoveLineOverride.put(lineKey, new MoveLineOverride(moveKey, typeKey, moveIdKey));
        CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered move line override: '{}' -> '{}' ({}, id={})",
                localizedLineText, moveKey, typeKey, moveIdKey);
        clearOldMetadataIfNeeded();
    }

    /**
     * Clears all four battle-scoped metadata maps and restarts the 30-minute clock. Player and
     * opponent names, the active weather and the opponent species set are left alone; they have
     * their own setters and clearOpponentPokemon.
     */
    public static void clearBattleScopedMetadata() {
        textToMoveType.clear();
        textToMoveId.clear();
        textToEffectType.clear();
        textToMoveLineOverride.clear();
        lastMetadataClearTime = System.currentTimeMillis();
    }
    
    /**
     * Register effect metadata
     * @param localizedEffectName Localized effect name
     * @param effectType Effect type
     */
    public static void registerEffectMetadata(String localizedEffectName, String effectType) {
        // Stores the effect type as given, trimmed and lowercased, with no prefix added. Only
        // values that the readers recognize get a color, such as 'miss', 'critical',
        // 'mega_evolved', or strings the caller has already prefixed like 'status:brn'.
        if (localizedEffectName != null && effectType != null) {
            textToEffectType.put(localizedEffectName.trim().toLowerCase(Locale.ROOT), effectType.trim().toLowerCase(Locale.ROOT));
            clearOldMetadataIfNeeded();
        }
    }
    
    /**
     * Clear old metadata if the interval has passed AND battle is inactive
     */
    private static void clearOldMetadataIfNeeded() {
        // 1800000 ms is 30 minutes. Clearing is skipped while a Cobblemon battle is active, and
        // the timestamp is reset only after a clear, so during a long battle every registration
        // repeats this reflective check.
        long now = System.currentTimeMillis();
        if (now - lastMetadataClearTime > 1800000) { // 30 minutes - only clear if very old
            try {
                // Cobblemon is reached by reflection through CobblemonClient.INSTANCE.getBattle().
                // Any Throwable along the way, from a missing class to a failed invoke, is
                // swallowed and leaves the maps and the timer as they were.
                Class<?> cobblemonClientClass = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
                Object instance = cobblemonClientClass.getField("INSTANCE").get(null);
                Method getBattle = instance.getClass().getMethod("getBattle");
                Object battle = getBattle.invoke(instance);
                
                // Only clear if NOT in battle and metadata is very old
                if (battle == null) {
                    CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Clearing metadata (30min timeout, not in battle)");
                    textToMoveType.clear();
                    textToMoveId.clear();
                    textToEffectType.clear();
                    textToMoveLineOverride.clear();
                    lastMetadataClearTime = now;
                }
            } catch (Throwable e) {
                // Cobblemon not available
            }
        }
    }
    
    /**
     * Colors are 0xRRGGBB for the eighteen standard types, keyed by lowercase id. 'stellar' has no
     * entry here and is drawn separately by createRainbowText.
     */
    private static void initTypeColors() {
        TYPE_COLORS.put("normal", 0xFFFFFF);     // White
        TYPE_COLORS.put("fire", 0xFF8800);       // Orange
        TYPE_COLORS.put("water", 0x3399FF);      // Blue
        TYPE_COLORS.put("electric", 0xFFFF00);   // Yellow
        TYPE_COLORS.put("grass", 0x228B22);      // Forest green
        TYPE_COLORS.put("ice", 0xADD8E6);        // Light blue
        TYPE_COLORS.put("fighting", 0xC03028);   // Brick red
        TYPE_COLORS.put("poison", 0x9932CC);     // Purple
        TYPE_COLORS.put("ground", 0xD2B48C);     // Tan
        TYPE_COLORS.put("flying", 0xE6E6FA);     // Lavender
        TYPE_COLORS.put("psychic", 0xDDA0DD);    // Plum
        TYPE_COLORS.put("bug", 0x90EE90);        // Light green
        TYPE_COLORS.put("rock", 0x8B7355);       // Brown
        TYPE_COLORS.put("ghost", 0x8B008B);      // Dark magenta
        TYPE_COLORS.put("dragon", 0x6A5ACD);     // Slate blue
        TYPE_COLORS.put("dark", 0x555555);       // Dark gray
        TYPE_COLORS.put("steel", 0xC0C0C0);      // Silver
        TYPE_COLORS.put("fairy", 0xFFB6D9);      // Pink
    }
    
    /**
     * Keys are lowercase English move names. Spaced spellings come first, then a block of compact
     * spellings without spaces, hyphens or apostrophes. This lets text such as 'FireBlast', or
     * 'Will O Wisp' (which resolveMoveType's space-removing retry strips to 'willowisp'), still
     * resolve. HashMap.put replaces, so when a key is put more than once, the last put decides its
     * type.
     */
    private static void initMoveTypes() {
        // Fire type moves
        MOVE_TO_TYPE.put("flamethrower", "fire");
        MOVE_TO_TYPE.put("fire blast", "fire");
        MOVE_TO_TYPE.put("ember", "fire");
        MOVE_TO_TYPE.put("fire punch", "fire");
        MOVE_TO_TYPE.put("fire fang", "fire");
        MOVE_TO_TYPE.put("heat wave", "fire");
        MOVE_TO_TYPE.put("flare blitz", "fire");
        MOVE_TO_TYPE.put("overheat", "fire");
        MOVE_TO_TYPE.put("sacred fire", "fire");
        MOVE_TO_TYPE.put("inferno", "fire");
        MOVE_TO_TYPE.put("flame wheel", "fire");
        MOVE_TO_TYPE.put("flame burst", "fire");
        MOVE_TO_TYPE.put("will-o-wisp", "fire");
        MOVE_TO_TYPE.put("sunny day", "fire");
        MOVE_TO_TYPE.put("blaze kick", "fire");
        MOVE_TO_TYPE.put("lava plume", "fire");
        MOVE_TO_TYPE.put("magma storm", "fire");
        MOVE_TO_TYPE.put("flame charge", "fire");
        MOVE_TO_TYPE.put("incinerate", "fire");
        MOVE_TO_TYPE.put("mystical fire", "fire");
        MOVE_TO_TYPE.put("heat crash", "fire");
        MOVE_TO_TYPE.put("burn up", "fire");
        MOVE_TO_TYPE.put("pyro ball", "fire");
        MOVE_TO_TYPE.put("burning jealousy", "fire");
        MOVE_TO_TYPE.put("eruption", "fire");
        MOVE_TO_TYPE.put("blast burn", "fire");
        MOVE_TO_TYPE.put("blue flare", "fire");
        MOVE_TO_TYPE.put("fusion flare", "fire");
        MOVE_TO_TYPE.put("v-create", "fire");
        
        // Water type moves
        MOVE_TO_TYPE.put("surf", "water");
        MOVE_TO_TYPE.put("hydro pump", "water");
        MOVE_TO_TYPE.put("water gun", "water");
        MOVE_TO_TYPE.put("waterfall", "water");
        MOVE_TO_TYPE.put("aqua tail", "water");
        MOVE_TO_TYPE.put("scald", "water");
        MOVE_TO_TYPE.put("bubble beam", "water");
        MOVE_TO_TYPE.put("rain dance", "water");
        MOVE_TO_TYPE.put("aqua jet", "water");
        MOVE_TO_TYPE.put("hydro cannon", "water");
        MOVE_TO_TYPE.put("water pulse", "water");
        MOVE_TO_TYPE.put("muddy water", "water");
        MOVE_TO_TYPE.put("origin pulse", "water");
        MOVE_TO_TYPE.put("liquidation", "water");
        
        // Grass type moves
        MOVE_TO_TYPE.put("solar beam", "grass");
        MOVE_TO_TYPE.put("leaf blade", "grass");
        MOVE_TO_TYPE.put("razor leaf", "grass");
        MOVE_TO_TYPE.put("energy ball", "grass");
        MOVE_TO_TYPE.put("giga drain", "grass");
        MOVE_TO_TYPE.put("mega drain", "grass");
        MOVE_TO_TYPE.put("seed bomb", "grass");
        MOVE_TO_TYPE.put("wood hammer", "grass");
        MOVE_TO_TYPE.put("power whip", "grass");
        MOVE_TO_TYPE.put("leaf storm", "grass");
        MOVE_TO_TYPE.put("synthesis", "grass");
        MOVE_TO_TYPE.put("grassy terrain", "grass");
        MOVE_TO_TYPE.put("spore", "grass");
        MOVE_TO_TYPE.put("sleep powder", "grass");
        MOVE_TO_TYPE.put("stun spore", "grass");
        MOVE_TO_TYPE.put("cotton spore", "grass");
        MOVE_TO_TYPE.put("cotton down", "grass");
        MOVE_TO_TYPE.put("leech seed", "grass");
        MOVE_TO_TYPE.put("leechseed", "grass");
        MOVE_TO_TYPE.put("ingrain", "grass");
        
        // Electric type moves
        MOVE_TO_TYPE.put("thunderbolt", "electric");
        MOVE_TO_TYPE.put("thunder", "electric");
        MOVE_TO_TYPE.put("thunder wave", "electric");
        MOVE_TO_TYPE.put("volt tackle", "electric");
        MOVE_TO_TYPE.put("wild charge", "electric");
        MOVE_TO_TYPE.put("thunder punch", "electric");
        MOVE_TO_TYPE.put("thunder fang", "electric");
        MOVE_TO_TYPE.put("discharge", "electric");
        MOVE_TO_TYPE.put("electric terrain", "electric");
        MOVE_TO_TYPE.put("volt switch", "electric");
        MOVE_TO_TYPE.put("spark", "electric");
        MOVE_TO_TYPE.put("thunder shock", "electric");
        MOVE_TO_TYPE.put("zap cannon", "electric");
        MOVE_TO_TYPE.put("bolt strike", "electric");
        
        // Ice type moves
        MOVE_TO_TYPE.put("ice beam", "ice");
        MOVE_TO_TYPE.put("blizzard", "ice");
        MOVE_TO_TYPE.put("ice punch", "ice");
        MOVE_TO_TYPE.put("ice fang", "ice");
        MOVE_TO_TYPE.put("aurora veil", "ice");
        MOVE_TO_TYPE.put("hail", "ice");
        MOVE_TO_TYPE.put("snowscape", "ice");
        MOVE_TO_TYPE.put("icicle crash", "ice");
        MOVE_TO_TYPE.put("avalanche", "ice");
        MOVE_TO_TYPE.put("freeze-dry", "ice");
        MOVE_TO_TYPE.put("ice shard", "ice");
        MOVE_TO_TYPE.put("aurora beam", "ice");
        MOVE_TO_TYPE.put("glaciate", "ice");
        
        // Fighting type moves
        MOVE_TO_TYPE.put("close combat", "fighting");
        MOVE_TO_TYPE.put("dynamic punch", "fighting");
        MOVE_TO_TYPE.put("focus blast", "fighting");
        MOVE_TO_TYPE.put("aura sphere", "fighting");
        MOVE_TO_TYPE.put("cross chop", "fighting");
        MOVE_TO_TYPE.put("high jump kick", "fighting");
        MOVE_TO_TYPE.put("brick break", "fighting");
        MOVE_TO_TYPE.put("mach punch", "fighting");
        MOVE_TO_TYPE.put("drain punch", "fighting");
        MOVE_TO_TYPE.put("hammer arm", "fighting");
        MOVE_TO_TYPE.put("superpower", "fighting");
        MOVE_TO_TYPE.put("seismic toss", "fighting");
        MOVE_TO_TYPE.put("karate chop", "fighting");
        MOVE_TO_TYPE.put("bulk up", "fighting");
        
        // Poison type moves
        MOVE_TO_TYPE.put("sludge bomb", "poison");
        MOVE_TO_TYPE.put("sludge wave", "poison");
        MOVE_TO_TYPE.put("poison jab", "poison");
        MOVE_TO_TYPE.put("toxic", "poison");
        MOVE_TO_TYPE.put("toxic spikes", "poison");
        MOVE_TO_TYPE.put("poison fang", "poison");
        MOVE_TO_TYPE.put("gunk shot", "poison");
        MOVE_TO_TYPE.put("cross poison", "poison");
        MOVE_TO_TYPE.put("venoshock", "poison");
        MOVE_TO_TYPE.put("acid", "poison");
        MOVE_TO_TYPE.put("acid spray", "poison");
        MOVE_TO_TYPE.put("poison gas", "poison");
        MOVE_TO_TYPE.put("baneful bunker", "poison");
        
        // Ground type moves
        MOVE_TO_TYPE.put("earthquake", "ground");
        MOVE_TO_TYPE.put("earth power", "ground");
        MOVE_TO_TYPE.put("dig", "ground");
        MOVE_TO_TYPE.put("bulldoze", "ground");
        MOVE_TO_TYPE.put("drill run", "ground");
        MOVE_TO_TYPE.put("sand tomb", "ground");
        MOVE_TO_TYPE.put("high horsepower", "ground");
        MOVE_TO_TYPE.put("stomping tantrum", "ground");
        MOVE_TO_TYPE.put("precipice blades", "ground");
        MOVE_TO_TYPE.put("mud shot", "ground");
        MOVE_TO_TYPE.put("mud-slap", "ground");
        MOVE_TO_TYPE.put("bone rush", "ground");
        MOVE_TO_TYPE.put("bonemerang", "ground");
        MOVE_TO_TYPE.put("spikes", "ground");
        
        // Flying type moves
        MOVE_TO_TYPE.put("fly", "flying");
        MOVE_TO_TYPE.put("aerial ace", "flying");
        MOVE_TO_TYPE.put("brave bird", "flying");
        MOVE_TO_TYPE.put("air slash", "flying");
        MOVE_TO_TYPE.put("hurricane", "flying");
        MOVE_TO_TYPE.put("sky attack", "flying");
        MOVE_TO_TYPE.put("acrobatics", "flying");
        MOVE_TO_TYPE.put("roost", "flying");
        MOVE_TO_TYPE.put("wing attack", "flying");
        MOVE_TO_TYPE.put("peck", "flying");
        MOVE_TO_TYPE.put("drill peck", "flying");
        MOVE_TO_TYPE.put("tailwind", "flying");
        MOVE_TO_TYPE.put("defog", "flying");
        
        // Psychic type moves
        MOVE_TO_TYPE.put("psychic", "psychic");
        MOVE_TO_TYPE.put("psyshock", "psychic");
        MOVE_TO_TYPE.put("zen headbutt", "psychic");
        MOVE_TO_TYPE.put("future sight", "psychic");
        MOVE_TO_TYPE.put("calm mind", "psychic");
        MOVE_TO_TYPE.put("hypnosis", "psychic");
        MOVE_TO_TYPE.put("dream eater", "psychic");
        MOVE_TO_TYPE.put("trick room", "psychic");
        MOVE_TO_TYPE.put("psychic terrain", "psychic");
        MOVE_TO_TYPE.put("confusion", "psychic");
        MOVE_TO_TYPE.put("psybeam", "psychic");
        MOVE_TO_TYPE.put("reflect", "psychic");
        MOVE_TO_TYPE.put("light screen", "psychic");
        MOVE_TO_TYPE.put("teleport", "psychic");
        MOVE_TO_TYPE.put("rest", "psychic");
        MOVE_TO_TYPE.put("trick", "psychic");
        MOVE_TO_TYPE.put("expanding force", "psychic");
        MOVE_TO_TYPE.put("agility", "psychic");
        MOVE_TO_TYPE.put("amnesia", "psychic");
        MOVE_TO_TYPE.put("barrier", "psychic");
        MOVE_TO_TYPE.put("meditate", "psychic");
        MOVE_TO_TYPE.put("psycho cut", "psychic");
        MOVE_TO_TYPE.put("stored power", "psychic");
        MOVE_TO_TYPE.put("extrasensory", "psychic");
        MOVE_TO_TYPE.put("luster purge", "psychic");
        MOVE_TO_TYPE.put("mist ball", "psychic");
        
        // Bug type moves
        MOVE_TO_TYPE.put("bug buzz", "bug");
        MOVE_TO_TYPE.put("x-scissor", "bug");
        MOVE_TO_TYPE.put("megahorn", "bug");
        MOVE_TO_TYPE.put("u-turn", "bug");
        MOVE_TO_TYPE.put("signal beam", "bug");
        MOVE_TO_TYPE.put("pin missile", "bug");
        MOVE_TO_TYPE.put("first impression", "bug");
        MOVE_TO_TYPE.put("leech life", "bug");
        MOVE_TO_TYPE.put("sticky web", "bug");
        MOVE_TO_TYPE.put("string shot", "bug");
        MOVE_TO_TYPE.put("fury cutter", "bug");
        MOVE_TO_TYPE.put("quiver dance", "bug");
        MOVE_TO_TYPE.put("lunge", "bug");
        
        // Rock type moves
        MOVE_TO_TYPE.put("stone edge", "rock");
        MOVE_TO_TYPE.put("rock slide", "rock");
        MOVE_TO_TYPE.put("rock tomb", "rock");
        MOVE_TO_TYPE.put("rock blast", "rock");
        MOVE_TO_TYPE.put("power gem", "rock");
        MOVE_TO_TYPE.put("head smash", "rock");
        MOVE_TO_TYPE.put("stealth rock", "rock");
        MOVE_TO_TYPE.put("sandstorm", "rock");
        MOVE_TO_TYPE.put("rock throw", "rock");
        MOVE_TO_TYPE.put("ancient power", "rock");
        MOVE_TO_TYPE.put("rock polish", "rock");
        MOVE_TO_TYPE.put("smack down", "rock");
        MOVE_TO_TYPE.put("diamond storm", "rock");
        MOVE_TO_TYPE.put("accelerock", "rock");
        
        // Ghost type moves
        MOVE_TO_TYPE.put("shadow ball", "ghost");
        MOVE_TO_TYPE.put("shadow claw", "ghost");
        MOVE_TO_TYPE.put("shadow punch", "ghost");
        MOVE_TO_TYPE.put("shadow sneak", "ghost");
        MOVE_TO_TYPE.put("hex", "ghost");
        MOVE_TO_TYPE.put("phantom force", "ghost");
        MOVE_TO_TYPE.put("destiny bond", "ghost");
        MOVE_TO_TYPE.put("curse", "ghost");
        MOVE_TO_TYPE.put("night shade", "ghost");
        MOVE_TO_TYPE.put("confuse ray", "ghost");
        MOVE_TO_TYPE.put("shadow force", "ghost");
        MOVE_TO_TYPE.put("spectral thief", "ghost");
        MOVE_TO_TYPE.put("poltergeist", "ghost");
        
        // Dragon type moves
        MOVE_TO_TYPE.put("dragon claw", "dragon");
        MOVE_TO_TYPE.put("dragon pulse", "dragon");
        MOVE_TO_TYPE.put("draco meteor", "dragon");
        MOVE_TO_TYPE.put("outrage", "dragon");
        MOVE_TO_TYPE.put("dragon dance", "dragon");
        MOVE_TO_TYPE.put("dragon tail", "dragon");
        MOVE_TO_TYPE.put("dragon rush", "dragon");
        MOVE_TO_TYPE.put("dragon breath", "dragon");
        MOVE_TO_TYPE.put("dragon rage", "dragon");
        MOVE_TO_TYPE.put("twister", "dragon");
        MOVE_TO_TYPE.put("roar of time", "dragon");
        MOVE_TO_TYPE.put("spacial rend", "dragon");
        MOVE_TO_TYPE.put("core enforcer", "dragon");
        MOVE_TO_TYPE.put("clanging scales", "dragon");
        MOVE_TO_TYPE.put("dragon energy", "dragon");
        
        // Dark type moves
        MOVE_TO_TYPE.put("dark pulse", "dark");
        MOVE_TO_TYPE.put("crunch", "dark");
        MOVE_TO_TYPE.put("knock off", "dark");
        MOVE_TO_TYPE.put("sucker punch", "dark");
        MOVE_TO_TYPE.put("night slash", "dark");
        MOVE_TO_TYPE.put("foul play", "dark");
        MOVE_TO_TYPE.put("pursuit", "dark");
        MOVE_TO_TYPE.put("bite", "dark");
        MOVE_TO_TYPE.put("thief", "dark");
        MOVE_TO_TYPE.put("nasty plot", "dark");
        MOVE_TO_TYPE.put("taunt", "dark");
        MOVE_TO_TYPE.put("torment", "dark");
        MOVE_TO_TYPE.put("snarl", "dark");
        MOVE_TO_TYPE.put("throat chop", "dark");
        MOVE_TO_TYPE.put("wicked blow", "dark");
        MOVE_TO_TYPE.put("brutal swing", "dark");
        MOVE_TO_TYPE.put("darkest lariat", "dark");
        MOVE_TO_TYPE.put("hone claws", "dark");
        MOVE_TO_TYPE.put("power trip", "dark");
        MOVE_TO_TYPE.put("lash out", "dark");
        MOVE_TO_TYPE.put("assurance", "dark");
        MOVE_TO_TYPE.put("beat up", "dark");
        MOVE_TO_TYPE.put("feint attack", "dark");
        MOVE_TO_TYPE.put("memento", "dark");
        MOVE_TO_TYPE.put("payback", "dark");
        MOVE_TO_TYPE.put("embargo", "dark");
        MOVE_TO_TYPE.put("snatch", "dark");
        MOVE_TO_TYPE.put("false surrender", "dark");
        MOVE_TO_TYPE.put("jaw lock", "dark");
        MOVE_TO_TYPE.put("obstruct", "dark");
        MOVE_TO_TYPE.put("parting shot", "dark");
        MOVE_TO_TYPE.put("topsy-turvy", "dark");
        MOVE_TO_TYPE.put("hyperspace fury", "dark");
        MOVE_TO_TYPE.put("baddy bad", "dark");
        MOVE_TO_TYPE.put("fiery wrath", "dark");
        MOVE_TO_TYPE.put("kowtow cleave", "dark");
        MOVE_TO_TYPE.put("night daze", "dark");
        
        // Steel type moves
        MOVE_TO_TYPE.put("iron head", "steel");
        // The steel entries interleave each spaced name with its compact twin instead of leaving
        // the compact one to the normalized block further down.
        MOVE_TO_TYPE.put("ironhead", "steel");
        MOVE_TO_TYPE.put("flash cannon", "steel");
        MOVE_TO_TYPE.put("flashcannon", "steel");
        MOVE_TO_TYPE.put("iron tail", "steel");
        MOVE_TO_TYPE.put("irontail", "steel");
        MOVE_TO_TYPE.put("meteor mash", "steel");
        MOVE_TO_TYPE.put("meteormash", "steel");
        MOVE_TO_TYPE.put("steel wing", "steel");
        MOVE_TO_TYPE.put("steelwing", "steel");
        MOVE_TO_TYPE.put("bullet punch", "steel");
        MOVE_TO_TYPE.put("bulletpunch", "steel");
        MOVE_TO_TYPE.put("gyro ball", "steel");
        MOVE_TO_TYPE.put("gyroball", "steel");
        MOVE_TO_TYPE.put("heavy slam", "steel");
        MOVE_TO_TYPE.put("heavyslam", "steel");
        MOVE_TO_TYPE.put("iron defense", "steel");
        MOVE_TO_TYPE.put("irondefense", "steel");
        MOVE_TO_TYPE.put("autotomize", "steel");
        MOVE_TO_TYPE.put("king's shield", "steel");
        MOVE_TO_TYPE.put("kingsshield", "steel");
        MOVE_TO_TYPE.put("smart strike", "steel");
        MOVE_TO_TYPE.put("smartstrike", "steel");
        MOVE_TO_TYPE.put("sunsteel strike", "steel");
        MOVE_TO_TYPE.put("sunsteelstrike", "steel");
        MOVE_TO_TYPE.put("behemoth blade", "steel");
        MOVE_TO_TYPE.put("behemothblade", "steel");
        MOVE_TO_TYPE.put("behemoth bash", "steel");
        MOVE_TO_TYPE.put("behemothbash", "steel");
        MOVE_TO_TYPE.put("metal sound", "steel");
        MOVE_TO_TYPE.put("metalsound", "steel");
        
        // Fairy type moves
        MOVE_TO_TYPE.put("moonblast", "fairy");
        MOVE_TO_TYPE.put("dazzling gleam", "fairy");
        MOVE_TO_TYPE.put("play rough", "fairy");
        MOVE_TO_TYPE.put("fairy wind", "fairy");
        MOVE_TO_TYPE.put("draining kiss", "fairy");
        MOVE_TO_TYPE.put("moonlight", "fairy");
        MOVE_TO_TYPE.put("misty terrain", "fairy");
        MOVE_TO_TYPE.put("charm", "fairy");
        MOVE_TO_TYPE.put("sweet kiss", "fairy");
        MOVE_TO_TYPE.put("disarming voice", "fairy");
        MOVE_TO_TYPE.put("geomancy", "fairy");
        MOVE_TO_TYPE.put("fleur cannon", "fairy");
        MOVE_TO_TYPE.put("spirit break", "fairy");
        MOVE_TO_TYPE.put("strange steam", "fairy");
        
        // Normal type moves
        MOVE_TO_TYPE.put("tackle", "normal");
        MOVE_TO_TYPE.put("hyper beam", "normal");
        MOVE_TO_TYPE.put("giga impact", "normal");
        MOVE_TO_TYPE.put("body slam", "normal");
        MOVE_TO_TYPE.put("return", "normal");
        MOVE_TO_TYPE.put("facade", "normal");
        MOVE_TO_TYPE.put("extreme speed", "normal");
        MOVE_TO_TYPE.put("quick attack", "normal");
        MOVE_TO_TYPE.put("slash", "normal");
        MOVE_TO_TYPE.put("swift", "normal");
        MOVE_TO_TYPE.put("headbutt", "normal");
        MOVE_TO_TYPE.put("double-edge", "normal");
        MOVE_TO_TYPE.put("protect", "normal");
        MOVE_TO_TYPE.put("substitute", "normal");
        MOVE_TO_TYPE.put("swords dance", "normal");
        MOVE_TO_TYPE.put("work up", "normal");
        MOVE_TO_TYPE.put("growl", "normal");
        MOVE_TO_TYPE.put("leer", "normal");
        MOVE_TO_TYPE.put("screech", "normal");
        MOVE_TO_TYPE.put("roar", "normal");
        MOVE_TO_TYPE.put("recover", "normal");
        MOVE_TO_TYPE.put("soft-boiled", "normal");
        MOVE_TO_TYPE.put("wish", "normal");
        MOVE_TO_TYPE.put("baton pass", "normal");
        MOVE_TO_TYPE.put("rapid spin", "normal");
        MOVE_TO_TYPE.put("explosion", "normal");
        MOVE_TO_TYPE.put("self-destruct", "normal");
        MOVE_TO_TYPE.put("boomburst", "normal");
        MOVE_TO_TYPE.put("crush grip", "normal");
        MOVE_TO_TYPE.put("last resort", "normal");
        MOVE_TO_TYPE.put("fake out", "normal");
        MOVE_TO_TYPE.put("scary face", "normal");
        MOVE_TO_TYPE.put("glare", "normal");
        MOVE_TO_TYPE.put("sweet scent", "normal");
        MOVE_TO_TYPE.put("follow me", "normal");
        MOVE_TO_TYPE.put("helping hand", "normal");
        MOVE_TO_TYPE.put("perish song", "normal");
        MOVE_TO_TYPE.put("encore", "normal");
        MOVE_TO_TYPE.put("disable", "normal");
        MOVE_TO_TYPE.put("pain split", "normal");
        MOVE_TO_TYPE.put("rage", "normal");
        MOVE_TO_TYPE.put("fury attack", "normal");
        MOVE_TO_TYPE.put("double slap", "normal");
        MOVE_TO_TYPE.put("comet punch", "normal");
        MOVE_TO_TYPE.put("mega kick", "normal");
        MOVE_TO_TYPE.put("mega punch", "normal");
        MOVE_TO_TYPE.put("hyper voice", "normal");
        MOVE_TO_TYPE.put("uproar", "normal");
        MOVE_TO_TYPE.put("round", "normal");
        MOVE_TO_TYPE.put("echoed voice", "normal");
        MOVE_TO_TYPE.put("snore", "normal");
        MOVE_TO_TYPE.put("belly drum", "normal");
        MOVE_TO_TYPE.put("stockpile", "normal");
        MOVE_TO_TYPE.put("swallow", "normal");
        MOVE_TO_TYPE.put("spit up", "normal");
        MOVE_TO_TYPE.put("slack off", "normal");
        MOVE_TO_TYPE.put("yawn", "normal");
        MOVE_TO_TYPE.put("morning sun", "normal");
        MOVE_TO_TYPE.put("milk drink", "normal");
        MOVE_TO_TYPE.put("refresh", "normal");
        MOVE_TO_TYPE.put("aromatherapy", "normal");
        MOVE_TO_TYPE.put("heal bell", "normal");
        MOVE_TO_TYPE.put("entrainment", "normal");
        MOVE_TO_TYPE.put("simple beam", "normal");
        MOVE_TO_TYPE.put("copycat", "normal");
        MOVE_TO_TYPE.put("mimic", "normal");
        MOVE_TO_TYPE.put("sketch", "normal");
        MOVE_TO_TYPE.put("metronome", "normal");
        MOVE_TO_TYPE.put("transform", "normal");
        MOVE_TO_TYPE.put("ditto", "normal");
        MOVE_TO_TYPE.put("sleep talk", "normal");
        MOVE_TO_TYPE.put("focus energy", "normal");
        MOVE_TO_TYPE.put("endure", "normal");
        MOVE_TO_TYPE.put("bide", "normal");
        MOVE_TO_TYPE.put("after you", "normal");
        MOVE_TO_TYPE.put("recycle", "normal");
        MOVE_TO_TYPE.put("bestow", "normal");
        MOVE_TO_TYPE.put("natural gift", "normal");
        MOVE_TO_TYPE.put("acupressure", "normal");
        MOVE_TO_TYPE.put("odor sleuth", "normal");
        MOVE_TO_TYPE.put("foresight", "normal");
        MOVE_TO_TYPE.put("mind reader", "normal");
        MOVE_TO_TYPE.put("lock-on", "normal");
        MOVE_TO_TYPE.put("mean look", "normal");
        MOVE_TO_TYPE.put("block", "normal");
        MOVE_TO_TYPE.put("wrap", "normal");
        MOVE_TO_TYPE.put("bind", "normal");
        MOVE_TO_TYPE.put("smokescreen", "normal");
        MOVE_TO_TYPE.put("flash", "normal");
        MOVE_TO_TYPE.put("double team", "normal");
        MOVE_TO_TYPE.put("minimize", "normal");
        MOVE_TO_TYPE.put("defense curl", "normal");
        MOVE_TO_TYPE.put("harden", "normal");
        MOVE_TO_TYPE.put("shell smash", "normal");
        MOVE_TO_TYPE.put("skull bash", "normal");
        MOVE_TO_TYPE.put("thrash", "normal");
        MOVE_TO_TYPE.put("struggle", "normal");
        MOVE_TO_TYPE.put("tri attack", "normal");
        MOVE_TO_TYPE.put("retaliate", "normal");
        MOVE_TO_TYPE.put("chip away", "normal");
        MOVE_TO_TYPE.put("acrobatics", "flying");
        MOVE_TO_TYPE.put("covet", "normal");
        MOVE_TO_TYPE.put("entrainment", "normal");
        MOVE_TO_TYPE.put("weatherball", "normal");
        MOVE_TO_TYPE.put("judgment", "normal");
        MOVE_TO_TYPE.put("techno blast", "normal");
        MOVE_TO_TYPE.put("terrain pulse", "normal");
        MOVE_TO_TYPE.put("multi-attack", "normal");
        MOVE_TO_TYPE.put("double hit", "normal");
        MOVE_TO_TYPE.put("flail", "normal");
        MOVE_TO_TYPE.put("reversal", "fighting");
        MOVE_TO_TYPE.put("frustration", "normal");
        MOVE_TO_TYPE.put("secret power", "normal");
        MOVE_TO_TYPE.put("smelling salts", "normal");
        MOVE_TO_TYPE.put("crush claw", "normal");
        MOVE_TO_TYPE.put("false swipe", "normal");
        MOVE_TO_TYPE.put("giga drain", "grass");
        MOVE_TO_TYPE.put("endeavor", "normal");
        MOVE_TO_TYPE.put("echoed voice", "normal");
        MOVE_TO_TYPE.put("relic song", "normal");
        MOVE_TO_TYPE.put("tidy up", "normal");
        MOVE_TO_TYPE.put("detect", "fighting");
        MOVE_TO_TYPE.put("counter", "fighting");
        MOVE_TO_TYPE.put("mirror coat", "psychic");
        MOVE_TO_TYPE.put("bide", "normal");
        MOVE_TO_TYPE.put("rage powder", "bug");
        MOVE_TO_TYPE.put("after you", "normal");
        MOVE_TO_TYPE.put("quash", "dark");
        MOVE_TO_TYPE.put("ally switch", "psychic");
        MOVE_TO_TYPE.put("recycle", "normal");
        MOVE_TO_TYPE.put("bestow", "normal");
        MOVE_TO_TYPE.put("fling", "dark");
        MOVE_TO_TYPE.put("natural gift", "normal");
        MOVE_TO_TYPE.put("acupressure", "normal");
        MOVE_TO_TYPE.put("odor sleuth", "normal");
        MOVE_TO_TYPE.put("foresight", "normal");
        MOVE_TO_TYPE.put("miracle eye", "psychic");
        MOVE_TO_TYPE.put("mind reader", "normal");
        MOVE_TO_TYPE.put("lock-on", "normal");
        MOVE_TO_TYPE.put("mean look", "normal");
        MOVE_TO_TYPE.put("block", "normal");
        MOVE_TO_TYPE.put("spider web", "bug");
        MOVE_TO_TYPE.put("wrap", "normal");
        MOVE_TO_TYPE.put("bind", "normal");
        MOVE_TO_TYPE.put("clamp", "water");
        MOVE_TO_TYPE.put("fire spin", "fire");
        MOVE_TO_TYPE.put("whirlpool", "water");
        MOVE_TO_TYPE.put("sand attack", "ground");
        MOVE_TO_TYPE.put("smokescreen", "normal");
        MOVE_TO_TYPE.put("flash", "normal");
        MOVE_TO_TYPE.put("kinesis", "psychic");
        MOVE_TO_TYPE.put("double team", "normal");
        MOVE_TO_TYPE.put("minimize", "normal");
        MOVE_TO_TYPE.put("defense curl", "normal");
        MOVE_TO_TYPE.put("harden", "normal");
        MOVE_TO_TYPE.put("withdraw", "water");
        MOVE_TO_TYPE.put("acid armor", "poison");
        MOVE_TO_TYPE.put("cotton guard", "grass");
        MOVE_TO_TYPE.put("shell smash", "normal");
        MOVE_TO_TYPE.put("cosmic power", "psychic");
        MOVE_TO_TYPE.put("skull bash", "normal");
        MOVE_TO_TYPE.put("thrash", "normal");
        MOVE_TO_TYPE.put("petal dance", "grass");
        MOVE_TO_TYPE.put("struggle", "normal");
        
        // === NORMALIZED KEYS (without spaces) ===
        // Fire moves - normalized
        MOVE_TO_TYPE.put("fireblast", "fire");
        MOVE_TO_TYPE.put("firepunch", "fire");
        MOVE_TO_TYPE.put("firefang", "fire");
        MOVE_TO_TYPE.put("heatwave", "fire");
        MOVE_TO_TYPE.put("flareblitz", "fire");
        MOVE_TO_TYPE.put("sacredfire", "fire");
        MOVE_TO_TYPE.put("flamewheel", "fire");
        MOVE_TO_TYPE.put("willowisp", "fire");
        MOVE_TO_TYPE.put("sunnyday", "fire");
        MOVE_TO_TYPE.put("blazekick", "fire");
        MOVE_TO_TYPE.put("firespin", "fire");
        MOVE_TO_TYPE.put("flameburst", "fire");
        MOVE_TO_TYPE.put("lavaplume", "fire");
        MOVE_TO_TYPE.put("magmastorm", "fire");
        MOVE_TO_TYPE.put("flamecharge", "fire");
        MOVE_TO_TYPE.put("mysticalfire", "fire");
        MOVE_TO_TYPE.put("heatcrash", "fire");
        MOVE_TO_TYPE.put("burnup", "fire");
        MOVE_TO_TYPE.put("pyroball", "fire");
        MOVE_TO_TYPE.put("burningjealousy", "fire");
        MOVE_TO_TYPE.put("blastburn", "fire");
        MOVE_TO_TYPE.put("blueflare", "fire");
        MOVE_TO_TYPE.put("fusionflare", "fire");
        MOVE_TO_TYPE.put("vcreate", "fire");
        
        // Water moves - normalized
        MOVE_TO_TYPE.put("hydropump", "water");
        MOVE_TO_TYPE.put("watergun", "water");
        MOVE_TO_TYPE.put("aquatail", "water");
        MOVE_TO_TYPE.put("bubblebeam", "water");
        MOVE_TO_TYPE.put("raindance", "water");
        MOVE_TO_TYPE.put("aquajet", "water");
        MOVE_TO_TYPE.put("hydrocannon", "water");
        MOVE_TO_TYPE.put("waterpulse", "water");
        MOVE_TO_TYPE.put("muddywater", "water");
        MOVE_TO_TYPE.put("originpulse", "water");
        
        // Grass moves - normalized
        MOVE_TO_TYPE.put("solarbeam", "grass");
        MOVE_TO_TYPE.put("leafblade", "grass");
        MOVE_TO_TYPE.put("razorleaf", "grass");
        MOVE_TO_TYPE.put("energyball", "grass");
        MOVE_TO_TYPE.put("gigadrain", "grass");
        MOVE_TO_TYPE.put("megadrain", "grass");
        MOVE_TO_TYPE.put("seedbomb", "grass");
        MOVE_TO_TYPE.put("woodhammer", "grass");
        MOVE_TO_TYPE.put("powerwhip", "grass");
        MOVE_TO_TYPE.put("leafstorm", "grass");
        MOVE_TO_TYPE.put("grassyterrain", "grass");
        MOVE_TO_TYPE.put("sleeppowder", "grass");
        MOVE_TO_TYPE.put("stunspore", "grass");
        MOVE_TO_TYPE.put("cottonspore", "grass");
        MOVE_TO_TYPE.put("cottondown", "grass");
        
        // Electric moves - normalized
        MOVE_TO_TYPE.put("thunderwave", "electric");
        MOVE_TO_TYPE.put("volttackle", "electric");
        MOVE_TO_TYPE.put("wildcharge", "electric");
        MOVE_TO_TYPE.put("thunderpunch", "electric");
        MOVE_TO_TYPE.put("thunderfang", "electric");
        MOVE_TO_TYPE.put("electricterrain", "electric");
        MOVE_TO_TYPE.put("voltswitch", "electric");
        MOVE_TO_TYPE.put("thundershock", "electric");
        MOVE_TO_TYPE.put("zapcannon", "electric");
        MOVE_TO_TYPE.put("boltstrike", "electric");
        
        // Ice moves - normalized
        MOVE_TO_TYPE.put("icebeam", "ice");
        MOVE_TO_TYPE.put("icepunch", "ice");
        MOVE_TO_TYPE.put("icefang", "ice");
        MOVE_TO_TYPE.put("auroraveil", "ice");
        MOVE_TO_TYPE.put("iciclecrash", "ice");
        MOVE_TO_TYPE.put("freezedry", "ice");
        MOVE_TO_TYPE.put("iceshard", "ice");
        MOVE_TO_TYPE.put("aurorabeam", "ice");
        
        // Fighting moves - normalized
        MOVE_TO_TYPE.put("closecombat", "fighting");
        MOVE_TO_TYPE.put("dynamicpunch", "fighting");
        MOVE_TO_TYPE.put("focusblast", "fighting");
        MOVE_TO_TYPE.put("aurasphere", "fighting");
        MOVE_TO_TYPE.put("crosschop", "fighting");
        MOVE_TO_TYPE.put("highjumpkick", "fighting");
        MOVE_TO_TYPE.put("brickbreak", "fighting");
        MOVE_TO_TYPE.put("machpunch", "fighting");
        MOVE_TO_TYPE.put("drainpunch", "fighting");
        MOVE_TO_TYPE.put("hammerarm", "fighting");
        MOVE_TO_TYPE.put("seismictoss", "fighting");
        MOVE_TO_TYPE.put("karatechop", "fighting");
        MOVE_TO_TYPE.put("bulkup", "fighting");
        
        // Poison moves - normalized
        MOVE_TO_TYPE.put("sludgebomb", "poison");
        MOVE_TO_TYPE.put("sludgewave", "poison");
        MOVE_TO_TYPE.put("poisonjab", "poison");
        MOVE_TO_TYPE.put("toxicspikes", "poison");
        MOVE_TO_TYPE.put("poisonfang", "poison");
        MOVE_TO_TYPE.put("gunkshot", "poison");
        MOVE_TO_TYPE.put("crosspoison", "poison");
        MOVE_TO_TYPE.put("acidspray", "poison");
        MOVE_TO_TYPE.put("poisongas", "poison");
        MOVE_TO_TYPE.put("banefulbunker", "poison");
        
        // Ground moves - normalized
        MOVE_TO_TYPE.put("earthpower", "ground");
        MOVE_TO_TYPE.put("drillrun", "ground");
        MOVE_TO_TYPE.put("sandtomb", "ground");
        MOVE_TO_TYPE.put("highhorsepower", "ground");
        MOVE_TO_TYPE.put("stompingtantrum", "ground");
        MOVE_TO_TYPE.put("precipiceblades", "ground");
        MOVE_TO_TYPE.put("mudshot", "ground");
        MOVE_TO_TYPE.put("mudslap", "ground");
        MOVE_TO_TYPE.put("bonerush", "ground");
        MOVE_TO_TYPE.put("sandattack", "ground");
        
        // Flying moves - normalized
        MOVE_TO_TYPE.put("aerialace", "flying");
        MOVE_TO_TYPE.put("bravebird", "flying");
        MOVE_TO_TYPE.put("airslash", "flying");
        MOVE_TO_TYPE.put("skyattack", "flying");
        MOVE_TO_TYPE.put("wingattack", "flying");
        MOVE_TO_TYPE.put("drillpeck", "flying");
        
        // Psychic moves - normalized
        MOVE_TO_TYPE.put("zenheadbutt", "psychic");
        MOVE_TO_TYPE.put("futuresight", "psychic");
        MOVE_TO_TYPE.put("calmmind", "psychic");
        MOVE_TO_TYPE.put("dreameater", "psychic");
        MOVE_TO_TYPE.put("trickroom", "psychic");
        MOVE_TO_TYPE.put("psychicterrain", "psychic");
        MOVE_TO_TYPE.put("lightscreen", "psychic");
        MOVE_TO_TYPE.put("expandingforce", "psychic");
        MOVE_TO_TYPE.put("psychocut", "psychic");
        MOVE_TO_TYPE.put("storedpower", "psychic");
        MOVE_TO_TYPE.put("lusterpurge", "psychic");
        MOVE_TO_TYPE.put("mistball", "psychic");
        MOVE_TO_TYPE.put("mirrorcoat", "psychic");
        MOVE_TO_TYPE.put("allyswitch", "psychic");
        MOVE_TO_TYPE.put("miracleeye", "psychic");
        MOVE_TO_TYPE.put("mindreader", "normal");
        MOVE_TO_TYPE.put("cosmicpower", "psychic");
        
        // Bug moves - normalized
        MOVE_TO_TYPE.put("bugbuzz", "bug");
        MOVE_TO_TYPE.put("xscissor", "bug");
        MOVE_TO_TYPE.put("uturn", "bug");
        MOVE_TO_TYPE.put("signalbeam", "bug");
        MOVE_TO_TYPE.put("pinmissile", "bug");
        MOVE_TO_TYPE.put("firstimpression", "bug");
        MOVE_TO_TYPE.put("leechlife", "bug");
        MOVE_TO_TYPE.put("stickyweb", "bug");
        MOVE_TO_TYPE.put("stringshot", "bug");
        MOVE_TO_TYPE.put("furycutter", "bug");
        MOVE_TO_TYPE.put("quiverdance", "bug");
        MOVE_TO_TYPE.put("ragepowder", "bug");
        MOVE_TO_TYPE.put("spiderweb", "bug");
        
        // Rock moves - normalized
        MOVE_TO_TYPE.put("stoneedge", "rock");
        MOVE_TO_TYPE.put("rockslide", "rock");
        MOVE_TO_TYPE.put("rocktomb", "rock");
        MOVE_TO_TYPE.put("rockblast", "rock");
        MOVE_TO_TYPE.put("powergem", "rock");
        MOVE_TO_TYPE.put("headsmash", "rock");
        MOVE_TO_TYPE.put("stealthrock", "rock");
        MOVE_TO_TYPE.put("rockthrow", "rock");
        MOVE_TO_TYPE.put("ancientpower", "rock");
        MOVE_TO_TYPE.put("rockpolish", "rock");
        MOVE_TO_TYPE.put("smackdown", "rock");
        MOVE_TO_TYPE.put("diamondstorm", "rock");
        
        // Ghost moves - normalized
        MOVE_TO_TYPE.put("shadowball", "ghost");
        MOVE_TO_TYPE.put("shadowclaw", "ghost");
        MOVE_TO_TYPE.put("shadowpunch", "ghost");
        MOVE_TO_TYPE.put("shadowsneak", "ghost");
        MOVE_TO_TYPE.put("phantomforce", "ghost");
        MOVE_TO_TYPE.put("destinybond", "ghost");
        MOVE_TO_TYPE.put("nightshade", "ghost");
        MOVE_TO_TYPE.put("confuseray", "ghost");
        MOVE_TO_TYPE.put("shadowforce", "ghost");
        MOVE_TO_TYPE.put("spectralthief", "ghost");
        MOVE_TO_TYPE.put("spite", "ghost");
        
        // Dragon moves - normalized
        MOVE_TO_TYPE.put("dragonclaw", "dragon");
        MOVE_TO_TYPE.put("dragonpulse", "dragon");
        MOVE_TO_TYPE.put("dracometeor", "dragon");
        MOVE_TO_TYPE.put("dragondance", "dragon");
        MOVE_TO_TYPE.put("dragontail", "dragon");
        MOVE_TO_TYPE.put("dragonrush", "dragon");
        MOVE_TO_TYPE.put("dragonbreath", "dragon");
        MOVE_TO_TYPE.put("roaroftime", "dragon");
        MOVE_TO_TYPE.put("spacialrend", "dragon");
        MOVE_TO_TYPE.put("coreenforcer", "dragon");
        MOVE_TO_TYPE.put("clangingscales", "dragon");
        MOVE_TO_TYPE.put("dragonenergy", "dragon");
        MOVE_TO_TYPE.put("dragonrage", "dragon");
        
        // Dark moves - normalized
        MOVE_TO_TYPE.put("darkpulse", "dark");
        MOVE_TO_TYPE.put("knockoff", "dark");
        MOVE_TO_TYPE.put("suckerpunch", "dark");
        MOVE_TO_TYPE.put("nightslash", "dark");
        MOVE_TO_TYPE.put("foulplay", "dark");
        MOVE_TO_TYPE.put("nastyplot", "dark");
        MOVE_TO_TYPE.put("throatchop", "dark");
        MOVE_TO_TYPE.put("wickedblow", "dark");
        MOVE_TO_TYPE.put("brutalswing", "dark");
        MOVE_TO_TYPE.put("darkestlariat", "dark");
        MOVE_TO_TYPE.put("honeclaws", "dark");
        MOVE_TO_TYPE.put("powertrip", "dark");
        MOVE_TO_TYPE.put("lashout", "dark");
        MOVE_TO_TYPE.put("beatup", "dark");
        MOVE_TO_TYPE.put("feintattack", "dark");
        MOVE_TO_TYPE.put("falsesurrender", "dark");
        MOVE_TO_TYPE.put("jawlock", "dark");
        MOVE_TO_TYPE.put("partingshot", "dark");
        MOVE_TO_TYPE.put("topsyturvy", "dark");
        MOVE_TO_TYPE.put("hyperspacefury", "dark");
        MOVE_TO_TYPE.put("baddybad", "dark");
        MOVE_TO_TYPE.put("fierywrath", "dark");
        MOVE_TO_TYPE.put("kowtowcleave", "dark");
        MOVE_TO_TYPE.put("nightdaze", "dark");
        
        // Fairy moves - normalized
        MOVE_TO_TYPE.put("dazzlinggleam", "fairy");
        MOVE_TO_TYPE.put("playrough", "fairy");
        MOVE_TO_TYPE.put("fairywind", "fairy");
        MOVE_TO_TYPE.put("drainingkiss", "fairy");
        MOVE_TO_TYPE.put("mistyterrain", "fairy");
        MOVE_TO_TYPE.put("sweetkiss", "fairy");
        MOVE_TO_TYPE.put("disarmingvoice", "fairy");
        MOVE_TO_TYPE.put("fleurcannon", "fairy");
        MOVE_TO_TYPE.put("spiritbreak", "fairy");
        MOVE_TO_TYPE.put("strangesteam", "fairy");
        
        // Normal moves - normalized
        MOVE_TO_TYPE.put("hyperbeam", "normal");
        MOVE_TO_TYPE.put("gigaimpact", "normal");
        MOVE_TO_TYPE.put("bodyslam", "normal");
        MOVE_TO_TYPE.put("extremespeed", "normal");
        MOVE_TO_TYPE.put("quickattack", "normal");
        MOVE_TO_TYPE.put("doubleedge", "normal");
        MOVE_TO_TYPE.put("swordsdance", "normal");
        MOVE_TO_TYPE.put("workup", "normal");
        MOVE_TO_TYPE.put("softboiled", "normal");
        MOVE_TO_TYPE.put("batonpass", "normal");
        MOVE_TO_TYPE.put("rapidspin", "normal");
        MOVE_TO_TYPE.put("selfdestruct", "normal");
        MOVE_TO_TYPE.put("crushgrip", "normal");
        MOVE_TO_TYPE.put("lastresort", "normal");
        MOVE_TO_TYPE.put("fakeout", "normal");
        MOVE_TO_TYPE.put("scaryface", "normal");
        MOVE_TO_TYPE.put("sweetscent", "normal");
        MOVE_TO_TYPE.put("followme", "normal");
        MOVE_TO_TYPE.put("helpinghand", "normal");
        MOVE_TO_TYPE.put("perishsong", "normal");
        MOVE_TO_TYPE.put("painsplit", "normal");
        MOVE_TO_TYPE.put("furyattack", "normal");
        MOVE_TO_TYPE.put("doubleslap", "normal");
        MOVE_TO_TYPE.put("cometpunch", "normal");
        MOVE_TO_TYPE.put("megakick", "normal");
        MOVE_TO_TYPE.put("megapunch", "normal");
        MOVE_TO_TYPE.put("hypervoice", "normal");
        MOVE_TO_TYPE.put("echoedvoice", "normal");
        MOVE_TO_TYPE.put("bellydrum", "normal");
        MOVE_TO_TYPE.put("spitup", "normal");
        MOVE_TO_TYPE.put("slackoff", "normal");
        MOVE_TO_TYPE.put("morningsun", "normal");
        MOVE_TO_TYPE.put("milkdrink", "normal");
        MOVE_TO_TYPE.put("healbell", "normal");
        MOVE_TO_TYPE.put("simplebeam", "normal");
        MOVE_TO_TYPE.put("sleeptalk", "normal");
        MOVE_TO_TYPE.put("focusenergy", "normal");
        MOVE_TO_TYPE.put("lockon", "normal");
        MOVE_TO_TYPE.put("meanlook", "normal");
        MOVE_TO_TYPE.put("doubleteam", "normal");
        MOVE_TO_TYPE.put("defensecurl", "normal");
        MOVE_TO_TYPE.put("acidarmor", "poison");
        MOVE_TO_TYPE.put("cottonguard", "grass");
        MOVE_TO_TYPE.put("shellsmash", "normal");
        MOVE_TO_TYPE.put("skullbash", "normal");
        MOVE_TO_TYPE.put("petaldance", "grass");
        MOVE_TO_TYPE.put("triattack", "normal");
        MOVE_TO_TYPE.put("chipaway", "normal");
        MOVE_TO_TYPE.put("weatherball", "normal");
        MOVE_TO_TYPE.put("technoblast", "normal");
        MOVE_TO_TYPE.put("terrainpulse", "normal");
        MOVE_TO_TYPE.put("multiattack", "normal");
        MOVE_TO_TYPE.put("doublehit", "normal");
        MOVE_TO_TYPE.put("secretpower", "normal");
        MOVE_TO_TYPE.put("smellingsalts", "normal");
        MOVE_TO_TYPE.put("crushclaw", "normal");
        MOVE_TO_TYPE.put("falseswipe", "normal");
        MOVE_TO_TYPE.put("relicsong", "normal");
        MOVE_TO_TYPE.put("tidyup", "normal");
    }
    
    /**
     * Set player Pokemon name
     */
    public static void setPlayerName(String name) {
        // playerName is matched case-sensitively by startsWith and contains in getColorForText,
        // colorizeStatChange and colorizeSappedByMessage. colorizePokemonNames matches it
        // case-insensitively on word boundaries. A null value turns every player check off.
        playerName = name;
    }
    
    /**
     * Set opponent trainer name (for "OpponentName used MoveName!")
     */
    public static void setOpponentName(String name) {
        // Read by colorizePokemonNames when the trainer name starts a line before an action verb
        // such as ' used ' or ' sent out ', and by matchesOpponentTrainerName for the owner half
        // of a possessive.
        opponentName = name;
    }
    
    /**
     * Add opponent Pokemon name to track
     */
    public static void registerOpponentPokemon(String pokemonName) {
        // Records several spellings so later substring checks catch whichever one the log prints:
        // the lowercase name, its letters-and-digits compact form, and the localized species name
        // looked up from an ASCII id candidate. 'Mr. Mime' adds 'mr. mime' and 'mrmime', then
        // tries the species key for 'mrmime'. An underscored candidate like 'tapu_koko' is also
        // tried as 'tapukoko'. Blank input is ignored.
        if (pokemonName == null || pokemonName.isBlank()) return;

        registerOpponentNameVariant(pokemonName);
        String idCandidate = pokemonName.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (!idCandidate.isBlank()) {
            registerLocalizedOpponentSpecies(idCandidate);
            if (idCandidate.contains("_")) {
                registerLocalizedOpponentSpecies(idCandidate.replace("_", ""));
            }
        }
    }

    /**
     * The compact form keeps any Unicode letter or digit, unlike the ASCII-only id candidate:
     * 'Flabébé' yields 'flabébé' here but 'flabb' as an id.
     */
    private static void registerOpponentNameVariant(String value) {
        if (value == null) return;
        String lowered = value.trim().toLowerCase(Locale.ROOT);
        if (lowered.isBlank()) return;
        opponentPokemonNames.add(lowered);

        String compact = lowered.replaceAll("[^\\p{L}\\p{N}]", "");
        if (!compact.isBlank()) {
            opponentPokemonNames.add(compact);
        }
    }

    /**
     * Resolves 'cobblemon.species.<id>.name' through class_2561.method_43471. A blank result, or
     * one equal to the key itself, counts as no translation and adds nothing.
     */
    private static void registerLocalizedOpponentSpecies(String speciesId) {
        if (speciesId == null || speciesId.isBlank()) return;
        String translationKey = "cobblemon.species." + speciesId + ".name";
        String localized = class_2561.method_43471(translationKey).getString();
        if (localized == null || localized.isBlank() || localized.equals(translationKey)) return;
        registerOpponentNameVariant(localized);
    }

    /**
     * Empties the species set only; the trainer names are unaffected.
     */
    public static void clearOpponentPokemon() {
        opponentPokemonNames.clear();
    }
    
    /**
     * Register weather metadata from battle weather effects
     */
    public static void registerWeatherMetadata(String weatherId) {
        // The id is lowercased and kept until the next call. Nothing in this class sets it back to
        // null, so the last registered weather keeps coloring 'started' lines in
        // colorizeLineByParts.
        if (weatherId != null) {
            activeWeatherType = weatherId.toLowerCase();
            CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered weather: '{}'", weatherId);
        }
    }
    
    /**
     * Register ability metadata
     * @param localizedAbilityName Localized ability name (e.g., "Imposter")
     * @param abilityId Ability ID (e.g., "imposter")
     */
    public static void registerAbilityMetadata(String localizedAbilityName, String abilityId) {
        // Ability keys are lowercased but not trimmed. colorizeLineByParts finds them with a
        // substring test, and only on lines that also contain 'activated', 'activado' or 'activé'.
        if (localizedAbilityName != null && abilityId != null) {
            textToEffectType.put(localizedAbilityName.toLowerCase(), "ability:" + abilityId.toLowerCase());
            CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered ability: '{}' -> '{}'", localizedAbilityName, abilityId);
        }
    }
    
    /**
     * Register player Pokémon switch (for "go" commands).
     * Currently does nothing; "go" commands are detected from the text.
     */
    public static void registerPlayerSwitchAction() {
    }
    
    /**
     * Register status effect metadata (e.g., from "was burned", "fell asleep")
     * @param localizedText The localized text from battle message
     * @param statusType Status type (e.g., "burn", "sleep", "poison")
     */
    public static void registerStatusEffectMetadata(String localizedText, String statusType) {
        // The key is the whole localized line, lowercased. Registering 'Pikachu was burned!' with
        // 'brn' stores 'pikachu was burned!' mapped to 'status:brn', which colors exactly that
        // line orange.
        if (localizedText != null && statusType != null) {
            textToEffectType.put(localizedText.toLowerCase(), "status:" + statusType.toLowerCase());
            CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered status effect: '{}' -> '{}'", localizedText, statusType);
        }
    }
    
    /**
     * Register effectiveness metadata (e.g., "It's super effective!")
     * @param localizedText The localized text
     * @param effectivenessType Effectiveness type (e.g., "super", "notveryeffective", "immune")
     */
    public static void registerEffectivenessMetadata(String localizedText, String effectivenessType) {
        // Another whole-line key. 'super'/'supereffective' and 'resisted'/'notveryeffective' get
        // colors in both readers, while 'immune' is colored gray only by getColorForText.
        if (localizedText != null && effectivenessType != null) {
            textToEffectType.put(localizedText.toLowerCase(), "effectiveness:" + effectivenessType.toLowerCase());
            CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered effectiveness: '{}' -> '{}'", localizedText, effectivenessType);
        }
    }

    /**
     * Miss and critical lines are stored as the bare values 'miss' and 'critical'. Like the other
     * whole-line entries, they fire only when a later line equals the registered text after
     * lowercasing.
     */
    public static void registerMissMetadata(String localizedText) {
        if (localizedText == null) {
            return;
        }

        textToEffectType.put(localizedText.toLowerCase(), "miss");
        CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered miss message: '{}'", localizedText);
    }

    public static void registerCriticalHitMetadata(String localizedText) {
        if (localizedText == null) {
            return;
        }

        textToEffectType.put(localizedText.toLowerCase(), "critical");
        CobblemonBattleInfoClient.debug("[BattleMessageColorizer] Registered critical hit: '{}'", localizedText);
    }

    /**
     * Get complete color for a line using pattern matching.
     * Short lines shortly after a colored line keep that color (damage continuation).
     */
    public static Integer getColorForText(String text) {
        // Returns one color for the whole line, or null. Registered whole-line metadata is
        // consulted first, then an ordered else-if chain of English phrases where the earliest
        // branch wins, then the carry-over rule for short follow-up lines.
        if (text == null || text.isEmpty()) {
            return null;
        }
        
        // === CHECK REGISTERED METADATA FIRST ===
        String lower = text.toLowerCase();
        Integer color = null;
        
        // Exact lookup: the lowercased line must equal a registered key, so the same message with
        // different punctuation falls through to the pattern chain.
        String effectType = textToEffectType.get(lower);
        if (effectType != null) {
            if (effectType.startsWith("status:")) {
                // 7 is the length of 'status:'. The remaining code is matched against both short
                // codes like 'brn' and full words like 'burn'.
                String status = effectType.substring(7);
                switch (status) {
                    case "brn", "burn" -> color = COLOR_BURN;
                    case "psn", "tox", "poison", "badly poisoned" -> color = COLOR_POISON;
                    case "par", "paralysis" -> color = COLOR_PARALYSIS;
                    case "slp", "sleep" -> color = COLOR_SLEEP;
                    case "frz", "freeze" -> color = COLOR_FREEZE;
                    case "confusion" -> color = COLOR_CONFUSION;
                    default -> { }
                }
            } else if (effectType.startsWith("effectiveness:")) {
                // 14 is the length of 'effectiveness:'.
                String eff = effectType.substring(14);
                switch (eff) {
                    case "super", "supereffective" -> color = COLOR_SUPER_EFFECTIVE;
                    case "resisted", "notveryeffective" -> color = COLOR_NOT_EFFECTIVE;
                    case "immune" -> color = COLOR_NOT_EFFECTIVE;
                    default -> { }
                }
            } else if ("miss".equals(effectType)) {
                color = COLOR_MISS;
            } else if ("critical".equals(effectType)) {
                color = COLOR_CRITICAL;
            }
        }
        
        // A metadata hit returns before lastColor is updated, so it does not open a carry-over
        // window.
        if (color != null) {
            return color;
        }
        
        // === FALLBACK: PATTERN MATCHING ===
        
        // 1. Complete attacks/effects
        if (lower.contains("super effective")) {
            color = COLOR_SUPER_EFFECTIVE;
        } else if (lower.contains("not very effective")) {
            color = COLOR_NOT_EFFECTIVE;
        } else if (lower.contains("critical hit")) {
            color = COLOR_CRITICAL;
        } else if (lower.contains("missed") || lower.contains("but it failed")) {
            color = COLOR_MISS;
        }
        
        // 2. Stat changes
        else if (lower.contains("rose") || lower.contains("boosted") || lower.contains("raised")) {
            color = COLOR_STAT_UP;
        } else if (lower.contains("fell") || lower.contains("lowered") || lower.contains("dropped") || lower.contains("harshly")) {
            color = COLOR_STAT_DOWN;
        }
        
        // 3. Status effects
        else if (lower.contains("poisoned") || lower.contains("badly poisoned")) {
            color = COLOR_POISON;
        } else if (lower.contains("burned") || lower.contains("burn")) {
            color = COLOR_BURN;
        } else if (lower.contains("paralyzed") || lower.contains("paralysis")) {
            color = COLOR_PARALYSIS;
        } else if (lower.contains("fell asleep") || lower.contains("woke up")) {
            color = COLOR_SLEEP;
        } else if (lower.contains("frozen") || lower.contains("thawed")) {
            color = COLOR_FREEZE;
        } else if (lower.contains("confused") || lower.contains("confusion")) {
            color = COLOR_CONFUSION;
        }
        
        // 4. Weather
        else if (lower.contains("sandstorm") || lower.contains("sand stream")) {
            color = COLOR_SANDSTORM;
        } else if ((lower.matches(".*\\brain\\b.*") || lower.contains("downpour") || lower.contains("drizzle")) && 
                   !lower.contains("ingrain") && !lower.contains("terrain")) {
            color = COLOR_RAIN;
        } else if ((lower.contains("sunlight") || lower.contains("sunny") || lower.contains("harsh sunlight") || 
                    lower.contains("drought"))) {
            color = COLOR_SUN;
        } else if (lower.contains("hail")) {
            color = COLOR_HAIL;
        } else if ((lower.contains("snow") || lower.contains("snowing") || lower.contains("falling down")) && 
                   !lower.contains("abomasnow")) {
            color = COLOR_SNOW;
        }
        
        // Snow specific messages
        else if (lower.contains("warning activated") || lower.contains("started to snow")) {
            color = COLOR_SNOW;
        }
        
        // Screens (Aurora Veil, Reflect, Light Screen)
        else if (lower.contains("aurora veil") || lower.contains("reflect") || lower.contains("light screen")) {
            color = TYPE_COLORS.get("ice");
        }
        
        // Team boost messages
        else if (lower.contains("made your team stronger") || lower.contains("physical and special")) {
            color = TYPE_COLORS.get("ice");
        }
        
        // 5. Attack patterns ("used" anywhere)
        else if (lower.contains("used ")) {
            // For 'used' lines, the extracted move's type color wins. When no type resolves, a
            // line containing playerName (case-sensitive) is green and every other 'used' line is
            // red.
            color = getMoveColorFromText(text);
            if (color == null) {
                // Move type not found: color by player/opponent
                if (playerName != null && text.contains(playerName)) {
                    color = COLOR_PLAYER;
                } else {
                    color = COLOR_OPPONENT;
                }
            }
        }
        
        // 6. HP changes
        else if (lower.contains("was hurt by") || lower.contains("took damage") || lower.contains("lost")) {
            if (playerName != null && text.contains(playerName)) {
                color = COLOR_PLAYER;
            } else if (lower.startsWith("bouffalant") || lower.startsWith("wild") || lower.startsWith("foe") || lower.startsWith("opposing")) {
                color = COLOR_OPPONENT;
            }
        }
        
        // 7. Opponent prefixes
        else if (lower.startsWith("wild ") || lower.startsWith("foe ") || 
                 lower.startsWith("opposing ") || lower.startsWith("bouffalant") ||
                 lower.startsWith("the wild") || lower.startsWith("the foe")) {
            color = COLOR_OPPONENT;
        }
        
        // 8. Line starts with the player name
        else if (playerName != null && text.startsWith(playerName)) {
            color = COLOR_PLAYER;
        }
        
        // 9. Player name appears anywhere
        else if (playerName != null && text.contains(playerName)) {
            color = COLOR_PLAYER;
        }
        
        // Only a pattern hit refreshes lastColor and its timestamp.
        if (color != null) {
            lastColor = color;
            lastColorTime = System.currentTimeMillis();
            return color;
        } else {
            // Carry-over rule: within 100 ms of the last colored line, a text shorter than 40
            // characters that is not a new sentence reuses lastColor and refreshes the timestamp,
            // so a chain of quick short lines keeps the color. A new sentence needs both more than
            // 30 characters and a start of 'it ', 'the ', 'wild ' or 'foe '. Example: 'Pikachu
            // used Thunderbolt!' at t=0 sets yellow, and '(42%)' at t=30 ms returns yellow and
            // moves the clock to 30.
            long now = System.currentTimeMillis();
            if (lastColor != null && (now - lastColorTime) < COLOR_TIMEOUT_MS) {
                // New message indicators: starts with "It", "The", "Wild", "Foe"
                boolean isNewSentence = text.length() > 30 && 
                    (lower.startsWith("it ") || lower.startsWith("the ") || 
                     lower.startsWith("wild ") || lower.startsWith("foe "));
                
                if (!isNewSentence) {
                    if (text.length() < 40) { // Short text likely damage percentage
                        lastColorTime = now;
                        return lastColor;
                    }
                }
            }
            
            // Once the window has lapsed, the old color is dropped. A long line inside the window
            // leaves lastColor in place for a later short line.
            if ((now - lastColorTime) >= COLOR_TIMEOUT_MS) {
                lastColor = null;
            }
        }
        
        return null;
    }
    
    /**
     * Extract move name from text and return corresponding type color
     */
    private static Integer getMoveColorFromText(String text) {
        // Keywords are tried in array order, and the first one present anywhere in the text wins,
        // not the one that occurs earliest.
        String lower = text.toLowerCase();
        
        // Move name detection patterns (multi-language)
        String[] usedKeywords = {"used ", "usado ", "usou ", "utilisé ", "utilise ", "setzt ", "usa ", "ha usado "};
        int usedIdx = -1;
        int keywordLength = 0;
        
        for (String keyword : usedKeywords) {
            int idx = lower.indexOf(keyword);
            if (idx != -1) {
                usedIdx = idx;
                keywordLength = keyword.length();
                break;
            }
        }
        
        if (usedIdx == -1) {
            return null;
        }
        
        // Extract move name (between keyword and "!" or " on " or " en " or " sur ")
        int moveStart = usedIdx + keywordLength;
        // The move ends at the first '!' after it. ' on ', ' en ' and ' sur ' are checked only
        // when there is no '!', and the end of the line is the last resort.
        int moveEnd = text.indexOf("!", moveStart);
        if (moveEnd == -1) moveEnd = text.indexOf(" on ", moveStart);
        if (moveEnd == -1) moveEnd = text.indexOf(" en ", moveStart);
        if (moveEnd == -1) moveEnd = text.indexOf(" sur ", moveStart);
        if (moveEnd == -1) moveEnd = text.length();
        
        String moveName = text.substring(moveStart, moveEnd).trim();
        String moveNameLower = moveName.toLowerCase(Locale.ROOT);
        
        CobblemonBattleInfoClient.debug("[Colorizer] getMoveColorFromText: extracted move name '{}' from text", moveNameLower);
        
        // resolveMoveType trims and lowercases again, then tries registered and built-in names
        // with and without spaces. A type that has no TYPE_COLORS entry yields null.
        String moveType = resolveMoveType(moveNameLower);
        
        if (moveType != null && TYPE_COLORS.containsKey(moveType)) {
            return TYPE_COLORS.get(moveType);
        }
        
        return null;
    }
    
    /**
     * Get color for a move name
     */
    public static Integer getMoveTypeColor(String moveName) {
        // Public lookup using the same resolution as the line parsers. It returns null for unknown
        // moves and for types without a color.
        String type = resolveMoveType(moveName);
        
        if (type != null) {
            return TYPE_COLORS.get(type);
        }
        
        return null;
    }

    /**
     * Lookup order is registered exact, then built-in exact, then the same two with every space
     * removed. 'Will O Wisp' misses as 'will o wisp' and hits 'willowisp', giving fire. Null or
     * blank input returns null.
     */
    private static String resolveMoveType(String moveName) {
        String normalizedMoveName = normalizeMoveLookupKey(moveName);
        if (normalizedMoveName == null) {
            return null;
        }

        String moveType = textToMoveType.get(normalizedMoveName);
        if (moveType == null) {
            moveType = MOVE_TO_TYPE.get(normalizedMoveName);
        }

        if (moveType == null) {
            String noSpaces = normalizedMoveName.replace(" ", "");
            if (!noSpaces.equals(normalizedMoveName)) {
                moveType = textToMoveType.get(noSpaces);
                if (moveType == null) {
                    moveType = MOVE_TO_TYPE.get(noSpaces);
                }
            }
        }

        return moveType;
    }

    /**
     * Used when an exact match fails, for instance when a name was cut off at the end of a line. A
     * trailing hyphen is dropped ('thunder-' becomes 'thunder'), then the first key starting with
     * the prefix is returned. Registered keys are searched before built-in ones, and spaced
     * prefixes before compact ones. Several keys can share a prefix, and which one is returned
     * depends on HashMap iteration order, not on length or alphabet.
     */
    private static String resolveMoveTypeByPrefix(String partialMoveName) {
        String normalizedPrefix = normalizeMoveLookupKey(partialMoveName);
        if (normalizedPrefix == null) {
            return null;
        }

        if (normalizedPrefix.endsWith("-")) {
            normalizedPrefix = normalizedPrefix.substring(0, normalizedPrefix.length() - 1);
        }

        if (normalizedPrefix.isEmpty()) {
            return null;
        }

        String moveType = findMoveTypeByPrefix(textToMoveType, normalizedPrefix);
        if (moveType == null) {
            moveType = findMoveTypeByPrefix(MOVE_TO_TYPE, normalizedPrefix);
        }

        if (moveType == null) {
            String noSpacesPrefix = normalizedPrefix.replace(" ", "");
            if (!noSpacesPrefix.equals(normalizedPrefix)) {
                moveType = findMoveTypeByPrefix(textToMoveType, noSpacesPrefix);
                if (moveType == null) {
                    moveType = findMoveTypeByPrefix(MOVE_TO_TYPE, noSpacesPrefix);
                }
            }
        }

        return moveType;
    }

    /**
     * Linear scan over the whole map, so each call costs time proportional to the map size.
     */
    private static String findMoveTypeByPrefix(Map<String, String> moveTypes, String prefix) {
        for (Map.Entry<String, String> entry : moveTypes.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns null for blank input, so callers treat null and whitespace-only names alike.
     */
    private static String normalizeMoveLookupKey(String moveName) {
        if (moveName == null) {
            return null;
        }

        String normalizedMoveName = moveName.trim().toLowerCase(Locale.ROOT);
        return normalizedMoveName.isEmpty() ? null : normalizedMoveName;
    }

    /**
     * Same normalization as normalizeMoveLookupKey, used for whole-line keys so that registering
     * and looking up a line override agree.
     */
    private static String normalizeTextLookupKey(String text) {
        if (text == null) {
            return null;
        }

        String normalizedText = text.trim().toLowerCase(Locale.ROOT);
        return normalizedText.isEmpty() ? null : normalizedText;
    }
    
    /**
     * Main colorization method - applies all colorization logic
     */
    public static class_2561 colorizeLineByParts(String text) {
        // Empty input comes back unstyled. A null return has a meaning: it marks '* ... form'
        // lines, which are filtered in both config modes and are not meant to be rendered.
        if (text == null || text.isEmpty()) return class_2561.method_43470(text);
        
        // With battle-log coloring off, only move references and damage suffixes are styled;
        // names, statuses and weather stay plain.
        if (!BattleExtrasConfig.isBattleLogColoringEnabled()) {
            if (text.startsWith("* ") && text.toLowerCase().contains(" form")) return null;
            return enhanceLineWithoutBattleLogColoring(text);
        }
        
        // Filter out form messages ("* undefined form", "* Rotom form", etc.)
        if (text.startsWith("* ") && text.toLowerCase().contains(" form")) {
            return null; // Return null to prevent message rendering
        }

        // An exact-line override comes before every other rule, including the turn and send-out
        // cases, so a registered line is styled only around its stored move.
        MoveLineOverride moveLineOverride = textToMoveLineOverride.get(normalizeTextLookupKey(text));
        if (moveLineOverride != null) {
            return colorizeTextWithMove(
                    text,
                    moveLineOverride.moveName,
                    moveLineOverride.moveType,
                    moveLineOverride.moveId
            );
        }
        
        String lower = text.toLowerCase();
        
        // === SPECIAL HANDLING: "It is now turn" messages ===
        class_5250 result = class_2561.method_43473();
        // Turn lines are cyan as a whole. The empty result created just before is filled only by
        // the send-out branches, each of which returns, so it never leaks into later rules.
        if (lower.startsWith("it is now turn")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(0x55FFFF)); // Cyan
        }
        
        // === SPECIAL HANDLING: "go" commands ===
        // "go! Bouffalant" or "¡adelante, Bouffalant"
        if (lower.startsWith("go! ")) {
            result.method_10852(class_2561.method_43470("Go! ").method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            String pokemonPart = text.substring(4);
            result.method_10852(class_2561.method_43470(pokemonPart));
            return result;
        }
        // Spanish form: everything up to and including the comma is green. The name after it is
        // trimmed and re-joined with exactly one space.
        if (lower.startsWith("¡adelante,") || lower.startsWith("adelante,")) {
            int commaIdx = text.indexOf(',');
            if (commaIdx > 0) {
                String actionPart = text.substring(0, commaIdx + 1);
                String pokemonPart = text.substring(commaIdx + 1).trim();
                result.method_10852(class_2561.method_43470(actionPart).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
                result.method_10852(class_2561.method_43470(" " + pokemonPart));
                return result;
            }
        }
        // "vai Pokemon"
        if (lower.startsWith("vai ")) {
            result.method_10852(class_2561.method_43470(text.substring(0, 4)).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            String pokemonPart = text.substring(4);
            result.method_10852(class_2561.method_43470(pokemonPart));
            return result;
        }
        // "allez Pokemon"
        if (lower.startsWith("allez ")) {
            result.method_10852(class_2561.method_43470(text.substring(0, 6)).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            String pokemonPart = text.substring(6);
            result.method_10852(class_2561.method_43470(pokemonPart));
            return result;
        }
        // "los Pokemon"
        if (lower.startsWith("los ")) {
            result.method_10852(class_2561.method_43470(text.substring(0, 4)).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            String pokemonPart = text.substring(4);
            result.method_10852(class_2561.method_43470(pokemonPart));
            return result;
        }
        // "vai! Pokemon" / "go Pokemon"
        if (lower.startsWith("vai! ") || lower.startsWith("go ")) {
            int endIdx = lower.startsWith("vai! ") ? 5 : 3;
            result.method_10852(class_2561.method_43470(text.substring(0, endIdx)).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
            String pokemonPart = text.substring(endIdx);
            result.method_10852(class_2561.method_43470(pokemonPart));
            return result;
        }
        
        // === EARLY CHECK: Registered metadata for effectiveness and status effects ===
        String effectType = textToEffectType.get(lower);
        if (effectType != null) {
            if (effectType.startsWith("effectiveness:")) {
                String eff = effectType.substring(14);
                switch (eff) {
                    case "super", "supereffective" -> {
                        return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_SUPER_EFFECTIVE));
                    }
                    case "resisted", "notveryeffective" -> {
                        return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_NOT_EFFECTIVE));
                    }
                    default -> { }
                }
            }

            if ("miss".equals(effectType)) {
                return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_MISS));
            } else if ("critical".equals(effectType)) {
                return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_CRITICAL));
            }

            // Status effect messages
            if (effectType.startsWith("status:")) {
                String status = effectType.substring(7);
                Integer statusColor = null;
                switch (status) {
                    case "brn", "burn" -> statusColor = COLOR_BURN;
                    case "psn", "tox", "poison", "badly poisoned" -> statusColor = COLOR_POISON;
                    case "par", "paralysis" -> statusColor = COLOR_PARALYSIS;
                    case "slp", "sleep" -> statusColor = COLOR_SLEEP;
                    case "frz", "freeze" -> statusColor = COLOR_FREEZE;
                    case "confusion" -> statusColor = COLOR_CONFUSION;
                    default -> { }
                }
                if (statusColor != null) {
                    return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(statusColor));
                }
            }
        }
        
        // === Effectiveness, critical hits and misses (multi-language) ===
        if (lower.contains("super effective") || lower.contains("extremely effective") ||
            lower.contains("supereficaz") || lower.contains("extremadamente eficaz") ||
            lower.contains("supereficiente") || lower.contains("extremamente eficaz") ||
            lower.contains("très efficace") || lower.contains("extrêmement efficace") ||
            lower.contains("sehr effektiv") ||
            lower.contains("superefficace") ||
            lower.contains("こうかはばつぐんだ")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_SUPER_EFFECTIVE));
        }
        if (lower.contains("not very effective") || lower.contains("not effective") || 
            lower.contains("mostly ineffective") || lower.contains("barely effective") ||
            lower.contains("no muy eficaz") || lower.contains("ineficaz") || 
            lower.contains("extremadamente ineficaz") || lower.contains("não muito eficaz") || 
            lower.contains("pouco eficaz") || lower.contains("ineficiente") ||
            lower.contains("pas très efficace") || lower.contains("peu efficace") || 
            lower.contains("nicht sehr effektiv") || lower.contains("wenig effektiv") ||
            lower.contains("non molto efficace") || lower.contains("poco efficace") ||
            lower.contains("こうかはいまひとつ")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_NOT_EFFECTIVE));
        }
        if (lower.contains("critical hit") || lower.contains("golpe crítico") || 
            lower.contains("golpe critico") || lower.contains("coup critique") || 
            lower.contains("volltreffer") || lower.contains("brutto colpo") ||
            lower.contains("きゅうしょ")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_CRITICAL));
        }
        // Miss and failure phrases. This test runs after the critical test, so a line containing
        // both is orange.
        if (lower.contains("missed") || lower.contains("but it failed") || lower.contains("falló") || 
            lower.contains("ha fallado") || lower.contains("errou") || lower.contains("fracassou") ||
            lower.contains("raté") || lower.contains("a échoué") || lower.contains("verfehlt") || 
            lower.contains("fehlgeschlagen") || lower.contains("fallito") || lower.contains("mancato") ||
            lower.contains("はずれた")) {
            return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(COLOR_MISS));
        }
        
        // === Sandstorm ===
        if (lower.contains("sandstorm") || lower.contains("sand stream")) {
            return colorizeWithHighlight(text, new String[]{"sandstorm", "Sand Stream"}, COLOR_SANDSTORM);
        }

        // === Weather start messages, colored by the registered weather ===
        if (activeWeatherType != null && (lower.contains("empezado") || lower.contains("started") ||
            lower.contains("comenzado") || lower.contains("commencé"))) {
            int weatherColor = getWeatherColor(activeWeatherType);
            if (weatherColor != 0xFFFFFF) {
                return class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(weatherColor));
            }
        }

        // === Ability activation messages ===
        if (lower.contains("activated") || lower.contains("activado") || lower.contains("activé")) {
            for (String effectName : textToEffectType.keySet()) {
                if (lower.contains(effectName)) {
                    String abilityEffectType = textToEffectType.get(effectName);
                    if (abilityEffectType != null && abilityEffectType.startsWith("ability:")) {
                        CobblemonBattleInfoClient.debug("[Colorizer] Found registered ability '{}' in text: '{}'", effectName, text);
                        return colorizeAbilityMessage(text, effectName);
                    }
                }
            }
        }

        // === Mega Evolution (registered metadata) ===
        for (String effectName : textToEffectType.keySet()) {
            if (lower.contains(effectName)) {
                String megaEffectType = textToEffectType.get(effectName);
                if ("mega_evolved".equals(megaEffectType)) {
                    CobblemonBattleInfoClient.debug("[Colorizer] Found Mega Evolution message: '{}'", text);
                    return colorizeMegaEvolutionPhrase(text, effectName);
                }
            }
        }

        // === Mega Evolution (known phrases) ===
        String[] megaPhrases = {
            "mega evolved!", "mega evolved", "megaevolved!", "megaevolved",
            "mega evolución!", "mega evolución", "megaevolución!", "megaevolución",
            "méga-évolution!", "méga-évolution", "megaévolution!", "megaévolution",
            "mega evolution!", "mega evolution", "megaevolution!", "megaevolution",
            "mega evoluiu!", "mega evoluiu", "megaevoluiu!", "megaevoluiu",
            "mega si è evoluto!", "mega si è evoluto", "megasievoluto!", "megasievoluto",
            "mega entwickelt!", "mega entwickelt", "megaentwickelt!", "megaentwickelt",
            "メガ進化!", "メガ進化",
            "메가진화!", "메가진화"
        };
        // Array order matters: each '!' variant precedes its bare form, so 'mega evolved!' is
        // found first and the exclamation mark is included in the purple span.
        for (String phrase : megaPhrases) {
            if (lower.contains(phrase.toLowerCase())) {
                CobblemonBattleInfoClient.debug("[Colorizer] Found Mega Evolution message (fallback): '{}'", text);
                return colorizeMegaEvolutionPhrase(text, phrase);
            }
        }

        // === Terastallization ===
        if (lower.contains("terastallized") || lower.contains("terastallize")) {
            return colorizeTerastallizationMessage(text);
        }

        // Ongoing sleep messages: only Pokemon names
        if (lower.contains("is fast asleep") || lower.contains("is asleep")) {
            return colorizePokemonNames(text);
        }
        
        // Check if message contains registered move names
        for (String moveName : textToMoveType.keySet()) {
            // Word boundaries avoid partial matches
            Pattern pattern = Pattern.compile("\\b" + Pattern.quote(moveName) + "\\b", Pattern.CASE_INSENSITIVE);
            // Each registered key is compiled into a case-insensitive, word-bounded pattern, once
            // per line. The first key found, in HashMap order, decides the move. Compact keys are
            // in the map too and can match lines that print the name without spaces.
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                CobblemonBattleInfoClient.debug("[Colorizer] Found registered move '{}' in text: '{}'", moveName, text);
                return colorizeTextWithMove(
                        text,
                        moveName,
                        textToMoveType.get(moveName),
                        resolveMoveIdForDisplayName(moveName)
                );
            }
        }
        
        // "Zoroark used..."
        if (lower.contains("used ")) {
            return colorizeUsedMove(text); // Always use colorizeUsedMove
        }
        
        // === Weather: rain (not "ingrain", "terrain", "entrainment" or dances) ===
        if ((lower.matches(".*\\brain\\b.*") || lower.contains("drizzle")) && 
            !lower.contains("ingrain") && !lower.contains("terrain") && !lower.contains("entrainment") &&
            !lower.contains("dance")) {
            // Unlike getColorForText, this also rejects 'entrainment' and any line containing
            // 'dance', which keeps Rain Dance and other dance moves out of the rain color.
            return colorizeWithHighlight(text, new String[]{"rain", "Drizzle"}, COLOR_RAIN);
        }
        
        // Sunlight / sunny / drought (but NOT "sunny day" move)
        if ((lower.contains("sun") || lower.contains("drought")) && !lower.contains("sunny day")) {
            // 'sun' is a loose substring test, but only 'sunlight', 'sunny' and 'Drought' are
            // highlighted. A line like 'The sun is shining' has no highlight keyword and comes
            // back with only its names colored.
            return colorizeWithHighlight(text, new String[]{"sunlight", "sunny", "Drought"}, COLOR_SUN);
        }
        
        // Hail
        if (lower.contains("hail")) {
            return colorizeWithHighlight(text, new String[]{"hail", "hailing"}, COLOR_HAIL);
        }
        
        // Snow - but NOT "Abomasnow"
        if (lower.contains("snow") && !lower.contains("abomasnow")) {
            return colorizeWithHighlight(text, new String[]{"snow", "snowing"}, COLOR_SNOW);
        }
        
        // === Wrapped move-only lines ===
        class_2561 wrappedMoveResult = tryColorizeWrappedMoveLine(text);
        // Handles lines that hold just a move name, optionally followed by ' on <target>', as when
        // a 'used' sentence is split across lines.
        if (wrappedMoveResult != null) {
            return wrappedMoveResult;
        }

        // === Stat changes ===
        if (lower.contains("rose") || lower.contains("raised") || lower.contains("boosted")) {
            // The stat rules come after the weather and wrapped-move checks, so their loose words
            // ('rose', 'fell') are applied only to lines no earlier rule claimed.
            return colorizeStatChange(text, COLOR_STAT_UP);
        }
        if (lower.contains("fell") || lower.contains("lowered") || lower.contains("dropped")) {
            return colorizeStatChange(text, COLOR_STAT_DOWN);
        }
        
        // === Status effects (multi-language) ===
        if (lower.contains("poisoned") || lower.contains("envenenado") || lower.contains("empoisonné") || 
            lower.contains("vergiftet") || lower.contains("avvelenato")) {
            // colorizeWithHighlight picks the earliest keyword position. In 'Pikachu was badly
            // poisoned!', 'badly poisoned' starts before 'poisoned', so the whole two-word span is
            // highlighted.
            return colorizeWithHighlight(text, new String[]{
                "poisoned", "badly poisoned",
                "envenenado", "gravemente envenenado",
                "empoisonné", "gravement empoisonné",
                "vergiftet", "schwer vergiftet",
                "avvelenato", "gravemente avvelenato"
            }, COLOR_POISON);
        }
        if (lower.contains("burned") || lower.contains("quemado") || lower.contains("queimado") || 
            lower.contains("brûlé") || lower.contains("verbrannt") || lower.contains("scottato") || 
            lower.contains("やけど")) {
            return colorizeWithHighlight(text, new String[]{
                "burned", "quemado", "quemado(a)", "quemada",
                "queimado", "queimado(a)",
                "brûlé", "brûlée",
                "verbrannt", "scottato", "scottata",
                "やけど"
            }, COLOR_BURN);
        }
        if (lower.contains("paralyzed") || lower.contains("paralizado") || lower.contains("paralisado") || 
            lower.contains("paralysé") || lower.contains("gelähmt") || lower.contains("paralizzato")) {
            return colorizeWithHighlight(text, new String[]{
                "paralyzed", "paralizado", "paralizado(a)", "paralizada",
                "paralisado", "paralisado(a)",
                "paralysé", "paralysée",
                "gelähmt", "paralizzato", "paralizzata"
            }, COLOR_PARALYSIS);
        }
        if (lower.contains("fell asleep") || lower.contains("asleep") || 
            lower.contains("dormido") || lower.contains("adormecido") ||
            lower.contains("endormi") || lower.contains("eingeschlafen") || lower.contains("addormentato")) {
            return colorizeWithHighlight(text, new String[]{
                "fell asleep", "asleep", 
                "dormido", "dormido(a)", "dormida",
                "adormecido", "adormecido(a)",
                "endormi", "endormie",
                "eingeschlafen",
                "addormentato", "addormentata"
            }, COLOR_SLEEP);
        }
        if (lower.contains("frozen") || lower.contains("congelado") || lower.contains("gelé") || 
            lower.contains("eingefroren") || lower.contains("congelato")) {
            return colorizeWithHighlight(text, new String[]{
                "frozen", "congelado", "congelado(a)", "congelada",
                "gelé", "gelée",
                "eingefroren",
                "congelato", "congelata"
            }, COLOR_FREEZE);
        }
        if (lower.contains("confused") || lower.contains("confundido") || lower.contains("confuso") ||
            lower.contains("verwirrt") || lower.contains("confus")) {
            return colorizeWithHighlight(text, new String[]{
                "confused", "confundido", "confundido(a)", "confundida",
                "confuso", "confuso(a)", "confusa",
                "verwirrt",
                "confus", "confuse"
            }, COLOR_CONFUSION);
        }
        
        // === Charging and preparation messages: only Pokemon names ===
        if (lower.contains("tightening") || lower.contains("focus")) {
            // Two-turn move and charge lines get name colors only. These loose words are tested
            // late, so more specific rules get the line first.
            CobblemonBattleInfoClient.debug("[Colorizer] Found tightening/focus message: '{}'", text);
            return colorizePokemonNames(text);
        }
        if (lower.contains("absorbing") || lower.contains("light")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("whipped up") || lower.contains("whirlwind")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("lowered its head") || lower.contains("skull bash")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("flew up high") || lower.contains("sky attack")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("burrowed") || lower.contains("underground")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("dove underwater") || lower.contains("underwater")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("bounced") || lower.contains("sprang up")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("vanished") || lower.contains("disappeared")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("cloaked") || lower.contains("freezing air")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("tucked") || lower.contains("shell")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("beak") || lower.contains("heated up")) {
            return colorizePokemonNames(text);
        }
        if (lower.contains("meteor") || lower.contains("smashing")) {
            return colorizePokemonNames(text);
        }

        // === Entry hazards ===
        if (lower.contains("stealth rock") || lower.contains("polished stones") || lower.contains("pointed stones")) {
            // Hazard names are highlighted with a type color: rock here, steel for plain spikes,
            // poison for toxic spikes and bug for sticky web.
            return colorizeWithHighlight(text, new String[]{"Stealth Rock", "polished stones", "pointed stones"}, TYPE_COLORS.get("rock"));
        }
        // "Spikes" but NOT "Toxic Spikes"
        if (lower.contains("spikes") && !lower.contains("toxic")) {
            // 'toxic' is excluded so that 'Toxic Spikes' reaches the poison branch instead of
            // taking the steel color.
            return colorizeWithHighlight(text, new String[]{"Spikes", "spikes"}, TYPE_COLORS.get("steel"));
        }
        if (lower.contains("toxic spikes")) {
            return colorizeWithHighlight(text, new String[]{"Toxic Spikes", "toxic spikes"}, COLOR_POISON);
        }
        if (lower.contains("sticky web")) {
            return colorizeWithHighlight(text, new String[]{"Sticky Web", "sticky web"}, TYPE_COLORS.get("bug"));
        }
        
        // === Screens ===
        if (lower.contains("aurora veil")) {
            // Screens: Aurora Veil gets the ice color, and Light Screen and Reflect get the
            // psychic color.
            return colorizeWithHighlight(text, new String[]{"Aurora Veil"}, TYPE_COLORS.get("ice"));
        }
        if (lower.contains("light screen")) {
            return colorizeWithHighlight(text, new String[]{"Light Screen"}, TYPE_COLORS.get("psychic"));
        }
        if (lower.contains("reflect")) {
            return colorizeWithHighlight(text, new String[]{"Reflect"}, TYPE_COLORS.get("psychic"));
        }
        
        // === Sapped by (Leech Seed effect) ===
        if (lower.contains("sapped by ")) {
            // Delegates so the drained Pokémon and the draining move can be colored separately.
            return colorizeSappedByMessage(text);
        }
        
        // === Damage/HP messages ===
        if (lower.contains("was hurt") || lower.contains("took damage") || lower.contains("lost")) {
            // The remaining HP, switch and faint lines, and the final fallback, get name colors
            // only.
            return colorizePokemonNames(text);
        }
        
        // === Switch/Faint messages ===
        if (lower.contains("fainted") || lower.contains("sent out") || lower.contains("withdrew")) {
            return colorizePokemonNames(text);
        }
        
        // === FALLBACK: Colorize Pokémon names in any message ===
        return colorizePokemonNames(text);
    }

    /**
     * Renderer used when battle-log coloring is disabled. It tries a line override, then a
     * registered move name, then a parsed 'used' line. Otherwise it returns the text plain, apart
     * from colored damage suffixes.
     */
    private static class_2561 enhanceLineWithoutBattleLogColoring(String text) {
        if (text == null || text.isEmpty()) {
            return class_2561.method_43470(text);
        }

        MoveLineOverride moveLineOverride = textToMoveLineOverride.get(normalizeTextLookupKey(text));
        if (moveLineOverride != null) {
            return enhanceTextWithMoveReference(
                    text,
                    moveLineOverride.moveName,
                    moveLineOverride.moveType,
                    moveLineOverride.moveId
            );
        }

        // Same first-match rule as the colored path: registered keys in HashMap order, each as a
        // case-insensitive word pattern.
        for (String moveName : textToMoveType.keySet()) {
            Pattern pattern = Pattern.compile("\\b" + Pattern.quote(moveName) + "\\b", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                return enhanceTextWithMoveReference(
                        text,
                        moveName,
                        textToMoveType.get(moveName),
                        resolveMoveIdForDisplayName(moveName)
                );
            }
        }

        class_2561 usedMoveLine = enhanceUsedMoveLineWithoutBattleLogColoring(text);
        if (usedMoveLine != null) {
            return usedMoveLine;
        }

        class_5250 result = class_2561.method_43473();
        appendPlainDamageAwareText(result, text);
        return result;
    }

    private static class_2561 colorizeTextWithMove(String text, String moveName, String moveType) {
        return colorizeTextWithMove(text, moveName, moveType, null);
    }

    /**
     * moveType must be non-null, and a type unknown to TYPE_COLORS returns the line plain. When
     * the first word-bounded match is wrapped in brackets, the brackets are dropped from the
     * output. Example: 'Pikachu used [Thunderbolt]! (42%)' gives 'Pikachu used ' with name colors,
     * the styled 'Thunderbolt', '! ' with name colors, and '(42%)' in the medium damage color.
     */
    private static class_2561 colorizeTextWithMove(String text, String moveName, String moveType, String moveId) {
        Integer moveColor = TYPE_COLORS.get(moveType.toLowerCase());
        if (moveColor == null) {
            return class_2561.method_43470(text);
        }
        
        class_5250 result = class_2561.method_43473();
        
        // Find move name in text (word boundary)
        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(moveName) + "\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        
        if (matcher.find()) {
            int moveIdx = matcher.start();
            int moveEnd = matcher.end();
            int renderStart = moveIdx;
            int renderEnd = moveEnd;

            // Drop surrounding brackets from the rendered text
            if (moveIdx > 0 && moveEnd < text.length()
                    && text.charAt(moveIdx - 1) == '['
                    && text.charAt(moveEnd) == ']') {
                // Both neighbours must exist and be '[' and ']' for the brackets to go; a lone
                // bracket is kept as text.
                renderStart = moveIdx - 1;
                renderEnd = moveEnd + 1;
            }

            // Add text before move
            if (renderStart > 0) {
                String before = text.substring(0, renderStart);
                result.method_10852(colorizePokemonNames(before));
            }
            
            // Add colored move
            String moveText = text.substring(moveIdx, moveEnd);
            // An explicit id wins; otherwise one is derived from the display name.
            result.method_10852(createStyledMoveReference(class_2561.method_43470(moveText), moveType, firstNonBlank(moveId, resolveMoveIdForDisplayName(moveName))));
            
            // Add text after move
            if (renderEnd < text.length()) {
                String after = text.substring(renderEnd);
                appendDamageAwareText(result, after);
            }
        } else {
            // If the move text is not present as a whole word, the line is returned plain rather
            // than partly styled.
            return class_2561.method_43470(text);
        }
        
        return result;
    }

    /**
     * Plain counterpart of colorizeTextWithMove: same bracket handling and move styling, but the
     * surrounding text gets only damage-suffix colors. If the move is not found, the result is
     * still a composed component with its damage suffixes colored.
     */
    private static class_2561 enhanceTextWithMoveReference(String text, String moveName, String moveType, String moveId) {
        if (text == null || text.isEmpty()) {
            return class_2561.method_43470(text);
        }

        class_5250 result = class_2561.method_43473();
        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(moveName) + "\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            appendPlainDamageAwareText(result, text);
            return result;
        }

        int moveIdx = matcher.start();
        int moveEnd = matcher.end();
        int renderStart = moveIdx;
        int renderEnd = moveEnd;

        if (moveIdx > 0 && moveEnd < text.length()
                && text.charAt(moveIdx - 1) == '['
                && text.charAt(moveEnd) == ']') {
            renderStart = moveIdx - 1;
            renderEnd = moveEnd + 1;
        }

        if (renderStart > 0) {
            appendPlainDamageAwareText(result, text.substring(0, renderStart));
        }

        String moveText = text.substring(moveIdx, moveEnd);
        String resolvedMoveId = firstNonBlank(moveId, resolveMoveIdForDisplayName(moveName));
        result.method_10852(createStyledMoveReference(class_2561.method_43470(moveText), moveType, resolvedMoveId));

        if (renderEnd < text.length()) {
            appendPlainDamageAwareText(result, text.substring(renderEnd));
        }

        return result;
    }
    
    /**
     * Colorize "used" messages with move type color.
     * The user and target are colored by their resolved battle side.
     */
    private static class_2561 colorizeUsedMove(String text) {
        class_5250 result = class_2561.method_43473();
        
        String lower = text.toLowerCase();
        
        // Detect " used " or " usado " or " usou " or " utilisé " etc.
        String[] usedKeywords = {"used ", "usado ", "usou ", "utilisé ", "utilise ", "setzt ", "usa ", "ha usado "};
        int usedIdx = -1;
        String foundKeyword = null;
        
        for (String keyword : usedKeywords) {
            int idx = lower.indexOf(keyword);
            if (idx != -1) {
                usedIdx = idx;
                foundKeyword = keyword;
                break;
            }
        }
        
        if (usedIdx == -1) {
            return class_2561.method_43470(text);
        }
        
        // Extract Pokemon name (before "used")
        String userPart = text.substring(0, usedIdx);
        BattleLogEntry.ActionSide userSide = name.modid.client.battlelog.BattleParticipantResolver.resolveSide(userPart);
        if (userSide == BattleLogEntry.ActionSide.PLAYER) {
            result.method_10852(colorizePlayerActorSegment(userPart));
        } else if (userSide == BattleLogEntry.ActionSide.OPPONENT) {
            result.method_10852(colorizeOpponentActorSegment(userPart));
        } else {
            result.method_10852(colorizePokemonNames(userPart));
        }
        
        // Add "used/usado/usou/etc." part
        result.method_10852(class_2561.method_43470(foundKeyword));
        
        // Extract move name (after "used")
        String afterUsed = text.substring(usedIdx + foundKeyword.length());
        // Here ' on ' takes precedence over '!', the reverse of getMoveColorFromText, so 'Tackle
        // on Wild Pidgey!' yields the move 'Tackle' and the rest ' on Wild Pidgey!'. Both checks
        // require a position above 0, so a separator right at the start is ignored.
        int onIdx = afterUsed.toLowerCase().indexOf(" on ");
        int exclaimIdx = afterUsed.indexOf("!");
        
        int moveEnd = afterUsed.length();
        if (onIdx > 0) moveEnd = onIdx;
        else if (exclaimIdx > 0) moveEnd = exclaimIdx;
        
        String moveSegment = afterUsed.substring(0, moveEnd).trim();
        // 'Tackle (18%)' splits into 'Tackle' and ' (18%)'. The move is resolved from the base
        // text, and the suffix is appended in the low damage color.
        DamageSuffixMatch damageSuffix = extractTrailingDamageSuffix(moveSegment);
        String moveName = unwrapMoveReferenceText(damageSuffix == null ? moveSegment : damageSuffix.baseText());
        String moveNameLower = moveName.toLowerCase(Locale.ROOT);
        // The id is derived first so that resolveMoveTypeForReference can fall back to tooltip
        // data when the name tables have no type.
        String moveId = resolveMoveIdForDisplayName(moveName);
        String moveType = resolveMoveTypeForReference(moveName, moveId);
        
        CobblemonBattleInfoClient.debug("[Colorizer] Move name extracted: '{}', lowercase: '{}', type found: {}",
                moveName, moveNameLower, moveType);
        
        // Try prefix matching if exact match failed
        if (moveType == null && moveName.length() >= 2) {
            // Prefix lookup handles names cut short: 'Thunderb' resolves through a key starting
            // with it, such as 'thunderbolt'. Names under two characters skip it.
            moveType = resolveMoveTypeByPrefix(moveNameLower);
        }
        
        // Add move name and color it
        if (moveType != null && TYPE_COLORS.containsKey(moveType)) {
            // The move is styled only when its type has a color; otherwise it is appended as plain
            // text. In both cases the damage suffix follows.
            result.method_10852(createStyledMoveReference(class_2561.method_43470(moveName), moveType, moveId));
        } else {
            result.method_10852(class_2561.method_43470(moveName));
        }
        if (damageSuffix != null) {
            appendDamageSuffix(result, damageSuffix.suffixText(), damageSuffix.percent());
        }
        
        // Add rest (" on [target]!")
        if (moveEnd < afterUsed.length()) {
            String rest = afterUsed.substring(moveEnd);
            // Every '!' is stripped from the target before side resolution, and a single '!' is
            // re-added only when the target ended with one.
            if (rest.toLowerCase().startsWith(" on ")) {
                result.method_10852(class_2561.method_43470(" on "));
                String target = rest.substring(4);
                String targetClean = target.replace("!", "").trim();
                
                // The cleaned target is resolved the same way as the user, so both ends of a
                // 'used' line follow the same side rules.
                BattleLogEntry.ActionSide targetSide = name.modid.client.battlelog.BattleParticipantResolver.resolveSide(targetClean);
                if (targetSide == BattleLogEntry.ActionSide.PLAYER) {
                    result.method_10852(colorizePlayerActorSegment(targetClean));
                } else if (targetSide == BattleLogEntry.ActionSide.OPPONENT) {
                    result.method_10852(colorizeOpponentActorSegment(targetClean));
                } else {
                    result.method_10852(colorizePokemonNames(targetClean, 0));
                }

                if (target.endsWith("!")) result.method_10852(class_2561.method_43470("!"));
            } else {
                // Any other remainder, such as '! (42%)', keeps both damage colors and name
                // colors.
                appendDamageAwareText(result, rest);
            }
        }
        
        return result;
    }

    /**
     * Returns null when the move resolves to neither an id nor a type, so the caller falls back to
     * plain rendering. resolveMoveIdForDisplayName turns any name with ASCII letters, digits or
     * underscores into a compact id, so null arises mainly for names without such characters. The
     * text up to and including the keyword is kept verbatim.
     */
    private static class_2561 enhanceUsedMoveLineWithoutBattleLogColoring(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        String[] usedKeywords = {"used ", "usado ", "usou ", "utilisé ", "utilise ", "setzt ", "usa ", "ha usado "};
        int usedIdx = -1;
        String foundKeyword = null;

        for (String keyword : usedKeywords) {
            int idx = lower.indexOf(keyword);
            if (idx != -1) {
                usedIdx = idx;
                foundKeyword = keyword;
                break;
            }
        }

        if (usedIdx == -1) {
            return null;
        }

        String afterUsed = text.substring(usedIdx + foundKeyword.length());
        int onIdx = afterUsed.toLowerCase(Locale.ROOT).indexOf(" on ");
        int exclaimIdx = afterUsed.indexOf("!");

        int moveEnd = afterUsed.length();
        if (onIdx > 0) {
            moveEnd = onIdx;
        } else if (exclaimIdx > 0) {
            moveEnd = exclaimIdx;
        }

        String moveSegment = afterUsed.substring(0, moveEnd).trim();
        DamageSuffixMatch damageSuffix = extractTrailingDamageSuffix(moveSegment);
        String moveName = unwrapMoveReferenceText(damageSuffix == null ? moveSegment : damageSuffix.baseText());
        String moveId = resolveMoveIdForDisplayName(moveName);
        String moveType = resolveMoveTypeForReference(moveName, moveId);

        if (moveType == null && moveName.length() >= 2) {
            moveType = resolveMoveTypeByPrefix(moveName.toLowerCase(Locale.ROOT));
        }

        if (moveId == null && moveType == null) {
            return null;
        }

        class_5250 result = class_2561.method_43473();
        result.method_10852(class_2561.method_43470(text.substring(0, usedIdx + foundKeyword.length())));
        result.method_10852(createStyledMoveReference(class_2561.method_43470(moveName), moveType, moveId));
        if (damageSuffix != null) {
            appendDamageSuffix(result, damageSuffix.suffixText(), damageSuffix.percent());
        }
        if (moveEnd < afterUsed.length()) {
            appendPlainDamageAwareText(result, afterUsed.substring(moveEnd));
        }
        return result;
    }

    /**
     * Walks every '(NN%)' match: text between matches gets name colors, and each suffix gets its
     * damage-band color. For '! (42%) then (7%)' the pieces are '! ', a yellow '(42%)', ' then '
     * and a green '(7%)'.
     */
    private static void appendDamageAwareText(class_5250 result, String text) {
        if (result == null || text == null || text.isEmpty()) {
            return;
        }

        Matcher matcher = MOVE_DAMAGE_SUFFIX_PATTERN.matcher(text);
        int cursor = 0;
        while (matcher.find()) {
            if (matcher.start() > cursor) {
                result.method_10852(colorizePokemonNames(text.substring(cursor, matcher.start())));
            }
            appendDamageSuffix(result, matcher.group(), parseDamagePercent(matcher.group(1)));
            cursor = matcher.end();
        }

        if (cursor < text.length()) {
            result.method_10852(colorizePokemonNames(text.substring(cursor)));
        }
    }

    /**
     * Same walk, but text between suffixes is appended without name coloring; the paths used when
     * battle-log coloring is disabled call this one.
     */
    private static void appendPlainDamageAwareText(class_5250 result, String text) {
        if (result == null || text == null || text.isEmpty()) {
            return;
        }

        Matcher matcher = MOVE_DAMAGE_SUFFIX_PATTERN.matcher(text);
        int cursor = 0;
        while (matcher.find()) {
            if (matcher.start() > cursor) {
                result.method_10852(class_2561.method_43470(text.substring(cursor, matcher.start())));
            }
            appendDamageSuffix(result, matcher.group(), parseDamagePercent(matcher.group(1)));
            cursor = matcher.end();
        }

        if (cursor < text.length()) {
            result.method_10852(class_2561.method_43470(text.substring(cursor)));
        }
    }

    /**
     * Blank suffixes are dropped. The suffix text is kept exactly as matched, including any
     * leading space.
     */
    private static void appendDamageSuffix(class_5250 result, String suffixText, float percent) {
        if (result == null || suffixText == null || suffixText.isEmpty()) {
            return;
        }

        result.method_10852(
                class_2561.method_43470(suffixText)
                        .method_27696(class_2583.field_24360.method_36139(getDamagePercentColor(percent)))
        );
    }

    /**
     * Example: 21 returns the low color, 25 the medium one, and 50 or 87.5 the high one.
     */
    private static int getDamagePercentColor(float percent) {
        if (percent < LOW_DAMAGE_PERCENT_THRESHOLD) {
            return COLOR_DAMAGE_LOW;
        }
        if (percent < HIGH_DAMAGE_PERCENT_THRESHOLD) {
            return COLOR_DAMAGE_MEDIUM;
        }
        return COLOR_DAMAGE_HIGH;
    }

    /**
     * Returns null when the text is blank or does not end in a damage suffix. The base text is
     * trimmed, but the suffix keeps its leading whitespace.
     */
    private static DamageSuffixMatch extractTrailingDamageSuffix(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        Matcher matcher = TRAILING_MOVE_DAMAGE_SUFFIX_PATTERN.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }

        return new DamageSuffixMatch(
                matcher.group(1).trim(),
                matcher.group(2),
                parseDamagePercent(matcher.group(3))
        );
    }

    /**
     * A missing or unparsable number becomes 0, which lands in the low band.
     */
    private static float parseDamagePercent(String value) {
        if (value == null || value.isBlank()) {
            return 0.0f;
        }

        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
            return 0.0f;
        }
    }

    /**
     * '[Tackle]' becomes 'Tackle', and null becomes an empty string so callers can carry on
     * without checks.
     */
    private static String unwrapMoveReferenceText(String moveText) {
        if (moveText == null) {
            return "";
        }

        String trimmed = moveText.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("[") && trimmed.endsWith("]")) {
            return trimmed.substring(1, trimmed.length() - 1).trim();
        }

        return trimmed;
    }
    
    /**
     * Colorize "sapped by [move]" messages (Leech Seed effect)
     * Example: "Wild Kilowattrel sapped by Leech Seed!" -> "Wild Kilowattrel" in red, "Leech Seed" in grass color
     * Example: "_Bouffalant_'s Bouffalant sapped by Leech Seed!" -> Pokemon names colorized, "Leech Seed" in grass color
     */
    private static class_2561 colorizeSappedByMessage(String text) {
        // Splits '<who> sapped by <move>!' into three parts. The drained side counts as the player
        // only when the text before 'sapped by ' contains playerName followed by "'s ", with or
        // without surrounding underscores. Everything else is treated as the opponent and colored
        // red as a whole.
        class_5250 result = class_2561.method_43473();
        String lower = text.toLowerCase();
        
        int sappedIdx = lower.indexOf("sapped by ");
        if (sappedIdx == -1) {
            return class_2561.method_43470(text);
        }
        
        // Part before "sapped" (Pokémon name)
        String beforeSapped = text.substring(0, sappedIdx);
        
        // Determine if it's player or opponent
        boolean isPlayerPokemon = false;
        if (playerName != null) {
            if (beforeSapped.contains(playerName + "'s ") || beforeSapped.contains("_" + playerName + "_'s ")) {
                isPlayerPokemon = true;
            }
        }
        
        if (isPlayerPokemon) {
            result.method_10852(colorizePokemonNames(beforeSapped));
        } else {
            // Assume opponent (wild or foe)
            result.method_10852(class_2561.method_43470(beforeSapped)
                .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));
        }
        
        // "sapped by " part
        result.method_10852(class_2561.method_43470("sapped by "));
        
        // Move name part (after "sapped by ")
        String afterSapped = text.substring(sappedIdx + 10); // "sapped by " is 10 chars
        // 10 is the length of 'sapped by '. Every '!' is removed before the move is resolved. When
        // the move is styled, one '!' is appended only if the original tail ended with it; an
        // unresolved tail is appended unchanged.
        String moveName = afterSapped.replace("!", "").trim();
        String moveId = resolveMoveIdForDisplayName(moveName);
        String moveType = resolveMoveTypeForReference(moveName, moveId);
        
        if (moveType != null) {
            if (TYPE_COLORS.containsKey(moveType)) {
                result.method_10852(createStyledMoveReference(class_2561.method_43470(moveName), moveType, moveId));
                if (afterSapped.endsWith("!")) {
                    result.method_10852(class_2561.method_43470("!"));
                }
            } else {
                result.method_10852(class_2561.method_43470(afterSapped));
            }
        } else {
            result.method_10852(class_2561.method_43470(afterSapped));
        }
        
        return result;
    }

    /**
     * Accepts a line only when its text resolves to a type with a color, after dropping '!' and
     * '.' and cutting at ' on '; otherwise it returns null and the cascade continues.
     * 'Flamethrower on Multimove!' becomes a fire-styled 'Flamethrower', ' on ', a red 'Multimove'
     * and '!'. The target is colored as an opponent without checking its side.
     */
    private static class_2561 tryColorizeWrappedMoveLine(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        String trimmed = text.trim();
        String lower = trimmed.toLowerCase();
        String movePart = lower.replace("!", "").replace(".", "").trim();

        // Check if text contains " on " (e.g., "Flamethrower on Multimove")
        int onIdx = movePart.indexOf(" on ");
        String moveNameToCheck = (onIdx > 0) ? movePart.substring(0, onIdx) : movePart;

        String moveId = resolveMoveIdForDisplayName(moveNameToCheck);
        String moveType = resolveMoveTypeForReference(moveNameToCheck, moveId);
        if (moveType == null || !TYPE_COLORS.containsKey(moveType)) {
            return null;
        }

        class_5250 result = class_2561.method_43473();

        // Extract the actual move name from the original text (before " on ")
        String originalMoveName;
        if (onIdx > 0) {
            // The index is recomputed on the trimmed text because movePart lost its '!' and '.'
            // characters, so its offsets can differ from those in the original string.
            originalMoveName = trimmed.substring(0, trimmed.toLowerCase().indexOf(" on "));
        } else {
            originalMoveName = trimmed.replace("!", "").replace(".", "").trim();
        }
        result.method_10852(createStyledMoveReference(class_2561.method_43470(originalMoveName), moveType, moveId));

        // Add the rest of the text after the move name (e.g., " on [Multimove]!")
        if (onIdx > 0) {
            int originalOnIdx = trimmed.toLowerCase().indexOf(" on ");
            String rest = trimmed.substring(originalOnIdx);

            if (rest.toLowerCase().startsWith(" on ")) {
                result.method_10852(class_2561.method_43470(" on "));
                String target = rest.substring(4).replace("!", "").trim();
                // Colorize the target as opponent (red)
                result.method_10852(class_2561.method_43470(target)
                        .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));
                // Add ! at the end if original had it
                if (trimmed.endsWith("!")) {
                    result.method_10852(class_2561.method_43470("!"));
                }
            } else {
                result.method_10852(class_2561.method_43470(rest));
            }
        } else if (trimmed.endsWith("!")) {
            // No " on ", just add ! at the end
            result.method_10852(class_2561.method_43470("!"));
        }

        CobblemonBattleInfoClient.debug("[Colorizer] Wrapped move line colorized: '{}' as type '{}'", trimmed, moveType);
        return result;
    }
    
    /**
     * Colorize stat change messages.
     * A leading player name is green and the text from the first stat name on gets the stat color;
     * otherwise the part up to "'s " is red and the rest gets the stat color.
     */
    private static class_2561 colorizeStatChange(String text, int statColor) {
        // Finds the earliest case-sensitive stat name after the leading name, so 'Sp. Atk' and
        // 'Attack' compete by position. With playerName 'Pikachu', "_Pikachu_'s Attack rose!"
        // gives a green '_Pikachu_', a plain "'s " and 'Attack rose!' in the stat color. Without a
        // leading player name, "Wild Pidgey's Defense fell!" gives a red "Wild Pidgey's " and the
        // rest in the stat color.
        class_5250 result = class_2561.method_43473();
        
        // Find stat keywords in the text
        String[] statNames = {"Attack", "Defense", "Speed", "Sp. Atk", "Sp. Def", "Sp Attack", "Sp Defense", "Special Attack", "Special Defense", "Accuracy", "Evasion", "evasiveness"};
        
        // Check for player's Pokemon name first (with or without underscores)
        if (playerName != null) {
            String checkPlayerWith = "_" + playerName + "_";
            String checkPlayerWithout = playerName;
            
            if (text.startsWith(checkPlayerWith)) {
                // Player's Pokemon with underscores
                result.method_10852(class_2561.method_43470(checkPlayerWith).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
                String remaining = text.substring(checkPlayerWith.length());
                
                // Find stat name in remaining text
                int statStart = -1;
                for (String statName : statNames) {
                    int idx = remaining.indexOf(statName);
                    if (idx >= 0 && (statStart == -1 || idx < statStart)) {
                        statStart = idx;
                    }
                }
                
                // A stat name must be found and must not start the remainder; otherwise the
                // remainder is appended plain.
                if (statStart > 0) {
                    result.method_10852(class_2561.method_43470(remaining.substring(0, statStart)));
                    result.method_10852(class_2561.method_43470(remaining.substring(statStart)).method_27696(class_2583.field_24360.method_36139(statColor)));
                } else {
                    result.method_10852(class_2561.method_43470(remaining));
                }
                return result;
            } else if (text.startsWith(checkPlayerWithout)) {
                // Player's Pokemon without underscores
                result.method_10852(class_2561.method_43470(checkPlayerWithout).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));
                String remaining = text.substring(checkPlayerWithout.length());
                
                // Find stat name in remaining text
                int statStart = -1;
                for (String statName : statNames) {
                    int idx = remaining.indexOf(statName);
                    if (idx >= 0 && (statStart == -1 || idx < statStart)) {
                        statStart = idx;
                    }
                }
                
                if (statStart > 0) {
                    result.method_10852(class_2561.method_43470(remaining.substring(0, statStart)));
                    result.method_10852(class_2561.method_43470(remaining.substring(statStart)).method_27696(class_2583.field_24360.method_36139(statColor)));
                } else {
                    result.method_10852(class_2561.method_43470(remaining));
                }
                return result;
            }
        }
        
        // Opponent Pokemon ("Pokemon's Stat")
        int possessiveIdx = text.indexOf("'s ");
        // The first "'s " splits owner from stat text. With no possessive at all, the whole line
        // takes the stat color.
        if (possessiveIdx > 0) {
            result.method_10852(class_2561.method_43470(text.substring(0, possessiveIdx + 3)).method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));
            result.method_10852(class_2561.method_43470(text.substring(possessiveIdx + 3)).method_27696(class_2583.field_24360.method_36139(statColor)));
        } else {
            // Fallback: colorize entire message with stat color
            result.method_10852(class_2561.method_43470(text).method_27696(class_2583.field_24360.method_36139(statColor)));
        }
        
        return result;
    }
    
    /**
     * Generic method to colorize text with highlights
     */
    private static class_2561 colorizeWithHighlight(String text, String[] keywords, Integer highlightColor) {
        // Repeatedly finds the earliest keyword, case-insensitively, in what is left. It
        // highlights that keyword in its original casing and sends the text between keywords
        // through colorizePokemonNames. When two keywords start at the same position, the one
        // listed first wins because the comparison is strict. A null color, which TYPE_COLORS.get
        // can return, gives plain text.
        if (highlightColor == null) {
            return class_2561.method_43470(text);
        }

        class_5250 result = class_2561.method_43473();

        String remaining = text;
        while (!remaining.isEmpty()) {
            int bestIdx = -1;
            String bestKeyword = null;

            // Find the earliest keyword
            for (String keyword : keywords) {
                int idx = remaining.toLowerCase().indexOf(keyword.toLowerCase());
                if (idx >= 0 && (bestIdx < 0 || idx < bestIdx)) {
                    bestIdx = idx;
                    bestKeyword = keyword;
                }
            }

            if (bestIdx < 0 || bestKeyword == null) {
                // No more keywords found, colorize Pokemon names in remaining text
                result.method_10852(colorizePokemonNames(remaining));
                break;
            }

            // Add text before keyword with Pokemon name colorization
            if (bestIdx > 0) {
                String before = remaining.substring(0, bestIdx);
                result.method_10852(colorizePokemonNames(before));
            }

            // Add keyword in highlight color
            String actual = remaining.substring(bestIdx, bestIdx + bestKeyword.length());
            result.method_10852(class_2561.method_43470(actual).method_27696(class_2583.field_24360.method_36139(highlightColor)));

            // Continue with remaining text
            remaining = remaining.substring(bestIdx + bestKeyword.length());
        }

        return result;
    }
    
    /**
     * Detect and colorize Pokémon names within any text
     * Colors player Pokémon in green (COLOR_PLAYER) and opponent Pokémon in red (COLOR_OPPONENT)
     * Handles player names plain and wrapped in underscores (_Name_)
     */
    private static class_2561 colorizePokemonNames(String text) {
        return colorizePokemonNames(text, 0);
    }
    
    /**
     * Helper method with recursion depth tracking to prevent infinite recursion
     */
    private static class_2561 colorizePokemonNames(String text, int depth) {
        // Finds the earliest name in the text, colors it and recurses on the rest. Opponent
        // species spellings match as plain lowercase substrings. The player name matches as
        // '_name_' or bare on Unicode word boundaries. The opponent trainer name matches only at
        // the start, before an action verb. With opponent 'pidgey' and player 'Pikachu', 'Pikachu
        // hit Pidgey' gives a green 'Pikachu', a plain ' hit ' and a red 'Pidgey'.
        if (text == null || text.isEmpty()) {
            return class_2561.method_43470("");
        }
        
        // Prevent infinite recursion
        if (depth > 50) {
            // Each recursion consumes at least one matched name, and past 50 levels the remainder
            // is returned plain, which bounds the work on lines with many names.
            return class_2561.method_43470(text);
        }
        
        class_5250 result = class_2561.method_43473();
        int earliestMatchPos = text.length();
        String matchedText = null;
        int matchColor = 0xFFFFFF;
        boolean foundMatch = false;
        
        // Check for opponent Pokémon names first (exact substring check)
        for (String opponentPokemon : opponentPokemonNames) {
            int pokemonIdx = text.toLowerCase().indexOf(opponentPokemon);
            // The comparison is strict, so when candidates start at the same position, the one
            // checked first keeps it: opponent species come before the player variants.
            if (pokemonIdx >= 0 && pokemonIdx < earliestMatchPos) {
                // Preserve case from original text
                String actualPokemonName = text.substring(pokemonIdx, pokemonIdx + opponentPokemon.length());
                earliestMatchPos = pokemonIdx;
                matchedText = actualPokemonName;
                matchColor = COLOR_OPPONENT;
                foundMatch = true;
            }
        }
        
        // Check for player's Pokémon name (with underscores or plain)
        if (playerName != null) {
            String[] namesToCheck = {"_" + playerName + "_", playerName};
            
            for (String nameVariant : namesToCheck) {
                int playerIdx = indexOfWordIgnoreCase(text, nameVariant);
                
                if (playerIdx >= 0 && playerIdx < earliestMatchPos) {
                    // Skip names directly after a possessive "'s "
                    if (playerIdx >= 3) {
                        // A player-name hit directly after "'s " (straight or curly apostrophe) is
                        // ignored for this variant.
                        String before = text.substring(Math.max(0, playerIdx - 3), playerIdx);
                        if (before.equals("'s ") || before.equals("’s ")) {
                            continue;
                        }
                    }
                    
                    earliestMatchPos = playerIdx;
                    matchedText = text.substring(playerIdx, playerIdx + nameVariant.length());
                    matchColor = COLOR_PLAYER;
                    foundMatch = true;
                }
            }
        }
        
        // Check for opponent trainer name (e.g., "Jessie sent out...") 
        if (opponentName != null && !opponentName.isEmpty()) {
            int opponentIdx = indexOfIgnoreCase(text, opponentName);
            if (opponentIdx >= 0 && opponentIdx < earliestMatchPos) {
                // Only highlight if it's at start of text and followed by an action verb
                boolean isTrainerName = false;
                // The trainer name counts only at index 0 and only when followed by ' used ', '
                // sent out ', ' sent ', ' withdrew ' or ' called '. A possessive after it cancels
                // the match.
                if (opponentIdx == 0) {
                    String after = text.substring(opponentIdx + opponentName.length()).toLowerCase();
                    if (after.startsWith(" used ") || after.startsWith(" sent out ") || 
                        after.startsWith(" sent ") || after.startsWith(" withdrew ") ||
                        after.startsWith(" called ")) {
                        isTrainerName = true;
                    }
                    // Not a possessive (e.g., "Jessie's Pokémon")
                    if (after.startsWith("'s ") || after.startsWith("’s ")) {
                        isTrainerName = false;
                    }
                }
                String beforeContext = text.substring(0, opponentIdx).toLowerCase();
                if (beforeContext.contains("'s ") || beforeContext.contains("’s ")) {
                    isTrainerName = false; // Part of possessive, skip
                }
                if (beforeContext.contains("wild ") || beforeContext.contains("foe ") || 
                    beforeContext.contains("opposing ") || beforeContext.contains("the wild ") ||
                    beforeContext.contains("the foe ") || beforeContext.contains("the opposing ")) {
                    isTrainerName = false;
                }

                if (isTrainerName) {
                    earliestMatchPos = opponentIdx;
                    matchedText = opponentName;
                    matchColor = COLOR_OPPONENT;
                    foundMatch = true;
                }
            }
        }
        
        if (foundMatch) {
            // Add text before match
            if (earliestMatchPos > 0) {
                String before = text.substring(0, earliestMatchPos);
                result.method_10852(class_2561.method_43470(before));
            }
            
            // Add matched name in its color
            result.method_10852(class_2561.method_43470(matchedText).method_27696(class_2583.field_24360.method_36139(matchColor)));
            
            // Continue with remaining text (with depth tracking)
            int nextPos = earliestMatchPos + matchedText.length();
            if (nextPos < text.length()) {
                result.method_10852(colorizePokemonNames(text.substring(nextPos), depth + 1));
            }

            return result;
        }

        // When there is no substring match, the leading words are tried as a whole name through
        // side resolution, player first; this can catch names the tracked sets do not hold.
        // Leading whitespace is kept and left uncolored.
        String leadingPlayerMatch = findLeadingTrackedPlayerMatch(text);
        if (leadingPlayerMatch != null) {
            int leadingWhitespace = 0;
            while (leadingWhitespace < text.length() && Character.isWhitespace(text.charAt(leadingWhitespace))) {
                leadingWhitespace++;
            }

            if (leadingWhitespace > 0) {
                result.method_10852(class_2561.method_43470(text.substring(0, leadingWhitespace)));
            }

            result.method_10852(class_2561.method_43470(leadingPlayerMatch)
                    .method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));

            int nextPos = leadingWhitespace + leadingPlayerMatch.length();
            if (nextPos < text.length()) {
                result.method_10852(colorizePokemonNames(text.substring(nextPos), depth + 1));
            }

            return result;
        }

        String leadingOpponentMatch = findLeadingTrackedOpponentMatch(text);
        if (leadingOpponentMatch != null) {
            int leadingWhitespace = 0;
            while (leadingWhitespace < text.length() && Character.isWhitespace(text.charAt(leadingWhitespace))) {
                leadingWhitespace++;
            }

            if (leadingWhitespace > 0) {
                result.method_10852(class_2561.method_43470(text.substring(0, leadingWhitespace)));
            }

            result.method_10852(class_2561.method_43470(leadingOpponentMatch)
                    .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));

            int nextPos = leadingWhitespace + leadingOpponentMatch.length();
            if (nextPos < text.length()) {
                result.method_10852(colorizePokemonNames(text.substring(nextPos), depth + 1));
            }

            return result;
        }
        
        // No Pokémon names found
        return class_2561.method_43470(text);
    }

    /**
     * Tests the first six words down to one, longest first, so a multi-word name like 'Wild
     * Pidgey' is preferred over 'Wild'. Words are re-joined with single spaces.
     */
    private static String findLeadingTrackedPlayerMatch(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        int leadingWhitespace = 0;
        while (leadingWhitespace < text.length() && Character.isWhitespace(text.charAt(leadingWhitespace))) {
            leadingWhitespace++;
        }

        String trimmedLeading = text.substring(leadingWhitespace);
        if (trimmedLeading.isEmpty()) {
            return null;
        }

        String[] words = trimmedLeading.split("\\s+");
        int maxWords = Math.min(words.length, 6);
        for (int wordCount = maxWords; wordCount >= 1; wordCount--) {
            String candidate = String.join(" ", Arrays.copyOfRange(words, 0, wordCount));
            if (isTrackedPlayerCandidate(candidate)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Same longest-first search as the player version, using isTrackedOpponentCandidate.
     */
    private static String findLeadingTrackedOpponentMatch(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        int leadingWhitespace = 0;
        while (leadingWhitespace < text.length() && Character.isWhitespace(text.charAt(leadingWhitespace))) {
            leadingWhitespace++;
        }

        String trimmedLeading = text.substring(leadingWhitespace);
        if (trimmedLeading.isEmpty()) {
            return null;
        }

        String[] words = trimmedLeading.split("\\s+");
        int maxWords = Math.min(words.length, 6);
        for (int wordCount = maxWords; wordCount >= 1; wordCount--) {
            String candidate = String.join(" ", Arrays.copyOfRange(words, 0, wordCount));
            if (isTrackedOpponentCandidate(candidate)) {
                return candidate;
            }
        }

        return null;
    }

    private static boolean isTrackedPlayerCandidate(String rawCandidate) {
        if (rawCandidate == null || rawCandidate.isBlank()) {
            return false;
        }

        BattleLogEntry.ActionSide resolvedSide = resolveTrackedCandidateSide(rawCandidate);
        return resolvedSide == BattleLogEntry.ActionSide.PLAYER;
    }

    /**
     * A resolver verdict decides first, and a PLAYER verdict rules out the opponent. Otherwise the
     * candidate and its compact form are looked up in the species set, then passed to
     * BattleMessageSubscriber.isOpponentPokemon.
     */
    private static boolean isTrackedOpponentCandidate(String rawCandidate) {
        if (rawCandidate == null || rawCandidate.isBlank()) {
            return false;
        }

        BattleLogEntry.ActionSide resolvedSide = resolveTrackedCandidateSide(rawCandidate);
        if (resolvedSide == BattleLogEntry.ActionSide.OPPONENT) {
            return true;
        }
        if (resolvedSide == BattleLogEntry.ActionSide.PLAYER) {
            return false;
        }

        String lowered = rawCandidate.trim().toLowerCase(Locale.ROOT);
        if (lowered.isBlank()) {
            return false;
        }

        if (opponentPokemonNames.contains(lowered)) {
            return true;
        }

        String compact = lowered.replaceAll("[^\\p{L}\\p{N}]", "");
        if (!compact.isBlank() && opponentPokemonNames.contains(compact)) {
            return true;
        }

        return BattleMessageSubscriber.isOpponentPokemon(lowered)
                || (!compact.isBlank() && BattleMessageSubscriber.isOpponentPokemon(compact));
    }

    /**
     * Resolution order is the whole candidate first. After splitting at an ownership separator, it
     * then tries the owner part, the Pokémon part, the two trainer names, and finally the species
     * set. With opponentName 'Jessie' and no resolver verdict, "Jessie's Ekans" splits into
     * 'Jessie' and 'Ekans' and resolves to OPPONENT through the trainer name.
     */
    private static BattleLogEntry.ActionSide resolveTrackedCandidateSide(String rawCandidate) {
        if (rawCandidate == null || rawCandidate.isBlank()) {
            return BattleLogEntry.ActionSide.NEUTRAL;
        }

        BattleLogEntry.ActionSide directSide = name.modid.client.battlelog.BattleParticipantResolver.resolveSide(rawCandidate);
        if (directSide != BattleLogEntry.ActionSide.NEUTRAL) {
            return directSide;
        }

        String separator = findOpponentOwnershipSeparator(rawCandidate);
        if (separator == null) {
            return BattleLogEntry.ActionSide.NEUTRAL;
        }

        int separatorIndex = indexOfIgnoreCase(rawCandidate, separator);
        // A separator at position 0 leaves no owner, so the candidate stays NEUTRAL.
        if (separatorIndex <= 0) {
            return BattleLogEntry.ActionSide.NEUTRAL;
        }

        String ownerPart = rawCandidate.substring(0, separatorIndex).trim();
        String pokemonPart = rawCandidate.substring(separatorIndex + separator.length()).trim();

        BattleLogEntry.ActionSide ownerSide = name.modid.client.battlelog.BattleParticipantResolver.resolveSide(ownerPart);
        if (ownerSide != BattleLogEntry.ActionSide.NEUTRAL) {
            return ownerSide;
        }

        BattleLogEntry.ActionSide pokemonSide = name.modid.client.battlelog.BattleParticipantResolver.resolveSide(pokemonPart);
        if (pokemonSide != BattleLogEntry.ActionSide.NEUTRAL) {
            return pokemonSide;
        }

        if (matchesPlayerTrainerName(ownerPart)) {
            return BattleLogEntry.ActionSide.PLAYER;
        }

        if (matchesOpponentTrainerName(ownerPart)) {
            return BattleLogEntry.ActionSide.OPPONENT;
        }

        if (isKnownOpponentPokemonCandidate(pokemonPart)) {
            return BattleLogEntry.ActionSide.OPPONENT;
        }

        return BattleLogEntry.ActionSide.NEUTRAL;
    }

    /**
     * Compares the trimmed owner with playerName, bare or underscored, ignoring case.
     */
    private static boolean matchesPlayerTrainerName(String candidate) {
        if (candidate == null || candidate.isBlank() || playerName == null) {
            return false;
        }

        String trimmedCandidate = candidate.trim();
        return trimmedCandidate.equalsIgnoreCase(playerName)
                || trimmedCandidate.equalsIgnoreCase("_" + playerName + "_");
    }

    private static boolean matchesOpponentTrainerName(String candidate) {
        if (candidate == null || candidate.isBlank() || opponentName == null || opponentName.isBlank()) {
            return false;
        }

        return candidate.trim().equalsIgnoreCase(opponentName);
    }

    /**
     * Checks the lowercase and compact spellings against the tracked species set, then asks
     * BattleMessageSubscriber about both.
     */
    private static boolean isKnownOpponentPokemonCandidate(String candidate) {
        if (candidate == null || candidate.isBlank()) {
            return false;
        }

        String lowered = candidate.trim().toLowerCase(Locale.ROOT);
        if (opponentPokemonNames.contains(lowered)) {
            return true;
        }

        String compact = lowered.replaceAll("[^\\p{L}\\p{N}]", "");
        return (!compact.isBlank() && opponentPokemonNames.contains(compact))
                || BattleMessageSubscriber.isOpponentPokemon(lowered)
                || (!compact.isBlank() && BattleMessageSubscriber.isOpponentPokemon(compact));
    }

    /**
     * Colors only the earliest player-name variant inside the actor text green and leaves the rest
     * plain. '_Pikachu_' is found one position before the bare 'Pikachu' inside it, so the
     * underscores are included in the green span.
     */
    private static class_2561 colorizePlayerActorSegment(String actorText) {
        if (actorText == null || actorText.isEmpty()) {
            return class_2561.method_43470("");
        }

        if (playerName == null || playerName.isBlank()) {
            return colorizePokemonNames(actorText);
        }

        String[] variants = {"_" + playerName + "_", playerName};
        int matchIndex = -1;
        int matchLength = 0;

        for (String variant : variants) {
            if (variant == null || variant.isBlank()) {
                continue;
            }

            int candidateIndex = indexOfIgnoreCase(actorText, variant);
            if (candidateIndex >= 0 && (matchIndex < 0 || candidateIndex < matchIndex)) {
                matchIndex = candidateIndex;
                matchLength = variant.length();
            }
        }

        // If the name is not inside, a PLAYER verdict on the whole segment colors all of it green;
        // otherwise name detection decides.
        if (matchIndex < 0) {
            if (name.modid.client.battlelog.BattleParticipantResolver.resolveSide(actorText)
                    == BattleLogEntry.ActionSide.PLAYER) {
                return class_2561.method_43470(actorText)
                        .method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER));
            }
            return colorizePokemonNames(actorText);
        }

        class_5250 result = class_2561.method_43473();
        if (matchIndex > 0) {
            result.method_10852(class_2561.method_43470(actorText.substring(0, matchIndex)));
        }

        result.method_10852(class_2561.method_43470(actorText.substring(matchIndex, matchIndex + matchLength))
                .method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER)));

        if (matchIndex + matchLength < actorText.length()) {
            result.method_10852(class_2561.method_43470(actorText.substring(matchIndex + matchLength)));
        }

        return result;
    }

    /**
     * Colors the Pokémon half of an owner phrase red. With "'s ", "Jessie's Ekans " keeps
     * "Jessie's " plain and colors 'Ekans ' red. With the other separators the Pokémon comes
     * first, so 'Ekans de Jessie' gives a red 'Ekans' and a plain ' de Jessie'. Without a usable
     * separator, the whole segment is red.
     */
    private static class_2561 colorizeOpponentActorSegment(String actorText) {
        if (actorText == null || actorText.isEmpty()) {
            return class_2561.method_43470("");
        }

        String separator = findOpponentOwnershipSeparator(actorText);
        if (separator == null) {
            return class_2561.method_43470(actorText)
                    .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT));
        }

        int separatorIndex = actorText.toLowerCase(Locale.ROOT).indexOf(separator);
        if (separatorIndex <= 0) {
            return class_2561.method_43470(actorText)
                    .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT));
        }

        class_5250 result = class_2561.method_43473();
        if ("'s ".equals(separator)) {
            int pokemonStart = separatorIndex + separator.length();
            // Nothing after the possessive means there is no Pokémon part, so the whole segment is
            // red.
            if (pokemonStart >= actorText.length()) {
                return class_2561.method_43470(actorText)
                        .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT));
            }

            result.method_10852(class_2561.method_43470(actorText.substring(0, pokemonStart)));
            result.method_10852(class_2561.method_43470(actorText.substring(pokemonStart))
                    .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));
            return result;
        }

        result.method_10852(class_2561.method_43470(actorText.substring(0, separatorIndex))
                .method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT)));
        result.method_10852(class_2561.method_43470(actorText.substring(separatorIndex)));
        return result;
    }

    /**
     * "'s " wins over ' de ', ' von ' and ' di ', which are tried in that order. Only the straight
     * apostrophe counts here.
     */
    private static String findOpponentOwnershipSeparator(String actorText) {
        if (actorText == null || actorText.isBlank()) {
            return null;
        }

        String lower = actorText.toLowerCase(Locale.ROOT);
        if (lower.contains("'s ")) {
            return "'s ";
        }

        for (String separator : new String[]{" de ", " von ", " di "}) {
            if (lower.contains(separator)) {
                return separator;
            }
        }

        return null;
    }
    
    /**
     * Case-insensitive indexOf
     */
    private static int indexOfIgnoreCase(String text, String needle) {
        // A blank needle returns -1, so an empty name never matches. Both sides are lowercased
        // with the root locale.
        if (text == null || needle == null || needle.isBlank()) return -1;
        return text.toLowerCase(Locale.ROOT).indexOf(needle.toLowerCase(Locale.ROOT));
    }

    /** As indexOfIgnoreCase, but only where no letter or digit touches the needle on either side. */
    private static int indexOfWordIgnoreCase(String text, String needle) {
        // Letters and digits in any script count as word characters, while underscores and
        // punctuation do not, so 'Pikachu' is found at index 1 in "_Pikachu_'s". A new Pattern is
        // compiled on every call.
        if (text == null || needle == null || needle.isBlank()) return -1;
        Matcher matcher = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(needle) + "(?![\\p{L}\\p{N}])",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }
    
    /**
     * Get the color for a weather id (white if unknown)
     */
    private static int getWeatherColor(String weatherId) {
        // White doubles as the not-found value: the weather-start branch compares against it and
        // moves on when it sees it.
        if (weatherId == null) return 0xFFFFFF;
        return switch (weatherId.toLowerCase()) {
            case "sandstorm", "sand" -> COLOR_SANDSTORM;
            case "rain", "raindance", "primordialsea" -> COLOR_RAIN;
            case "sun", "sunnyday", "desolateland", "harsh" -> COLOR_SUN;
            case "hail" -> COLOR_HAIL;
            case "snow", "snowscape" -> COLOR_SNOW;
            default -> 0xFFFFFF; // White as fallback
        };
    }
    
    /**
     * Colorize ability message with ability name in gold (#FFD700)
     * @param text The full message containing the ability name
     * @param abilityName The ability name (not used for detection)
     * @return Component with ability name highlighted in gold
     */
    private static class_2561 colorizeAbilityMessage(String text, String abilityName) {
        // Delegates to translateAndColorizeAbilityMessage, which finds the ability in the text on
        // its own.
        return translateAndColorizeAbilityMessage(text);
    }
    
    /**
     * Find known ability names in the message text, replace them with their translation and colorize them
     */
    private static class_2561 translateAndColorizeAbilityMessage(String messageText) {
        // Rebuilds the message word by word with single spaces. At each word it tries windows of
        // three, two and one words, reduced to letters, against isKnownAbility. A hit is replaced
        // by the translation key 'cobblemon.ability.<name without spaces>' in gold, followed by
        // the punctuation stripped from the window's last word, and the consumed words are
        // skipped. In "Pikachu's Static activated!", 'Static' becomes 'cobblemon.ability.static',
        // and the other words go through colorizeWord.
        String[] words = messageText.split("\\s+");
        class_5250 result = class_2561.method_43473();
        
        boolean first = true;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            
            // Add space except for first word
            if (!first) {
                result.method_27693(" ");
            }
            first = false;
            
            // Try to match ability names (multi-word first, then single words)
            boolean translated = false;
            
            // Try 3 words down to 1 word
            for (int wordCount = 3; wordCount >= 1 && !translated; wordCount--) {
                // Windows that would run past the last word are skipped, so near the end of the
                // message only shorter windows are tried.
                if (i + wordCount <= words.length) {
                    StringBuilder abilityCandidate = new StringBuilder();
                    for (int j = 0; j < wordCount; j++) {
                        if (j > 0) abilityCandidate.append(" ");
                        abilityCandidate.append(words[i + j].replaceAll("[^a-zA-Z\\s]", ""));
                    }
                    
                    String abilityNameCheck = abilityCandidate.toString();
                    
                    if (isKnownAbility(abilityNameCheck)) {
                        String abilityKey = "cobblemon.ability." + abilityNameCheck.toLowerCase().replace(" ", "");
                        
                        // Get punctuation from last word
                        String lastWord = words[i + wordCount - 1];
                        // Keeps every non-letter from the last word, so 'Intimidate!' puts the '!'
                        // back after the gold name.
                        String punctuation = lastWord.replaceAll("[a-zA-Z\\s]", "");
                        
                        // Append translated and colorized ability name
                        result.method_10852(class_2561.method_43471(abilityKey)
                            .method_27694(style -> style.method_36139(COLOR_ABILITY)));
                        
                        if (!punctuation.isEmpty()) {
                            result.method_27693(punctuation);
                        }
                        
                        // Skip the extra words consumed by the ability name
                        i += wordCount - 1;
                        translated = true;
                    }
                }
            }
            
            // If not an ability match, colorize names in the word
            if (!translated) {
                result.method_10852(colorizeWord(word));
            }
        }
        
        return result;
    }
    
    /**
     * Colorize individual word - check if it's a player or opponent Pokémon name
     */
    private static class_2561 colorizeWord(String word) {
        // The player check is a case-insensitive substring test on the raw word. The opponent
        // check reduces the word to a-z and needs an exact entry, so 'Pidgey!' matches 'pidgey'.
        if (playerName != null && word.toLowerCase().contains(playerName.toLowerCase())) {
            return class_2561.method_43470(word).method_27696(class_2583.field_24360.method_36139(COLOR_PLAYER));
        }
        
        if (opponentPokemonNames.contains(word.toLowerCase().replaceAll("[^a-z]", ""))) {
            return class_2561.method_43470(word).method_27696(class_2583.field_24360.method_36139(COLOR_OPPONENT));
        }
        
        return class_2561.method_43470(word);
    }
    
    /**
     * Check if a string is a known ability name
     * Supports multi-word ability names (e.g., "Shed Skin")
     */
    private static boolean isKnownAbility(String abilityName) {
        // Case-insensitive linear scan over English ability names. The result depends only on
        // whether a name is present, not on how often it is listed.
        if (abilityName == null || abilityName.isEmpty()) return false;
        
        String[] knownAbilities = {
            "Intimidate", "Overgrow", "Blaze", "Torrent", "Swarm", "Keen Eye", 
            "Tangled Feet", "Big Pecks", "Guts", "Hustle", "Inner Focus", "Shed Skin",
            "Marvel Scale", "Limber", "Imposter", "Chlorophyll", "Solar Power",
            "Drought", "Drizzle", "Sand Stream", "Snow Warning", "Pressure",
            "Volt Absorb", "Water Absorb", "Flash Fire", "Levitate", "Effect Spore",
            "Synchronize", "Clear Body", "Liquid Ooze", "Rain Dish", "Sand Veil",
            "Static", "Lightning Rod", "Compound Eyes", "Shield Dust", "Run Away",
            "Wonder Guard", "Sturdy", "Damp", "Arena Trap", "Vital Spirit",
            "White Smoke", "Pure Power", "Shell Armor", "Air Lock",
            "Adaptability", "Skill Link", "Hydration", "Poison Heal",
            "Rivalry", "Steadfast", "Snow Cloak", "Gluttony", "Anger Point",
            "Unburden", "Heatproof", "Simple", "Dry Skin", "Download",
            "Iron Fist", "Poison Touch", "Regenerator", "Big Pecks",
            "Sand Rush", "Wonder Skin", "Analytic", "Illusion",
            "Imposter", "Infiltrator", "Mummy", "Moxie", "Justified",
            "Rattled", "Magic Bounce", "Sap Sipper", "Prankster",
            "Sand Force", "Telepathy", "Moody", "Overcoat",
            "Poison Touch", "Regenerator", "Friend Guard", "Weak Armor",
            "Heavy Metal", "Light Metal", "Multiscale",
            "Toxic Boost", "Flare Boost", "Harvest", "Telepathy", "Moody",
            "Overcoat", "Poison Touch",
            "Desolate Land", "Primordial Sea", "Delta Stream",
            "Stamina", "Wimp Out", "Emergency Exit", "Water Compaction",
            "Merciless", "Shields Down", "Stakeout", "Water Bubble",
            "Steelworker", "Berserk", "Slush Rush", "Long Reach",
            "Liquid Voice", "Triage", "Galvanize", "Surge Surfer",
            "Schooling", "Disguise", "Battle Bond", "Power Construct",
            "Corrosion", "Comatose", "Queenly Majesty", "Innards Out",
            "Dancer", "Battery", "Fluffy", "Dazzling", "Soul Heart",
            "Tangling Hair", "Receiver", "Power of Alchemy", "Beast Boost",
            "RKS System", "Electric Surge", "Psychic Surge", "Misty Surge",
            "Grassy Surge", "Full Metal Body", "Shadow Shield", "Prism Armor",
            "Neuroforce", "Intrepid Sword", "Dauntless Shield", "Libero",
            "Ball Fetch", "Cotton Down", "Propeller Tail", "Mirror Armor",
            "Gulp Missile", "Stalwart", "Steam Engine", "Punk Rock",
            "Sand Spit", "Ice Scales", "Ripen", "Ice Face", "Power Spot",
            "Mimicry", "Screen Cleaner", "Steely Spirit", "Perish Body",
            "Wandering Spirit", "Gorilla Tactics", "Neutralizing Gas",
            "Pastel Veil", "Hunger Switch", "Quick Draw", "Unseen Fist",
            "Curious Medicine", "Transistor", "Dragon's Maw", "Chilling Neigh",
            "Grim Neigh", "As One", "Lingering Aroma", "Seed Sower",
            "Thermal Exchange", "Anger Shell", "Purifying Salt",
            "Well Baked Body", "Wind Rider", "Guard Dog", "Rocky Payload",
            "Wind Power", "Zero to Hero", "Commander", "Electromorphosis",
            "Protosynthesis", "Quark Drive", "Good as Gold", "Vessel of Ruin",
            "Sword of Ruin", "Tablets of Ruin", "Beads of Ruin", "Orichalcum Pulse",
            "Hadron Engine", "Opportunist", "Cud Chew", "Sharpness",
            "Supreme Overlord", "Costar", "Toxic Debris", "Armor Tail",
            "Earth Eater", "Mycelium Might", "Minds Eye", "Supersweet Syrup",
            "Hospitality", "Toxic Chain", "Embody Aspect",
            "Tera Shift", "Tera Shell", "Teraform Zero", "Poison Puppeteer"
        };
        
        String normalized = abilityName.trim();
        
        for (String ability : knownAbilities) {
            if (ability.equalsIgnoreCase(normalized)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Colorize Mega Evolution message: the mega phrase is purple, Pokemon names before it are colorized
     */
    private static class_2561 colorizeMegaEvolutionPhrase(String text, String megaPhrase) {
        // Uses the last occurrence of the phrase, falling back to four English and Spanish forms
        // when the given phrase is absent. Text before it gets name colors, the phrase keeps its
        // original casing in purple, and text after it is plain.
        class_5250 result = class_2561.method_43473();
        
        String lower = text.toLowerCase();
        String lowerPhrase = megaPhrase.toLowerCase();
        
        // Find the matched phrase in the text
        int megaIdx = lower.lastIndexOf(lowerPhrase);
        
        if (megaIdx == -1) {
            // Try other variations if the matched phrase is not found
            String[] fallbackPhrases = {"mega evolved!", "mega evolved", "mega evolución!", "mega evolución"};
            for (String phrase : fallbackPhrases) {
                megaIdx = lower.lastIndexOf(phrase);
                if (megaIdx != -1) {
                    lowerPhrase = phrase;
                    break;
                }
            }
        }
        
        if (megaIdx == -1) {
            // Fallback: just colorize Pokemon names
            return colorizePokemonNames(text);
        }
        
        // Add text before the phrase
        if (megaIdx > 0) {
            String before = text.substring(0, megaIdx);
            result.method_10852(colorizePokemonNames(before));
        }
        
        // Add the phrase in purple (using original casing)
        String megaText = text.substring(megaIdx, megaIdx + lowerPhrase.length());
        result.method_10852(class_2561.method_43470(megaText)
            .method_27696(class_2583.field_24360.method_36139(COLOR_MEGA_EVOLUTION)));
        
        // Add remaining text unstyled
        if (megaIdx + lowerPhrase.length() < text.length()) {
            String after = text.substring(megaIdx + lowerPhrase.length());
            result.method_10852(class_2561.method_43470(after));
        }
        
        return result;
    }
    
    /**
     * Colorize a type component in battle messages using the type color palette.
     */
    public static class_2561 colorizeTypeComponent(class_2561 typeComponent) {
        // Public entry for type components. The type id comes from a 'cobblemon.type.*' key or,
        // failing that, from the rendered text. 'stellar' is redrawn as rainbow text, and any
        // other known type goes through method_27661 and method_27694 with its color. Components
        // with no recognizable type go through method_27661 without a color.
        if (typeComponent == null) {
            return class_2561.method_43473();
        }

        String typeId = extractTypeId(typeComponent);
        if (typeId == null || typeId.isBlank()) {
            return typeComponent.method_27661();
        }

        // A blank rendering is replaced by the capitalized id, so the rainbow path has letters to
        // color.
        String rendered = typeComponent.getString();
        if (rendered == null || rendered.isBlank()) {
            rendered = prettifyTypeId(typeId);
        }

        if ("stellar".equals(typeId)) {
            return createRainbowText(rendered);
        }

        Integer typeColor = TYPE_COLORS.get(typeId);
        if (typeColor == null) {
            return typeComponent.method_27661();
        }

        return typeComponent.method_27661().method_27694(style -> style.method_36139(typeColor));
    }
    
    /**
     * Colorize Terastallization messages with type color
     * Example: "Pombo terastallized into the Fire-type" → "Fire" in the fire type color
     */
    private static class_2561 colorizeTerastallizationMessage(String text) {
        // Types are tried in array order, and the first one followed by '-type', ' type' or '-'
        // wins. In 'Pombo terastallized into the Fire-type', 'Fire' is recolored and recapitalized
        // from the matched slice, so 'FIRE' also prints as 'Fire', while '-type' stays plain. Text
        // before the type gets name colors, and 'stellar' is drawn as rainbow text.
        class_5250 result = class_2561.method_43473();
        String lower = text.toLowerCase();
        
        // Find type name in the message (Fire, Water, Dragon, etc.)
        String[] types = {"normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", 
                          "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", 
                          "steel", "fairy", "stellar"};
        
        String foundType = null;
        int typeStartIdx = -1;
        
        for (String type : types) {
            // Look for type name followed by "-" or "type"
            int idx = lower.indexOf(type + "-type");
            if (idx == -1) {
                idx = lower.indexOf(type + " type");
            }
            if (idx == -1) {
                idx = lower.indexOf(type + "-");
            }
            
            if (idx != -1) {
                foundType = type;
                typeStartIdx = idx;
                break;
            }
        }
        
        if (foundType != null && typeStartIdx != -1) {
            Integer typeColor = TYPE_COLORS.get(foundType);
            if (typeColor == null) {
                // Fallback for stellar
                if (foundType.equals("stellar")) {
                    typeColor = 0xAA55FF; // Purple like mega evolution
                } else {
                    typeColor = 0xFFFFFF; // White fallback
                }
            }
            
            // Extract type name from original text and capitalize first letter
            String originalTypeName = text.substring(typeStartIdx, typeStartIdx + foundType.length());
            originalTypeName = originalTypeName.substring(0, 1).toUpperCase() + originalTypeName.substring(1).toLowerCase();
            
            // Add text before type
            if (typeStartIdx > 0) {
                String before = text.substring(0, typeStartIdx);
                result.method_10852(colorizePokemonNames(before));
            }
            
            if (foundType.equals("stellar")) {
                result.method_10852(createRainbowText(originalTypeName));
            } else {
                result.method_10852(class_2561.method_43470(originalTypeName)
                    .method_27696(class_2583.field_24360.method_36139(typeColor)));
            }
            
            // Add text after type (e.g., "-type")
            int afterTypeIdx = typeStartIdx + foundType.length();
            if (afterTypeIdx < text.length()) {
                String after = text.substring(afterTypeIdx);
                result.method_10852(class_2561.method_43470(after));
            }
            
            return result;
        }
        
        // Fallback: just colorize Pokémon names
        return colorizePokemonNames(text);
    }
    
    /**
     * Create styled component for a move reference, resolving move id and type from the component.
     */
    public static class_2561 createStyledMoveReference(class_2561 moveComponent) {
        // Derives the id from the component's translation key or display text, then the type from
        // the name tables or tooltip data.
        if (moveComponent == null) {
            return class_2561.method_43473();
        }

        String moveText = moveComponent.getString();
        String moveId = extractMoveIdFromComponent(moveComponent);
        String moveType = resolveMoveTypeForReference(moveText, moveId);
        return createStyledMoveReference(moveComponent, moveType, moveId);
    }

    /**
     * Returns null when the component cannot be tied to a move: no id and no type, or no type and
     * no tooltip data for the id. Callers can then keep the original component.
     */
    public static class_2561 tryCreateStyledMoveReference(class_2561 moveComponent) {
        if (moveComponent == null) {
            return null;
        }

        String moveId = extractMoveIdFromComponent(moveComponent);
        String moveType = resolveMoveTypeForReference(moveComponent.getString(), moveId);
        if (moveId == null && moveType == null) {
            return null;
        }

        BattleLogMoveTooltipHelper.MoveTooltipData tooltipData = BattleLogMoveTooltipHelper.getTooltipData(moveId);
        if (moveType == null && tooltipData == null) {
            return null;
        }

        return createStyledMoveReference(moveComponent, moveType, moveId);
    }

    /**
     * Accepts bracketed or plain text and returns a registered or compact id, or null for blank
     * text.
     */
    public static String resolveMoveIdForBattleLogReference(String moveText) {
        if (moveText == null || moveText.isBlank()) {
            return null;
        }

        String trimmed = moveText.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("[") && trimmed.endsWith("]")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }

        return resolveMoveIdForDisplayName(trimmed);
    }

    /**
     * Styling and tooltip come from BattleLogMoveTooltipHelper. A blank id is replaced by one
     * derived from the component's text, and moveType may be null.
     */
    public static class_2561 createStyledMoveReference(class_2561 moveComponent, String moveType, String moveId) {
        // Move reference visuals come from BattleLogMoveTooltipHelper.
        if (moveComponent == null) {
            return class_2561.method_43473();
        }

        return BattleLogMoveTooltipHelper.createMoveReferenceComponent(
                moveComponent,
                firstNonBlank(moveId, resolveMoveIdForDisplayName(moveComponent.getString())),
                moveType
        );
    }

    /**
     * A key such as 'cobblemon.type.fire' yields its last dot-separated part, 'fire'. Without such
     * a key, the rendered text is accepted only when it is 'stellar' or a TYPE_COLORS key.
     */
    private static String extractTypeId(class_2561 typeComponent) {
        if (typeComponent == null) {
            return null;
        }

        if (typeComponent.method_10851() instanceof class_2588 tc) {
            String key = tc.method_11022();
            if (key != null && key.startsWith("cobblemon.type.")) {
                String[] parts = key.split("\\.");
                if (parts.length > 0) {
                    return parts[parts.length - 1].toLowerCase(Locale.ROOT);
                }
            }
        }

        String rendered = typeComponent.getString();
        if (rendered == null || rendered.isBlank()) {
            return null;
        }

        String normalized = rendered.trim().toLowerCase(Locale.ROOT);
        return ("stellar".equals(normalized) || TYPE_COLORS.containsKey(normalized)) ? normalized : null;
    }

    /**
     * 'cobblemon.move.thunderbolt' gives 'thunderbolt'. Components without a move key fall back to
     * resolving their displayed text.
     */
    private static String extractMoveIdFromComponent(class_2561 moveComponent) {
        if (moveComponent != null && moveComponent.method_10851() instanceof class_2588 tc) {
            String key = tc.method_11022();
            if (key != null && key.startsWith("cobblemon.move.")) {
                String[] parts = key.split("\\.");
                if (parts.length > 0) {
                    return normalizeMoveId(parts[parts.length - 1]);
                }
            }
        }
        return resolveMoveIdForDisplayName(moveComponent == null ? null : moveComponent.getString());
    }

    /**
     * The name tables are tried before tooltip data, so registered battle metadata overrides the
     * tooltip type. The tooltip type name is lowercased to match TYPE_COLORS keys.
     */
    private static String resolveMoveTypeForReference(String moveText, String moveId) {
        String moveType = resolveMoveType(moveText);
        if (moveType != null) {
            return moveType;
        }

        BattleLogMoveTooltipHelper.MoveTooltipData tooltipData = BattleLogMoveTooltipHelper.getTooltipData(moveId);
        if (tooltipData != null && tooltipData.type() != null) {
            return tooltipData.type().getName().toLowerCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Tries the registered id for the spaced name, then for the compact name, and otherwise
     * returns the compact name itself. An unregistered 'Thunder Punch' resolves to 'thunderpunch'.
     * A name with no ASCII letters, digits or underscores resolves to null.
     */
    private static String resolveMoveIdForDisplayName(String moveName) {
        String normalizedName = normalizeTextLookupKey(moveName);
        if (normalizedName == null) {
            return null;
        }

        String direct = textToMoveId.get(normalizedName);
        if (direct != null) {
            return direct;
        }

        String compact = normalizeMoveId(normalizedName);
        if (compact == null) {
            return null;
        }

        String compactRegistered = textToMoveId.get(compact);
        if (compactRegistered != null) {
            return compactRegistered;
        }

        return compact.matches("[a-z0-9_]+") ? compact : null;
    }

    /**
     * Keeps only a-z, 0-9 and underscore after lowercasing: 'Will-O-Wisp' becomes 'willowisp' and
     * "King's Shield" becomes 'kingsshield'. An empty result is returned as null.
     */
    private static String normalizeMoveId(String moveId) {
        if (moveId == null) {
            return null;
        }

        String normalized = moveId.trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "");
        return normalized.isEmpty() ? null : normalized;
    }

    /**
     * Returns second when first is null or blank, even if second is itself null.
     */
    private static String firstNonBlank(String first, String second) {
        return (first == null || first.isBlank()) ? second : first;
    }

    /**
     * Result of extractTrailingDamageSuffix: the move text, the suffix with its leading
     * whitespace, and the parsed percent.
     */
    private record DamageSuffixMatch(String baseText, String suffixText, float percent) {}

    /**
     * 'fire' becomes 'Fire'; used when a type component renders blank.
     */
    private static String prettifyTypeId(String typeId) {
        if (typeId == null || typeId.isBlank()) {
            return "";
        }

        return Character.toUpperCase(typeId.charAt(0)) + typeId.substring(1).toLowerCase(Locale.ROOT);
    }
    
    /**
     * Create rainbow text for Stellar type
     */
    private static class_2561 createRainbowText(String text) {
        // Builds one component per character, cycling the seven colors by index, so 'Stellar',
        // which has seven letters, shows each color once.
        class_5250 result = class_2561.method_43473();

        // Red, orange, yellow, green, cyan, blue, magenta
        int[] rainbowColors = {0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xFF55FF};

        for (int i = 0; i < text.length(); i++) {
            int colorIndex = i % rainbowColors.length;
            result.method_10852(class_2561.method_43470(String.valueOf(text.charAt(i)))
                .method_27696(class_2583.field_24360.method_36139(rainbowColors[colorIndex])));
        }

        return result;
    }

    /**
     * Immutable data for one line override: the move name in original case for matching, the
     * lowercase type, and the normalized id, which may be null.
     */
    private static final class MoveLineOverride {
        private final String moveName;
        private final String moveType;
        private final String moveId;

        private MoveLineOverride(String moveName, String moveType, String moveId) {
            this.moveName = moveName;
            this.moveType = moveType;
            this.moveId = moveId;
        }
    }
}
