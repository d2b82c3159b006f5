/*
 * Encodes a client's requested battle settings for the server as one boolean then one float; both
 * fields are always sent, with no flag that marks one as unchanged.
 */
package name.modid.net.payload;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client-to-server request to change the server's battle settings. It always carries both
 * settings; the server answers with a {@link SyncServerConfigPayload}.
 */
public record UpdateServerConfigPayload(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier) implements class_8710 {
    public static final class_8710.class_9154<UpdateServerConfigPayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "update_server_config"));
    public static final class_9139<class_2540, UpdateServerConfigPayload> CODEC =
        class_9139.method_56438(UpdateServerConfigPayload::write, UpdateServerConfigPayload::new);

    private UpdateServerConfigPayload(class_2540 buf) {
        // Reads in write's order, boolean then float; the layout matches the first two fields of
        // the sync payload but has no edit flag, so the two codecs are not interchangeable.
        this(buf.readBoolean(), buf.readFloat());
    }

    private void write(class_2540 buf) {
        buf.writeBoolean(hideOpponentPokeballTypes);
        buf.writeFloat(battleSpeedMultiplier);
    }

    @Override
    public class_8710.class_9154<UpdateServerConfigPayload> method_56479() {
        return TYPE;
    }
}
