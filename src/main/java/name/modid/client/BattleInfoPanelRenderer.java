package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.ArrayList;
import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A streamlined battle info panel on the right edge, under the opponent tiles: the current turn
 * and the other players near the local player.
 */
public class BattleInfoPanelRenderer {

    /** Players within this many blocks of the local player count as nearby. */
    private static final double NEARBY_RADIUS = 32.0;
    /** At most this many nearby players are listed; the rest are counted in a "+N" line. */
    private static final int MAX_LISTED = 4;
    /**
     * Gap between the panel and the right edge of the screen.
     */
    private static final int EDGE_PAD = 4;
    /**
     * Top of the panel with one Pokémon per side; doubles put it at 114 and triples at 166.
     */
    private static final int PANEL_Y_SINGLE = 62;
    /** Each extra Pokémon per side pushes the panel down by one compact tile row with its stat strip. */
    private static final int PANEL_Y_PER_EXTRA_SLOT = 52;
    private static final int PADDING = 4;
    private static final int LINE_HEIGHT = 10;

    public static void init() {
        // Exceptions are swallowed so a failure here never breaks the HUD pass.
        Services.EVENTS.registerHudRender((graphics, tickDelta) -> {
            try {
                render(graphics);
            } catch (Throwable ignored) {}
        });
        CobblemonBattleInfoClient.debug("Battle info panel renderer initialized");
    }

    private static void render(class_332 graphics) {
        if (!BattleExtrasConfig.isBattleInfoPanelEnabled()) return;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        float opacity = BattleOpacityHelper.getBattleOpacity();
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        List<String> lines = lines(mc);
        // The turn line, when shown, comes before the list heading.
        int headerLine = BattleMessageSubscriber.getLastTurnNumber() > 0 ? 1 : 0;

        class_327 font = mc.field_1772;
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, font.method_1727(line));
        }
        width += PADDING * 2;
        // getBottom repeats this sum to keep side ability popups below the panel, so the two must
        // change together.
        int height = lines.size() * LINE_HEIGHT + PADDING;
        int x = mc.method_22683().method_4486() - width - EDGE_PAD;
        int y = panelY(battle);

        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, BattleOpacityHelper.applyOpacity(theme.borderColor(), opacity));
        graphics.method_25296(x, y, x + width, y + height,
                BattleOpacityHelper.applyOpacity(theme.panelBg(), opacity),
                BattleOpacityHelper.applyOpacity(theme.panelBgBottom(), opacity));

        // Text starts 3 pixels below the top edge.
        int textY = y + PADDING / 2 + 1;
        for (int i = 0; i < lines.size(); i++) {
            // The turn line uses the header colour, the list heading the accent, the names the dimmer text colour.
            int color = i < headerLine ? theme.headerText() : i == headerLine ? theme.headerAccent() : theme.dimText();
            graphics.method_51433(font, lines.get(i), x + PADDING, textY, BattleOpacityHelper.applyOpacity(color, opacity), false);
            textY += LINE_HEIGHT;
        }
    }

    /** The turn (once the first turn message has come), then the nearby trainers. */
    private static List<String> lines(class_310 mc) {
        List<String> lines = new ArrayList<>();
        // The turn line is left out until the first turn message, as the turn counter does.
        int turn = BattleMessageSubscriber.getLastTurnNumber();
        if (turn > 0) {
            lines.add(class_2561.method_43469("battle.turn_counter", turn).getString());
        }
        List<String> nearby = nearbyPlayers(mc);
        lines.add(class_2561.method_43471("battle.info_panel.nearby_trainers").getString());
        if (nearby.isEmpty()) {
            lines.add(" " + class_2561.method_43471("battle.info_panel.no_trainers").getString());
        } else {
            // Six nearby players give four names and a "+2" line.
            for (int i = 0; i < Math.min(MAX_LISTED, nearby.size()); i++) {
                lines.add(" " + nearby.get(i));
            }
            if (nearby.size() > MAX_LISTED) {
                lines.add(" +" + (nearby.size() - MAX_LISTED));
            }
        }
        return lines;
    }

    private static int panelY(ClientBattle battle) {
        // A format reporting 0 per side is placed as singles.
        return PANEL_Y_SINGLE + (Math.max(1, battle.getBattleFormat().getBattleType().getPokemonPerSide()) - 1) * PANEL_Y_PER_EXTRA_SLOT;
    }

    /**
     * The first row below the panel's border, or 0 when the panel is not drawn; side ability
     * popups are placed no higher.
     */
    static int getBottom(ClientBattle battle, class_310 mc) {
        // Same guards as render, so popups leave no room for a panel that is not drawn.
        if (!BattleExtrasConfig.isBattleInfoPanelEnabled() || battle == null || mc.field_1724 == null) return 0;
        // Three lines (turn, heading, none) give 62 + 30 + 4 + 1 = 97 in singles.
        return panelY(battle) + lines(mc).size() * LINE_HEIGHT + PADDING + 1;
    }

    /**
     * Names of the other players in the world within {@link #NEARBY_RADIUS} blocks of the local
     * player, nearest first.
     */
    private static List<String> nearbyPlayers(class_310 mc) {
        List<class_1657> players = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (mc.field_1687 == null) return names;
        for (class_1297 entity : mc.field_1687.method_18112()) {
            // Only players count; the local player is skipped by comparing ids.
            if (!(entity instanceof class_1657 player) || entity.method_5667().equals(mc.field_1724.method_5667())) {
                continue;
            }
            if (mc.field_1724.method_5739(entity) <= NEARBY_RADIUS) {
                players.add(player);
            }
        }
        // List.sort is stable, so players at equal distance keep the world's order.
        players.sort((a, b) -> Float.compare(mc.field_1724.method_5739(a), mc.field_1724.method_5739(b)));
        for (class_1657 player : players) {
            names.add(player.method_5477().getString());
        }
        return names;
    }
}
