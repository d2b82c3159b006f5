package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleLogMoveTooltipHelper;
import name.modid.client.BattleLogger;
import name.modid.client.BattleMessageColorizer;
import name.modid.client.BattleSideHelper;

import static name.modid.client.BattleMessageSubscriber.arg;
import static name.modid.client.BattleMessageSubscriber.argsOf;
import static name.modid.client.BattleMessageSubscriber.keyOf;
import static name.modid.client.BattleMessageSubscriber.nameKey;
import static name.modid.client.BattleMessageSubscriber.ownerOf;
import static name.modid.client.BattleMessageSubscriber.parseInt;
import static name.modid.client.BattleMessageSubscriber.pokemonName;
import static name.modid.client.BattleMessageSubscriber.text;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * The battle log: one entry per Cobblemon battle message, coloured by BattleMessageColorizer,
 * grouped by turn and side. Damage percentages from health packets are attached to the move line
 * that caused them. The log starts afresh when a new battle starts and stays readable after the
 * battle until then.
 */
public final class BattleLogManager {

    /**
     * Only keys with this prefix give a message kind. Other messages get kind "" and are still
     * logged, with no special handling.
     */
    private static final String PREFIX = "cobblemon.battle.";
    private static final String MOVE_KEY_PREFIX = "cobblemon.move.";
    private static final String ABILITY_KEY_PREFIX = "cobblemon.ability.";

    /** Last key parts that name a status condition, as the colorizer knows them. */
    private static final Set<String> STATUSES = Set.of("brn", "psn", "tox", "par", "slp", "frz", "confusion");

    /** Copy-on-write, so the widget can iterate while a health packet edits a line. */
    private static final List<BattleLogEntry> ENTRIES = new CopyOnWriteArrayList<>();
    /**
     * A read-only wrapper over the live list, so readers see later additions without taking a new
     * copy.
     */
    private static final List<BattleLogEntry> VIEW = Collections.unmodifiableList(ENTRIES);

    /**
     * A "used move" line of the current turn. target is null for a move used without one; then
     * damage to any Pokémon but the user counts. A NEUTRAL side matches either side.
     */
    private static final class MoveLine {
        /**
         * Position of the line's entry in ENTRIES, used to replace that entry when damage arrives.
         */
        final int index;
        final String text;
        final String move;
        final String user;
        final BattleLogEntry.ActionSide userSide;
        final String target;
        final BattleLogEntry.ActionSide targetSide;
        /** The Pokémon whose loss the line shows: only hits on the same Pokémon add up. */
        UUID hitPokemon;
        /**
         * Summed percent lost by hitPokemon; it restarts at 0 when the line is matched to another
         * Pokémon.
         */
        float damage;

        MoveLine(int index, String text, String move, String user, BattleLogEntry.ActionSide userSide,
                String target, BattleLogEntry.ActionSide targetSide) {
            this.index = index;
            this.text = text;
            this.move = move;
            this.user = user;
            this.userSide = userSide;
            this.target = target;
            this.targetSide = targetSide;
        }
    }

    /**
     * Only the current turn's move lines. They are cleared on a turn message, on residual damage
     * and on a new battle, and are touched only in synchronized methods.
     */
    private static final List<MoveLine> MOVE_LINES = new ArrayList<>();

    /**
     * Starts at 0 and steps on every edit; it wraps from MAX_VALUE to 0, so it never reaches the
     * widget's MIN_VALUE "no layout" sentinel.
     */
    private static volatile int revision = 0;
    /**
     * Stays 0 until the first turn message arrives.
     */
    private static int currentTurn = 0;
    /** Index of the current turn's first entry. */
    private static int turnStart = 0;

    private BattleLogManager() {
    }

    /**
     * Read-only, oldest entry first; never null.
     */
    public static List<BattleLogEntry> getEntriesView() {
        return VIEW;
    }

    public static int getRevision() {
        return revision;
    }

