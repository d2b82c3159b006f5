package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.BattleLogManager;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_2588;

/**
 * Tracks the battle from Cobblemon's battle messages: stat stages, side conditions, field state,
 * the turn, type changes, volatile statuses, held items, PP and opponent names.
 *
 * <p>The message handler mixin queues every translatable {@code cobblemon.battle.*} component, and
 * {@link #tick()} processes the queue on the client thread. Pokémon are keyed by side
 * ({@code "player"}/{@code "opponent"}) plus name and by name alone; a name is compared in lower
 * case with only letters and digits kept, and every Pokémon answers to both its display name and
 * its species name once it has been seen in the battle. Everything starts afresh when the client
 * battle's id changes.
 */
public class BattleMessageSubscriber {

    /**
     * Stripped before any key below is matched; keys without it are ignored.
     */
    private static final String KEY_PREFIX = "cobblemon.battle.";
    /**
     * These two values key SIDE_FIELDS and prefix the BY_SIDE_AND_NAME keys, as in
     * "player_pikachu".
     */
    private static final String PLAYER = "player";
    private static final String OPPONENT = "opponent";

    /** The stat-stage keys callers read; any other stat (such as HP) is not tracked. */
    private static final Set<String> TRACKED_STATS = Set.of("attack", "defence", "specialattack", "specialdefence", "speed", "accuracy", "evasion", "crit");

    /** Stages run from -6 to +6. */
    private static final int MAX_STAGE = 6;

    /**
     * Side conditions by the id in their sidestart/sideend keys. Screens count {@code turns} down;
     * hazards stack up to {@code layers}.
     */
    private record Condition(String name, int turns, int layers) {}

    /**
     * A condition with layers is a hazard, any other a screen; changeSideCondition picks the map
     * by that alone.
     */
    private static final Map<String, Condition> SIDE_CONDITIONS = Map.of(
            "reflect", new Condition("Reflect", 5, 0),
            "lightscreen", new Condition("Light Screen", 5, 0),
            "auroraveil", new Condition("Aurora Veil", 5, 0),
            "safeguard", new Condition("Safeguard", 5, 0),
            "luckychant", new Condition("Lucky Chant", 5, 0),
            "mist", new Condition("Mist", 5, 0),
            "stealthrock", new Condition("Stealth Rock", 0, 1),
            "spikes", new Condition("Spikes", 0, 3),
            "toxicspikes", new Condition("Toxic Spikes", 0, 2),
            "stickyweb", new Condition("Sticky Web", 0, 1));

    /**
     * Tailwind and the field effects count down once per new turn, but stop at 1 until their end
     * message arrives.
     */
    private static final int TAILWIND_TURNS = 4;
    private static final int FIELD_TURNS = 5;

    /** A per-Pokémon effect and its length in turns, -1 when it lasts until ended or switched out. */
    private record Effect(String id, int turns) {}

    /** Keys that start a per-Pokémon effect, with the effect they start. */
    private static final Map<String, Effect> EFFECT_STARTS = Map.ofEntries(
            Map.entry("start.aquaring", new Effect("aquaring", -1)),
            Map.entry("start.ingrain", new Effect("ingrain", -1)),
            Map.entry("start.substitute", new Effect("substitute", -1)),
            Map.entry("start.leechseed", new Effect("leechseed", -1)),
            Map.entry("start.smackdown", new Effect("smackdown", -1)),
            Map.entry("start.taunt", new Effect("taunt", -1)),
            Map.entry("start.encore", new Effect("encore", -1)),
            Map.entry("start.saltcure", new Effect("saltcure", -1)),
            Map.entry("start.confusion", new Effect("confusion", -1)),
            Map.entry("activate.confusion", new Effect("confusion", -1)),
            Map.entry("start.burnup", new Effect("burnup", -1)),
            Map.entry("start.doubleshock", new Effect("doubleshock", -1)),
            Map.entry("start.embargo", new Effect("embargo", 5)),
            Map.entry("start.healblock", new Effect("healblock", 5)),
            Map.entry("start.magnetrise", new Effect("ungrounded", 5)),
            Map.entry("start.telekinesis", new Effect("ungrounded", 3)),
            Map.entry("activate.infestation", new Effect("infestation", 5)),
            Map.entry("singleturn.roost", new Effect("roost", 1)),
            Map.entry("start.foresight", new Effect("identified", -1)),
            Map.entry("start.miracleeye", new Effect("identified", -1)),
            Map.entry("activate.gravity", new Effect("grounded", -1)));

    /**
     * Keys that end a per-Pokémon effect, with the effect they end. Timed effects with an end
     * message stay at one turn left until that message arrives.
     */
    private static final Map<String, String> EFFECT_ENDS = Map.of(
            "end.substitute", "substitute",
            "end.leechseed", "leechseed",
            "end.taunt", "taunt",
            "end.encore", "encore",
            "end.confusion", "confusion",
            "end.embargo", "embargo",
            "end.healblock", "healblock",
            "end.magnetrise", "ungrounded",
            "end.telekinesis", "ungrounded");

    /** Keys whose %1 reveals an ability, named by the last part of the key. */
    private static final Set<String> ABILITY_KEYS = Set.of(
            "ability.sturdy", "ability.unnerve", "ability.anticipation", "activate.protosynthesis", "activate.synchronize",
            "activate.mummy", "heal.raindish", "heal.poisonheal", "heal.cheekpouch", "heal.dryskin", "damage.dryskin",
            "heal.eartheater", "heal.icybody", "heal.voltabsorb", "heal.waterabsorb", "curestatus.naturalcure", "start.flashfire");

    /** Keys where %1 is shown holding the item %2. */
    private static final Set<String> HELD_ITEM_KEYS = Set.of(
            "item.airballoon", "item.recycle", "item.harvest", "item.trick", "item.bestow", "item.frisk", "item.thief",
            "heal.leftovers", "heal.item", "damage.item");

    /** Keys where %1 uses up the item %2. */
    private static final Set<String> USED_ITEM_KEYS = Set.of(
            "item.eat", "enditem.eat", "enditem.fling", "enditem.gem", "enditem.incinerate", "enditem.knockoff",
            "enditem.generic", "enditem.corrosivegas", "enditem.stealeat");

