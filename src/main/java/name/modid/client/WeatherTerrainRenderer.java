package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1074;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows the battle's current weather and terrain, plus Gravity and Wonder Room while they last,
 * as a row of labels centred below the battle tiles.
 */
public class WeatherTerrainRenderer {

    /** The row sits below the tiles, moved one tile row (with its stat strip) down per extra Pokémon per side. */
    private static final int ROW_Y_SINGLE = 62;
    /**
     * Each extra Pokémon per side moves the row down 52 pixels: singles draw at y 62, doubles at
     * 114 and triples at 166.
     */
    private static final int ROW_Y_PER_EXTRA_SLOT = 52;
    private static final int LABEL_HEIGHT = 11;
    private static final int LABEL_PADDING = 4;
    private static final int LABEL_SPACING = 4;

    public static void init() {
        // Anything thrown while drawing is caught here, so a failing frame loses only this row and
        // the HUD event carries on.
        Services.EVENTS.registerHudRender((graphics, tickDelta) -> {
            try {
                render(graphics);
            } catch (Throwable ignored) {}
        });
        CobblemonBattleInfoClient.debug("Weather/terrain renderer initialized");
    }

    private static void render(class_332 graphics) {
        if (!BattleExtrasConfig.isWeatherTerrainEnabled()) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;

        List<String> labels = new ArrayList<>();
        addLabel(labels, BattleMessageSubscriber.getCurrentWeather());
        addLabel(labels, BattleMessageSubscriber.getCurrentTerrain());
        addTimedLabel(labels, "gravity", BattleMessageSubscriber.getGravityTurns());
        addTimedLabel(labels, "wonderroom", BattleMessageSubscriber.getWonderRoomTurns());
        if (labels.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();

        // Spacing falls only between labels, so the sum starts one spacing short. For text widths
        // 30 and 40: (38 + 4) + (48 + 4) - 4 = 90.
        int totalWidth = -LABEL_SPACING;
        for (String label : labels) {
            totalWidth += font.method_1727(label) + LABEL_PADDING * 2 + LABEL_SPACING;
        }

        // The row is centred across the screen, below the tiles of both sides.
        int x = (screenWidth - totalWidth) / 2;
        // Math.max keeps a count of zero or less at the singles position rather than moving the
        // row up.
        int rowY = ROW_Y_SINGLE + (Math.max(1, battle.getBattleFormat().getBattleType().getPokemonPerSide()) - 1) * ROW_Y_PER_EXTRA_SLOT;
        int background = BattleOpacityHelper.applyOpacity(theme.panelBg(), opacity);
        int border = BattleOpacityHelper.applyOpacity(theme.borderColor(), opacity);
        int textColor = BattleOpacityHelper.applyOpacity(theme.headerText(), opacity);
        for (String label : labels) {
            int width = font.method_1727(label) + LABEL_PADDING * 2;
            graphics.method_25294(x, rowY, x + width, rowY + LABEL_HEIGHT, border);
            // The background is inset by one pixel on every side of the border fill, which leaves
            // a one-pixel frame.
            graphics.method_25294(x + 1, rowY + 1, x + width - 1, rowY + LABEL_HEIGHT - 1, background);
            graphics.method_51433(font, label, x + LABEL_PADDING, rowY + 2, textColor, false);
            x += width + LABEL_SPACING;
        }
    }

    private static void addLabel(List<String> labels, String id) {
        if (id == null || id.isBlank()) return;
        labels.add(displayName(id));
    }

    /** A room or field effect with its turns left, shown only while some are left. */
    private static void addTimedLabel(List<String> labels, String id, int turns) {
        if (turns > 0) labels.add(displayName(id) + " (" + turns + ")");
    }

    /**
     * Weather, terrain and room ids share their names with the moves that cause them, so the move's
     * translated name is used where the language has it; otherwise the id is prettified
     * ("electricterrain" gives "Electric Terrain").
     */
    private static String displayName(String id) {
        // Lower case with only letters and digits left, so "Electric_Terrain" and
        // "electricterrain" look up the same move key.
        String compact = id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String key = "cobblemon.move." + compact;
        String translated = class_1074.method_4662(key);
        // A lookup that returns the key itself has no translation, so the fallback below is used.
        if (!translated.equals(key)) return translated;

        StringBuilder result = new StringBuilder();
        // Splits a trailing "terrain" or "room" off a lowercase run, in any case: "psychicterrain"
        // becomes "psychic terrain".
        String spaced = id.trim().replaceAll("(?i)(?<=[a-z])(terrain|room)$", " $1");
        // Breaks on spaces, underscores and hyphens, and between a lowercase and an uppercase
        // letter: "sunnyDay" gives "sunny" and "Day".
        for (String word : spaced.split("[\\s_\\-]+|(?<=[a-z])(?=[A-Z])")) {
            // A leading separator such as "_" makes split return an empty first word.
            if (word.isEmpty()) continue;
            if (result.length() > 0) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return result.toString();
    }
}