    /**
     * Adds one Cobblemon battle message to the log. A turn message opens a new turn, and the
     * finished turn's lines are handed to the battle logger for chat.
     */
    public static synchronized void onBattleMessage(class_2561 message) {
        if (message == null) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();

        String key = keyOf(message);
        // "cobblemon.battle.used_move" gives "used_move"; a missing or foreign key gives "".
        String k = key != null && key.startsWith(PREFIX) ? key.substring(PREFIX.length()) : "";
        Object[] args = argsOf(message);
        String text = message.getString();
        // Runs before colouring at the line below, so this line's moves, abilities and statuses
        // are already known when it is styled.
        registerMetadata(battle, k, args, text);

        if (k.equals("turn")) {
            // Taken before the new turn entry is added. On the first turn message, the slice from
            // 0 holds the lines from before turn 1.
            BattleLogger.showLogLinesInChat(List.copyOf(ENTRIES.subList(turnStart, ENTRIES.size())));
            int turn = parseInt(text(arg(args, 0)));
            // A turn number that is not positive counts on from the previous one: after turn 3 it
            // becomes 4.
            currentTurn = turn > 0 ? turn : currentTurn + 1;
            // Set before the TURN entry is added, so that entry heads the new turn's slice.
            turnStart = ENTRIES.size();
            MOVE_LINES.clear();
            // colorize falls back to plain text, so a turn entry is never dropped the way a hidden
            // message line is.
            add(new BattleLogEntry(BattleLogEntry.EntryType.TURN, colorize(text), currentTurn, BattleLogEntry.ActionSide.NEUTRAL));
            return;
        }

        // A line's side is its user's, the first argument; a name both sides carry leaves it NEUTRAL.
        BattleLogEntry.ActionSide side = sideOfArg(arg(args, 0));
        if (k.endsWith(".self")) {
            // "Go! X!" and "X, come back!" are only ever said by the local player, even when the
            // opponent has a Pokémon of that name on the field.
            side = BattleLogEntry.ActionSide.PLAYER;
            // Recorded so later lines naming this Pokémon still resolve to PLAYER after it has
            // left the field.
            BattleParticipantResolver.remember(pokemonName(arg(args, 0)), side);
        } else if (k.startsWith("switch.other")) {
            // The second argument is the Pokémon sent out; it is placed on the side resolved from
            // the first.
            BattleParticipantResolver.remember(pokemonName(arg(args, 1)), side);
        }

        class_2561 styled = BattleMessageColorizer.colorizeLineByParts(text);
        // The colorizer hides some lines ("* ... form") by returning null.
        if (styled == null) return;
        add(new BattleLogEntry(BattleLogEntry.EntryType.MESSAGE, styled, currentTurn, side));
        if (k.startsWith("damage.")) {
            // Residual damage (weather, recoil, items) is no move's direct hit.
            MOVE_LINES.clear();
        }
        // Recorded after the entry is added, so ENTRIES.size() - 1 is that entry's index.
        if (k.equals("used_move") || k.equals("used_move_on")) {
            // Only "used_move_on" names a target, as the third argument. A null target means
            // damage to anyone but the user counts.
            String target = k.equals("used_move_on") ? pokemonName(arg(args, 2)) : null;
            BattleLogEntry.ActionSide targetSide = target != null ? sideOfArg(arg(args, 2)) : BattleLogEntry.ActionSide.NEUTRAL;
            if (target != null && targetSide == BattleLogEntry.ActionSide.NEUTRAL) {
                // A name both sides carry: a move is taken to aim at the other side.
                targetSide = side == BattleLogEntry.ActionSide.PLAYER ? BattleLogEntry.ActionSide.OPPONENT
                        : side == BattleLogEntry.ActionSide.OPPONENT ? BattleLogEntry.ActionSide.PLAYER : side;
            }
            MOVE_LINES.add(new MoveLine(ENTRIES.size() - 1, text, text(arg(args, 1)), pokemonName(arg(args, 0)), side, target, targetSide));
        }
    }

    /**
     * Adds the damage a health packet reports for the Pokémon at pnx to the newest move line of
     * this turn that hit it: the move aimed at it, or a move without a target used by another
     * Pokémon. The line then shows that Pokémon's total as "(NN%)" or "(NN.N%)" after the move
     * name; a spread move shows the loss of the last Pokémon it hit.
     */
    public static synchronized void recordDirectMoveDamage(String pnx, float percent) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        Pair<?, ActiveClientBattlePokemon> slot = slotAt(battle, pnx);
        // An unknown position, an empty slot or a slot without a Pokémon records nothing.
        ClientBattlePokemon hit = slot != null && slot.getSecond() != null ? slot.getSecond().getBattlePokemon() : null;
        if (hit == null) return;
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        // Any slot not on the player's side, including when that side cannot be found, counts as
        // OPPONENT.
        BattleLogEntry.ActionSide hitSide = playerSide != null && playerSide.getActors().contains(slot.getFirst())
                ? BattleLogEntry.ActionSide.PLAYER : BattleLogEntry.ActionSide.OPPONENT;
        String display = nameKey(hit.getDisplayName().getString());
        String species = nameKey(hit.getSpecies().getName());