    /** Items named only by the last part of their key, keyed by that part (berries are named by rule). */
    private static final Map<String, String> ITEM_NAMES = Map.ofEntries(
            Map.entry("airballoon", "Air Balloon"),
            Map.entry("berryjuice", "Berry Juice"),
            Map.entry("mentalherb", "Mental Herb"),
            Map.entry("powerherb", "Power Herb"),
            Map.entry("mirrorherb", "Mirror Herb"),
            Map.entry("whiteherb", "White Herb"),
            Map.entry("cellbattery", "Cell Battery"),
            Map.entry("snowball", "Snowball"),
            Map.entry("focusband", "Focus Band"),
            Map.entry("focussash", "Focus Sash"),
            Map.entry("ejectbutton", "Eject Button"),
            Map.entry("ejectpack", "Eject Pack"),
            Map.entry("redcard", "Red Card"),
            Map.entry("lifeorb", "Life Orb"),
            Map.entry("rockyhelmet", "Rocky Helmet"),
            Map.entry("quickclaw", "Quick Claw"));

    /** Lower-case text prefixes that mark a Pokémon's side in a message, with that side. */
    public static final Map<String, String> NAME_PREFIXES = Map.of(
            "the opposing ", OPPONENT,
            "opposing ", OPPONENT,
            "the wild ", OPPONENT,
            "wild ", OPPONENT,
            "the foe ", OPPONENT,
            "foe ", OPPONENT,
            "your ", PLAYER);

    /** What the battle has shown about one Pokémon. */
    private static final class TrackedPokemon {
        /**
         * Null until a side is known; a record without a side can be claimed by a later lookup
         * that has one.
         */
        String side;
        String species;
        String firstShownName;
        ClientBattlePokemon battlePokemon;
        /**
         * Every name key this Pokémon answers to; PP is looked up under each of them.
         */
        final Set<String> nameKeys = new LinkedHashSet<>();
        /**
         * Holds only non-zero stages; a stage brought back to 0 is removed.
         */
        final Map<String, Integer> stages = new LinkedHashMap<>();
        /**
         * Turns left per effect id, -1 for one that lasts until ended or switched out.
         */
        final Map<String, Integer> effects = new HashMap<>();
        String teraType;
        String transformedType;
        String addedType;
        String reflectTypeTarget;
        String meloettaForm;
        String heldItem;
        boolean megaEvolved;

        /** Switching out or fainting drops everything but Tera, Mega and the held item. */
        void clearVolatile() {
            stages.clear();
            effects.clear();
            transformedType = addedType = reflectTypeTarget = meloettaForm = null;
        }

        /**
         * The name given to RevealedBattleInfo: the species once the Pokémon has been seen active,
         * else the first name shown.
         */
        String revealedName() {
            return species != null ? species : firstShownName;
        }
    }

    /** One side's field: screens by turns left, hazards by layers, Tailwind turns. */
    private static final class SideField {
        /**
         * Screen turns never drop below 1 by counting down; only a sideend message removes one.
         */
        final Map<String, Integer> screens = new LinkedHashMap<>();
        final Map<String, Integer> hazards = new LinkedHashMap<>();
        int tailwind;
    }

    /**
     * Concurrent so that enqueue need not run on the thread that drains it in tick; every other
     * structure here is used from tick and the queries.
     */
    private static final Queue<class_2561> PENDING_MESSAGES = new ConcurrentLinkedQueue<>();
    /**
     * Holds only kept records; addName files names for these alone.
     */
    private static final List<TrackedPokemon> TRACKED_POKEMON = new ArrayList<>();
    private static final Map<String, TrackedPokemon> BY_SIDE_AND_NAME = new HashMap<>();
    private static final Map<String, TrackedPokemon> BY_NAME = new HashMap<>();
    private static final Map<String, SideField> SIDE_FIELDS = new HashMap<>();
    /**
     * Keyed "namekey|moveid", holding {current, max}.
     */
    private static final Map<String, int[]> MOVE_PP = new HashMap<>();
    private static UUID battleId;
    private static String weather;
    private static String terrain;
    private static int gravityTurns;
    private static int wonderRoomTurns;
    /**
     * The highest turn seen so far; repeated or lower turn numbers are ignored.
     */
    private static int lastTurn;
    /** The battle's first win, forfeit or flee message; kept after the battle for its result. */
    private static class_2561 closingMessage;

    static {
        // startNewBattle replaces these with fresh ones at every battle change.
        SIDE_FIELDS.put(PLAYER, new SideField());
        SIDE_FIELDS.put(OPPONENT, new SideField());
    }

    /**
     * Queues the components of a battle message packet; called by the message handler mixin.
     */
    public static void enqueue(Collection<? extends class_2561> messages) {
        if (messages != null) {
            // Null components are dropped here, so the drain loop never meets one.
            messages.stream().filter(Objects::nonNull).forEach(PENDING_MESSAGES::add);
        }
    }

    /**
     * Called every client tick: starts afresh when the battle changes, then processes the queued
     * messages and hands each on to the battle log.
     */
    public static void tick() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID id = battle != null ? battle.getBattleId() : null;
        // A change of id covers a battle starting, ending (id becomes null) and one battle
        // following straight on another.
        if (!Objects.equals(id, battleId)) {
            if (battleId != null) {
                RevealedBattleInfo.onBattleEnd();
            }
            battleId = id;
            // Runs even when the new battle is null, so queries after a battle read empty state.
            startNewBattle();
            if (battle != null) {
                // Claims the new battle before anything is recorded, so the edge tab's own
                // onBattleStart call does not clear what this tick reveals.
                RevealedBattleInfo.onBattleStart(battle);
                BattleLogManager.startBattle(battle);
                // Cleared only when a new battle starts, so the result stays readable after the
                // battle ends.
                closingMessage = null;
            }
        }

