// Stands in for the game's client loop and the game's server: it plays a scenario (the player, the
// battle, the server's messages, input and frames) against the stand-ins and prints what happened.
package stubhost;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection;
import com.cobblemon.mod.common.client.net.battle.BattleHealthChangeHandler;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import org.lwjgl.glfw.GLFW;

/**
 * Runs inside the mod's class loader, so it sees the same stand-ins the mod does. One scenario
 * command a line; see the README for the commands. Every command is echoed as {@code > line};
 * screen changes, files written to the config folder and frames follow it.
 */
public final class ScenarioPlayer {
    private final JsonObject mod;
    private final class_310 client = class_310.method_1551();
    private final Path configDir;
    private final Map<Path, byte[]> files = new HashMap<>();
    private final Map<Path, FileTime> written = new HashMap<>();
    private final Map<String, Species> species = new HashMap<>();
    private boolean started;
    private int frames;
    private int battles;
    private int chatLines;
    private double mouseX;
    private double mouseY;
    private class_437 screen;
    private Object selection;
    /** Team members behind the battle's copies of them ({@code switch ... copy}), by the copy's UUID. */
    private final Map<UUID, Pokemon> copies = new HashMap<>();

    private ScenarioPlayer(JsonObject mod, Path configDir) {
        this.mod = mod;
        this.configDir = configDir;
    }