        // Newest line first. The first match takes the damage and the loop ends, so one packet
        // edits at most one line.
        for (int i = MOVE_LINES.size() - 1; i >= 0; i--) {
            MoveLine line = MOVE_LINES.get(i);
            boolean hitsTarget = line.target != null
                    ? isPokemon(line.target, line.targetSide, display, species, hitSide)
                    : !isPokemon(line.user, line.userSide, display, species, hitSide);
            // Lines whose entry is no longer in the list are passed over.
            if (!hitsTarget || line.index >= ENTRIES.size()) continue;

            // A different Pokémon restarts the sum, so a spread move ends up showing only the last
            // Pokémon hit.
            if (!hit.getUuid().equals(line.hitPokemon)) {
                line.hitPokemon = hit.getUuid();
                line.damage = 0;
            }
            line.damage += percent;
            // Built from the line's original text each time, so the percent is replaced rather
            // than stacked. Hits of 12.5 and 20 show "(32.5%)".
            class_2561 styled = BattleMessageColorizer.colorizeLineByParts(withDamage(line.text, line.move, line.damage));
            BattleLogEntry old = ENTRIES.get(line.index);
            // If the colorizer hides the new text, the entry keeps its old text, but the sum still
            // grows.
            if (styled != null) {
                ENTRIES.set(line.index, new BattleLogEntry(old.getType(), styled, old.getTurn(), old.getActionSide()));
                bumpRevision();
            }
            return;
        }
    }

    /**
     * Forgets the previous battle: its entries, the colorizer's battle metadata and the widget's
     * scroll state. Names for the colorizer come from the new battle's actors. Called by the
     * message subscriber when a new battle starts, before its first message.
     */
    public static synchronized void startBattle(ClientBattle battle) {
        ENTRIES.clear();
        MOVE_LINES.clear();
        currentTurn = 0;
        turnStart = 0;
        BattleParticipantResolver.clear();
        BattleMessageColorizer.clearBattleScopedMetadata();
        BattleMessageColorizer.clearOpponentPokemon();

        class_310 mc = class_310.method_1551();
        // The player name is set to null when there is no local player entity.
        BattleMessageColorizer.setPlayerName(mc.field_1724 != null ? mc.field_1724.method_5477().getString() : null);
        ClientBattleSide opponents = BattleSideHelper.getOpponentSide(battle);
        boolean wild = BattleLogger.resolveBattleTypeForCurrentBattle() == BattleLogger.BattleType.WILD;
        // Wild battles get no opponent name; otherwise the first opposing actor's name is used.
        BattleMessageColorizer.setOpponentName(!wild && opponents != null && !opponents.getActors().isEmpty()
                ? opponents.getActors().get(0).getDisplayName().getString() : null);

        // The widget's state is cleared before the revision step, so the widget lays out again
        // from an empty log.
        EnhancedBattleLogWidget.clear();
        bumpRevision();
        CobblemonBattleInfoClient.debug("[BattleLog] New battle {}", battle.getBattleId());
    }

    /**
     * Tells the colorizer what this message shows: moves, abilities, weather, status,
     * effectiveness, critical hits and misses, and the opponent's active Pokémon.
     */
    private static void registerMetadata(ClientBattle battle, String k, Object[] args, String text) {
        for (Object arg : args) {
            String key = keyOf(arg);
            if (key == null) continue;
            // A move argument is registered only when tooltip data supplies its type.
            if (key.startsWith(MOVE_KEY_PREFIX)) {
                String moveId = key.substring(MOVE_KEY_PREFIX.length());
                BattleLogMoveTooltipHelper.MoveTooltipData data = BattleLogMoveTooltipHelper.getTooltipData(moveId);
                if (data != null && data.type() != null) {
                    BattleMessageColorizer.registerMoveMetadata(text(arg), data.type().getName(), moveId);
                }
            } else if (key.startsWith(ABILITY_KEY_PREFIX)) {
                BattleMessageColorizer.registerAbilityMetadata(text(arg), key.substring(ABILITY_KEY_PREFIX.length()));
            }
        }

        String[] parts = k.split("\\.");
        // "weather.raindance.start" registers "raindance".
        if (parts.length == 3 && parts[0].equals("weather") && parts[2].equals("start")) {
            BattleMessageColorizer.registerWeatherMetadata(parts[1]);
        }
        switch (k) {
            case "superEffective", "superEffective_spread" -> BattleMessageColorizer.registerEffectivenessMetadata(text, "super");
            case "resisted", "resisted_spread" -> BattleMessageColorizer.registerEffectivenessMetadata(text, "resisted");
            case "immune" -> BattleMessageColorizer.registerEffectivenessMetadata(text, "immune");
            case "crit", "crit_spread" -> BattleMessageColorizer.registerCriticalHitMetadata(text);
            case "missed", "fail" -> BattleMessageColorizer.registerMissMetadata(text);
            default -> {
                // The last key part decides: "status.start.par" registers "par". Kind "" splits to
                // [""] and matches nothing.
                if (STATUSES.contains(parts[parts.length - 1])) {
                    BattleMessageColorizer.registerStatusEffectMetadata(text, parts[parts.length - 1]);
                }
            }
        }

        // Runs on every message, registering both display and species name of each active
        // opponent.
        ClientBattleSide opponents = battle != null ? BattleSideHelper.getOpponentSide(battle) : null;
        if (opponents == null) return;
        for (ClientBattleActor actor : opponents.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon != null) {
                    BattleMessageColorizer.registerOpponentPokemon(pokemon.getDisplayName().getString());
                    BattleMessageColorizer.registerOpponentPokemon(pokemon.getSpecies().getName());
                }
            }
        }
    }

    private static BattleLogEntry.ActionSide sideOfArg(Object arg) {
        String key = keyOf(arg);
        // With an owner, the owner's side is tried first, then the Pokémon's own name.
        if (ownerOf(arg) != null) {
            BattleLogEntry.ActionSide owner = BattleParticipantResolver.resolveSide(text(ownerOf(arg)));
            return owner != BattleLogEntry.ActionSide.NEUTRAL ? owner : BattleParticipantResolver.resolveSide(pokemonName(arg));
        }
        if (key != null && key.startsWith(PREFIX + "side_subject.")) {
            // Any side_subject key not ending in ".ally" counts as OPPONENT.
            return key.endsWith(".ally") ? BattleLogEntry.ActionSide.PLAYER : BattleLogEntry.ActionSide.OPPONENT;
        }
        return BattleParticipantResolver.resolveSide(text(arg));
    }

    private static void add(BattleLogEntry entry) {
        ENTRIES.add(entry);
        bumpRevision();
    }

    private static void bumpRevision() {
        revision = revision == Integer.MAX_VALUE ? 0 : revision + 1;
    }

    private static class_2561 colorize(String text) {
        class_2561 styled = BattleMessageColorizer.colorizeLineByParts(text);
        return styled != null ? styled : class_2561.method_43470(text);
    }

    /**
     * Puts the damage right after the move name, where the colorizer looks for it:
     * "Pikachu used Thunderbolt (45%) on Rattata!".
     */
    static String withDamage(String text, String move, float damage) {
        // Root locale keeps "." as the decimal point; ".0" is then dropped, so 45.0 gives "45" and
        // 12.5 gives "12.5".
        String percent = String.format(Locale.ROOT, "%.1f", damage);
        if (percent.endsWith(".0")) percent = percent.substring(0, percent.length() - 2);
        // With an empty move or one not found in the text, the percent goes at the end of the
        // line.
        int at = move.isEmpty() ? -1 : text.indexOf(move);
        int end = at >= 0 ? at + move.length() : text.length();
        return text.substring(0, end) + " (" + percent + "%)" + text.substring(end);
    }

    /**
     * Whether a name from a line, on the given side, is the Pokémon that was hit.
     */
    private static boolean isPokemon(String name, BattleLogEntry.ActionSide side, String display, String species,
            BattleLogEntry.ActionSide hitSide) {
        String key = nameKey(name);
        // An empty key never matches. A longer name ending in the display name also counts, but an
        // empty display name does not make every name match.
        boolean sameName = !key.isEmpty() && (key.equals(display) || key.equals(species) || (!display.isEmpty() && key.endsWith(display)));
        // A NEUTRAL line side matches a hit on either side.
        return sameName && (side == BattleLogEntry.ActionSide.NEUTRAL || side == hitSide);
    }

    private static Pair<?, ActiveClientBattlePokemon> slotAt(ClientBattle battle, String pnx) {
        if (battle == null || pnx == null) return null;
        try {
            return battle.getPokemonFromPNX(pnx);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
