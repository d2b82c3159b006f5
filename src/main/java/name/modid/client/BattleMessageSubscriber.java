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
import java.util.HashSet;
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
 * ({@code "player"}/{@code "opponent"}) plus name and by bare name; a name is compared in lower
 * case with only letters and digits kept, and every Pokémon answers to both its display name and
 * its species name once it has been seen in the battle. Everything starts afresh when the client
 * battle's id changes.
 */
public class BattleMessageSubscriber {

    private static final String PREFIX = "cobblemon.battle.";
    private static final String PLAYER = "player";
    private static final String OPPONENT = "opponent";

    /** The stat-stage keys callers read; any other stat (such as HP) is not tracked. */
    private static final Set<String> STATS = Set.of("attack", "defence", "specialattack", "specialdefence", "speed", "accuracy", "evasion", "crit");

    /** Stages run from -6 to +6. */
    private static final int MAX_STAGE = 6;

    /**
     * Side conditions by the id in their sidestart/sideend keys. Screens count {@code turns} down;
     * hazards stack up to {@code layers}.
     */
    private record Condition(String name, int turns, int layers) {}

    private static final Map<String, Condition> CONDITIONS = Map.of(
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

    private static final int TAILWIND_TURNS = 4;
    private static final int FIELD_TURNS = 5;

    /** A per-Pokémon effect and its length in turns, -1 when it lasts until ended or switched out. */
    private record Effect(String id, int turns) {}

    /**
     * Keys that start or end a per-Pokémon effect, written {@code key[:effect[:turns]]}. The effect
     * defaults to the last part of the key.
     */
    private static final Map<String, Effect> EFFECT_STARTS = effects(
            "start.aquaring start.ingrain start.substitute start.leechseed start.smackdown start.taunt start.encore "
            + "start.saltcure start.confusion activate.confusion start.burnup start.doubleshock start.embargo::5 "
            + "start.healblock::5 start.magnetrise:ungrounded:5 start.telekinesis:ungrounded:3 activate.infestation::5 "
            + "singleturn.roost::1 start.foresight:identified start.miracleeye:identified activate.gravity:grounded");
    private static final Map<String, Effect> EFFECT_ENDS = effects(
            "end.substitute end.leechseed end.taunt end.encore end.confusion end.embargo end.healblock "
            + "end.magnetrise:ungrounded end.telekinesis:ungrounded");

    /** Timed effects with an end message stay at one turn left until that message arrives. */
    private static final Set<String> ENDED_BY_MESSAGE = new HashSet<>();

    static {
        EFFECT_ENDS.values().forEach(effect -> ENDED_BY_MESSAGE.add(effect.id()));
    }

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

    /** Items named by the last part of their key (berries are named by rule), keyed by that part. */
    private static final Map<String, String> ITEM_NAMES = new HashMap<>();

    static {
        for (String item : List.of("Air Balloon", "Berry Juice", "Mental Herb", "Power Herb", "Mirror Herb", "White Herb",
                "Cell Battery", "Snowball", "Focus Band", "Focus Sash", "Eject Button", "Eject Pack", "Red Card", "Life Orb",
                "Rocky Helmet", "Quick Claw")) {
            ITEM_NAMES.put(norm(item), item);
        }
    }

    /** Text prefixes that mark a Pokémon's side in a message. */
    private static final String[][] NAME_PREFIXES = {
            {"the opposing ", OPPONENT}, {"opposing ", OPPONENT}, {"the wild ", OPPONENT}, {"wild ", OPPONENT},
            {"the foe ", OPPONENT}, {"foe ", OPPONENT}, {"your ", PLAYER}};

    /** What the battle has shown about one Pokémon. */
    private static final class Mon {
        String side;
        String species;
        String label;
        ClientBattlePokemon pokemon;
        final Set<String> names = new LinkedHashSet<>();
        final Map<String, Integer> stages = new LinkedHashMap<>();
        final Map<String, Integer> effects = new HashMap<>();
        String tera;
        String transformedType;
        String addedType;
        String reflectTarget;
        String meloettaForm;
        String heldItem;
        boolean mega;

        /** Switching out or fainting drops everything but Tera, Mega and the held item. */
        void clearVolatile() {
            stages.clear();
            effects.clear();
            transformedType = addedType = reflectTarget = meloettaForm = null;
        }

        String revealName() {
            return species != null ? species : label;
        }
    }

    /** One side's field: screens by turns left, hazards by layers, Tailwind turns. */
    private static final class Side {
        final Map<String, Integer> screens = new LinkedHashMap<>();
        final Map<String, Integer> hazards = new LinkedHashMap<>();
        int tailwind;
    }

    private static final Queue<class_2561> PENDING = new ConcurrentLinkedQueue<>();
    private static final List<Mon> MONS = new ArrayList<>();
    private static final Map<String, Mon> SIDED = new HashMap<>();
    private static final Map<String, Mon> BARE = new HashMap<>();
    private static final Map<String, Side> SIDES = new HashMap<>();
    private static final Map<String, int[]> PP = new HashMap<>();
    private static UUID battleId;
    private static String weather;
    private static String terrain;
    private static int gravityTurns;
    private static int wonderRoomTurns;
    private static int lastTurn;

    static {
        SIDES.put(PLAYER, new Side());
        SIDES.put(OPPONENT, new Side());
    }

    /**
     * Queues the components of a battle message packet; called by the message handler mixin.
     */
    public static void enqueue(Collection<? extends class_2561> messages) {
        if (messages != null) {
            messages.stream().filter(Objects::nonNull).forEach(PENDING::add);
        }
    }

    /**
     * Called every client tick: starts afresh when the battle changes, then processes the queued
     * messages and hands each on to the battle log.
     */
    public static void tick() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        UUID id = battle != null ? battle.getBattleId() : null;
        if (!Objects.equals(id, battleId)) {
            if (battleId != null) {
                RevealedBattleInfo.onBattleEnd();
            }
            battleId = id;
            startNewBattle();
            if (battle != null) {
                // Claims the new battle before anything is recorded, so the edge tab's own
                // onBattleStart call does not clear what this tick reveals.
                RevealedBattleInfo.onBattleStart(battle);
            }
        }

        for (class_2561 message; (message = PENDING.poll()) != null; ) {
            try {
                process(message);
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[BattleMessageSubscriber] Failed to process {}", message.getString(), t);
            }
            BattleLogManager.onBattleMessage(message);
        }
    }