    /** Plays the scenario in a fresh config folder, which is deleted afterwards. */
    public static void play(String scenario, JsonObject mod) throws Exception {
        // Each play gets a fresh temporary config folder that is deleted afterwards, so no file
        // survives between scenarios; Fabric Loader gives the config folder of the game directory,
        // which is kept.
        Path configDir = Files.createTempDirectory("config");
        try {
            ScenarioPlayer player = new ScenarioPlayer(mod, configDir);
            int lineNo = 0;
            for (String line : scenario.split("\\R")) {
                lineNo++;
                List<String> args = tokens(line);
                if (args.isEmpty() || args.get(0).startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.strip());
                try {
                    player.run(args);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("line " + lineNo + ": " + line.strip() + ": " + e, e);
                }
                player.reportChanges();
            }
        } finally {
            try (Stream<Path> walk = Files.walk(configDir)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private void run(List<String> a) throws Exception {
        String command = a.get(0);
        if (command.equals("config")) {
            editConfig(a.get(1), a.get(2));
            return;
        }
        start();
        switch (command) {
            case "player" -> {
                client.field_1724 = new class_746(uuid("player", a.get(1)), a.get(1));
                client.field_1687 = new class_638();
                if (a.size() > 4) client.field_1724.method_5814(num(a.get(2)), num(a.get(3)), num(a.get(4)));
            }
            case "entity" -> entity(a.get(1), a.get(2), num(a.get(3)), num(a.get(4)), num(a.get(5)));
            case "wait" -> waitFor(Long.parseLong(a.get(1)), a.size() > 2 ? a.get(2) : null);
            case "lang" -> class_2477.method_10517().put(a.get(1), String.join(" ", a.subList(2, a.size())));
            case "battle" -> startBattle(a);
            case "pokemon" -> addPokemon(a.get(1), a.get(2), options(a.subList(3, a.size())));
            case "request" -> request(a.subList(1, a.size()));
            case "switch" -> switchIn(a.get(1), a.get(2), a.size() > 3 && a.get(3).equals("copy"));
            case "message" -> BattleMessageHandler.INSTANCE.handle(
                    new BattleMessagePacket(List.of(component(a.get(1), a.subList(2, a.size())))), client);
            case "health" -> health(a.get(1), a.get(2));
            case "xp" -> experience(a.get(1), Integer.parseInt(a.get(2)), a.size() > 3 ? Integer.parseInt(a.get(3)) : null);
            case "end" -> {
                CobblemonClient.INSTANCE.setBattle(null);
                if (client.field_1755 instanceof BattleGUI) {
                    client.method_1507(null);
                }
            }
            case "tick" -> tick(a.size() > 1 ? Integer.parseInt(a.get(1)) : 1);
            case "frame" -> frame(a.subList(1, a.size()));
            case "open" -> open(a.get(1));
            case "key" -> key(a.get(1), keyCode(a.get(2)));
            case "mouse" -> moveMouse(num(a.get(2)), num(a.get(3)));
            case "click" -> {
                int button = a.size() > 3 ? Integer.parseInt(a.get(3)) : 0;
                press(num(a.get(1)), num(a.get(2)), button);
                release(button);
            }
            case "drag" -> {
                int button = a.size() > 5 ? Integer.parseInt(a.get(5)) : 0;
                press(num(a.get(1)), num(a.get(2)), button);
                double fromX = mouseX;
                double fromY = mouseY;
                moveMouse(num(a.get(3)), num(a.get(4)));
                render();
                if (client.field_1755 != null) {
                    // The whole move reaches the screen as one drag call with the full distance as
                    // its delta; the game sends a drag call for each cursor move while the button
                    // is held.
                    client.field_1755.method_25403(mouseX, mouseY, button, mouseX - fromX, mouseY - fromY);
                }
                release(button);
            }
            case "scroll" -> {
                moveMouse(num(a.get(1)), num(a.get(2)));
                render();
                client.field_1729.method_1598(client.method_22683().method_4490(), 0, num(a.get(3)));
            }
            case "window" -> {
                client.method_22683().pixelRatio = Integer.parseInt(a.get(1));
                client.method_22683().scale = num(a.get(2));
            }
            case "gamepad" -> GLFW.setGamepadButton(0, gamepadButton(a.get(2)), a.get(3).equals("down"));
            // The payload record is built straight from the scenario's words by reflection and
            // delivered as an object, so it is never written to or read from a packet buffer and
            // its codec does not run.
            case "server" -> ClientPlayNetworking.deliver((class_8710) decode(
                    Class.forName(a.get(1), true, getClass().getClassLoader()), a.subList(2, a.size()).iterator()));
            default -> throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /** Sleeps; with a thread's name, waits at most that long for the mod's thread of that name to end. */
    private static void waitFor(long millis, String threadName) throws InterruptedException {
        if (threadName == null) {
            Thread.sleep(millis);
            return;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(threadName)) {
                thread.join(millis);
            }
        }
    }

    // --- start: what Fabric Loader does before the game's first tick ---

    private void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        String id = mod.get("id").getAsString();
        FabricLoader.getInstance().setConfigDir(configDir);
        // The loaded-mod list is fixed to these ids whatever is on the class path; Fabric Loader
        // lists the mods it discovered.
        FabricLoader.getInstance().setLoadedMods(List.of(id, "minecraft", "fabricloader", "fabric-api", "cobblemon", "modmenu"));
        System.out.println("[loader] " + id + " " + mod.get("version").getAsString() + ", mixins " + mod.get("mixins"));
        // Only the client entrypoints run; on a client, Fabric Loader runs the main entrypoints
        // first.
        for (Object entry : entrypoints("client")) {
            System.out.println("[loader] client entrypoint " + entry.getClass().getName());
            ((ClientModInitializer) entry).onInitializeClient();
        }
    }

    private List<Object> entrypoints(String name) throws Exception {
        List<Object> result = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all != null && all.has(name)) {
            for (JsonElement e : all.getAsJsonArray(name)) {
                String className = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                result.add(Class.forName(className, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }

    /** Sets one field of the mod's config file ({@code <mod id>.json}), as a player editing it before the start would. */
    private void editConfig(String key, String value) throws IOException {
        if (started) {
            throw new IllegalStateException("config edits come before the game starts");
        }
        Path file = configDir.resolve(mod.get("id").getAsString() + ".json");
        JsonObject json = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        json.add(key, value.equals("true") || value.equals("false") ? new JsonPrimitive(Boolean.parseBoolean(value))
                : value.matches("-?[0-9.]+") ? new JsonPrimitive(new BigDecimal(value)) : new JsonPrimitive(value));
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        files.put(file, Files.readAllBytes(file));
        written.put(file, Files.getLastModifiedTime(file));
    }

    // --- the battle, as the server sends it ---

    /** The local player is "p1" on side 1, the opponent "p2" on side 2. */
    private void startBattle(List<String> a) {
        ClientBattle battle = new ClientBattle(uuid("battle", Integer.toString(++battles)), switch (a.get(2)) {
            case "singles" -> BattleFormat.GEN_9_SINGLES;
            case "doubles" -> BattleFormat.GEN_9_DOUBLES;
            default -> throw new IllegalArgumentException("format " + a.get(2));
        });
        class_746 me = Objects.requireNonNull(client.field_1724, "no player");
        battle.getSide1().addActor(new ClientBattleActor("p1", me.method_5477().getString(), me.method_5667(), ActorType.PLAYER));
        String name = a.size() > 3 ? a.get(3) : a.get(1);
        UUID id = uuid("actor", name);
        battle.getSide2().addActor(switch (a.get(1)) {
            case "wild" -> new ClientBattleActor("p2", name, id, ActorType.WILD);
            case "npc" -> new ClientBattleActor("p2", name, id, ActorType.NPC);
            case "pvp" -> new ClientBattleActor("p2", name, id, ActorType.PLAYER);
            default -> throw new IllegalArgumentException("battle kind " + a.get(1));
        });
        CobblemonClient.INSTANCE.setBattle(battle);
    }

    /**
     * {@code pnx} names the actor ("p1") and, for an active Pokémon, its slot ("p1a"). The local
     * player's Pokémon also join the client party.
     */
    private void addPokemon(String pnx, String speciesName, Map<String, String> o) {
        ClientBattleActor actor = actor(pnx.substring(0, 2));
        List<ElementalType> types = new ArrayList<>();
        for (String t : o.getOrDefault("types", "normal").split(",")) {
            types.add(Objects.requireNonNull(ElementalTypes.get(t), t));
        }
        Species s = species.computeIfAbsent(speciesName,
                n -> new Species(n, stats(o.getOrDefault("base", "")), types.toArray(new ElementalType[0])));
        Pokemon p = new Pokemon(s);
        p.setUuid(uuid("pokemon", pnx + speciesName + actor.getPokemon().size()));
        p.setLevel(Integer.parseInt(o.getOrDefault("level", "50")));
        stats(o.getOrDefault("stats", "")).forEach(p::setStat);
        String[] hp = o.getOrDefault("hp", "100/100").split("/");
        p.setStat(Stats.HP, Integer.parseInt(hp[hp.length - 1]));
        p.setCurrentHealth(Integer.parseInt(hp[0]));
        if (o.containsKey("xp")) p.setExperience(Integer.parseInt(o.get("xp")));
        if (o.containsKey("name")) p.setNickname(o.get("name"));
        if (o.containsKey("gender")) p.setGender(Gender.valueOf(o.get("gender").toUpperCase(Locale.ROOT)));
        if (o.containsKey("ability")) p.setAbility(new Ability(o.get("ability")));
        if (o.containsKey("item")) p.setHeldItem(new class_1799(item(o.get("item"))));
        if (o.containsKey("status")) p.setStatus(new PersistentStatus(o.get("status")));
        if (o.containsKey("tera")) p.setTeraType(new TeraType(ElementalTypes.get(o.get("tera"))));
        if (o.containsKey("dex")) {
            CobblemonClient.INSTANCE.getClientPokedexData().setKnowledge(s.getResourceIdentifier(),
                    PokedexEntryProgress.valueOf(o.get("dex").toUpperCase(Locale.ROOT)));
        }
        if (o.containsKey("ball")) p.setCaughtBall(new PokeBall(class_2960.method_60654(o.get("ball").contains(":") ? o.get("ball") : "cobblemon:" + o.get("ball"))));
        if (o.containsKey("moves")) {
            for (String m : o.get("moves").split(",")) {
                p.getMoveSet().add(move(m));
            }
        }
        actor.getPokemon().add(p);
        boolean mine = isMine(actor);
        if (mine) {
            List<Pokemon> party = CobblemonClient.INSTANCE.getStorage().getMyParty().getSlots();
            CobblemonClient.INSTANCE.getStorage().getMyParty().set(party.indexOf(null), p);
            // The game's own server (single player) keeps the party too.
            Cobblemon.INSTANCE.getStorage().getParty(actor.getUuid(), client.field_1687.method_30349()).add(p);
        }
        if (pnx.length() > 2) {
            ActiveClientBattlePokemon active = actor.addActivePokemon(ClientBattlePokemon.of(p, mine));
            if (!active.getPNX().equals(pnx)) {
                throw new IllegalArgumentException("the next free slot is " + active.getPNX());
            }
            if (actor.getType() == ActorType.WILD) {
                client.field_1687.entities.add(new PokemonEntity(p));
            }
        }
    }

    /** Puts another entity into the world at a position; only other players ("player") so far. */
    private void entity(String kind, String name, double x, double y, double z) {
        if (!kind.equals("player")) throw new IllegalArgumentException("entity kind " + kind);
        class_1657 other = new class_1657(uuid("player", name), class_2561.method_43470(name));
        other.method_5814(x, y, z);
        Objects.requireNonNull(client.field_1687, "no world").entities.add(other);
    }

    /** {@code id[:type:category:power[:pp/maxpp]]}; a bare id reuses the move registered before. */
    private static Move move(String spec) {
        String[] f = spec.split(":");
        MoveTemplate template = Moves.INSTANCE.getByName(f[0]);
        if (f.length > 1) {
            String[] words = f[0].split("_");
            for (int i = 0; i < words.length; i++) {
                words[i] = words[i].substring(0, 1).toUpperCase(Locale.ROOT) + words[i].substring(1);
            }
            String[] pp = f.length > 4 ? f[4].split("/") : new String[]{"10"};
            template = Moves.INSTANCE.register(new MoveTemplate(f[0], String.join(" ", words), ElementalTypes.get(f[1]),
                    DamageCategories.get(f[2]), f.length > 3 ? Double.parseDouble(f[3]) : 0, 100, Integer.parseInt(pp[pp.length - 1]), 0, ""));
            class_2477.method_10517().put("cobblemon.move." + f[0], String.join(" ", words));
            return new Move(template, Integer.parseInt(pp[0]));
        }
        return new Move(Objects.requireNonNull(template, "unknown move " + f[0]), template.getPp());
    }

    /** {@code hp:35,atk:55,...} by showdown stat id. */
    private static Map<Stat, Integer> stats(String spec) {
        Map<Stat, Integer> result = new LinkedHashMap<>();
        for (String pair : spec.split(",")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split(":");
                result.put(Arrays.stream(Stats.values()).filter(s -> s.getShowdownId().equals(kv[0])).findFirst().orElseThrow(),
                        Integer.parseInt(kv[1]));
            }
        }
        return result;
    }

    private static class_1792 item(String id) {
        class_2960 key = class_2960.method_60654(id.contains(":") ? id : "cobblemon:" + id);
        class_1792 item = class_7923.field_41178.method_10223(key);
        return class_7923.field_41178.method_10221(item).equals(key) ? item : class_7923.field_41178.register(key, new class_1792());
    }

    /** The server asks the local player for this turn's actions, one request per active Pokémon; "trapped" forbids switching. */
    private void request(List<String> words) {
        List<String> gimmicks = new ArrayList<>(words);
        boolean trapped = gimmicks.remove("trapped");
        for (ClientBattleActor actor : allActors()) {
            if (!isMine(actor)) continue;
            for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                UUID id = active.getBattlePokemon().getUuid();
                SingleActionRequest request = new SingleActionRequest(active,
                        copies.containsKey(id) ? copies.get(id) : CobblemonClient.INSTANCE.getStorage().getMyParty().findByUUID(id));
                request.getGimmicks().addAll(gimmicks);
                request.setTrapped(trapped);
                battle().getPendingActionRequests().add(request);
            }
        }
    }

    /**
     * Puts the team member with this species or nickname into the slot; as a copy, the battler has
     * a UUID of its own that the party does not hold.
     */
    private void switchIn(String pnx, String name, boolean copy) {
        ActiveClientBattlePokemon active = battle().getPokemonFromPNX(pnx).getSecond();
        Pokemon p = active.getActor().getPokemon().stream()
                .filter(q -> q.getSpecies().getName().equals(name) || q.getDisplayName().getString().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no team member " + name));
        ClientBattlePokemon battler = ClientBattlePokemon.of(p, isMine(active.getActor()));
        if (copy) {
            ClientBattlePokemon own = new ClientBattlePokemon(uuid("copy", pnx + name), battler.getDisplayName().getString(),
                    battler.getSpecies(), battler.getLevel(), battler.getHpValue(), battler.getMaxHp(), battler.isHpFlat());
            own.setGender(battler.getGender());
            own.setProperties(battler.getProperties());
            copies.put(own.getUuid(), p);
            battler = own;
        }
        active.setBattlePokemon(battler);
    }

    /** HP in points for the local player's Pokémon; other sides get the ratio, as Cobblemon sends it. */
    private void health(String pnx, String value) {
        ActiveClientBattlePokemon active = battle().getPokemonFromPNX(pnx).getSecond();
        String[] v = value.split("/");
        float hp = Float.parseFloat(v[0]);
        Float max = v.length > 1 ? Float.parseFloat(v[1]) : null;
        if (active.getBattlePokemon().isHpFlat()) {
            Pokemon own = CobblemonClient.INSTANCE.getStorage().getMyParty().findByUUID(active.getBattlePokemon().getUuid());
            if (own != null) own.setCurrentHealth((int) hp);
            BattleHealthChangeHandler.INSTANCE.handle(new BattleHealthChangePacket(pnx, hp, max), client);
        } else {
            BattleHealthChangeHandler.INSTANCE.handle(new BattleHealthChangePacket(pnx, hp / (max != null ? max : 100F), null), client);
        }
    }

    /** The server's party update: a party member's total experience and, on a level up, its level. */
    private void experience(String name, int total, Integer level) {
        Pokemon p = CobblemonClient.INSTANCE.getStorage().getMyParty().getSlots().stream()
                .filter(q -> q != null && (q.getSpecies().getName().equals(name) || q.getDisplayName().getString().equals(name)))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no party member " + name));
        p.setExperience(total);
        if (level != null) p.setLevel(level);
    }

    /**
     * Arguments that look like translation keys become translatable components, {@code key(a,b)} one
     * with arguments of its own (e.g. {@code cobblemon.battle.owned_pokemon(Blue,Gengar)}), others
     * literal text.
     */
    private static class_2561 component(String key, List<String> args) {
        String translationKey = "[a-z0-9_]+(\\.[a-z0-9_]+)+";
        Object[] parts = new Object[args.size()];
        for (int i = 0; i < parts.length; i++) {
            String arg = args.get(i);
            int open = arg.indexOf('(');
            if (open > 0 && arg.endsWith(")") && arg.substring(0, open).matches(translationKey)) {
                parts[i] = component(arg.substring(0, open), topLevelParts(arg.substring(open + 1, arg.length() - 1)));
            } else {
                parts[i] = arg.matches(translationKey) ? class_2561.method_43471(arg) : class_2561.method_43470(arg);
            }
        }
        return class_2561.method_43469(key, parts);
    }

    /** "a,b(c,d)" split at its top-level commas. */
    private static List<String> topLevelParts(String list) {
        List<String> result = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                result.add(list.substring(start, i));
                start = i + 1;
            }
        }
        result.add(list.substring(start));
        return result;
    }

    /** Builds a payload record from the arguments in component order; a list takes a count, then its elements. */
    private Object decode(Type type, java.util.Iterator<String> in) throws Exception {
        if (type instanceof ParameterizedType list) {
            int n = Integer.parseInt(in.next());
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < n; i++) result.add(decode(list.getActualTypeArguments()[0], in));
            return result;
        }
        Class<?> c = (Class<?>) type;
        if (c.isRecord()) {
            RecordComponent[] parts = c.getRecordComponents();
            Object[] values = new Object[parts.length];
            Class<?>[] types = new Class<?>[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = decode(parts[i].getGenericType(), in);
                types[i] = parts[i].getType();
            }
            var constructor = c.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(values);
        }
        String s = in.next();
        if (c == boolean.class) return Boolean.parseBoolean(s);
        if (c == int.class) return Integer.parseInt(s);
        if (c == long.class) return Long.parseLong(s);
        if (c == float.class) return Float.parseFloat(s);
        if (c == double.class) return Double.parseDouble(s);
        if (c == UUID.class) return s.length() == 36 ? UUID.fromString(s) : uuidOf(s);
        return s;
    }

    /** The UUID of the local player ("player"), an actor ("p2") or an active Pokémon ("p2a"). */
    private UUID uuidOf(String name) {
        if (name.equals("player")) return client.field_1724.method_5667();
        if (name.length() == 2) return actor(name).getUuid();
        return battle().getPokemonFromPNX(name).getSecond().getBattlePokemon().getUuid();
    }

    // --- the client loop: ticks, frames, screens and input ---

    private void tick(int n) {
        // Each tick runs only the queued tasks, the screen's tick, the player's input step and the
        // end-of-tick event; the game's tick also ticks the world, its entities and the HUD, and
        // Fabric fires START_CLIENT_TICK as well, which never fires here.
        for (int i = 0; i < n; i++) {
            client.runTasks();
            if (client.field_1755 != null) client.field_1755.method_25393();
            if (client.field_1724 != null) {
                // aiStep sets the jump input from the jump key; the player jumps if it is still set after.
                client.field_1724.method_6007();
                if (client.field_1724.field_3913.field_3904) System.out.println("[player] jumps");
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            reportScreen();
        }
    }

    /**
     * The HUD (Cobblemon's battle overlay, then the HUD callbacks), then the open screen and its
     * after-render event. Given kinds of draw ("text", "texture", ...), only those are printed.
     */
    private void frame(List<String> kinds) {
        class_332 graphics = render();
        System.out.println("--- frame " + ++frames);
        graphics.drawn.stream().filter(line -> kinds.isEmpty() || kinds.contains(line.substring(0, line.indexOf(' '))))
                .forEach(System.out::println);
    }

    /** Draws a frame. The game draws between any two inputs, so each input first gets an unprinted one. */
    private class_332 render() {
        reportScreen();
        class_332 graphics = new class_332(client);
        // No world is drawn, and the HUD and screen get a partial tick of 0; the game draws the
        // world first and passes the real fraction of the tick. Fabric's before-render screen
        // event is not fired, only after-render.
        if (CobblemonClient.INSTANCE.getBattle() != null) {
            BattleOverlay.INSTANCE.render(graphics, 0F);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, ignoreFreeze -> 0F);
        class_437 open = client.field_1755;
        if (open != null) {
            open.method_25394(graphics, (int) mouseX, (int) mouseY, 0F);
            ScreenEvents.afterRender(open).invoker().afterRender(open, graphics, (int) mouseX, (int) mouseY, 0F);
        }
        return graphics;
    }

    private void open(String what) throws Exception {
        switch (what) {
            case "battle" -> client.method_1507(new BattleGUI());
            case "moves", "switch" -> {
                if (!(client.field_1755 instanceof BattleGUI)) client.method_1507(new BattleGUI());
                BattleGUI gui = (BattleGUI) client.field_1755;
                SingleActionRequest request = Objects.requireNonNull(battle().getFirstUnansweredRequest(), "no request");
                gui.changeActionSelection(what.equals("moves") ? new BattleMoveSelection(gui, request)
                        : new BattleSwitchPokemonSelection(gui, request));
            }
            case "config" -> {
                for (Object entry : entrypoints("modmenu")) {
                    // The config screen is opened from each modmenu entrypoint's factory, with the
                    // screen open at that moment as its parent; Mod Menu opens it from its own mod
                    // list screen and passes that screen.
                    client.method_1507(((ModMenuApi) entry).getModConfigScreenFactory().create(client.field_1755));
                }
            }
            case "none" -> client.method_1507(null);
            default -> throw new IllegalArgumentException("open " + what);
        }
    }

    private void key(String action, int key) {
        render();
        boolean down = action.equals("press");
        GLFW.setKey(key, down);
        if (client.field_1755 != null) {
            // Scancode and modifiers are always 0 here; the game passes the key's real scancode
            // and the modifier keys held.
            if (down && client.field_1755.method_25404(key, 0, 0)) System.out.println("[screen] took key " + key);
            else client.field_1755.method_16803(key, 0, 0);
        }
    }

    /** Positions are in GUI pixels; the mouse handler keeps window pixels. */
    private void moveMouse(double x, double y) {
        render();
        mouseX = x;
        mouseY = y;
        double scale = client.method_22683().method_4495() / client.method_22683().pixelRatio;
        client.field_1729.x = x * scale;
        client.field_1729.y = y * scale;
        if (client.field_1755 != null) client.field_1755.method_16014(x, y);
    }

    private void press(double x, double y, int button) {
        moveMouse(x, y);
        render();
        GLFW.setMouseButton(button, true);
        if (client.field_1755 != null) client.field_1755.method_25402(x, y, button);
    }

    private void release(int button) {
        render();
        GLFW.setMouseButton(button, false);
        if (client.field_1755 != null) client.field_1755.method_25406(mouseX, mouseY, button);
    }

    private static int keyCode(String name) {
        if (name.matches("-?\\d+") && name.length() > 1) return Integer.parseInt(name);
        if (name.length() == 1) return Character.toUpperCase(name.charAt(0));
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "SPACE" -> 32;
            case "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "LEFT_SHIFT" -> 340;
            case "LEFT_CONTROL" -> 341;
            default -> throw new IllegalArgumentException("key " + name);
        };
    }

    private static int gamepadButton(String name) throws ReflectiveOperationException {
        return name.matches("\\d+") ? Integer.parseInt(name)
                : GLFW.class.getField("GLFW_GAMEPAD_BUTTON_" + name.toUpperCase(Locale.ROOT)).getInt(null);
    }

    // --- what the command printed besides ---

    /** Prints screen changes (and battle screen selection changes), new chat lines and files written to the config folder. */
    private void reportChanges() throws IOException {
        reportScreen();
        List<class_2561> chat = client.field_1705.method_1743().getMessages();
        for (; chatLines < chat.size(); chatLines++) {
            System.out.println("[chat] " + chat.get(chatLines).getString());
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(configDir)) {
            paths = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path path : paths) {
            byte[] now = Files.readAllBytes(path);
            FileTime time = Files.getLastModifiedTime(path);
            byte[] before = files.put(path, now);
            if (before != null && time.equals(written.put(path, time))) continue;
            written.put(path, time);
            String text = new String(now, StandardCharsets.UTF_8);
            boolean same = before != null && Arrays.equals(before, now);
            System.out.println("[file] " + configDir.relativize(path) + " (" + now.length + " bytes" + (same ? ", unchanged)" : ")"));
            if (same || text.indexOf('\0') >= 0 || !Arrays.equals(text.getBytes(StandardCharsets.UTF_8), now)) continue;
            String[] lines = text.split("\\R");
            String[] old = before == null ? null : new String(before, StandardCharsets.UTF_8).split("\\R");
            for (int i = 0; i < lines.length; i++) {
                // A rewrite of the same shape shows only the lines that changed.
                if (old == null || old.length != lines.length || !old[i].equals(lines[i])) System.out.println("  " + lines[i]);
            }
        }
    }

    /** Fires Fabric's after-init event for a newly opened screen, as Fabric API does when a screen initialises. */
    private void reportScreen() {
        class_437 now = client.field_1755;
        Object sel = now instanceof BattleGUI gui ? gui.getCurrentActionSelection() : null;
        boolean newScreen = now != screen;
        if (!newScreen && (sel == null ? selection == null : selection != null && sel.getClass() == selection.getClass())) {
            return;
        }
        if (newScreen && now != null) {
            // After-init fires late, when a changed screen is first noticed at a report, tick or
            // render; Fabric API fires it while the screen itself initialises, on opening or
            // resizing.
            ScreenEvents.fireAfterInit(client, now, now.field_22789, now.field_22790);
        }
        screen = now;
        selection = sel;
        System.out.println("[screen] " + (now == null ? "none" : now.getClass().getSimpleName())
                + (sel == null ? "" : " / " + sel.getClass().getSimpleName()));
    }

    // --- helpers ---

    private ClientBattle battle() {
        return Objects.requireNonNull(CobblemonClient.INSTANCE.getBattle(), "no battle");
    }

    private List<ClientBattleActor> allActors() {
        List<ClientBattleActor> all = new ArrayList<>(battle().getSide1().getActors());
        all.addAll(battle().getSide2().getActors());
        return all;
    }

    private ClientBattleActor actor(String showdownId) {
        return allActors().stream().filter(x -> x.getShowdownId().equals(showdownId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no actor " + showdownId));
    }

    private boolean isMine(ClientBattleActor actor) {
        return client.field_1724 != null && actor.getUuid().equals(client.field_1724.method_5667());
    }

    /** Ids are derived from names so that a scenario prints the same every time. */
    private static UUID uuid(String kind, String name) {
        return UUID.nameUUIDFromBytes((kind + ":" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static Map<String, String> options(List<String> args) {
        Map<String, String> result = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected key=value: " + arg);
            result.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        return result;
    }

    /** Words split at spaces; "double quotes" keep spaces in one word. */
    private static List<String> tokens(String line) {
        List<String> result = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char ch : line.strip().toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                if (word == null) word = new StringBuilder();
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (word != null) result.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(ch);
            }
        }
        if (word != null) result.add(word.toString());
        return result;
    }
}
