/*
 * Carries the server's two battle settings and this player's edit right to the client as a fixed
 * three-field payload; the writer and the reading constructor must handle the fields in the same
 * order: boolean, float, boolean.
 */
package name.modid.net.payload;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client copy of the server's battle settings, with whether this player may change them.
 */
public record SyncServerConfigPayload(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier,
                                      boolean canEdit) implements class_8710 {
    public static final class_8710.class_9154<SyncServerConfigPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "server_config"));
    public static final class_9139<class_2540, SyncServerConfigPayload> CODEC =
        class_9139.method_56438(SyncServerConfigPayload::write, SyncServerConfigPayload::new);

    private SyncServerConfigPayload(class_2540 buf) {
        // Reads in the same order that write uses; if either side is reordered, the two booleans
        // get mixed up with no error, because both are one-byte fields.
        this(buf.readBoolean(), buf.readFloat(), buf.readBoolean());
    }

    private void write(class_2540 buf) {
        buf.writeBoolean(hideOpponentPokeballTypes);
        buf.writeFloat(battleSpeedMultiplier);
        buf.writeBoolean(canEdit);
    }

    @Override
    public class_8710.class_9154<SyncServerConfigPayload> method_56479() {
        return TYPE;
    }
}
