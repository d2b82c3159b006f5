/*
 * Keeps a per-battle record of the ability, held item and up to four moves seen for each opponent
 * Pokémon, keyed by side plus a normalized name. The record methods drop anything whose side is
 * not exactly "opponent", create an entry on first sighting, then update it, while the clear and
 * consume calls only touch entries that already exist. onBattleStart wipes the map whenever a
 * different battle object arrives and onBattleEnd wipes it unconditionally, so a battle should be
 * reported before anything is recorded for it. Readers look up by name alone, always on the
 * opponent side.
 */
package name.modid.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;

/**
 * Battle-visible memory of the abilities, held items and moves revealed by opponent Pokémon.
 */
public class RevealedBattleInfo {

    /**
     * Mutable holder for one Pokémon's revealed data; each id is set together with its display
     * string in one call, and null means not revealed yet.
     */
    public static class PokemonRevealedInfo {
        private String ability = null;
        private String abilityDisplay = null;
        private String heldItem = null;
        private String heldItemDisplay = null;
        /**
         * True only after a consume call on an entry that had an item; any later setHeldItem
         * resets it to false.
         */
        private boolean heldItemConsumed = false;
        private final List<MoveInfo> moves = new ArrayList<>();

        public static class MoveInfo {
            public final String moveId;
            public final String displayName;
            public final String type;

            public MoveInfo(String moveId, String displayName, String type) {
                this.moveId = moveId;
                this.displayName = displayName;
                this.type = type;
            }
        }

        public String getAbility() { return ability; }
        public String getAbilityDisplay() { return abilityDisplay; }
        public String getHeldItem() { return heldItem; }
        public String getHeldItemDisplay() { return heldItemDisplay; }
        public boolean isHeldItemConsumed() { return heldItemConsumed; }
        /**
         * Callers get a read-only view, so the list can only grow through addMove and its checks.
         */
        public List<MoveInfo> getMoves() { return Collections.unmodifiableList(moves); }

        public void setAbility(String abilityId, String displayName) {
            this.ability = abilityId;
            this.abilityDisplay = displayName;
        }

        public void setHeldItem(String itemId, String displayName) {
            this.heldItem = itemId;
            this.heldItemDisplay = displayName;
            this.heldItemConsumed = false;
        }

        public void markHeldItemConsumed() {
            // Consumption is ignored when neither an item id nor a display name is known, so an
            // entry never reads as consumed with nothing to show.
            if (heldItem != null || heldItemDisplay != null) {
                this.heldItemConsumed = true;
            }
        }

        public void addMove(String moveId, String displayName, String type) {
            for (MoveInfo existing : moves) {
                // Duplicates are matched case-insensitively on the id only; stored entries with a
                // null id never match, so a move recorded with a null id is added again each time
                // while room remains.
                if (existing.moveId != null && existing.moveId.equalsIgnoreCase(moveId)) {
                    return;
                }
            }
            // Caps the list at four; a fifth distinct move is dropped, so the first four seen are
            // kept.
            if (moves.size() < 4) {
                moves.add(new MoveInfo(moveId, displayName, type));
            }
        }

        public boolean hasAnyInfo() {
            // Display names and the consumed flag do not count, so an entry holding only a display
            // name reports no info.
            return ability != null || heldItem != null || !moves.isEmpty();
        }
    }

    /**
     * A concurrent map lets recording and lookups run on different threads without corrupting the
     * map; the entries themselves are not synchronized.
     */
    private static final Map<String, PokemonRevealedInfo> revealedInfo = new ConcurrentHashMap<>(); 
    private static Object lastBattle = null;

    public static void onBattleStart(Object battle) {
        // Compared by reference, so a different battle object is treated as a new battle even if
        // its contents are equal.
        if (battle != lastBattle) {
            lastBattle = battle;
            revealedInfo.clear();
            CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Cleared for new battle");
        }
    }

    public static void onBattleEnd() {
        lastBattle = null;
        revealedInfo.clear();
    }

