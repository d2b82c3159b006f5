/*
 * Holds a fixed table of battle log color themes and returns the one chosen by the config index,
 * falling back to the first theme when the index is out of range. Each theme packs its colors as
 * ARGB ints built with color(), which other UI code reads field by field for mixing and alpha
 * changes.
 */
package name.modid.client;

/**
 * Shared palette used by battle UI elements that want to match the battle log theme.
 * This keeps small HUD buttons visually in sync with the richer battle log panel.
 */
public final class BattleUiThemePalette {
    private BattleUiThemePalette() {
    }

    /**
     * Each color field holds an ARGB int in the layout built by color(); the id is a plain label
     * for the theme.
     */
    public record Theme(
        String id,
        int swatchColor,
        int panelBg,
        int panelBgGradient,
        int panelBgBottom,
        int headerBg,
        int headerBgLight,
        int borderColor,
        int borderHighlight,
        int headerAccent,
        int headerText,
        int headerTextShadow,
        int dimText
    ) {}

    /**
     * The position in this array is the index stored in the config, so reordering or inserting
     * themes changes which theme an existing saved index selects.
     */
    private static final Theme[] BATTLE_LOG_THEMES = new Theme[] {
        new Theme(
            "blue",
            color(100, 140, 220, 255),
            color(16, 24, 40, 224),
            color(24, 32, 52, 224),
            color(10, 16, 28, 220),
            color(28, 38, 58, 240),
            color(38, 52, 78, 240),
            color(60, 80, 120, 200),
            color(80, 110, 160, 180),
            color(100, 140, 220, 255),
            color(220, 230, 250, 255),
            color(24, 34, 56, 220),
            color(130, 150, 180, 255)
        ),
        new Theme(
            "red",
            color(214, 86, 96, 255),
            color(34, 16, 20, 224),
            color(46, 24, 28, 224),
            color(22, 10, 12, 220),
            color(52, 26, 30, 240),
            color(72, 36, 42, 240),
            color(120, 64, 72, 200),
            color(170, 94, 106, 180),
            color(214, 86, 96, 255),
            color(248, 226, 230, 255),
            color(62, 26, 32, 220),
            color(176, 138, 144, 255)
        ),
        new Theme(
            "green",
            color(84, 188, 116, 255),
            color(12, 24, 18, 224),
            color(20, 34, 26, 224),
            color(8, 14, 10, 220),
            color(24, 38, 30, 240),
            color(34, 54, 42, 240),
            color(60, 102, 76, 200),
            color(94, 148, 114, 180),
            color(84, 188, 116, 255),
            color(224, 242, 232, 255),
            color(18, 42, 28, 220),
            color(126, 156, 138, 255)
        ),
        new Theme(
            "grey",
            color(184, 190, 204, 255),
            color(28, 30, 36, 224),
            color(40, 42, 50, 224),
            color(18, 20, 26, 220),
            color(46, 48, 56, 240),
            color(62, 64, 74, 240),
            color(108, 114, 128, 200),
            color(152, 160, 178, 180),
            color(184, 190, 204, 255),
            color(240, 242, 248, 255),
            color(38, 42, 52, 220),
            color(162, 168, 184, 255)
        ),
        new Theme(
            "black",
            color(18, 18, 22, 255),
            color(8, 8, 10, 224),
            color(16, 16, 18, 224),
            color(2, 2, 3, 220),
            color(18, 18, 20, 240),
            color(28, 28, 32, 240),
            color(66, 66, 74, 200),
            color(112, 112, 122, 180),
            color(196, 196, 208, 255),
            color(238, 238, 242, 255),
            color(10, 10, 12, 220),
            color(126, 126, 136, 255)
        ),
        new Theme(
            "pink",
            color(236, 118, 182, 255),
            color(34, 16, 30, 224),
            color(46, 24, 40, 224),
            color(20, 10, 18, 220),
            color(60, 30, 52, 240),
            color(82, 42, 70, 240),
            color(148, 84, 126, 200),
            color(224, 146, 194, 180),
            color(236, 118, 182, 255),
            color(252, 232, 244, 255),
            color(66, 26, 54, 220),
            color(202, 158, 182, 255)
        )
    };

    /**
     * Reads the config on each call, so a theme change shows up on the next frame without any
     * caching.
     */
    public static Theme getActiveBattleLogTheme() {
        return getBattleLogTheme(BattleExtrasConfig.getEnhancedBattleLogTheme());
    }

    public static Theme getBattleLogTheme(int index) {
        // An out-of-range index, such as a negative value or one left over from a larger table,
        // falls back to the first theme instead of throwing.
        if (index < 0 || index >= BATTLE_LOG_THEMES.length) {
            return BATTLE_LOG_THEMES[0];
        }

        return BATTLE_LOG_THEMES[index];
    }

    public static int getBattleLogThemeCount() {
        return BATTLE_LOG_THEMES.length;
    }

    private static int color(int r, int g, int b, int a) {
        // The components are not masked, so each must be within 0 to 255; for example, color(100,
        // 140, 220, 255) packs to 0xFF648CDC, which is a negative int because alpha fills the sign
        // bit.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
