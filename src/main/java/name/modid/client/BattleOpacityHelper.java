package name.modid.client;

/**
 * Opacity shared by the battle HUD pieces: one value from the settings and a helper that fades a
 * colour by it.
 */
public final class BattleOpacityHelper {

    private BattleOpacityHelper() {}

    /**
     * Battle HUD opacity from the settings, 0.0 (invisible) to 1.0 (opaque); the config already
     * clamps it and maps NaN to 1.0.
     */
    public static float getBattleOpacity() {
        return BattleExtrasConfig.getBattleNameplateOpacity();
    }

    /**
     * Multiplies only the alpha byte of an ARGB colour by the opacity (clamped to [0, 1]) and keeps
     * RGB. For example, 0xFF112233 at 0.5 gives 0x80112233.
     */
    public static int applyOpacity(int argb, float opacity) {
        // Clamping first keeps the alpha within 0..255, so the shift below cannot spill into the
        // top byte or drop it.
        float clamped = Math.max(0.0f, Math.min(1.0f, opacity));
        int alpha = Math.round(((argb >>> 24) & 0xFF) * clamped);
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }
}