    private static void startNewBattle() {
        MONS.clear();
        SIDED.clear();
        BARE.clear();
        PP.clear();
        SIDES.put(PLAYER, new Side());
        SIDES.put(OPPONENT, new Side());
        weather = terrain = null;
        gravityTurns = wonderRoomTurns = lastTurn = 0;
        TurnCounterRenderer.reset();
    }

    // ============================================================================================
    // MESSAGE PROCESSING
    // ============================================================================================

    private static void process(class_2561 message) {
        String key = keyOf(message);
        if (key == null || !key.startsWith(PREFIX)) return;
        String k = key.substring(PREFIX.length());
        String last = k.substring(k.lastIndexOf('.') + 1);
        Object[] args = argsOf(message);
        Object a0 = arg(args, 0);
        Object a1 = arg(args, 1);
        Object a2 = arg(args, 2);

        if (k.startsWith("boost.") || k.startsWith("unboost.")) {
            // slight/sharp/severe move by 1/2/3; "won't go any higher/lower" means the cap is reached.
            int amount = k.contains(".slight") ? 1 : k.contains(".sharp") ? 2 : k.contains(".severe") ? 3
                    : k.endsWith(".cap.single") ? 2 * MAX_STAGE : 0;
            boost(mon(a0, null), idOf(a1, "cobblemon.stat."), k.startsWith("un") ? -amount : amount);
        } else if (k.startsWith("weather.")) {
            String[] parts = k.split("\\.");
            if (parts.length == 3) weather = "end".equals(parts[2]) ? null : parts[1];
        } else if (k.startsWith("fieldstart.") || k.startsWith("fieldend.")) {
            boolean start = k.startsWith("fieldstart.");
            if (last.endsWith("terrain")) terrain = start ? last : last.equals(terrain) ? null : terrain;
            if (last.equals("gravity")) gravityTurns = start ? FIELD_TURNS : 0;
            if (last.equals("wonderroom")) wonderRoomTurns = start ? FIELD_TURNS : 0;
        } else if (k.startsWith("sidestart.") || k.startsWith("sideend.")) {
            sideCondition(SIDES.get(sideOf(a0)), last, k.startsWith("sidestart."));
        }

        switch (k) {
            case "turn" -> onTurn(text(a0));
            case "switch.self", "withdraw.self" -> mon(a0, PLAYER).clearVolatile();
            case "switch.other", "withdraw.other" -> mon(a1, trainerSide(a0)).clearVolatile();
            case "switch.other.nickname" -> {
                Mon mon = mon(a1, trainerSide(a0));
                alias(mon, text(a2));
                mon.clearVolatile();
            }
            case "dragged_out", "fainted" -> mon(a0, null).clearVolatile();
            case "clearallboost" -> MONS.forEach(mon -> mon.stages.clear());
            case "clearboost" -> mon(a0, null).stages.clear();
            case "clearallnegativeboost", "clearallnegativeboost.zeffect", "enditem.whiteherb" ->
                    mon(a0, null).stages.values().removeIf(stage -> stage < 0);
            case "invertboost" -> mon(a0, null).stages.replaceAll((stat, stage) -> -stage);
            case "swapboost.generic" -> {
                Mon first = mon(a0, null);
                Mon second = mon(a1, null);
                Map<String, Integer> firstStages = new LinkedHashMap<>(first.stages);
                copyStages(second, first);
                second.stages.clear();
                second.stages.putAll(firstStages);
            }
            case "copyboost.generic" -> copyStages(mon(a1, null), mon(a0, null));
            case "setboost.bellydrum", "setboost.angerpoint" -> mon(a0, null).stages.put("attack", MAX_STAGE);
            case "start.focusenergy" -> boost(mon(a0, null), "crit", 2);
            case "terastallize" -> mon(a0, null).tera = first(typeIds(a1));
            case "mega" -> mon(a0, null).mega = true;
            case "transform" -> {
                Mon mon = mon(a0, null);
                setTypes(mon, typesOf(mon(a1, null)));
            }
            case "start.reflecttype" -> {
                Mon mon = mon(a0, null);
                Mon target = mon(a1, null);
                mon.reflectTarget = target.label;
                setTypes(mon, typesOf(target));
            }
            case "start.typechange" -> setTypes(mon(a0, null), typeIds(a1));
            case "start.typeadd" -> mon(a0, null).addedType = first(typeIds(a1));
            case "used_move", "used_move_on" -> useMove(mon(a0, null), a1);
            case "activate.forewarn" -> revealMove(mon(a1, null), a2);
            case "activate.spite" -> changePP(mon(a0, null), a1, -parseInt(text(a2)));
            // Grudge empties the move.
            case "activate.grudge" -> changePP(mon(a0, null), a2, -Integer.MAX_VALUE);
            case "ability.generic" -> ability(mon(a0, null), a1);
            case "ability.trace" -> {
                ability(mon(a0, null), "trace", "cobblemon.ability.trace");
                ability(mon(a1, null), a2);
            }
            // Court Change swaps the two sides' screens, hazards and Tailwind.
            case "activate.courtchange" -> SIDES.put(PLAYER, SIDES.put(OPPONENT, SIDES.get(PLAYER)));
            default -> { }
        }

        Effect started = EFFECT_STARTS.get(k);
        if (started != null) {
            Mon mon = mon(a0, null);
            mon.effects.put(started.id(), started.turns());
            if (started.id().equals("smackdown") || started.id().equals("grounded")) mon.effects.remove("ungrounded");
        }
        Effect ended = EFFECT_ENDS.get(k);
        if (ended != null) mon(a0, null).effects.remove(ended.id());

        if (ABILITY_KEYS.contains(k)) ability(mon(a0, null), last, "cobblemon.ability." + last);

        if (HELD_ITEM_KEYS.contains(k)) {
            item(mon(a0, null), a1, false);
            if (k.equals("item.thief")) {
                Mon victim = mon(a2, null);
                victim.heldItem = null;
                RevealedBattleInfo.clearHeldItem(victim.side, victim.revealName());
            }
        } else if (USED_ITEM_KEYS.contains(k)) {
            item(mon(a0, null), a1, true);
        } else if (k.startsWith("enditem.") || k.startsWith("damage.") || k.startsWith("activate.")) {
            // Items named only by the key, such as "enditem.focussash" or "damage.lifeorb".
            String name = last.endsWith("berry") && last.length() > 5
                    ? Character.toUpperCase(last.charAt(0)) + last.substring(1, last.length() - 5) + " Berry"
                    : ITEM_NAMES.get(last);
            if (name != null) {
                item(mon(k.equals("damage.rockyhelmet") ? a1 : a0, null), name, k.startsWith("enditem."));
            }
        }
    }