        // Drains everything queued; each message is handed to the battle log even when processing
        // it failed.
        for (class_2561 message; (message = PENDING_MESSAGES.poll()) != null; ) {
            try {
                processMessage(message);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[BattleMessageSubscriber] Failed to process {}", message.getString(), t);
            }
            BattleLogManager.onBattleMessage(message);
        }
    }

    private static void startNewBattle() {
        TRACKED_POKEMON.clear();
        BY_SIDE_AND_NAME.clear();
        BY_NAME.clear();
        MOVE_PP.clear();
        SIDE_FIELDS.put(PLAYER, new SideField());
        SIDE_FIELDS.put(OPPONENT, new SideField());
        weather = terrain = null;
        gravityTurns = wonderRoomTurns = lastTurn = 0;
        TurnCounterRenderer.reset();
    }

    // ============================================================================================
    // MESSAGE PROCESSING
    // ============================================================================================

    private static void processMessage(class_2561 message) {
        String fullKey = keyOf(message);
        if (fullKey == null || !fullKey.startsWith(KEY_PREFIX)) return;
        String key = fullKey.substring(KEY_PREFIX.length());
        // "sidestart.stealthrock" gives "stealthrock"; a key without a dot gives the whole key.
        String lastPart = key.substring(key.lastIndexOf('.') + 1);
        Object[] args = argsOf(message);
        // The message's %1, %2 and %3.
        Object arg1 = arg(args, 0);
        Object arg2 = arg(args, 1);
        Object arg3 = arg(args, 2);

        // "boost.sharp" gives +2 and "unboost.severe" -3. The cap wording adds 12, which the clamp
        // turns into +6 or -6; an unknown wording gives 0, which changeStage ignores.
        if (key.startsWith("boost.") || key.startsWith("unboost.")) {
            // slight/sharp/severe move by 1/2/3; "won't go any higher/lower" means the cap is reached.
            int amount = key.contains(".slight") ? 1 : key.contains(".sharp") ? 2 : key.contains(".severe") ? 3
                    : key.endsWith(".cap.single") ? 2 * MAX_STAGE : 0;
            changeStage(trackedPokemon(arg1, null), idOf(arg2, "cobblemon.stat."), key.startsWith("un") ? -amount : amount);
        } else if (key.startsWith("weather.")) {
            String[] parts = key.split("\\.");
            // Only three-part keys count: an "end" third part clears the weather, any other sets
            // it to the middle part.
            if (parts.length == 3) weather = "end".equals(parts[2]) ? null : parts[1];
        } else if (key.startsWith("fieldstart.") || key.startsWith("fieldend.")) {
            boolean start = key.startsWith("fieldstart.");
            // An end message clears the terrain only when it names the current one, so a terrain
            // already replaced does not clear its successor.
            if (lastPart.endsWith("terrain")) terrain = start ? lastPart : lastPart.equals(terrain) ? null : terrain;
            if (lastPart.equals("gravity")) gravityTurns = start ? FIELD_TURNS : 0;
            if (lastPart.equals("wonderroom")) wonderRoomTurns = start ? FIELD_TURNS : 0;
        } else if (key.startsWith("sidestart.") || key.startsWith("sideend.")) {
            // A team that names no known side gives a null field, which changeSideCondition
            // ignores.
            changeSideCondition(SIDE_FIELDS.get(sideOfTeam(arg1)), lastPart, key.startsWith("sidestart."));
        }

        // The prefix branches above and the tables below are checked for every key, so one key can
        // be handled in several places.
        switch (key) {
            case "turn" -> onTurn(text(arg1));
            case "switch.self", "withdraw.self" -> trackedPokemon(arg1, PLAYER).clearVolatile();
            // Here %1 is the trainer and %2 the Pokémon.
            case "switch.other", "withdraw.other" -> trackedPokemon(arg2, trainerSide(arg1)).clearVolatile();
            case "switch.other.nickname" -> {
                TrackedPokemon tracked = trackedPokemon(arg2, trainerSide(arg1));
                // The nickname in %3 becomes another name of the same Pokémon before its volatile
                // state is dropped.
                addName(tracked, text(arg3));
                tracked.clearVolatile();
            }
            case "dragged_out", "fainted" -> trackedPokemon(arg1, null).clearVolatile();
            // Haze, Clear Smog and Topsy-Turvy leave the critical-hit stage alone.
            case "clearallboost" -> TRACKED_POKEMON.forEach(tracked -> tracked.stages.keySet().removeIf(stat -> !stat.equals("crit")));
            case "clearboost" -> trackedPokemon(arg1, null).stages.keySet().removeIf(stat -> !stat.equals("crit"));
            case "clearallnegativeboost", "clearallnegativeboost.zeffect", "enditem.whiteherb" ->
                    trackedPokemon(arg1, null).stages.values().removeIf(stage -> stage < 0);
            case "invertboost" -> trackedPokemon(arg1, null).stages.replaceAll((stat, stage) -> stat.equals("crit") ? stage : -stage);
            // The user's stages are copied first, since copyStages overwrites them before they go
            // to the target.
            case "swapboost.generic" -> {
                TrackedPokemon user = trackedPokemon(arg1, null);
                TrackedPokemon target = trackedPokemon(arg2, null);
                Map<String, Integer> userStages = new LinkedHashMap<>(user.stages);
                copyStages(target, user);
                target.stages.clear();
                target.stages.putAll(userStages);
            }
            // %1 copies the stages of %2.
            case "copyboost.generic" -> copyStages(trackedPokemon(arg2, null), trackedPokemon(arg1, null));
            case "setboost.bellydrum", "setboost.angerpoint" -> trackedPokemon(arg1, null).stages.put("attack", MAX_STAGE);
            case "start.focusenergy" -> changeStage(trackedPokemon(arg1, null), "crit", 2);
            // A blank type argument gives null, which reads as not terastallized.
            case "terastallize" -> trackedPokemon(arg1, null).teraType = firstOrNull(typeIds(arg2));
            case "mega" -> trackedPokemon(arg1, null).megaEvolved = true;
            case "transform" -> {
                TrackedPokemon tracked = trackedPokemon(arg1, null);
                // Takes the target's types as tracked: its changed type first, else its species
                // types; an unknown target gives none, and setTypes then changes nothing.
                setTypes(tracked, typesOf(trackedPokemon(arg2, null)));
            }
            case "start.reflecttype" -> {
                TrackedPokemon tracked = trackedPokemon(arg1, null);
                TrackedPokemon target = trackedPokemon(arg2, null);
                tracked.reflectTypeTarget = target.firstShownName;
                setTypes(tracked, typesOf(target));
            }
            case "start.typechange" -> setTypes(trackedPokemon(arg1, null), typeIds(arg2));
            // Only the second slot is set; the first type stays as it was.
            case "start.typeadd" -> trackedPokemon(arg1, null).addedType = firstOrNull(typeIds(arg2));
            case "used_move", "used_move_on" -> useMove(trackedPokemon(arg1, null), arg2);
            case "activate.forewarn" -> revealMove(trackedPokemon(arg2, null), arg3);
            // A %3 that is not a number gives 0, leaving PP unchanged.
            case "activate.spite" -> changePP(trackedPokemon(arg1, null), arg2, -parseInt(text(arg3)));
            // Grudge empties the move.
            case "activate.grudge" -> changePP(trackedPokemon(arg1, null), arg3, -Integer.MAX_VALUE);
            case "ability.generic" -> recordAbility(trackedPokemon(arg1, null), arg2);
            case "ability.trace" -> {
                // The holder shows Trace, and the ability in %3 is recorded for the Pokémon in %2.
                recordAbility(trackedPokemon(arg1, null), "trace", "cobblemon.ability.trace");
                recordAbility(trackedPokemon(arg2, null), arg3);
            }
            // A forfeit stays the closing message when the win it gives follows.
            case "win", "forfeit", "flee" -> closingMessage = closingMessage != null ? closingMessage : message;
            // Court Change swaps the two sides' screens, hazards and Tailwind.
            case "activate.courtchange" -> SIDE_FIELDS.put(PLAYER, SIDE_FIELDS.put(OPPONENT, SIDE_FIELDS.get(PLAYER)));
            default -> { }
        }

        Effect started = EFFECT_STARTS.get(key);
        if (started != null) {
            TrackedPokemon tracked = trackedPokemon(arg1, null);
            // Starting an effect again resets its turns.
            tracked.effects.put(started.id(), started.turns());
            // Smack Down and Gravity end Magnet Rise and Telekinesis at once.
            if (started.id().equals("smackdown") || started.id().equals("grounded")) tracked.effects.remove("ungrounded");
        }
        String ended = EFFECT_ENDS.get(key);
        if (ended != null) trackedPokemon(arg1, null).effects.remove(ended);

        // The ability is named by the key's last part: "heal.voltabsorb" gives "voltabsorb".
        if (ABILITY_KEYS.contains(key)) recordAbility(trackedPokemon(arg1, null), lastPart, "cobblemon.ability." + lastPart);

        if (HELD_ITEM_KEYS.contains(key)) {
            recordItem(trackedPokemon(arg1, null), arg2, false);
            if (key.equals("item.thief")) {
                // %3 is the Pokémon the item was taken from; its item is cleared here and in the
                // revealed info.
                TrackedPokemon victim = trackedPokemon(arg3, null);
                victim.heldItem = null;
                RevealedBattleInfo.clearHeldItem(victim.side, victim.revealedName());
            }
        } else if (USED_ITEM_KEYS.contains(key)) {
            recordItem(trackedPokemon(arg1, null), arg2, true);
        } else if (key.startsWith("enditem.") || key.startsWith("damage.") || key.startsWith("activate.")) {
            // Items named only by the key, such as "enditem.focussash" or "damage.lifeorb".
            String name = lastPart.endsWith("berry") && lastPart.length() > 5
                    ? Character.toUpperCase(lastPart.charAt(0)) + lastPart.substring(1, lastPart.length() - 5) + " Berry"
                    : ITEM_NAMES.get(lastPart);
            if (name != null) {
                // Rocky Helmet names its holder in %2. Only enditem keys mark the item as used up.
                recordItem(trackedPokemon(key.equals("damage.rockyhelmet") ? arg2 : arg1, null), name, key.startsWith("enditem."));
            }
        }
    }

    /**
     * A new turn number counts screens, Tailwind, Gravity, Wonder Room and timed effects down by
     * one and shows the turn on the turn counter.
     */
    private static void onTurn(String value) {
        // An unparsable turn gives 0, which the check below ignores like any repeated turn, so
        // nothing counts down twice.
        int turn = parseInt(value);
        if (turn <= lastTurn) return;
        lastTurn = turn;
        TurnCounterRenderer.setTurn(turn);
        for (SideField side : SIDE_FIELDS.values()) {
            side.screens.replaceAll((name, turns) -> Math.max(1, turns - 1));
            side.tailwind = countDown(side.tailwind);
        }
        gravityTurns = countDown(gravityTurns);
        wonderRoomTurns = countDown(wonderRoomTurns);
        for (TrackedPokemon tracked : TRACKED_POKEMON) {
            tracked.effects.entrySet().removeIf(effect -> {
                // Untimed effects at -1 are left as they are.
                if (effect.getValue() <= 0) return false;
                int left = effect.getValue() - 1;
                // Timed effects without an end message go when they run out; those with one wait
                // at 1. Infestation is gone after five turns and Roost at the next turn, while
                // Embargo stays at 1 after four.
                if (left <= 0 && !EFFECT_ENDS.containsValue(effect.getKey())) return true;
                effect.setValue(Math.max(1, left));
                return false;
            });
        }
    }

    private static int countDown(int turns) {
        // 0 stays 0, and a running count stops at 1: Tailwind reads 4, 3, 2, 1, 1 until its
        // sideend.
        return turns > 0 ? Math.max(1, turns - 1) : 0;
    }

    private static void changeSideCondition(SideField side, String id, boolean start) {
        if (side == null) return;
        if (id.equals("tailwind")) {
            side.tailwind = start ? TAILWIND_TURNS : 0;
            return;
        }
        Condition condition = SIDE_CONDITIONS.get(id);
        if (condition == null) return;
        Map<String, Integer> target = condition.layers() > 0 ? side.hazards : side.screens;
        if (!start) {
            target.remove(condition.name());
        } else if (condition.layers() > 0) {
            // Each start adds a layer up to the cap: a fourth Spikes still reads 3.
            target.merge(condition.name(), 1, (layers, one) -> Math.min(condition.layers(), layers + one));
        } else {
            target.put(condition.name(), condition.turns());
        }
    }

    private static void changeStage(TrackedPokemon tracked, String stat, int amount) {
        String key = statKey(stat);
        // A zero amount or a stat outside TRACKED_STATS changes nothing.
        if (amount == 0 || !TRACKED_STATS.contains(key)) return;
        // Clamped to -6..+6: +5 raised sharply gives +6.
        int stage = Math.max(-MAX_STAGE, Math.min(MAX_STAGE, tracked.stages.getOrDefault(key, 0) + amount));
        if (stage == 0) {
            tracked.stages.remove(key);
        } else {
            tracked.stages.put(key, stage);
        }
    }

    private static void copyStages(TrackedPokemon from, TrackedPokemon to) {
        // Copied before clearing, so copying a Pokémon's stages onto itself keeps them.
        Map<String, Integer> copy = new LinkedHashMap<>(from.stages);
        to.stages.clear();
        to.stages.putAll(copy);
    }

    private static List<String> typesOf(TrackedPokemon tracked) {
        List<String> types = new ArrayList<>();
        // The changed type wins, and an added type counts only alongside it; with neither, the
        // species types are used in lower case, and with no species either the list is empty.
        if (tracked.transformedType != null) {
            types.add(tracked.transformedType);
            if (tracked.addedType != null) types.add(tracked.addedType);
        } else if (tracked.battlePokemon != null) {
            for (ElementalType type : tracked.battlePokemon.getSpecies().getTypes()) {
                types.add(type.getName().toLowerCase(Locale.ROOT));
            }
        }
        return types;
    }

    /**
     * The first type replaces the Pokémon's types and a second one is shown beside it; a lone
     * Water type is Soak.
     */
    private static void setTypes(TrackedPokemon tracked, List<String> types) {
        if (types.isEmpty()) return;
        tracked.transformedType = types.get(0);
        tracked.addedType = types.size() > 1 ? types.get(1) : null;
        // Exactly one type, water, marks the Pokémon as soaked; any other change removes the mark.
        if (types.equals(List.of("water"))) {
            tracked.effects.put("soak", -1);
        } else {
            tracked.effects.remove("soak");
        }
    }

    private static void useMove(TrackedPokemon tracked, Object move) {
        String moveId = revealMove(tracked, move);
        if (moveId.isEmpty()) return;
        // PP counts down for the player's Pokémon and for any whose side is still unknown.
        if (!OPPONENT.equals(tracked.side)) changePP(tracked, move, -1);
        // Relic Song switches Meloetta between its Aria and Pirouette forms.
        if (moveId.equals("relicsong") && tracked.nameKeys.stream().anyMatch(name -> name.contains("meloetta"))) {
            tracked.meloettaForm = "pirouette".equals(tracked.meloettaForm) ? "aria" : "pirouette";
        }
    }

    private static String revealMove(TrackedPokemon tracked, Object move) {
        String moveId = idOf(move, "cobblemon.move.");
        String display = text(move).trim();
        if (!moveId.isEmpty()) {
            // An untranslated move key is shown as the move id.
            RevealedBattleInfo.recordMove(tracked.side, tracked.revealedName(), moveId, display.equals(keyOf(move)) ? moveId : display, moveType(moveId));
        }
        return moveId;
    }

    private static String moveType(String moveId) {
        try {
            BattleLogMoveTooltipHelper.MoveTooltipData data = BattleLogMoveTooltipHelper.getTooltipData(moveId);
            return data != null && data.type() != null ? data.type().getName() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static void changePP(TrackedPokemon tracked, Object move, int amount) {
        String moveId = idOf(move, "cobblemon.move.");
        for (String name : tracked.nameKeys) {
            int[] pp = MOVE_PP.get(name + "|" + moveId);
            // Updated under every name key; moves never seeded are skipped and PP never drops
            // below 0.
            if (pp != null) pp[0] = Math.max(0, pp[0] + amount);
        }
    }

    private static void recordAbility(TrackedPokemon tracked, Object ability) {
        String key = keyOf(ability);
        // An ability key is passed on as the key, so the popup can translate it itself.
        String display = key != null && key.startsWith("cobblemon.ability.") ? key : text(ability).trim();
        recordAbility(tracked, idOf(ability, "cobblemon.ability."), display);
    }

    private static void recordAbility(TrackedPokemon tracked, String abilityId, String display) {
        if (abilityId.isEmpty()) return;
        // The edge tab shows this name as it stands: a key is translated, or else named from its id.
        String name = class_1074.method_4662(display);
        RevealedBattleInfo.recordAbility(tracked.side, tracked.revealedName(), abilityId,
                name.startsWith("cobblemon.ability.") ? Character.toUpperCase(abilityId.charAt(0)) + abilityId.substring(1) : name);
        // The popup always uses the first name shown, not the species.
        AbilityPopupRenderer.onAbility(tracked.firstShownName, display, OPPONENT.equals(tracked.side));
    }

    /**
     * An item key such as "item.cobblemon.life_orb" gives the id "cobblemon:life_orb"; plain text
     * such as "Life Orb" gives "life_orb".
     */
    private static void recordItem(TrackedPokemon tracked, Object item, boolean used) {
        String display = text(item).trim();
        if (display.isEmpty()) return;
        String key = keyOf(item);
        // Only the first dot after "item." becomes a colon.
        String itemId = key != null && key.startsWith("item.")
                ? key.substring(5).replaceFirst("\\.", ":")
                : display.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        tracked.heldItem = itemId;
        // An untranslated key passes no display name.
        RevealedBattleInfo.recordHeldItem(tracked.side, tracked.revealedName(), itemId, display.equals(key) ? null : display);
        if (used) RevealedBattleInfo.markHeldItemConsumed(tracked.side, tracked.revealedName());
    }

    // ============================================================================================
    // NAMES AND SIDES
    // ============================================================================================

    /**
     * The Pokémon a message argument names, created on first sight. The side comes from an owner
     * ("Red's Pikachu"), a text prefix ("the opposing"), the given hint or the battle's active
     * Pokémon, whose display and species names both become keys. A blank name gives a record that
     * is not kept.
     */
    private static TrackedPokemon trackedPokemon(Object arg, String side) {
        String name = pokemonName(arg);
        Object owner = ownerOf(arg);
        if (owner != null) {
            String ownerSide = trainerSide(owner);
            // An owner whose side can be resolved overrides the hint.
            side = ownerSide != null ? ownerSide : side;
        } else {
            String prefix = sidePrefixOf(name);
            if (prefix != null) {
                side = NAME_PREFIXES.get(prefix);
                // "The opposing Gengar" gives the opponent side and the name "Gengar".
                name = name.substring(prefix.length());
            }
        }
        String key = nameKey(name);
        // This record is never added to the lists, so whatever is set on it is lost.
        if (key.isEmpty()) return new TrackedPokemon();

        ClientBattlePokemon found = null;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        for (String candidate : List.of(PLAYER, OPPONENT)) {
            if (battle == null || (side != null && !side.equals(candidate))) continue;
            // Searches the player's side first, and only the known side if there is one; a match
            // fixes the side.
            found = findActivePokemon(PLAYER.equals(candidate) ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle), key);
            if (found != null) {
                side = candidate;
                break;
            }
        }

        TrackedPokemon tracked = side != null ? BY_SIDE_AND_NAME.get(side + "_" + key) : BY_NAME.get(key);
        // A record without a side is claimed by a lookup that has one, rather than a second record
        // being made.
        if (tracked == null && side != null && BY_NAME.get(key) != null && BY_NAME.get(key).side == null) tracked = BY_NAME.get(key);
        if (tracked == null) {
            tracked = new TrackedPokemon();
            // The name after any side prefix, as first seen.
            tracked.firstShownName = name.trim();
            TRACKED_POKEMON.add(tracked);
        }
        // A side is only ever set, never cleared.
        if (side != null) tracked.side = side;
        if (found != null) {
            tracked.battlePokemon = found;
            tracked.species = found.getSpecies().getName();
            addName(tracked, found.getDisplayName().getString());
            addName(tracked, tracked.species);
        }
        // The display and species names go before the shown name, so all three keys file under the
        // side just set.
        addName(tracked, name);
        return tracked;
    }

    /** The active Pokémon on a side whose display or species name has this name key, or null. */
    public static ClientBattlePokemon findActivePokemon(ClientBattleSide side, String key) {
        if (side == null) return null;
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon != null && (key.equals(nameKey(pokemon.getDisplayName().getString())) || key.equals(nameKey(pokemon.getSpecies().getName())))) {
                    return pokemon;
                }
            }
        }
        return null;
    }

    /** Adds a name to a kept Pokémon and files it under all its names, by side and by name alone. */
    private static void addName(TrackedPokemon tracked, String name) {
        String key = nameKey(name);
        // Names are only filed for kept records.
        if (key.isEmpty() || !TRACKED_POKEMON.contains(tracked)) return;
        tracked.nameKeys.add(key);
        // All names are refiled each time, so names learned before the side was known also get
        // their sided keys.
        for (String known : tracked.nameKeys) {
            BY_NAME.put(known, tracked);
            if (tracked.side != null) BY_SIDE_AND_NAME.put(tracked.side + "_" + known, tracked);
        }
    }

    private static String trainerSide(Object trainer) {
        return BattleSideHelper.resolveTrainerSide(CobblemonClient.INSTANCE.getBattle(), text(trainer).trim());
    }

    /** The side a "%1$s team" argument names: "your", "the opposing" or a trainer's name. */
    private static String sideOfTeam(Object arg) {
        String key = keyOf(arg);
        // A side_subject key ending ".ally" is the player's team; any other is the opponent's.
        if (key != null && key.startsWith(KEY_PREFIX + "side_subject.")) return key.endsWith(".ally") ? PLAYER : OPPONENT;
        String text = text(arg).trim().toLowerCase(Locale.ROOT);
        if (text.startsWith("your")) return PLAYER;
        if (text.contains("opposing") || text.contains("foe")) return OPPONENT;
        // The text is lower case here; "red's" and "james'" lose their possessive ending before
        // the trainer lookup.
        return BattleSideHelper.resolveTrainerSide(CobblemonClient.INSTANCE.getBattle(), text.replaceAll("'s?$", ""));
    }

    // ============================================================================================
    // COMPONENT HELPERS (shared with the battle log, which reads the same messages)
    // ============================================================================================

    public static String keyOf(Object arg) {
        return arg instanceof class_2561 component && component.method_10851() instanceof class_2588 contents
                ? contents.method_11022() : null;
    }

    public static Object[] argsOf(Object arg) {
        Object[] args = arg instanceof class_2561 component && component.method_10851() instanceof class_2588 contents
                ? contents.method_11023() : null;
        return args != null ? args : new Object[0];
    }

    public static Object arg(Object[] args, int index) {
        // A missing argument gives null.
        return index < args.length ? args[index] : null;
    }

    public static String text(Object arg) {
        // Never null: a null argument gives an empty string, and non-components use
        // String.valueOf.
        return arg instanceof class_2561 component ? component.getString() : arg == null ? "" : String.valueOf(arg);
    }

    /** The trainer of an "owned_pokemon" argument ("Joey's Rattata" gives Joey), else null. */
    public static Object ownerOf(Object arg) {
        Object[] inner = argsOf(arg);
        // Needs both the trainer and the Pokémon among the inner arguments.
        return (KEY_PREFIX + "owned_pokemon").equals(keyOf(arg)) && inner.length > 1 ? inner[0] : null;
    }

    /** The Pokémon an argument names; "Joey's Rattata" (owned_pokemon) gives "Rattata". */
    public static String pokemonName(Object arg) {
        return ownerOf(arg) != null ? text(argsOf(arg)[1]) : text(arg);
    }

    /** The side-marking prefix of NAME_PREFIXES that a name starts with, or null. */
    public static String sidePrefixOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // No prefix is the start of another, so at most one matches and Map.of's unspecified order
        // does not matter.
        return NAME_PREFIXES.keySet().stream().filter(lower::startsWith).findFirst().orElse(null);
    }

    /** The id in a translatable argument's key after the prefix, else its text; compacted. */
    private static String idOf(Object arg, String prefix) {
        String key = keyOf(arg);
        // A trailing ".name" on the key is dropped before compacting.
        String raw = key != null && key.startsWith(prefix) ? key.substring(prefix.length()).replaceFirst("\\.name$", "") : text(arg);
        return nameKey(raw);
    }

    /** Type ids of a type argument; plain text may list several, as in "Fire/Flying". */
    private static List<String> typeIds(Object arg) {
        String key = keyOf(arg);
        if (key != null && key.startsWith("cobblemon.type.")) return List.of(idOf(arg, "cobblemon.type."));
        // "Fire/Flying" gives "fire" and "flying"; empty parts are dropped.
        return Arrays.stream(text(arg).split("/")).map(BattleMessageSubscriber::nameKey).filter(type -> !type.isEmpty()).toList();
    }

    private static String firstOrNull(List<String> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** The number in a message argument such as the turn, 0 when there is none. */
    public static int parseInt(String value) {
        try {
            // Callers pass text results, which are never null.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Lower case, letters and digits only: "Mr. Mime" and "mr mime" both give "mrmime". */
    public static String nameKey(String name) {
        // Letters outside ASCII are kept: "Flabébé" gives "flabébé". Underscores are removed too,
        // so a bare name key can never look like a sided one.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /** Maps stat spellings such as "defense", "special-attack" or "Sp. Def" to the stage keys. */
    private static String statKey(String stat) {
        String key = nameKey(stat);
        return switch (key) {
            case "atk" -> "attack";
            case "def", "defense" -> "defence";
            case "spa", "spatk", "spattack", "specialattack" -> "specialattack";
            case "spd", "spdef", "spdefense", "spdefence", "specialdefense" -> "specialdefence";
            case "spe" -> "speed";
            case "acc" -> "accuracy";
            case "eva", "evasiveness" -> "evasion";
            case "crt", "critical", "criticalhit" -> "crit";
            // Other spellings pass through compacted; changeStage then drops any stat not tracked.
            default -> key;
        };
    }

    // ============================================================================================
    // QUERIES
    // ============================================================================================

    /** A side of "player"/"opponent" plus a name; a null side looks the name up alone. */
    private static TrackedPokemon findTracked(String side, String name) {
        String key = nameKey(name);
        if (key.isEmpty()) return null;
        if (side == null) return BY_NAME.get(key);
        // The side is lower-cased, so "Player" also works.
        TrackedPokemon tracked = BY_SIDE_AND_NAME.get(side.toLowerCase(Locale.ROOT) + "_" + key);
        TrackedPokemon byName = BY_NAME.get(key);
        // Falls back to the record filed under the name alone only when that record has no side.
        return tracked != null ? tracked : byName != null && byName.side == null ? byName : null;
    }

    private static boolean hasEffect(String side, String name, String effect) {
        TrackedPokemon tracked = findTracked(side, name);
        return tracked != null && tracked.effects.containsKey(effect);
    }

    private static int effectTurns(String side, String name, String effect) {
        TrackedPokemon tracked = findTracked(side, name);
        // An untimed effect at -1 reads as 0 turns.
        return tracked == null ? 0 : Math.max(0, tracked.effects.getOrDefault(effect, 0));
    }

    /** Tracked stat stages keyed attack, defence, specialattack, ...; empty when none. */
    public static Map<String, Integer> getStatStagesForPokemon(String side, String name) {
        TrackedPokemon tracked = findTracked(side, name);
        // A read-only live view: it follows later changes to the stages.
        return tracked == null ? Map.of() : Collections.unmodifiableMap(tracked.stages);
    }

    public static Map<String, Integer> getStatStagesForPokemon(String name) {
        return getStatStagesForPokemon(null, name);
    }

    /** Stages of every tracked Pokémon, keyed "player_name", "opponent_name" and "name". */
    public static Map<String, Map<String, Integer>> getAllStatStages() {
        Map<String, Map<String, Integer>> all = new HashMap<>();
        // Sided and bare keys never collide, as name keys hold no underscore.
        BY_SIDE_AND_NAME.forEach((key, tracked) -> all.put(key, Collections.unmodifiableMap(tracked.stages)));
        BY_NAME.forEach((key, tracked) -> all.put(key, Collections.unmodifiableMap(tracked.stages)));
        return all;
    }

    /** One stage, 0 when untracked; the stat may be spelled "defense", "special-attack", .... */
    public static int getStatStage(String side, String name, String stat) {
        return getStatStagesForPokemon(side, name).getOrDefault(statKey(stat), 0);
    }

    private static SideField sideField(String side) {
        return side == null ? null : SIDE_FIELDS.get(side.toLowerCase(Locale.ROOT));
    }

    public static int getTailwindTurns(String side) {
        SideField field = sideField(side);
        return field == null ? 0 : field.tailwind;
    }

    /** "Stealth Rock", "Spikes", "Toxic Spikes", "Sticky Web" to layers. */
    public static Map<String, Integer> getHazardsForSide(String side) {
        SideField field = sideField(side);
        return field == null ? Map.of() : Collections.unmodifiableMap(field.hazards);
    }

    /** "Reflect", "Light Screen", "Aurora Veil", "Safeguard", "Mist", "Lucky Chant" to turns left. */
    public static Map<String, Integer> getScreensForSide(String side) {
        SideField field = sideField(side);
        return field == null ? Map.of() : Collections.unmodifiableMap(field.screens);
    }

    public static int getGravityTurns() {
        return gravityTurns;
    }

    public static int getWonderRoomTurns() {
        return wonderRoomTurns;
    }

    public static int getLastTurnNumber() {
        return lastTurn;
    }

    /** The closing message of the current or last battle (win, forfeit or flee), or null. */
    public static class_2561 getClosingMessage() {
        return closingMessage;
    }

    /** Weather id from the message keys ("raindance", "sunnyday", "sandstorm", "hail", "snow") or null. */
    public static String getCurrentWeather() {
        return weather;
    }

    /** Terrain id ("electricterrain", "grassyterrain", "mistyterrain", "psychicterrain") or null. */
    public static String getCurrentTerrain() {
        return terrain;
    }

    /** Tera type id such as "fire" or "stellar", null when not terastallized. */
    public static String getTeraType(String side, String name) {
        TrackedPokemon tracked = findTracked(side, name);
        return tracked == null ? null : tracked.teraType;
    }

    public static String getTeraType(String name) {
        return getTeraType(null, name);
    }

    public static boolean isTerastallized(String side, String name) {
        return getTeraType(side, name) != null;
    }

    public static boolean isTerastallized(String name) {
        return isTerastallized(null, name);
    }

    /** The messages do not name the Mega form's types, so this is empty and callers use the form. */
    public static List<String> getMegaTypes(String side, String name) {
        // Always empty.
        return List.of();
    }

    public static List<String> getMegaTypes(String name) {
        return getMegaTypes(null, name);
    }

    public static boolean isMegaEvolved(String side, String name) {
        TrackedPokemon tracked = findTracked(side, name);
        return tracked != null && tracked.megaEvolved;
    }

    public static boolean isMegaEvolved(String name) {
        return isMegaEvolved(null, name);
    }

    /** The type set by a type change, Transform or Reflect Type; a second one is the added type. */
    public static String getTransformedType(String side, String name) {
        TrackedPokemon tracked = findTracked(side, name);
        return tracked == null ? null : tracked.transformedType;
    }

    public static String getTransformedType(String name) {
        return getTransformedType(null, name);
    }

    public static String getAddedType(String side, String name) {
        TrackedPokemon tracked = findTracked(side, name);
        return tracked == null ? null : tracked.addedType;
    }

    public static String getAddedType(String name) {
        return getAddedType(null, name);
    }

    public static boolean isSoaked(String side, String name) {
        return hasEffect(side, name, "soak");
    }

    public static boolean isSoaked(String name) {
        return isSoaked(null, name);
    }

    /** Roost lasts until the next turn starts. */
    public static boolean isRoosted(String side, String name) {
        return hasEffect(side, name, "roost");
    }

    public static boolean isRoosted(String name) {
        return isRoosted(null, name);
    }

    public static boolean hasBurnedUp(String side, String name) {
        return hasEffect(side, name, "burnup");
    }

    public static boolean hasBurnedUp(String name) {
        return hasBurnedUp(null, name);
    }

    public static boolean hasDoubleShocked(String side, String name) {
        return hasEffect(side, name, "doubleshock");
    }

    /** The name of the Pokémon whose type was copied by Reflect Type. */
    public static String getReflectTypeTarget(String name) {
        TrackedPokemon tracked = findTracked(null, name);
        return tracked == null ? null : tracked.reflectTypeTarget;
    }

    /** "pirouette" or "aria" once Relic Song has been used, else null. */
    public static String getMeloettaForm(String name) {
        TrackedPokemon tracked = findTracked(null, name);
        return tracked == null ? null : tracked.meloettaForm;
    }

    /** Grounded by Gravity, Smack Down or Ingrain. */
    public static boolean isGrounded(String name) {
        return hasEffect(null, name, "grounded") || hasEffect(null, name, "smackdown") || hasEffect(null, name, "ingrain");
    }

    public static boolean isSmackDownGrounded(String side, String name) {
        return hasEffect(side, name, "smackdown");
    }

    /** Magnet Rise or Telekinesis turns left. */
    public static int getUngroundedTurns(String side, String name) {
        return effectTurns(side, name, "ungrounded");
    }

    public static int getEmbargoTurns(String side, String name) {
        return effectTurns(side, name, "embargo");
    }

    public static int getHealBlockTurns(String side, String name) {
        return effectTurns(side, name, "healblock");
    }

    public static boolean hasAquaRing(String side, String name) {
        return hasEffect(side, name, "aquaring");
    }

    public static boolean isIngrained(String side, String name) {
        return hasEffect(side, name, "ingrain");
    }

    public static boolean hasSubstitute(String side, String name) {
        return hasEffect(side, name, "substitute");
    }

    public static boolean isLeechSeeded(String side, String name) {
        return hasEffect(side, name, "leechseed");
    }

    public static boolean hasTaunt(String side, String name) {
        return hasEffect(side, name, "taunt");
    }

    public static boolean hasEncore(String side, String name) {
        return hasEffect(side, name, "encore");
    }

    public static boolean isSaltCured(String side, String name) {
        return hasEffect(side, name, "saltcure");
    }

    public static boolean hasInfestation(String side, String name) {
        return hasEffect(side, name, "infestation");
    }

    public static boolean isConfused(String side, String name) {
        return hasEffect(side, name, "confusion");
    }

    public static boolean isIdentified(String side, String name) {
        return hasEffect(side, name, "identified");
    }

    /** Item id such as "cobblemon:life_orb" or "life_orb", null when none was shown. */
    public static String getHeldItem(String side, String name) {
        TrackedPokemon tracked = findTracked(side, name);
        return tracked == null ? null : tracked.heldItem;
    }

    /** {current, max} for a move seeded by initializeMovePP, or null; the name may be null. */
    public static int[] getMovePP(String pokemonName, String moveName) {
        int[] pp = MOVE_PP.get(nameKey(pokemonName) + "|" + nameKey(moveName));
        // A copy, so callers cannot change the tracked PP.
        return pp == null ? null : pp.clone();
    }

    /** Seeds PP tracking on first sight; later calls keep the tracked numbers. */
    public static void initializeMovePP(String pokemonName, String moveName, int currentPP, int maxPP) {
        // A null name gives the key "|move", the same one getMovePP uses for a null name.
        MOVE_PP.putIfAbsent(nameKey(pokemonName) + "|" + nameKey(moveName), new int[] {currentPP, maxPP});
    }

    public static boolean isOpponentPokemon(String name) {
        // Only Pokémon filed under the opponent side count; one whose side is unknown does not.
        return BY_SIDE_AND_NAME.containsKey(OPPONENT + "_" + nameKey(name));
    }
}
