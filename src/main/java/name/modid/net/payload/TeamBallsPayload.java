package name.modid.net.payload;

import java.nio.charset.StandardCharsets;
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
    public static final class_9139<class_2540, TeamBallsPayload> CODEC =
        class_9139.method_56438(TeamBallsPayload::write, TeamBallsPayload::read);

    /**
     * One party slot (0-5). The ball is an id such as "poke_ball" or "cobblemon:great_ball"; the
     * species is its id (e.g. "cobblemon:garchomp") and the display name what a tooltip shows.
     */
    public record Slot(int slot, String ballName, String speciesName, String speciesDisplayName,
                       String formName, boolean fainted, boolean revealed) {}

    private static TeamBallsPayload read(class_2540 buf) {
        UUID actor = readUuid(buf);
        int count = buf.readInt();
        List<Slot> slots = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            slots.add(new Slot(buf.readInt(), readString(buf), readString(buf), readString(buf), readString(buf),
                buf.readBoolean(), buf.readBoolean()));
        }
        return new TeamBallsPayload(actor, slots);
    }

    private void write(class_2540 buf) {
        writeUuid(buf, actorUuid);
        buf.writeInt(slots.size());
        for (Slot slot : slots) {
            buf.writeInt(slot.slot());
            writeString(buf, slot.ballName());
            writeString(buf, slot.speciesName());
            writeString(buf, slot.speciesDisplayName());
            writeString(buf, slot.formName());
            buf.writeBoolean(slot.fainted());
            buf.writeBoolean(slot.revealed());
        }
    }

    /** A UUID as four ints, most significant first. */
    static void writeUuid(class_2540 buf, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        buf.writeInt((int) (most >>> 32)).writeInt((int) most).writeInt((int) (least >>> 32)).writeInt((int) least);
    }

    static UUID readUuid(class_2540 buf) {
        long most = ((long) buf.readInt() << 32) | (buf.readInt() & 0xFFFFFFFFL);
        long least = ((long) buf.readInt() << 32) | (buf.readInt() & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    /** A string as its UTF-8 length and bytes; null is sent as "". */
    static void writeString(class_2540 buf, String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        for (byte b : bytes) {
            buf.writeByte(b);
        }
    }

    static String readString(class_2540 buf) {
        byte[] bytes = new byte[buf.readInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buf.readByte();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public class_8710.class_9154<TeamBallsPayload> method_56479() {
        return TYPE;
    }
}