    public static void recordAbility(String side, String pokemonName, String abilityId, String displayName) {
        // Only the exact lowercase string "opponent" passes; "Opponent" or null returns without
        // recording.
        if (!"opponent".equals(side)) return;

        // pokemonName must be non-null here: a null name yields a null key, and ConcurrentHashMap
        // rejects null keys with a NullPointerException.
        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.computeIfAbsent(key, k -> new PokemonRevealedInfo());
        info.setAbility(abilityId, displayName);
        CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Recorded ability for {}: {} ({})", key, abilityId, displayName);
    }

    public static void recordHeldItem(String side, String pokemonName, String itemId, String displayName) {
        if (!"opponent".equals(side)) return;

        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.computeIfAbsent(key, k -> new PokemonRevealedInfo());
        info.setHeldItem(itemId, displayName);
        CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Recorded item for {}: {} ({})", key, itemId, displayName);
    }

    public static void clearHeldItem(String side, String pokemonName) {
        if (!"opponent".equals(side)) return;

        String key = makeSidedKey(side, pokemonName);
        // get rather than computeIfAbsent, so clearing a Pokémon never seen creates no entry.
        PokemonRevealedInfo info = revealedInfo.get(key);
        if (info != null) {
            // Resets id, display name and the consumed flag together, leaving ability and moves as
            // they were.
            info.setHeldItem(null, null);
            CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Cleared item for {}", key);
        }
    }

    public static void markHeldItemConsumed(String side, String pokemonName) {
        if (!"opponent".equals(side)) return;

        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.get(key);
        if (info != null) {
            info.markHeldItemConsumed();
            CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Marked item consumed for {}", key);
        }
    }

    public static void recordMove(String side, String pokemonName, String moveId, String displayName, String moveType) {
        if (!"opponent".equals(side)) return;

        // Max and G-Max moves are not part of the real moveset.
        if (isMaxMove(moveId, displayName)) return;

        String key = makeSidedKey(side, pokemonName);
        PokemonRevealedInfo info = revealedInfo.computeIfAbsent(key, k -> new PokemonRevealedInfo());
        info.addMove(moveId, displayName, moveType);
        CobblemonBattleInfoClient.debug("[RevealedBattleInfo] Recorded move for {}: {} ({}) type={}", key, moveId, displayName, moveType);
    }

    public static PokemonRevealedInfo getRevealedInfo(String pokemonName) {
        // Lookups by name always read the opponent side.
        String key = makeSidedKey("opponent", pokemonName);
        // Unlike the record methods, a null name returns null here instead of reaching the map.
        return key == null ? null : revealedInfo.get(key);
    }

    public static boolean hasRevealedInfo(String pokemonName) {
        PokemonRevealedInfo info = getRevealedInfo(pokemonName);
        return info != null && info.hasAnyInfo();
    }

    private static String makeSidedKey(String side, String pokemonName) {
        if (pokemonName == null) return null;
        String safeSide = (side == null || side.isEmpty()) ? "unknown" : side.toLowerCase(Locale.ROOT);
        return safeSide + "_" + normalizePokemonName(pokemonName);
    }

    private static String normalizePokemonName(String pokemonName) {
        if (pokemonName == null) return null;
        // After lowercasing, everything outside a-z and 0-9 is removed, so "Mr. Mime" and
        // "mr-mime" share the key "mrmime", and accented letters are dropped too: "Flabébé"
        // becomes "flabb".
        return pokemonName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static boolean isMaxMove(String moveId, String displayName) {
        // Any id beginning with "max" after lowercasing is treated as a Max move, whatever its
        // display name.
        if (moveId != null && moveId.toLowerCase(Locale.ROOT).startsWith("max")) {
            return true;
        }
        if (displayName != null) {
            String trimmedName = displayName.toLowerCase(Locale.ROOT).trim();
            // The trailing space is required, so "Max Airstream" and "G-Max Wildfire" match while
            // a name like "Maximum" would not.
            return trimmedName.startsWith("max ") || trimmedName.startsWith("g-max ");
        }
        return false;
    }
}
