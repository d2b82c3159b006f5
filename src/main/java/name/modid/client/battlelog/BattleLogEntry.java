package name.modid.client.battlelog;

import net.minecraft.class_2561;

/**
 * One line of the battle log: its kind, its styled text, the turn it belongs to and the side whose
 * action it reports.
 */
public class BattleLogEntry {

    public enum EntryType {
        /** "It is now turn N": opens a turn and draws no text row of its own. */
        TURN,
        /** Any other battle message. */
        MESSAGE
    }

    /**
     * PLAYER and OPPONENT are relative to the local player. NEUTRAL means the side is unknown or
     * the line belongs to no side (weather, field effects).
     */
    public enum ActionSide {
        PLAYER,
        OPPONENT,
        NEUTRAL
    }

    /**
     * All fields are final. To attach damage, the manager builds a new entry with the same type,
     * turn and side and swaps it in.
     */
    private final EntryType type;
    private final class_2561 message;
    private final int turn;
    private final ActionSide actionSide;

    public BattleLogEntry(EntryType type, class_2561 message, int turn, ActionSide actionSide) {
        this.type = type;
        this.message = message;
        this.turn = turn;
        this.actionSide = actionSide;
    }

    public EntryType getType() {
        return type;
    }

    /**
     * The line as drawn, colours and move references included.
     */
    public class_2561 getMessage() {
        return message;
    }

    /**
     * The turn in force when the line was added; 0 for lines before the first turn message.
     */
    public int getTurn() {
        return turn;
    }

    public ActionSide getActionSide() {
        return actionSide;
    }
}