    /**
     * A new turn number counts screens, Tailwind, Gravity, Wonder Room and timed effects down by
     * one and shows the turn on the turn counter.
     */
    private static void onTurn(String value) {
        int turn = parseInt(value);
        if (turn <= lastTurn) return;
        lastTurn = turn;
        TurnCounterRenderer.setTurn(turn);
        for (Side side : SIDES.values()) {
            side.screens.replaceAll((name, turns) -> Math.max(1, turns - 1));
            side.tailwind = countDown(side.tailwind);
        }
        gravityTurns = countDown(gravityTurns);
        wonderRoomTurns = countDown(wonderRoomTurns);
        for (Mon mon : MONS) {
            mon.effects.entrySet().removeIf(effect -> {
                if (effect.getValue() <= 0) return false;
                int left = effect.getValue() - 1;
                if (left <= 0 && !ENDED_BY_MESSAGE.contains(effect.getKey())) return true;
                effect.setValue(Math.max(1, left));
                return false;
            });
        }
    }

    private static int countDown(int turns) {
        return turns > 0 ? Math.max(1, turns - 1) : 0;
    }

    private static void sideCondition(Side side, String id, boolean start) {
        if (side == null) return;
        if (id.equals("tailwind")) {
            side.tailwind = start ? TAILWIND_TURNS : 0;
            return;
        }
        Condition condition = CONDITIONS.get(id);
        if (condition == null) return;
        Map<String, Integer> target = condition.layers() > 0 ? side.hazards : side.screens;
        if (!start) {
            target.remove(condition.name());
        } else if (condition.layers() > 0) {
            target.merge(condition.name(), 1, (layers, one) -> Math.min(condition.layers(), layers + one));
        } else {
            target.put(condition.name(), condition.turns());
        }
    }

