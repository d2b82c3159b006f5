package name.modid.net.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client team of one battle actor: for each party slot, the Poké Ball it was caught in,
 * its species and form, and whether it has fainted or been revealed. An empty slot list drops the
 * actor's team.
 */
public record TeamBallsPayload(UUID actorUuid, List<Slot> slots) implements class_8710 {
    public static final class_8710.class_9154<TeamBallsPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "team_balls"));
    /**
     * The decoder is a static method because the slot list has a variable length.
     */
    public static final class_9139<class_2540, TeamBallsPayload> CODEC =
        class_9139.method_56438(TeamBallsPayload::write, TeamBallsPayload::read);

    /**
     * One party slot (0-5). The ball is an id such as "poke_ball" or "cobblemon:great_ball"; the
     * species is its id (e.g. "cobblemon:garchomp") and the display name what a tooltip shows.
     */
    public record Slot(int slot, String ballName, String speciesName, String speciesDisplayName,
                       String formName, boolean fainted, boolean revealed) {}

    private static TeamBallsPayload read(class_2540 buf) {
        UUID actor = buf.method_10790();
        // The count is a plain four-byte int, followed by that many slots.
        int count = buf.readInt();
        List<Slot> slots = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so these reads follow the Slot field order:
            // int, four strings, two booleans.
            slots.add(new Slot(buf.readInt(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                buf.readBoolean(), buf.readBoolean()));
        }
        return new TeamBallsPayload(actor, slots);
    }

    private void write(class_2540 buf) {
        buf.method_10797(actorUuid);
        // The size goes first so read knows how many slots follow; keep this in step with read.
        buf.writeInt(slots.size());
        for (Slot slot : slots) {
            buf.writeInt(slot.slot());
            buf.method_10814(slot.ballName());
            buf.method_10814(slot.speciesName());
            buf.method_10814(slot.speciesDisplayName());
            buf.method_10814(slot.formName());
            buf.writeBoolean(slot.fainted());
            buf.writeBoolean(slot.revealed());
        }
    }

    @Override
    public class_8710.class_9154<TeamBallsPayload> method_56479() {
        return TYPE;
    }
}
