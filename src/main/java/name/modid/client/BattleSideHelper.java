package name.modid.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_310;

/**
 * Shared helper for resolving which battle side is "player" relative to the current
 * client player and exposing convenience helpers for battle UI rendering logic.
 */
public class BattleSideHelper {
    /**
     * Returns true if side1 is the current player's side.
     */
    public static boolean isSide1Player(ClientBattle battle) {
        if (battle == null) return false;
        
        // method_1551 returns the client singleton; the local player field is null outside a
        // world, which is treated as "not side1".
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;

        UUID playerUUID = mc.field_1724.method_5667();
        
        // Check if any actor on side1 belongs to the player
        for (ClientBattleActor actor : battle.getSide1().getActors()) {
            if (actor.getUuid().equals(playerUUID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the player's side for the current battle (side1 or side2).
     */
    public static ClientBattleSide getPlayerSide(ClientBattle battle) {
        if (battle == null) return null;
        // Any non-null battle where side1 has no actor with the local player's UUID yields side2,
        // including spectating and the moment before the player exists, so callers cannot tell
        // "player is on side2" from "player is absent".
        return isSide1Player(battle) ? battle.getSide1() : battle.getSide2();
    }

    /**
     * Gets the opponent's side for the current battle (side1 or side2).
     */
    public static ClientBattleSide getOpponentSide(ClientBattle battle) {
        if (battle == null) return null;
        return isSide1Player(battle) ? battle.getSide2() : battle.getSide1();
    }

    /**
     * Returns how many active Pokémon each side has in the current battle format.
     */
    public static int getActorsPerSide(ClientBattle battle) {
        // Any missing link in the format chain falls back to singles rather than throwing during
        // rendering.
        if (battle == null || battle.getBattleFormat() == null || battle.getBattleFormat().getBattleType() == null) {
            return 1;
        }

        // Clamped to at least 1 so a format reporting zero or a negative count still behaves as
        // singles in the layout math below.
        return Math.max(1, battle.getBattleFormat().getBattleType().getActorsPerSide());
    }

    /**
     * Returns true when the current battle format uses multiple active Pokémon per side.
     */
    public static boolean isMultiActorBattle(ClientBattle battle) {
        return getActorsPerSide(battle) > 1;
    }

    /**
     * Resolves which side a trainer or actor belongs to based on names already present in the battle.
     */
    public static String resolveTrainerSide(ClientBattle battle, String trainerName) {
        // Returns "player", "opponent" or null; null also covers a null battle and a blank name.
        if (battle == null || trainerName == null || trainerName.isBlank()) {
            return null;
        }

        if (sideContainsTrainer(getPlayerSide(battle), trainerName)) {
            return "player";
        }

        if (sideContainsTrainer(getOpponentSide(battle), trainerName)) {
            return "opponent";
        }

        // Fallback when no actor name or showdown id matches: the local player's own name still
        // counts as "player", which covers names not yet present on either side.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            String playerName = mc.field_1724.method_5477().getString();
            if (trainerNamesMatch(playerName, trainerName)) {
                return "player";
            }
        }

        return null;
    }

    /**
     * Provides a small vertical offset slot for compact-mode doubles layouts.
     */
    public static int getCompactActorVerticalOffset(ClientBattle battle, ActiveClientBattlePokemon activePokemon, boolean left) {
        if (!isMultiActorBattle(battle) || activePokemon == null) {
            return 0;
        }

        String actorShowdownId = activePokemon.getActorShowdownId();
        if (actorShowdownId == null || actorShowdownId.length() < 2) {
            return 0;
        }

        // The second character of the actor showdown id is read as a single decimal digit, so only
        // numbers 1 to 9 are recognised; anything else yields no offset.
        char actorNumberChar = actorShowdownId.charAt(1);
        if (!Character.isDigit(actorNumberChar)) {
            return 0;
        }

        int actorNumber = Character.digit(actorNumberChar, 10);
        if (actorNumber < 1) {
            return 0;
        }

        // Actor numbers pair up into rows of 10 pixels: 1 and 2 give 0, 3 and 4 give 10, 5 and 6
        // give 20.
        int playerNumberOffset = ((actorNumber - 1) / 2) * 10;
        if (left) {
            return playerNumberOffset;
        }

        // The right column mirrors the left: with 2 actors per side, row offset 0 maps to 10 and
        // 10 maps to 0; the result never goes below 0.
        return Math.max(0, ((getActorsPerSide(battle) - 1) * 10) - playerNumberOffset);
    }

    /**
     * Returns true if the player is spectating the battle (not a participant).
     */
    public static boolean isSpectating(ClientBattle battle) {
        // Unlike isSide1Player, both sides are scanned, so this is the only check here that can
        // tell spectating apart from being on side2.
        if (battle == null) return false;
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;

        UUID playerUUID = mc.field_1724.method_5667();
        
        // Check if player is on either side
        for (ClientBattleActor actor : battle.getSide1().getActors()) {
            if (actor.getUuid().equals(playerUUID)) {
                return false; // Player is in battle on side1
            }
        }
        
        for (ClientBattleActor actor : battle.getSide2().getActors()) {
            if (actor.getUuid().equals(playerUUID)) {
                return false; // Player is in battle on side2
            }
        }
        
        return true; // Player is not in the battle, therefore spectating
    }

    private static boolean sideContainsTrainer(ClientBattleSide side, String trainerName) {
        if (side == null || trainerName == null || trainerName.isBlank()) {
            return false;
        }

        for (ClientBattleActor actor : side.getActors()) {
            if (actor == null) {
                continue;
            }

            // Both the display name and the showdown id are compared, so a trainer name may match
            // either form.
            if (trainerNamesMatch(actor.getDisplayName().getString(), trainerName)) {
                return true;
            }

            String showdownId = actor.getShowdownId();
            if (showdownId != null && trainerNamesMatch(showdownId, trainerName)) {
                return true;
            }
        }

        return false;
    }

    private static boolean trainerNamesMatch(String first, String second) {
        if (first == null || second == null) {
            return false;
        }

        String normalizedA = normalizeTrainerName(first);
        String normalizedB = normalizeTrainerName(second);
        // Names that are blank after normalizing never match, even each other, so two empty names
        // are not the same trainer.
        if (normalizedA.isBlank() || normalizedB.isBlank()) {
            return false;
        }

        return normalizedA.equals(normalizedB);
    }

    private static String normalizeTrainerName(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        // Only surrounding whitespace and leading or trailing underscores are stripped, and case
        // is folded with Locale.ROOT so the result does not depend on the system locale; "_Ash_ "
        // equals "ash".
        return value.trim()
                .replaceAll("^_+", "")
                .replaceAll("_+$", "")
                .toLowerCase(Locale.ROOT);
    }
}