    private static void boost(Mon mon, String stat, int amount) {
        String key = statKey(stat);
        if (amount == 0 || !STATS.contains(key)) return;
        int stage = Math.max(-MAX_STAGE, Math.min(MAX_STAGE, mon.stages.getOrDefault(key, 0) + amount));
        if (stage == 0) {
            mon.stages.remove(key);
        } else {
            mon.stages.put(key, stage);
        }
    }

    private static void copyStages(Mon from, Mon to) {
        Map<String, Integer> copy = new LinkedHashMap<>(from.stages);
        to.stages.clear();
        to.stages.putAll(copy);
    }

    private static List<String> typesOf(Mon mon) {
        List<String> types = new ArrayList<>();
        if (mon.transformedType != null) {
            types.add(mon.transformedType);
            if (mon.addedType != null) types.add(mon.addedType);
        } else if (mon.pokemon != null) {
            for (Object type : mon.pokemon.getSpecies().getTypes()) {
                types.add(((ElementalType) type).getName().toLowerCase(Locale.ROOT));
            }
        }
        return types;
    }

    /**
     * The first type replaces the Pokémon's types and a second one is shown beside it; a lone
     * Water type is Soak.
     */
    private static void setTypes(Mon mon, List<String> types) {
        if (types.isEmpty()) return;
        mon.transformedType = types.get(0);
        mon.addedType = types.size() > 1 ? types.get(1) : null;
        if (types.equals(List.of("water"))) {
            mon.effects.put("soak", -1);
        } else {
            mon.effects.remove("soak");
        }
    }

