/*
 * Sends one Pokémon's Tera type to the client as a UUID followed by a string, and the reader and
 * writer keep that order.
 */
package name.modid.net.payload;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server-to-client Tera type of one Pokémon, by its UUID (e.g. "fire"); a blank type forgets it.
 */
public record TeraTypePayload(UUID pokemonUuid, String teraType) implements class_8710 {
    public static final class_8710.class_9154<TeraTypePayload> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon-battle-extras", "tera_type"));
    public static final class_9139<class_2540, TeraTypePayload> CODEC =
        class_9139.method_56438(TeraTypePayload::write, TeraTypePayload::new);

    private TeraTypePayload(class_2540 buf) {
        // Reads the UUID first, then the type string, to match write; a blank string still
        // decodes, and the client receiver takes it as forgetting that Pokémon's entry.
        this(buf.method_10790(), buf.method_19772());
    }

    private void write(class_2540 buf) {
        buf.method_10797(pokemonUuid);
        buf.method_10814(teraType);
    }

    @Override
    public class_8710.class_9154<TeraTypePayload> method_56479() {
        return TYPE;
    }
}
