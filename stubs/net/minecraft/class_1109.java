// Stand-in for Minecraft 1.21.1 SimpleSoundInstance / PositionedSoundInstance (intermediary class_1109): a sound with volume and pitch.
package net.minecraft;

import java.util.Locale;

public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final float volume;
    private final float pitch;

    public class_1109(class_2960 id, float volume, float pitch) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A UI sound (forUI) at volume 0.25. */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.comp_349().method_14833(), 0.25f, pitch);
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s volume=%.2f pitch=%.2f", id, volume, pitch);
    }
}