    private static void useMove(Mon mon, Object move) {
        String moveId = revealMove(mon, move);
        if (moveId.isEmpty()) return;
        if (!OPPONENT.equals(mon.side)) changePP(mon, move, -1);
        // Relic Song switches Meloetta between its Aria and Pirouette forms.
        if (moveId.equals("relicsong") && mon.names.stream().anyMatch(name -> name.contains("meloetta"))) {
            mon.meloettaForm = "pirouette".equals(mon.meloettaForm) ? "aria" : "pirouette";
        }
    }

    private static String revealMove(Mon mon, Object move) {
        String moveId = idOf(move, "cobblemon.move.");
        String display = text(move).trim();
        if (!moveId.isEmpty()) {
            // An untranslated move key is shown as the move id.
            RevealedBattleInfo.recordMove(mon.side, mon.revealName(), moveId, display.equals(keyOf(move)) ? moveId : display, moveType(moveId));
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

    private static void changePP(Mon mon, Object move, int amount) {
        String moveId = idOf(move, "cobblemon.move.");
        for (String name : mon.names) {
            int[] pp = PP.get(name + "|" + moveId);
            if (pp != null) pp[0] = Math.max(0, pp[0] + amount);
        }
    }

    private static void ability(Mon mon, Object ability) {
        String key = keyOf(ability);
        String display = key != null && key.startsWith("cobblemon.ability.") ? key : text(ability).trim();
        ability(mon, idOf(ability, "cobblemon.ability."), display);
    }

    private static void ability(Mon mon, String abilityId, String display) {
        if (abilityId.isEmpty()) return;
        // The edge tab shows this name as it stands: a key is translated, or else named from its id.
        String name = class_1074.method_4662(display);
        RevealedBattleInfo.recordAbility(mon.side, mon.revealName(), abilityId,
                name.startsWith("cobblemon.ability.") ? Character.toUpperCase(abilityId.charAt(0)) + abilityId.substring(1) : name);
        AbilityPopupRenderer.onAbility(mon.label, display, OPPONENT.equals(mon.side));
    }

    /**
     * An item key such as "item.cobblemon.life_orb" gives the id "cobblemon:life_orb"; plain text
     * such as "Life Orb" gives "life_orb".
     */
    private static void item(Mon mon, Object item, boolean used) {
        String display = text(item).trim();
        if (display.isEmpty()) return;
        String key = keyOf(item);
        String itemId = key != null && key.startsWith("item.")
                ? key.substring(5).replaceFirst("\\.", ":")
                : display.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        mon.heldItem = itemId;
        RevealedBattleInfo.recordHeldItem(mon.side, mon.revealName(), itemId, display.equals(key) ? null : display);
        if (used) RevealedBattleInfo.markHeldItemConsumed(mon.side, mon.revealName());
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
    private static Mon mon(Object arg, String side) {
        String name = text(arg);
        Object[] inner = argsOf(arg);
        if ((PREFIX + "owned_pokemon").equals(keyOf(arg)) && inner.length > 1) {
            String owner = trainerSide(inner[0]);
            side = owner != null ? owner : side;
            name = text(inner[1]);
        } else {
            String lower = name.toLowerCase(Locale.ROOT);
            for (String[] prefix : NAME_PREFIXES) {
                if (lower.startsWith(prefix[0])) {
                    side = prefix[1];
                    name = name.substring(prefix[0].length());
                    break;
                }
            }
        }
        String key = norm(name);
        if (key.isEmpty()) return new Mon();

        ClientBattlePokemon found = null;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        for (String candidate : List.of(PLAYER, OPPONENT)) {
            if (battle == null || (side != null && !side.equals(candidate))) continue;
            found = findActive(PLAYER.equals(candidate) ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle), key);
            if (found != null) {
                side = candidate;
                break;
            }
        }

        Mon mon = side != null ? SIDED.get(side + "_" + key) : BARE.get(key);
        if (mon == null && side != null && BARE.get(key) != null && BARE.get(key).side == null) mon = BARE.get(key);
        if (mon == null) {
            mon = new Mon();
            mon.label = name.trim();
            MONS.add(mon);
        }
        if (side != null) mon.side = side;
        if (found != null) {
            mon.pokemon = found;
            mon.species = found.getSpecies().getName();
            alias(mon, found.getDisplayName().getString());
            alias(mon, mon.species);
        }
        alias(mon, name);
        return mon;
    }

    private static ClientBattlePokemon findActive(ClientBattleSide side, String key) {
        if (side == null) return null;
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                ClientBattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon != null && (key.equals(norm(pokemon.getDisplayName().getString())) || key.equals(norm(pokemon.getSpecies().getName())))) {
                    return pokemon;
                }
            }
        }
        return null;
    }

    /** Adds a name to a kept Pokémon and files it under all its names, by side and bare. */
    private static void alias(Mon mon, String name) {
        String key = norm(name);
        if (key.isEmpty() || !MONS.contains(mon)) return;
        mon.names.add(key);
        for (String known : mon.names) {
            BARE.put(known, mon);
            if (mon.side != null) SIDED.put(mon.side + "_" + known, mon);
        }
    }

    private static String trainerSide(Object trainer) {
        return BattleSideHelper.resolveTrainerSide(CobblemonClient.INSTANCE.getBattle(), text(trainer).trim());
    }

    /** The side a "%1$s team" argument names: "your", "the opposing" or a trainer's name. */
    private static String sideOf(Object arg) {
        String key = keyOf(arg);
        if (key != null && key.startsWith(PREFIX + "side_subject.")) return key.endsWith(".ally") ? PLAYER : OPPONENT;
        String text = text(arg).trim().toLowerCase(Locale.ROOT);
        if (text.startsWith("your")) return PLAYER;
        if (text.contains("opposing") || text.contains("foe")) return OPPONENT;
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
        return index < args.length ? args[index] : null;
    }

    public static String text(Object arg) {
        return arg instanceof class_2561 component ? component.getString() : arg == null ? "" : String.valueOf(arg);
    }

    /** The id in a translatable argument's key after the prefix, else its text; compacted. */
    private static String idOf(Object arg, String prefix) {
        String key = keyOf(arg);
        String raw = key != null && key.startsWith(prefix) ? key.substring(prefix.length()).replaceFirst("\\.name$", "") : text(arg);
        return norm(raw);
    }

    /** Type ids of a type argument; plain text may list several, as in "Fire/Flying". */
    private static List<String> typeIds(Object arg) {
        String key = keyOf(arg);
        if (key != null && key.startsWith("cobblemon.type.")) return List.of(idOf(arg, "cobblemon.type."));
        return Arrays.stream(text(arg).split("/")).map(BattleMessageSubscriber::norm).filter(type -> !type.isEmpty()).toList();
    }

    private static String first(List<String> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Lower case, letters and digits only: "Mr. Mime" and "mr mime" both give "mrmime". */
    private static String norm(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /** Maps stat spellings such as "defense", "special-attack" or "Sp. Def" to the stage keys. */
    private static String statKey(String stat) {
        String key = norm(stat);
        return switch (key) {
            case "atk" -> "attack";
            case "def", "defense" -> "defence";
            case "spa", "spatk", "spattack", "specialattack" -> "specialattack";
            case "spd", "spdef", "spdefense", "spdefence", "specialdefense" -> "specialdefence";
            case "spe" -> "speed";
            case "acc" -> "accuracy";
            case "eva", "evasiveness" -> "evasion";
            case "crt", "critical", "criticalhit" -> "crit";
            default -> key;
        };
    }

    private static Map<String, Effect> effects(String table) {
        Map<String, Effect> map = new HashMap<>();
        for (String entry : table.trim().split("\\s+")) {
            String[] parts = entry.split(":");
            String id = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : parts[0].substring(parts[0].lastIndexOf('.') + 1);
            map.put(parts[0], new Effect(id, parts.length > 2 ? Integer.parseInt(parts[2]) : -1));
        }
        return map;
    }

    // ============================================================================================
    // QUERIES
    // ============================================================================================

    /** A side of "player"/"opponent" plus a name; a null side looks the name up alone. */
    private static Mon find(String side, String name) {
        String key = norm(name);
        if (key.isEmpty()) return null;
        if (side == null) return BARE.get(key);
        Mon mon = SIDED.get(side.toLowerCase(Locale.ROOT) + "_" + key);
        Mon bare = BARE.get(key);
        return mon != null ? mon : bare != null && bare.side == null ? bare : null;
    }

    private static boolean has(String side, String name, String effect) {
        Mon mon = find(side, name);
        return mon != null && mon.effects.containsKey(effect);
    }

    private static int turns(String side, String name, String effect) {
        Mon mon = find(side, name);
        return mon == null ? 0 : Math.max(0, mon.effects.getOrDefault(effect, 0));
    }

    /** Tracked stat stages keyed attack, defence, specialattack, ...; empty when none. */
    public static Map<String, Integer> getStatStagesForPokemon(String side, String name) {
        Mon mon = find(side, name);
        return mon == null ? Map.of() : Collections.unmodifiableMap(mon.stages);
    }

    public static Map<String, Integer> getStatStagesForPokemon(String name) {
        return getStatStagesForPokemon(null, name);
    }

    /** Stages of every tracked Pokémon, keyed "player_name", "opponent_name" and "name". */
    public static Map<String, Map<String, Integer>> getAllStatStages() {
        Map<String, Map<String, Integer>> all = new HashMap<>();
        SIDED.forEach((key, mon) -> all.put(key, Collections.unmodifiableMap(mon.stages)));
        BARE.forEach((key, mon) -> all.put(key, Collections.unmodifiableMap(mon.stages)));
        return all;
    }

    /** One stage, 0 when untracked; the stat may be spelled "defense", "special-attack", .... */
    public static int getStatStage(String side, String name, String stat) {
        return getStatStagesForPokemon(side, name).getOrDefault(statKey(stat), 0);
    }

    private static Side side(String side) {
        return side == null ? null : SIDES.get(side.toLowerCase(Locale.ROOT));
    }

    public static int getTailwindTurns(String side) {
        Side field = side(side);
        return field == null ? 0 : field.tailwind;
    }

    /** "Stealth Rock", "Spikes", "Toxic Spikes", "Sticky Web" to layers. */
    public static Map<String, Integer> getHazardsForSide(String side) {
        Side field = side(side);
        return field == null ? Map.of() : Collections.unmodifiableMap(field.hazards);
    }

    /** "Reflect", "Light Screen", "Aurora Veil", "Safeguard", "Mist", "Lucky Chant" to turns left. */
    public static Map<String, Integer> getScreensForSide(String side) {
        Side field = side(side);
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
        Mon mon = find(side, name);
        return mon == null ? null : mon.tera;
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
        return List.of();
    }

    public static List<String> getMegaTypes(String name) {
        return getMegaTypes(null, name);
    }

    public static boolean isMegaEvolved(String side, String name) {
        Mon mon = find(side, name);
        return mon != null && mon.mega;
    }

    public static boolean isMegaEvolved(String name) {
        return isMegaEvolved(null, name);
    }

    /** The type set by a type change, Transform or Reflect Type; a second one is the added type. */
    public static String getTransformedType(String side, String name) {
        Mon mon = find(side, name);
        return mon == null ? null : mon.transformedType;
    }

    public static String getTransformedType(String name) {
        return getTransformedType(null, name);
    }

    public static String getAddedType(String side, String name) {
        Mon mon = find(side, name);
        return mon == null ? null : mon.addedType;
    }

    public static String getAddedType(String name) {
        return getAddedType(null, name);
    }

    public static boolean isSoaked(String side, String name) {
        return has(side, name, "soak");
    }

    public static boolean isSoaked(String name) {
        return isSoaked(null, name);
    }

    /** Roost lasts until the next turn starts. */
    public static boolean isRoosted(String side, String name) {
        return has(side, name, "roost");
    }

    public static boolean isRoosted(String name) {
        return isRoosted(null, name);
    }

    public static boolean hasBurnedUp(String side, String name) {
        return has(side, name, "burnup");
    }

    public static boolean hasBurnedUp(String name) {
        return hasBurnedUp(null, name);
    }

    public static boolean hasDoubleShocked(String side, String name) {
        return has(side, name, "doubleshock");
    }

    /** The name of the Pokémon whose type was copied by Reflect Type. */
    public static String getReflectTypeTarget(String name) {
        Mon mon = find(null, name);
        return mon == null ? null : mon.reflectTarget;
    }

    /** "pirouette" or "aria" once Relic Song has been used, else null. */
    public static String getMeloettaForm(String name) {
        Mon mon = find(null, name);
        return mon == null ? null : mon.meloettaForm;
    }

    /** Grounded by Gravity, Smack Down or Ingrain. */
    public static boolean isGrounded(String name) {
        return has(null, name, "grounded") || has(null, name, "smackdown") || has(null, name, "ingrain");
    }

    public static boolean isSmackDownGrounded(String side, String name) {
        return has(side, name, "smackdown");
    }

    /** Magnet Rise or Telekinesis turns left. */
    public static int getUngroundedTurns(String side, String name) {
        return turns(side, name, "ungrounded");
    }

    public static int getEmbargoTurns(String side, String name) {
        return turns(side, name, "embargo");
    }

    public static int getHealBlockTurns(String side, String name) {
        return turns(side, name, "healblock");
    }

    public static boolean hasAquaRing(String side, String name) {
        return has(side, name, "aquaring");
    }

    public static boolean isIngrained(String side, String name) {
        return has(side, name, "ingrain");
    }

    public static boolean hasSubstitute(String side, String name) {
        return has(side, name, "substitute");
    }

    public static boolean isLeechSeeded(String side, String name) {
        return has(side, name, "leechseed");
    }

    public static boolean hasTaunt(String side, String name) {
        return has(side, name, "taunt");
    }

    public static boolean hasEncore(String side, String name) {
        return has(side, name, "encore");
    }

    public static boolean isSaltCured(String side, String name) {
        return has(side, name, "saltcure");
    }

    public static boolean hasInfestation(String side, String name) {
        return has(side, name, "infestation");
    }

    public static boolean isConfused(String side, String name) {
        return has(side, name, "confusion");
    }

    public static boolean isIdentified(String side, String name) {
        return has(side, name, "identified");
    }

    /** Item id such as "cobblemon:life_orb" or "life_orb", null when none was shown. */
    public static String getHeldItem(String side, String name) {
        Mon mon = find(side, name);
        return mon == null ? null : mon.heldItem;
    }

    /** {current, max} for a move seeded by initializeMovePP, or null; the name may be null. */
    public static int[] getMovePP(String pokemonName, String moveName) {
        int[] pp = PP.get(norm(pokemonName) + "|" + norm(moveName));
        return pp == null ? null : pp.clone();
    }

    /** Seeds PP tracking on first sight; later calls keep the tracked numbers. */
    public static void initializeMovePP(String pokemonName, String moveName, int currentPP, int maxPP) {
        PP.putIfAbsent(norm(pokemonName) + "|" + norm(moveName), new int[] {currentPP, maxPP});
    }

    public static boolean isOpponentPokemon(String name) {
        return SIDED.containsKey(OPPONENT + "_" + norm(name));
    }
}
