package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.ArrayDeque;
import java.util.Deque;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1074;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows a popup naming a Pokémon and its ability whenever a battle message shows that ability
 * taking effect. Popups are queued and shown one at a time, each for the configured number of
 * seconds, on the Pokémon's side of the screen (player left, opponent right) or in the centre.
 */
public class AbilityPopupRenderer {

    /** Client ticks per second; popup lifetimes are counted in ticks. */
    private static final int TICKS_PER_SECOND = 20;
    /**
     * Gap between a side popup and the screen edge; the edge tab width is added to it when those
     * tabs are drawn.
     */
    private static final int EDGE_PAD = 6;
    /**
     * Side popups sit just below the middle of the screen, clear of the tiles: further in than the
     * edge stat tabs of a singles battle and, where the info panel reaches lower, below it.
     */
    private static final int SIDE_POPUP_BELOW_MIDDLE = 10;
    /** The width of a collapsed edge stat tab (BattleStatTabRenderer). */
    private static final int EDGE_TAB_WIDTH = 24;
    private static final int PADDING_X = 6;
    private static final int LINE_HEIGHT = 10;
    private static final String ABILITY_KEY_PREFIX = "cobblemon.ability.";

    /** Filled from the message subscriber on the client thread, read by the tick and the HUD. */
    private static final Deque<Popup> queue = new ArrayDeque<>();

    /**
     * One queued popup. The names and side are fixed when it is queued; only ticksLeft changes,
     * and only under the class lock.
     */
    private static final class Popup {
        final String pokemonName;
        final String abilityName;
        final boolean opponent;
        /** Set when the popup reaches the head of the queue; counts down once per tick. */
        int ticksLeft = -1;

        Popup(String pokemonName, String abilityName, boolean opponent) {
            this.pokemonName = pokemonName;
            this.abilityName = abilityName;
            this.opponent = opponent;
        }
    }

    /**
     * Both callbacks swallow every throwable, so a failure in a popup never breaks the client tick
     * or the HUD pass it runs in.
     */
    public static void init() {
        Services.EVENTS.registerClientTick(mc -> {
            try {
                tick();
            } catch (Throwable ignored) {}
        });
        Services.EVENTS.registerHudRender((graphics, tickDelta) -> {
            try {
                render(graphics);
            } catch (Throwable ignored) {}
        });
        CobblemonBattleInfoClient.debug("Ability popup renderer initialized");
    }

    /**
     * Queues a popup for a Pokémon whose ability took effect. The ability is a display name or a
     * {@code cobblemon.ability.<id>} key, which is translated, or prettified from the id when the
     * language lacks it. Nothing is queued while popups are disabled.
     */
    static synchronized void onAbility(String pokemonName, String ability, boolean opponent) {
        // Checked here as well as when drawing, so popups raised while disabled are never queued
        // to appear later.
        if (!BattleExtrasConfig.isAbilityPopupsEnabled()) return;
        if (pokemonName == null || pokemonName.isBlank() || ability == null || ability.isBlank()) return;
        String abilityName = ability;
        if (ability.startsWith(ABILITY_KEY_PREFIX)) {
            // A missing translation comes back as the key itself, which is what the equality check
            // below detects.
            abilityName = class_1074.method_4662(ability);
            if (abilityName.equals(ability)) {
                String id = ability.substring(ABILITY_KEY_PREFIX.length());
                // "cobblemon.ability.levitate" with no translation gives "Levitate"; the bare
                // prefix gives an empty name.
                abilityName = id.isEmpty() ? id : Character.toUpperCase(id.charAt(0)) + id.substring(1);
            }
        }
        queue.addLast(new Popup(pokemonName, abilityName, opponent));
        CobblemonBattleInfoClient.debug("Ability popup queued: {} - {}", pokemonName, abilityName);
    }

    /**
     * Shares the class lock with onAbility and with the peek in render, since an ArrayDeque has no
     * locking of its own.
     */
    private static synchronized void tick() {
        // Popups belong to one battle: the queue empties when the battle ends.
        if (CobblemonClient.INSTANCE.getBattle() == null) {
            queue.clear();
            return;
        }
        Popup head = queue.peekFirst();
        if (head == null) return;
        // The duration is read when the popup reaches the head, so a changed setting applies from
        // the next popup on; 2.5 seconds gives 50 ticks.
        if (head.ticksLeft < 0) {
            head.ticksLeft = Math.round(BattleExtrasConfig.getAbilityPopupDurationSeconds() * TICKS_PER_SECOND);
        }
        // Counting down before the check makes a 1-second setting last 20 ticks, and drops a popup
        // set to 0 or less on its first tick.
        head.ticksLeft--;
        if (head.ticksLeft <= 0) {
            queue.pollFirst();
        }
    }

    private static void render(class_332 graphics) {
        if (!BattleExtrasConfig.isAbilityPopupsEnabled()) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;

        Popup popup;
        // Only the peek is locked; the fields drawn below never change after queuing.
        synchronized (AbilityPopupRenderer.class) {
            popup = queue.peekFirst();
        }
        if (popup == null) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        float opacity = BattleOpacityHelper.getBattleOpacity();
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();

        // Fits the wider of the two lines with padding on both sides; the height holds two lines
        // plus 4 pixels.
        int width = Math.max(font.method_1727(popup.pokemonName), font.method_1727(popup.abilityName)) + PADDING_X * 2;
        int height = LINE_HEIGHT * 2 + 4;
        int x;
        int y;
        if (BattleExtrasConfig.isAbilityPopupCentered()) {
            x = (screenWidth - width) / 2;
            y = (screenHeight - height) / 2;
        } else {
            // Edge tabs are only allowed for in singles battles, so only there does the inset grow
            // from 6 to 30.
            boolean edgeTabs = BattleExtrasConfig.useEdgeStatTabs() && battle.getBattleFormat().getBattleType().getPokemonPerSide() == 1;
            int inset = EDGE_PAD + (edgeTabs ? EDGE_TAB_WIDTH : 0);
            x = popup.opponent ? screenWidth - width - inset : inset;
            // The lower of just below the middle and just under the info panel; getBottom gives 0
            // when no panel is drawn, so the middle then wins.
            y = Math.max(screenHeight / 2 + SIDE_POPUP_BELOW_MIDDLE, BattleInfoPanelRenderer.getBottom(battle, mc) + EDGE_PAD);
        }

        // The border is filled one pixel larger on every side, and the gradient then covers all
        // but a one-pixel frame.
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, BattleOpacityHelper.applyOpacity(theme.borderColor(), opacity));
        graphics.method_25296(x, y, x + width, y + height,
                BattleOpacityHelper.applyOpacity(theme.panelBg(), opacity),
                BattleOpacityHelper.applyOpacity(theme.panelBgBottom(), opacity));
        // The accent stripe sits on the edge facing the Pokémon's side.
        int accentX = popup.opponent ? x + width - 2 : x;
        graphics.method_25294(accentX, y, accentX + 2, y + height, BattleOpacityHelper.applyOpacity(theme.headerAccent(), opacity));

        graphics.method_51433(font, popup.pokemonName, x + PADDING_X, y + 2, BattleOpacityHelper.applyOpacity(theme.dimText(), opacity), true);
        // The ability line has a fixed colour; only the battle opacity is applied to it.
        graphics.method_51433(font, popup.abilityName, x + PADDING_X, y + 2 + LINE_HEIGHT, BattleOpacityHelper.applyOpacity(0xFFFFD700, opacity), true);
    }
}
