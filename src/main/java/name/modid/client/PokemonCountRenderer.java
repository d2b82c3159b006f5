/*
 * Draws a row of six small ball icons for one side of a client battle, one icon per team slot,
 * with fainted and empty slots dimmed. On the opponent side it also shows a species tooltip when
 * the mouse is over a revealed ball. drawPokemonCount is the entry point: it places the row from
 * the tile layout, gets a slot list from getRenderedBallSlots and draws each icon through
 * renderBallIcon, which uses a texture, a 16-pixel drawn ball or an 8-pixel drawn ball. Slot data
 * comes from TeamBallClientData when the server has sent it for the actor; otherwise it comes from
 * reflective calls on the actor's Pokémon, with ball names from a throttled cache of the local
 * player's party. Static maps keep textures, slot lists that expire after 400 ms, and looked-up
 * reflective methods across calls.
 */
package name.modid.client;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import name.modid.client.net.TeamBallClientData;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Draws the team ball row (up to six balls, one per team slot) next to the
 * battle tiles, with fainted and empty slots dimmed.
 */
public class PokemonCountRenderer {

    // Sizing constants
    private static final int BALL_SIZE = 8;     // pixels per ball icon
    private static final int BALL_MARGIN = 2;   // pixels between balls
    private static final int COMPACT_BALL_SIZE = 6;
    private static final int COMPACT_BALL_MARGIN = 1;
    /**
     * Every icon in the row is drawn at this size. With zero spacing, six icons span 48 pixels,
     * which is the row width drawPokemonCount assumes when it centres the row. createTinyBallImage
     * also builds its images at this size.
     */
    private static final int BALL_DISPLAY_SIZE = 8;
    private static final int BALL_DISPLAY_SPACING = 0;
    /**
     * Width and height of the region read from a ball texture in renderBallTextureIcon. That
     * region is scaled to the display size, for example from 18 down to 8 pixels.
     */
    private static final int BALL_TEXTURE_SOURCE_SIZE = 18;
    /**
     * Lifetime of a slot list built by getRenderedBallSlots. Team changes therefore reach the row
     * at most this many milliseconds late.
     */
    private static final long RENDERED_SLOT_CACHE_TTL_MS = 400L;

    // Tile layout constants
    private static final float HORIZONTAL_INSET = 20.0f;
    /**
     * Portrait width plus info offset gives where the nameplate starts inside a tile. For example,
     * 68 + 10 puts it 78 pixels right of the tile's left edge in the normal layout, and 55 + 8 =
     * 63 in the compact one.
     */
    private static final float PORTRAIT_DIAMETER = 68.0f;
    private static final float COMPACT_PORTRAIT_DIAMETER = 55.0f;
    private static final float INFO_OFFSET_X = 10.0f;
    private static final float COMPACT_INFO_OFFSET_X = 8.0f;
    /**
     * Full tile widths. A right-hand tile's left edge is the screen width minus the inset minus
     * this width.
     */
    private static final float TILE_WIDTH = 246.0f;
    private static final float COMPACT_TILE_WIDTH = 200.0f;
    /**
     * These nudges are applied only in the compact layout. Player rows move right by the shift
     * chosen from the Pokémon-per-side count, and opponent rows move left by the opponent shift.
     */
    private static final float COMPACT_PLAYER_BALL_X_SHIFT = 28.0f;
    private static final float DOUBLE_PLAYER_BALL_X_SHIFT = 22.0f;
    private static final float TRIPLE_PLAYER_BALL_X_SHIFT = 26.0f;
    private static final float COMPACT_OPPONENT_BALL_X_SHIFT = 8.0f;
    private static final float TRIPLE_OPPONENT_BALL_X_SHIFT = 12.0f;

    // Cache for ball textures
    private static final Map<String, class_2960> BALL_TEXTURES = new HashMap<>();

    /**
     * One drawn ball: the actor and team slot it came from, the ball name, a state value (1.0
     * alive, 0.5 fainted), the species shown on hover and whether the slot is revealed. Slots
     * built by the reflective fallback never carry a hover species and are never revealed.
     */
    private record RenderedBallSlot(UUID actorUuid, int slotIndex, String ballName, float colorShift,
                                    String hoverSpecies, boolean revealed) {
    }

    /**
     * A slot list paired with its expiry time in epoch milliseconds, kept in RENDERED_SLOT_CACHE.
     */
    private record CachedRenderedSlots(long expiresAt, List<RenderedBallSlot> slots) {
    }

    /**
     * Draws the six-ball row for the side that activeBattlePokemon is on. left picks the
     * player-side placement and right the opponent side, and isCompact picks the smaller tile
     * metrics and the compact shifts.
     */
    public static void drawPokemonCount(
            class_332 context,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            boolean isCompact) {
        // The row is skipped when the count feature is off. It is also skipped when neither the
        // custom ball UI nor a replacement for the stock top tiles is wanted, since in that case
        // no row is needed.
        if (!BattleExtrasConfig.isPokemonCountEnabled()) return;
        boolean useCustomBallUi = BattleExtrasConfig.useCustomPokemonCountUi();
        boolean needsReplacementRow = BattleExtrasConfig.useCustomTopBattleTiles() || BattleExtrasConfig.isHideBattleTilesEnabled();
        if (!useCustomBallUi && !needsReplacementRow) {
            return;
        }

        var battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) return;

        // Without a client battle there is no battle format to read for the compact shift, so
        // nothing is drawn.
        var battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;

        var actor = activeBattlePokemon.getActor();
        // A wild Pokémon has no team, so its side gets no row.
        if (actor.getType() == ActorType.WILD) {
            return;
        }


        class_310 mc = class_310.method_1551();
        float portraitDiameter = isCompact ? COMPACT_PORTRAIT_DIAMETER : PORTRAIT_DIAMETER;
        float infoOffsetX = isCompact ? COMPACT_INFO_OFFSET_X : INFO_OFFSET_X;
        float tileWidth = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
        // Global battle HUD opacity. It multiplies every ball's alpha below, so a value of 0 makes
        // the whole row invisible.
        float opacity = BattleOpacityHelper.getBattleOpacity();
        UUID actorUuid = actor.getUuid();

        // Keep hidden-team HUD in sync by tracking which exact slot just switched in.
        if (!left && TeamBallClientData.hasData(actorUuid)) {
            // The active Pokémon is first matched to a slot by UUID in the actor's own Pokémon
            // list. If that gives no index, its species and form are compared against the
            // server-sent slot names instead.
            Integer revealedSlot = findTeamSlotIndex(actor, battlePokemon);
            if (revealedSlot == null) {
                revealedSlot = findTeamSlotByActiveSpecies(actorUuid, battlePokemon);
            }
            if (revealedSlot != null) {
                TeamBallClientData.markRevealed(actorUuid, revealedSlot);
            }
        }

        // Scaled GUI width. All tile and row positions here are in scaled units, not window
        // pixels.
        int screenWidth = mc.method_22683().method_4486();

        // Anchor the row relative to the tile's nameplate area.
        float tileX;
        if (left) {
            tileX = HORIZONTAL_INSET;
        } else {
            tileX = screenWidth - HORIZONTAL_INSET - tileWidth;
        }
        float nameplateStartX = tileX + portraitDiameter + infoOffsetX;
        float nameplateWidth = tileWidth - portraitDiameter - infoOffsetX;
        int totalBallWidth = 48;
        // Centres the 48-pixel row in the nameplate, then shifts it by a fixed amount per side.
        // Worked example for a normal left tile: tileX 20, nameplate start 20 + 68 + 10 = 98,
        // width 246 - 78 = 168, so x = 98 + (168 - 48) / 2 = 158, and then 158 - 57 = 101.
        float x = nameplateStartX + (nameplateWidth - totalBallWidth) / 2f;
        x -= left ? 57 : 20;
        // Worked example for a compact left tile in a double battle: the nameplate start is 20 +
        // 55 + 8 = 83 and its width is 200 - 63 = 137. That gives x = 83 + 44.5 = 127.5, then
        // minus 57 gives 70.5, and plus the double shift of 22 gives 92.5, which Math.round below
        // turns into 93.
        if (isCompact) {
            int pokemonPerSide = battle.getBattleFormat().getBattleType().getPokemonPerSide();
            float playerBallXShift = switch (pokemonPerSide) {
                case 2 -> DOUBLE_PLAYER_BALL_X_SHIFT;
                case 3 -> TRIPLE_PLAYER_BALL_X_SHIFT;
                default -> COMPACT_PLAYER_BALL_X_SHIFT;
            };
            float opponentBallXShift = pokemonPerSide == 3 ? TRIPLE_OPPONENT_BALL_X_SHIFT
                    : COMPACT_OPPONENT_BALL_X_SHIFT;
            x += left ? playerBallXShift : -opponentBallXShift;
        }

        // Fixed top offset in scaled pixels, so every row sits just below the top edge of the
        // screen regardless of the tile.
        var y = 3;

        int drawStartX = Math.round(x);
        // Converts the raw cursor position from window pixels to scaled GUI units by multiplying
        // by scaled size over window size. For example, x 960 in a 1920-wide window with a scaled
        // width of 480 gives 240, which matches the coordinates the balls are drawn in.
        int mouseX = (int) (mc.field_1729.method_1603() * mc.method_22683().method_4486()
                / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * mc.method_22683().method_4502()
                / mc.method_22683().method_4507());
        String hoveredSpecies = null;
        var theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // May return fewer than six entries, or none at all.
        List<RenderedBallSlot> renderedSlots = getRenderedBallSlots(battle, actor, left, isCompact);

        int pos = 0;
        // Always draws six positions. Positions past the end of the slot list keep colorShift 0
        // and are drawn as empty slots.
        for (int i = 0; i < 6; i++) {
            String ballName = "poke_ball";
            float colorShift = 0.0f;
            RenderedBallSlot slot = i < renderedSlots.size() ? renderedSlots.get(i) : null;
            if (slot != null) {
                ballName = slot.ballName();
                colorShift = slot.colorShift();
            }

            float finalAlpha = opacity;
            float r = colorShift, g = colorShift, b = colorShift;

            // Empty slots (colorShift 0) get 88% of the HUD opacity and fainted slots (0.5) get
            // 50%. For example, at opacity 0.8 these are 0.704 and 0.4, while alive slots keep
            // 0.8.
            if (colorShift == 0.0f) {
                finalAlpha = 0.88f * opacity;
                r = g = b = 0.16f;
            } else if (colorShift == 0.5f) {
                finalAlpha = 0.5f * opacity;
            }

            int drawX = drawStartX + pos;
            // Blending has to be on before each icon, because renderBallTextureIcon also changes
            // render state.
            RenderSystem.enableBlend();
            renderBallIcon(context, drawX, y, BALL_DISPLAY_SIZE, ballName, colorShift, finalAlpha, theme,
                    useCustomBallUi);

            // Hover names are offered only on the opponent side, and only for slots the server
            // data marks as revealed that carry a non-blank species.
            if (!left && slot != null && slot.revealed()) {
                String speciesName = slot.hoverSpecies();
                if (speciesName != null && !speciesName.isBlank()) {
                    int ballLeft = drawX;
                    int ballTop = y;
                    int ballRight = ballLeft + BALL_DISPLAY_SIZE;
                    int ballBottom = ballTop + BALL_DISPLAY_SIZE;
                    // The bounds are inclusive on both ends, so each ball answers over 9 pixels.
                    // The right edge of one ball is the left edge of the next, and because the
                    // loop keeps overwriting, the later ball wins on that shared column.
                    if (mouseX >= ballLeft && mouseX <= ballRight && mouseY >= ballTop && mouseY <= ballBottom) {
                        hoveredSpecies = speciesName;
                    }
                }
            }

            pos += BALL_DISPLAY_SIZE + BALL_DISPLAY_SPACING;
        }
        // Restores the white shader colour and turns blending off so later HUD drawing starts from
        // the default state.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();

        // The tooltip is drawn after all six balls so that no icon covers it.
        if (hoveredSpecies != null) {
            renderCompactBallTooltip(context, mc, hoveredSpecies, mouseX, mouseY, theme);
        }
    }

    /**
     * Returns the slot list for this actor and layout, rebuilding it at most once per 400 ms per
     * cache key. Within that window, team changes are not visible yet.
     */
    private static List<RenderedBallSlot> getRenderedBallSlots(
            ClientBattle battle,
            ClientBattleActor actor,
            boolean left,
            boolean isCompact) {
        long now = System.currentTimeMillis();
        String cacheKey = buildRenderedSlotCacheKey(battle, actor, left, isCompact);
        CachedRenderedSlots cached = RENDERED_SLOT_CACHE.get(cacheKey);
        // A cache entry is still valid at exactly its expiry millisecond.
        if (cached != null && cached.expiresAt >= now) {
            return cached.slots();
        }

        List<RenderedBallSlot> slots = collectRenderedBallSlots(battle, actor, left, isCompact);
        // The whole map is dropped once it holds more than 24 keys, instead of evicting single
        // entries. This keeps it small when many actors or layouts appear.
        if (RENDERED_SLOT_CACHE.size() > 24) {
            RENDERED_SLOT_CACHE.clear();
        }
        // Only an unmodifiable copy is cached. The caller of this first build gets the mutable
        // list, and later hits get the copy.
        RENDERED_SLOT_CACHE.put(cacheKey, new CachedRenderedSlots(now + RENDERED_SLOT_CACHE_TTL_MS, List.copyOf(slots)));
        return slots;
    }

    /**
     * Builds the cache key from side, actor UUID, layout, the number of actors on the actor's side
     * and the server's hide-ball-types setting. Changing any of these picks a fresh slot list at
     * once instead of waiting for expiry.
     */
    private static String buildRenderedSlotCacheKey(ClientBattle battle, ClientBattleActor actor, boolean left, boolean isCompact) {
        UUID actorUuid = actor != null ? actor.getUuid() : null;
        int actorCount = 0;
        if (battle != null) {
            var side = findActorSide(battle, actor);
            if (side != null) {
                actorCount = side.getActors().size();
            }
        }
        // Example key: "player|no-actor|single|0|false" when the actor is null and the opponent
        // ball types are not hidden.
        return (left ? "player" : "opponent")
                + "|" + (actorUuid != null ? actorUuid : "no-actor")
                + "|" + (isCompact ? "compact" : "single")
                + "|" + actorCount
                + "|" + ServerConfigHolder.hideOpponentPokeballTypes();
    }

    /**
     * Concatenates the slots of each actor in order and stops at six. For example, if two actors
     * have four Pokémon each, the first contributes four slots and the second only two.
     */
    private static List<RenderedBallSlot> collectRenderedBallSlots(
            ClientBattle battle,
            ClientBattleActor actor,
            boolean left,
            boolean isCompact) {
        List<RenderedBallSlot> renderedSlots = new ArrayList<>();
        List<ClientBattleActor> actors = resolveRenderedActors(battle, actor, left, isCompact);
        for (ClientBattleActor sideActor : actors) {
            appendActorBallSlots(renderedSlots, sideActor, left);
            if (renderedSlots.size() >= 6) {
                break;
            }
        }
        return renderedSlots;
    }

    private static List<ClientBattleActor> resolveRenderedActors(
            ClientBattle battle,
            ClientBattleActor actor,
            boolean left,
            boolean isCompact) {
        // Only compact multi-actor battles merge all actors on a side into one row. In every other
        // case the row shows just this actor's team.
        if (!isCompact || !BattleSideHelper.isMultiActorBattle(battle)) {
            return List.of(actor);
        }

        var actorSide = findActorSide(battle, actor);
        if (actorSide == null) {
            // If the actor is found on neither side, the side is picked from left instead: the
            // player side for left and the opponent side for right.
            actorSide = left ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        }
        if (actorSide == null || actorSide.getActors().isEmpty()) {
            return List.of(actor);
        }
        // Copies the side's actor list so the caller iterates over a list that this method
        // produced.
        return new ArrayList<>(actorSide.getActors());
    }

    /**
     * Checks side 1 before side 2 and returns the first side that contains the actor. It returns
     * null when either argument is null or neither side contains the actor.
     */
    private static ClientBattleSide findActorSide(ClientBattle battle, ClientBattleActor actor) {
        if (battle == null || actor == null) {
            return null;
        }
        if (sideContainsActor(battle.getSide1(), actor)) {
            return battle.getSide1();
        }
        if (sideContainsActor(battle.getSide2(), actor)) {
            return battle.getSide2();
        }
        return null;
    }

    /** Matches by identity, UUID or showdown id. */
    private static boolean sideContainsActor(ClientBattleSide side, ClientBattleActor targetActor) {
        if (side == null || targetActor == null) {
            return false;
        }
        // Returns on the first actor equal by reference, by UUID or by non-null showdown id. A
        // null target showdown id can therefore only match through the first two tests.
        for (ClientBattleActor sideActor : side.getActors()) {
            if (sideActor == targetActor) {
                return true;
            }
            if (sideActor != null && sideActor.getUuid().equals(targetActor.getUuid())) {
                return true;
            }
            if (sideActor != null && sideActor.getShowdownId() != null
                    && sideActor.getShowdownId().equals(targetActor.getShowdownId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up to six slots for one actor to renderedSlots. Nothing is added if the list is already
     * full or the actor is null.
     */
    private static void appendActorBallSlots(
            List<RenderedBallSlot> renderedSlots,
            ClientBattleActor actor,
            boolean left) {
        if (actor == null || renderedSlots.size() >= 6) {
            return;
        }

        UUID actorUuid = actor.getUuid();
        // Server data path: slots come from TeamBallClientData and carry fainted state, hover
        // species and revealed flags.
        if (TeamBallClientData.hasData(actorUuid)) {
            Map<Integer, String> teamBalls = TeamBallClientData.getTeamBalls(actorUuid);
            // Walks team indices 0 to 5 and skips indices with no ball entry. Present slots are
            // packed together, so if the data has slots 0 and 2 they fill row positions 0 and 1,
            // while slotIndex still records 0 and 2.
            for (int i = 0; i < 6 && renderedSlots.size() < 6; i++) {
                if (!teamBalls.containsKey(i)) {
                    continue;
                }
                String ballName = TeamBallClientData.getBallName(actorUuid, i);
                // When the server hides opponent ball types, every opponent ball is drawn as a
                // plain poke_ball whatever was sent.
                if (!left && ServerConfigHolder.hideOpponentPokeballTypes()) {
                    ballName = "poke_ball";
                }
                renderedSlots.add(new RenderedBallSlot(
                        actorUuid,
                        i,
                        ballName,
                        TeamBallClientData.isFainted(actorUuid, i) ? 0.5f : 1.0f,
                        TeamBallClientData.getSpeciesDisplayName(actorUuid, i),
                        TeamBallClientData.isRevealed(actorUuid, i)
                ));
            }
            return;
        }

        // Fallback path: reads the actor's Pokémon list by reflection. Any reflective failure ends
        // this actor's slots quietly, keeping whatever was added before the failure.
        try {
            Object pokemonList = invokeNoArg(actor, "getPokemon");
            if (!(pokemonList instanceof Iterable<?> iterable)) {
                return;
            }

            int idx = 0;
            for (Object pokemon : iterable) {
                if (renderedSlots.size() >= 6) {
                    break;
                }
                // A null entry adds no ball but still uses up an index, so idx stays equal to the
                // list position.
                if (pokemon == null) {
                    idx++;
                    continue;
                }

                float colorShift = 1.0f;
                try {
                    Object health = invokeNoArg(pokemon, "getCurrentHealth");
                    // Zero or negative current health counts as fainted. If the health call fails,
                    // the Pokémon stays drawn as alive.
                    if (health instanceof Number number && number.intValue() <= 0) {
                        colorShift = 0.5f;
                    }
                } catch (Exception ignored) {
                }

                String ballName = "poke_ball";
                // Ball names here come only from the local player's party cache. Pokémon not found
                // there get the default texture, whose path gives poke_ball.
                class_2960 localTexture = getBallTextureByUuid(pokemon);
                if (localTexture != null) {
                    String path = localTexture.method_12832();
                    if (path.contains("/")) {
                        // Takes the file name after the last slash and removes .png. For example,
                        // "textures/icons/balls/great_ball.png" becomes "great_ball".
                        ballName = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
                    }
                }

                if (!left && ServerConfigHolder.hideOpponentPokeballTypes()) {
                    ballName = "poke_ball";
                }

                // Fallback slots have no hover species and are never marked revealed, so hovering
                // over them shows no tooltip.
                renderedSlots.add(new RenderedBallSlot(actorUuid, idx, ballName, colorShift, null, false));
                idx++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws a single-line tooltip box near the cursor, keeping it inside the screen with a 4-pixel
     * margin.
     */
    private static void renderCompactBallTooltip(class_332 context, class_310 mc, String text, int mouseX, int mouseY,
                                                 BattleUiThemePalette.Theme theme) {
        int textWidth = mc.field_1772.method_1727(text);
        int paddingX = 6;
        int paddingY = 4;
        int boxWidth = textWidth + paddingX * 2;
        int boxHeight = mc.field_1772.field_2000 + paddingY * 2;
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();

        // Places the box 8 pixels right of and 12 pixels below the cursor, so the pointer does not
        // cover the text.
        int x = mouseX + 8;
        int y = mouseY + 12;
        // Right and bottom overflow are pulled back first, and then the left and top limit of 4 is
        // applied. A box wider than the screen therefore ends up pinned at x = 4. For example, on
        // a 480-wide screen, a 60-wide box at cursor x 450 moves to 480 - 60 - 4 = 416.
        if (x + boxWidth > screenWidth - 4) {
            x = screenWidth - boxWidth - 4;
        }
        if (x < 4) {
            x = 4;
        }
        if (y + boxHeight > screenHeight - 4) {
            y = screenHeight - boxHeight - 4;
        }
        if (y < 4) {
            y = 4;
        }

        // Derives the tooltip's colours from the active theme by small blends toward white or
        // black, followed by an alpha scale.
        int tooltipBorder = withScaledAlpha(theme.borderColor(), 0.92f);
        int tooltipBorderHighlight = withScaledAlpha(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), 0.88f);
        int tooltipTop = withScaledAlpha(blend(theme.panelBgGradient(), theme.headerBg(), 0.22f), 0.96f);
        int tooltipBottom = withScaledAlpha(blend(theme.panelBgBottom(), 0xFF06080C, 0.20f), 0.96f);
        int tooltipSheen = withScaledAlpha(blend(theme.headerAccent(), 0xFFFFFFFF, 0.32f), 0.32f);
        int tooltipShadow = withScaledAlpha(blend(theme.panelBgBottom(), 0xFF000000, 0.34f), 0.72f);
        int tooltipText = withScaledAlpha(theme.headerText(), 1.0f);

        // Pushes the matrix stack and moves drawing 5000 units forward in depth so the tooltip
        // renders above the HUD. The matching pop below restores the stack.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0f, 0.0f, 5000.0f);
        fillTooltipShell(context, x, y, boxWidth, boxHeight, tooltipBorder, tooltipBorderHighlight,
                tooltipTop, tooltipBottom, tooltipSheen, tooltipShadow);
        context.method_51439(mc.field_1772, class_2561.method_43470(text), x + paddingX, y + paddingY, tooltipText,
                false);
        context.method_51448().method_22909();
    }

    /**
     * Layers the box from the outside in: a one-pixel border with its corners left out, a
     * highlight fill, a vertical gradient inset by 2, then a sheen line at the top and a shadow
     * line at the bottom inset by 3.
     */
    private static void fillTooltipShell(class_332 context, int x, int y, int width, int height,
                                         int border, int borderHighlight, int top, int bottom, int sheen, int shadow) {
        context.method_25294(x + 1, y, x + width - 1, y + 1, border);
        context.method_25294(x, y + 1, x + 1, y + height - 1, border);
        context.method_25294(x + width - 1, y + 1, x + width, y + height - 1, border);
        context.method_25294(x + 1, y + height - 1, x + width - 1, y + height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, borderHighlight);
        context.method_25296(x + 2, y + 2, x + width - 2, y + height - 2, top, bottom);
        context.method_25294(x + 3, y + 2, x + width - 3, y + 3, sheen);
        context.method_25294(x + 3, y + height - 3, x + width - 3, y + height - 2, shadow);

        // The corner fills pass colour 0, which has zero alpha.
        context.method_25294(x, y, x + 1, y + 1, 0);
        context.method_25294(x + width - 1, y, x + width, y + 1, 0);
        context.method_25294(x, y + height - 1, x + 1, y + height, 0);
        context.method_25294(x + width - 1, y + height - 1, x + width, y + height, 0);
    }

    /**
     * Chooses how a ball is drawn. Without the custom UI it uses the texture. At the 8-pixel
     * display size it uses the hand-drawn tiny ball. Any other size uses the 16-pixel drawn ball,
     * scaled.
     */
    private static void renderBallIcon(class_332 context, int x, int y, int size, String ballName,
                                       float colorShift, float alpha, BattleUiThemePalette.Theme theme, boolean useCustomBallUi) {
        if (!useCustomBallUi) {
            renderBallTextureIcon(context, x, y, size, ballName, colorShift, alpha);
            return;
        }
        if (size == BALL_DISPLAY_SIZE) {
            renderTinyBallIcon(context, x, y, size, ballName, colorShift, alpha, theme);
            return;
        }

        // The drawn ball is designed on a 16-pixel grid and scaled to the requested size. For
        // example, size 12 gives a scale of 0.75.
        final int baseSize = 16;
        final float renderScale = size / (float) baseSize;
        String normalizedBall = normalizeBallName(ballName);
        BallRenderStyle baseStyle = BallRenderStyle.forBall(normalizedBall);
        // The Beast Ball keeps its own colors instead of being blended into the battle HUD theme.
        BallRenderStyle style = normalizedBall.contains("beast") ? baseStyle : tintBallStyleForTheme(baseStyle, theme);

        // Maps the slot state to a darkening factor: 0 (empty) to 0.18, 0.5 (fainted) to 0.56, and
        // anything else to full brightness.
        float stateDim = colorShift == 0.0f ? 0.18f : (colorShift == 0.5f ? 0.56f : 1.0f);
        int borderLight = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), stateDim, alpha);
        int borderDark = applyBallState(blend(theme.borderColor(), 0xFF05070B, 0.35f), stateDim, alpha);
        int topBase = applyBallState(style.topBase(), stateDim, alpha);
        int topShade = applyBallState(style.topShade(), stateDim, alpha);
        int topHighlight = applyBallState(style.topHighlight(), stateDim, alpha);
        int bottomBase = applyBallState(blend(0xFFF2F3F6, theme.headerText(), 0.06f), stateDim, alpha);
        int bottomShade = applyBallState(blend(0xFFC8CCD6, theme.panelBgGradient(), 0.12f), stateDim, alpha);
        int seam = applyBallState(0xFF121419, stateDim, alpha);
        int buttonOuter = applyBallState(0xFFC8CED8, stateDim, alpha);
        int buttonInner = applyBallState(0xFFF7FAFF, stateDim, alpha);
        int buttonShadow = applyBallState(0xFF7A818D, stateDim, alpha);
        int patternPrimary = applyBallState(style.patternPrimary(), stateDim, alpha);
        int patternSecondary = applyBallState(style.patternSecondary(), stateDim, alpha);
        // The seam glow gets an extra 0.72 factor on top of the ball alpha, so it stays fainter
        // than the body.
        int seamGlow = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.24f), stateDim, alpha * 0.72f);

        context.method_51448().method_22903();
        // Moves to the icon's position and scales there, so every fill below uses grid coordinates
        // from 0 to 16.
        context.method_51448().method_46416(x, y, 0f);
        context.method_51448().method_22905(renderScale, renderScale, 1.0f);

        // Left and right pixel columns of the ball outline for each of the 16 rows. The widest
        // rows, 6 to 10, run from 0 to 16 and the top row runs only from 5 to 11, which gives the
        // round shape.
        final int[] leftEdges = {5, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4};
        final int[] rightEdges = {11, 12, 13, 14, 15, 15, 16, 16, 16, 16, 16, 15, 15, 14, 13, 12};

        for (int row = 0; row < baseSize && row < leftEdges.length; row++) {
            int left = leftEdges[row];
            int right = rightEdges[row];
            int fillColor;
            // Vertical colour bands: rows 0 to 2 highlight, 3 to 6 base, 7 shade, 8 the dark seam,
            // 9 to 12 the light lower half, and 13 to 15 its shade.
            if (row <= 2) {
                fillColor = topHighlight;
            } else if (row <= 6) {
                fillColor = topBase;
            } else if (row == 7) {
                fillColor = topShade;
            } else if (row == 8) {
                fillColor = seam;
            } else if (row <= 12) {
                fillColor = bottomBase;
            } else {
                fillColor = bottomShade;
            }

            // The first and last rows are drawn entirely in the light border colour, with no inner
            // fill.
            if (row == 0 || row == baseSize - 1) {
                context.method_25294(left, row, right, row + 1, borderLight);
                continue;
            }

            // The upper half takes light side borders and the lower half dark ones. The inner fill
            // is drawn only when a row is wider than its two border pixels.
            if (row <= 7) {
                context.method_25294(left, row, left + 1, row + 1, borderLight);
                context.method_25294(right - 1, row, right, row + 1, borderLight);
                if (right - left > 2) {
                    context.method_25294(left + 1, row, right - 1, row + 1, fillColor);
                }
            } else {
                context.method_25294(left, row, left + 1, row + 1, borderDark);
                context.method_25294(right - 1, row, right, row + 1, borderDark);
                if (right - left > 2) {
                    context.method_25294(left + 1, row, right - 1, row + 1, fillColor);
                }
            }
        }

        // Adds semi-transparent white highlight strips near the top and a glow line along the
        // seam, on top of the body.
        context.method_25294(5, 2, 11, 3, applyBallState(0x3AFFFFFF, stateDim, alpha));
        context.method_25294(6, 1, 10, 2, applyBallState(0x58FFFFFF, stateDim, alpha));
        context.method_25294(7, 3, 9, 4, applyBallState(0x24FFFFFF, stateDim, alpha));
        context.method_25294(2, 8, 14, 9, seamGlow);

        // Passes 0, 0 because the matrix has already been moved to the icon's position.
        renderBallPattern(context, 0, 0, normalizedBall, patternPrimary, patternSecondary, stateDim, alpha);

        // The button goes in last so that it sits above the seam and any pattern.
        int buttonLeft = 6;
        int buttonTop = 7;
        context.method_25294(buttonLeft - 1, buttonTop - 1, buttonLeft + 3, buttonTop + 3, buttonShadow);
        context.method_25294(buttonLeft, buttonTop, buttonLeft + 2, buttonTop + 2, buttonOuter);
        context.method_25294(buttonLeft + 1, buttonTop + 1, buttonLeft + 2, buttonTop + 2, buttonInner);
        context.method_25294(buttonLeft - 2, buttonTop, buttonLeft - 1, buttonTop + 1, applyBallState(0x40FFFFFF, stateDim, alpha));
        context.method_25294(buttonLeft + 3, buttonTop, buttonLeft + 4, buttonTop + 1, applyBallState(0x40FFFFFF, stateDim, alpha));

        context.method_51448().method_22909();
    }

    /**
     * Draws the ball's texture, tinted and faded by the slot state, and then resets the shader
     * colour.
     */
    private static void renderBallTextureIcon(class_332 context, int x, int y, int size, String ballName,
                                              float colorShift, float alpha) {
        class_2960 texture = getBallTextureByName(ballName);
        // Texture tint per state: 0.16 for empty, 0.5 for fainted and 1.0 otherwise. This matches
        // the dimming used by drawPokemonCount.
        float tint = colorShift == 0.0f ? 0.16f : (colorShift == 0.5f ? 0.5f : 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(tint, tint, tint, alpha);
        context.method_25293(texture, x, y, size, size, 0.0f, 0.0f,
                BALL_TEXTURE_SOURCE_SIZE, BALL_TEXTURE_SOURCE_SIZE,
                BALL_TEXTURE_SOURCE_SIZE, BALL_TEXTURE_SOURCE_SIZE);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // Generated once per theme/state/ball and cached until the UI theme changes.
    private static final Map<String, class_2960> GENERATED_BALL_TEXTURES = new HashMap<>();
    /**
     * Maps each generated texture id to the texture object that backs it, so
     * clearGeneratedBallTextures can unregister and close every one of them.
     */
    private static final Map<class_2960, class_1043> GENERATED_BALL_DYNAMIC_TEXTURES =
            new HashMap<>();
    /**
     * Theme key that the current generated textures were built for. Any different key causes a
     * full clear before the next texture is built.
     */
    private static String generatedBallThemeKey = "";

    /**
     * Returns a registered 8-pixel texture for a ball, state and theme, building and registering
     * it on the first request. A theme change discards every generated texture first, so old ones
     * are never drawn with new theme colours.
     */
    private static class_2960 getGeneratedBallTexture(String ballName, float colorShift,
                                                      BattleUiThemePalette.Theme theme) {
        String themeKey = buildBallThemeKey(theme);
        if (!themeKey.equals(generatedBallThemeKey)) {
            clearGeneratedBallTextures();
            generatedBallThemeKey = themeKey;
        }

        // Keys on the same three states used for dimming: empty, fainted and alive.
        String stateKey = colorShift == 0.0f ? "empty" : (colorShift == 0.5f ? "fainted" : "alive");
        String normalizedBall = normalizeBallName(ballName);
        String cacheKey = themeKey + "|" + stateKey + "|" + normalizedBall;
        class_2960 cached = GENERATED_BALL_TEXTURES.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // Keep the resource path ASCII-safe and predictable.
        class_2960 textureId = class_2960.method_60655("cobblemon-battle-extras",
                "generated/team_ball/" + Integer.toHexString(cacheKey.hashCode()));
        // Builds the image from the normalized name and hands it to a texture object, which holds
        // it from here on.
        class_1043 texture = new class_1043(createTinyBallImage(normalizedBall, colorShift, theme));
        // Both filter flags are set to false, so the 8-pixel art is sampled without blurring or
        // mipmaps.
        texture.method_4527(false, false);
        // Registers the texture with the game's texture manager under the hashed id so it can be
        // drawn by identifier.
        class_310.method_1551().method_1531().method_4616(textureId, texture);
        GENERATED_BALL_TEXTURES.put(cacheKey, textureId);
        GENERATED_BALL_DYNAMIC_TEXTURES.put(textureId, texture);
        return textureId;
    }

    /**
     * Unregisters each generated texture from the texture manager and closes it before emptying
     * both maps. Otherwise the registered GPU textures would stay alive after their ids were
     * forgotten.
     */
    private static void clearGeneratedBallTextures() {
        class_310 mc = class_310.method_1551();
        for (Map.Entry<class_2960, class_1043> entry : GENERATED_BALL_DYNAMIC_TEXTURES.entrySet()) {
            mc.method_1531().method_4615(entry.getKey());
            entry.getValue().close();
        }
        GENERATED_BALL_DYNAMIC_TEXTURES.clear();
        GENERATED_BALL_TEXTURES.clear();
    }

    /**
     * Joins seven theme colours as hex. A change in any of them changes the key and forces the
     * textures to be regenerated.
     */
    private static String buildBallThemeKey(BattleUiThemePalette.Theme theme) {
        return Integer.toHexString(theme.borderColor())
                + "|" + Integer.toHexString(theme.borderHighlight())
                + "|" + Integer.toHexString(theme.headerBgLight())
                + "|" + Integer.toHexString(theme.headerBg())
                + "|" + Integer.toHexString(theme.headerAccent())
                + "|" + Integer.toHexString(theme.headerText())
                + "|" + Integer.toHexString(theme.panelBgGradient());
    }

    /**
     * Paints the same 8-pixel ball as renderTinyBallIcon into an image, with full alpha. It
     * includes a seam glow and a button shadow and tints every ball's style toward the theme.
     */
    private static class_1011 createTinyBallImage(String ballName, float colorShift,
                                                  BattleUiThemePalette.Theme theme) {
        class_1011 image = new class_1011(BALL_DISPLAY_SIZE, BALL_DISPLAY_SIZE, true);
        BallRenderStyle style = tintBallStyleForTheme(BallRenderStyle.forBall(ballName), theme);

        float stateDim = colorShift == 0.0f ? 0.18f : (colorShift == 0.5f ? 0.56f : 1.0f);
        int borderLight = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), stateDim, 1.0f);
        int borderDark = applyBallState(blend(theme.borderColor(), 0xFF05070B, 0.35f), stateDim, 1.0f);
        int topBase = applyBallState(style.topBase(), stateDim, 1.0f);
        int topShade = applyBallState(style.topShade(), stateDim, 1.0f);
        int topHighlight = applyBallState(style.topHighlight(), stateDim, 1.0f);
        int bottomBase = applyBallState(blend(0xFFF2F3F6, theme.headerText(), 0.06f), stateDim, 1.0f);
        int bottomShade = applyBallState(blend(0xFFC8CCD6, theme.panelBgGradient(), 0.12f), stateDim, 1.0f);
        int seam = applyBallState(0xFF121419, stateDim, 1.0f);
        int buttonOuter = applyBallState(0xFFD0D6E0, stateDim, 1.0f);
        int buttonInner = applyBallState(0xFFFFFFFF, stateDim, 1.0f);
        int buttonShadow = applyBallState(0xFF7A818D, stateDim, 1.0f);
        int patternPrimary = applyBallState(style.patternPrimary(), stateDim, 1.0f);
        int patternSecondary = applyBallState(style.patternSecondary(), stateDim, 1.0f);
        int seamGlow = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.24f), stateDim, 0.72f);

        // Outline columns for the 8 rows. Rows 2 to 5 are full width, and row 0 spans only columns
        // 2 to 6.
        final int[] leftEdges = {2, 1, 0, 0, 0, 0, 1, 1};
        final int[] rightEdges = {6, 7, 8, 8, 8, 8, 7, 7};
        for (int row = 0; row < BALL_DISPLAY_SIZE; row++) {
            int left = leftEdges[row];
            int right = rightEdges[row];
            int fillColor;
            // Bands on the 8-pixel grid: row 0 highlight, rows 1 and 2 base, row 3 shade, row 4
            // seam, rows 5 and 6 the lower half, and row 7 its shade.
            if (row == 0) {
                fillColor = topHighlight;
            } else if (row <= 2) {
                fillColor = topBase;
            } else if (row == 3) {
                fillColor = topShade;
            } else if (row == 4) {
                fillColor = seam;
            } else if (row <= 6) {
                fillColor = bottomBase;
            } else {
                fillColor = bottomShade;
            }

            if (row == 0) {
                fillImageRect(image, left, row, right, row + 1, borderLight);
                continue;
            }
            // Rows 1 to 3 get light side pixels and rows 4 to 7 dark ones.
            int edgeColor = row <= 3 ? borderLight : borderDark;
            fillImageRect(image, left, row, left + 1, row + 1, edgeColor);
            fillImageRect(image, right - 1, row, right, row + 1, edgeColor);
            if (right - left > 2) {
                fillImageRect(image, left + 1, row, right - 1, row + 1, fillColor);
            }
        }

        fillImageRect(image, 2, 1, 6, 2, applyBallState(0x44FFFFFF, stateDim, 1.0f));
        fillImageRect(image, 3, 2, 5, 3, applyBallState(0x28FFFFFF, stateDim, 1.0f));
        fillImageRect(image, 1, 4, 7, 5, seamGlow);
        renderTinyBallPattern(image, ballName, patternPrimary, patternSecondary);

        // The shadow block, columns 2 to 5 and rows 3 to 6, is laid down first so that the
        // button's outer and inner pixels are drawn over it.
        fillImageRect(image, 2, 3, 6, 7, buttonShadow);
        fillImageRect(image, 3, 4, 5, 6, buttonOuter);
        fillImageRect(image, 4, 4, 5, 5, buttonInner);
        fillImageRect(image, 2, 4, 3, 5, applyBallState(0x35FFFFFF, stateDim, 1.0f));
        fillImageRect(image, 5, 4, 6, 5, applyBallState(0x1F000000, stateDim, 1.0f));
        return image;
    }

    /**
     * Takes edge coordinates and converts them to width and height for the image fill. Rectangles
     * with zero alpha or no area are skipped.
     */
    private static void fillImageRect(class_1011 image, int left, int top, int right, int bottom, int color) {
        if (((color >>> 24) & 0xFF) == 0 || right <= left || bottom <= top) {
            return;
        }
        image.method_4326(left, top, right - left, bottom - top, color);
    }

    /**
     * Draws the 8-pixel ball straight to the screen each call, using the same outline and bands as
     * createTinyBallImage but without the seam glow or button shadow. The Beast Ball keeps its
     * untinted style here.
     */
    private static void renderTinyBallIcon(class_332 context, int x, int y, int size, String ballName,
                                           float colorShift, float alpha, BattleUiThemePalette.Theme theme) {
        String normalizedBall = normalizeBallName(ballName);
        BallRenderStyle baseStyle = BallRenderStyle.forBall(normalizedBall);
        BallRenderStyle style = normalizedBall.contains("beast") ? baseStyle : tintBallStyleForTheme(baseStyle, theme);

        float stateDim = colorShift == 0.0f ? 0.18f : (colorShift == 0.5f ? 0.56f : 1.0f);
        int borderLight = applyBallState(blend(theme.borderHighlight(), 0xFFFFFFFF, 0.14f), stateDim, alpha);
        int borderDark = applyBallState(blend(theme.borderColor(), 0xFF05070B, 0.35f), stateDim, alpha);
        int topBase = applyBallState(style.topBase(), stateDim, alpha);
        int topShade = applyBallState(style.topShade(), stateDim, alpha);
        int topHighlight = applyBallState(style.topHighlight(), stateDim, alpha);
        int bottomBase = applyBallState(blend(0xFFF2F3F6, theme.headerText(), 0.06f), stateDim, alpha);
        int bottomShade = applyBallState(blend(0xFFC8CCD6, theme.panelBgGradient(), 0.12f), stateDim, alpha);
        int seam = applyBallState(0xFF121419, stateDim, alpha);
        int buttonOuter = applyBallState(0xFFD0D6E0, stateDim, alpha);
        int buttonInner = applyBallState(0xFFFFFFFF, stateDim, alpha);
        int patternPrimary = applyBallState(style.patternPrimary(), stateDim, alpha);
        int patternSecondary = applyBallState(style.patternSecondary(), stateDim, alpha);

        final int[] leftEdges = {2, 1, 0, 0, 0, 0, 1, 1};
        final int[] rightEdges = {6, 7, 8, 8, 8, 8, 7, 7};
        for (int row = 0; row < BALL_DISPLAY_SIZE; row++) {
            int left = leftEdges[row];
            int right = rightEdges[row];
            int fillColor;
            if (row == 0) {
                fillColor = topHighlight;
            } else if (row <= 2) {
                fillColor = topBase;
            } else if (row == 3) {
                fillColor = topShade;
            } else if (row == 4) {
                fillColor = seam;
            } else if (row <= 6) {
                fillColor = bottomBase;
            } else {
                fillColor = bottomShade;
            }

            if (row == 0) {
                context.method_25294(x + left, y + row, x + right, y + row + 1, borderLight);
                continue;
            }

            int edgeColor = row <= 3 ? borderLight : borderDark;
            context.method_25294(x + left, y + row, x + left + 1, y + row + 1, edgeColor);
            context.method_25294(x + right - 1, y + row, x + right, y + row + 1, edgeColor);
            if (right - left > 2) {
                context.method_25294(x + left + 1, y + row, x + right - 1, y + row + 1, fillColor);
            }
        }

        // The two highlight strips are drawn before the pattern, so a pattern can cover them.
        context.method_25294(x + 2, y + 1, x + 6, y + 2, applyBallState(0x44FFFFFF, stateDim, alpha));
        context.method_25294(x + 3, y + 2, x + 5, y + 3, applyBallState(0x28FFFFFF, stateDim, alpha));
        renderTinyBallPattern(context, x, y, normalizedBall, patternPrimary, patternSecondary);

        // The button pixels are drawn after the pattern so they stay visible on every ball.
        context.method_25294(x + 3, y + 4, x + 5, y + 6, buttonOuter);
        context.method_25294(x + 4, y + 4, x + 5, y + 5, buttonInner);
        context.method_25294(x + 2, y + 4, x + 3, y + 5, applyBallState(0x35FFFFFF, stateDim, alpha));
        context.method_25294(x + 5, y + 4, x + 6, y + 5, applyBallState(0x1F000000, stateDim, alpha));
    }

    /**
     * Paints a ball's top-half pattern into an 8-pixel image. Names are tested with contains in a
     * fixed order and the first match wins. Any name containing poke_ball gets no pattern.
     */
    private static void renderTinyBallPattern(class_1011 image, String ballName, int primary, int secondary) {
        if (ballName.contains("poke_ball")) {
            return;
        }
        if (ballName.contains("great")) {
            fillImageRect(image, 1, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 7, 3, primary);
            fillImageRect(image, 3, 1, 5, 2, secondary);
            return;
        }
        if (ballName.contains("ultra")) {
            fillImageRect(image, 1, 1, 3, 4, primary);
            fillImageRect(image, 5, 1, 7, 4, primary);
            fillImageRect(image, 3, 1, 5, 3, secondary);
            return;
        }
        if (ballName.contains("master")) {
            fillImageRect(image, 1, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 7, 3, primary);
            fillImageRect(image, 3, 1, 5, 2, secondary);
            return;
        }
        if (ballName.contains("luxury")) {
            fillImageRect(image, 2, 1, 6, 2, primary);
            fillImageRect(image, 3, 2, 5, 4, primary);
            fillImageRect(image, 2, 3, 3, 4, secondary);
            fillImageRect(image, 5, 3, 6, 4, secondary);
            return;
        }
        if (ballName.contains("premier")) {
            fillImageRect(image, 2, 1, 6, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, primary);
            return;
        }
        if (ballName.contains("heal") || ballName.contains("love")) {
            fillImageRect(image, 2, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 6, 3, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
            return;
        }
        if (ballName.contains("dream")) {
            fillImageRect(image, 2, 1, 6, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
            fillImageRect(image, 2, 2, 3, 4, secondary);
            fillImageRect(image, 5, 2, 6, 4, secondary);
            return;
        }
        if (ballName.contains("quick") || ballName.contains("level")) {
            fillImageRect(image, 1, 1, 3, 3, primary);
            fillImageRect(image, 5, 1, 7, 3, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
            return;
        }
        if (ballName.contains("timer") || ballName.contains("repeat")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 4, secondary);
            return;
        }
        if (ballName.contains("dive") || ballName.contains("lure")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 2, 2, 6, 3, secondary);
            return;
        }
        if (ballName.contains("friend") || ballName.contains("cherish")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, secondary);
            return;
        }
        if (ballName.contains("beast")) {
            fillImageRect(image, 2, 1, 3, 3, secondary);
            fillImageRect(image, 5, 1, 6, 3, secondary);
            fillImageRect(image, 3, 1, 5, 2, primary);
            fillImageRect(image, 3, 2, 5, 3, primary);
            fillImageRect(image, 3, 3, 5, 4, secondary);
            return;
        }
        if (ballName.contains("moon") || ballName.contains("net") || ballName.contains("dusk") || ballName.contains("ancient") ||
                ballName.contains("heavy") || ballName.contains("sport") || ballName.contains("nest") || ballName.contains("safari") ||
                ballName.contains("park") || ballName.contains("fast")) {
            fillImageRect(image, 1, 1, 7, 2, primary);
            fillImageRect(image, 3, 2, 5, 4, secondary);
            return;
        }
        // Names that match no test get a stripe across row 1 and a small block below it.
        fillImageRect(image, 1, 1, 7, 2, primary);
        fillImageRect(image, 3, 2, 5, 3, secondary);
    }

    /**
     * Screen version of the image pattern above. The rectangles are the same, offset by x and y.
     */
    private static void renderTinyBallPattern(class_332 context, int x, int y, String ballName, int primary, int secondary) {
        if (ballName.contains("poke_ball")) {
            return;
        }
        if (ballName.contains("great")) {
            context.method_25294(x + 1, y + 1, x + 3, y + 3, primary);
            context.method_25294(x + 5, y + 1, x + 7, y + 3, primary);
            context.method_25294(x + 3, y + 1, x + 5, y + 2, secondary);
            return;
        }
        if (ballName.contains("ultra")) {
            context.method_25294(x + 1, y + 1, x + 3, y + 4, primary);
            context.method_25294(x + 5, y + 1, x + 7, y + 4, primary);
            context.method_25294(x + 3, y + 1, x + 5, y + 3, secondary);
            return;
        }
        if (ballName.contains("master")) {
            context.method_25294(x + 1, y + 1, x + 3, y + 3, primary);
            context.method_25294(x + 5, y + 1, x + 7, y + 3, primary);
            context.method_25294(x + 3, y + 1, x + 5, y + 2, secondary);
            return;
        }
        if (ballName.contains("luxury")) {
            context.method_25294(x + 2, y + 1, x + 6, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 4, primary);
            context.method_25294(x + 2, y + 3, x + 3, y + 4, secondary);
            context.method_25294(x + 5, y + 3, x + 6, y + 4, secondary);
            return;
        }
        if (ballName.contains("premier")) {
            context.method_25294(x + 2, y + 1, x + 6, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 3, primary);
            return;
        }
        if (ballName.contains("heal") || ballName.contains("love")) {
            context.method_25294(x + 2, y + 1, x + 3, y + 3, primary);
            context.method_25294(x + 5, y + 1, x + 6, y + 3, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 3, secondary);
            return;
        }
        if (ballName.contains("dream")) {
            context.method_25294(x + 2, y + 1, x + 6, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 3, secondary);
            context.method_25294(x + 2, y + 2, x + 3, y + 4, secondary);
            context.method_25294(x + 5, y + 2, x + 6, y + 4, secondary);
            return;
        }
        if (ballName.contains("quick") || ballName.contains("level")) {
            context.method_25294(x + 1, y + 1, x + 3, y + 3, primary);
            context.method_25294(x + 5, y + 1, x + 7, y + 3, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 3, secondary);
            return;
        }
        if (ballName.contains("timer") || ballName.contains("repeat")) {
            context.method_25294(x + 1, y + 1, x + 7, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 4, secondary);
            return;
        }
        if (ballName.contains("dive") || ballName.contains("lure")) {
            context.method_25294(x + 1, y + 1, x + 7, y + 2, primary);
            context.method_25294(x + 2, y + 2, x + 6, y + 3, secondary);
            return;
        }
        if (ballName.contains("friend") || ballName.contains("cherish")) {
            context.method_25294(x + 1, y + 1, x + 7, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 3, secondary);
            return;
        }
        if (ballName.contains("beast")) {
            context.method_25294(x + 2, y + 1, x + 3, y + 3, secondary);
            context.method_25294(x + 5, y + 1, x + 6, y + 3, secondary);
            context.method_25294(x + 3, y + 1, x + 5, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 3, primary);
            context.method_25294(x + 3, y + 3, x + 5, y + 4, secondary);
            return;
        }
        if (ballName.contains("moon") || ballName.contains("net") || ballName.contains("dusk") || ballName.contains("ancient") ||
                ballName.contains("heavy") || ballName.contains("sport") || ballName.contains("nest") || ballName.contains("safari") ||
                ballName.contains("park") || ballName.contains("fast")) {
            context.method_25294(x + 1, y + 1, x + 7, y + 2, primary);
            context.method_25294(x + 3, y + 2, x + 5, y + 4, secondary);
            return;
        }
        context.method_25294(x + 1, y + 1, x + 7, y + 2, primary);
        context.method_25294(x + 3, y + 2, x + 5, y + 3, secondary);
    }

    /**
     * Top-half patterns on the 16-pixel grid, drawn in the translated and scaled space set up by
     * renderBallIcon. Names are tested with contains and the first match wins, so the order of the
     * tests decides which shape a name gets.
     */
    private static void renderBallPattern(class_332 context, int x, int y, String ballName,
                                          int primary, int secondary, float stateDim, float alpha) {
        if (ballName.contains("poke_ball")) {
            return;
        }
        if (ballName.contains("great")) {
            fillLocal(context, x, y, 2, 3, 5, 7, primary);
            fillLocal(context, x, y, 11, 3, 14, 7, primary);
            fillLocal(context, x, y, 6, 4, 10, 6, secondary);
            return;
        }
        if (ballName.contains("ultra")) {
            fillLocal(context, x, y, 2, 2, 4, 8, primary);
            fillLocal(context, x, y, 12, 2, 14, 8, primary);
            fillLocal(context, x, y, 4, 3, 12, 5, primary);
            fillLocal(context, x, y, 7, 5, 9, 7, secondary);
            return;
        }
        if (ballName.contains("master")) {
            fillLocal(context, x, y, 3, 2, 6, 6, primary);
            fillLocal(context, x, y, 10, 2, 13, 6, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 3, secondary);
            return;
        }
        if (ballName.contains("luxury")) {
            fillLocal(context, x, y, 4, 2, 12, 3, primary);
            fillLocal(context, x, y, 7, 2, 9, 8, primary);
            fillLocal(context, x, y, 5, 4, 7, 6, secondary);
            fillLocal(context, x, y, 9, 4, 11, 6, secondary);
            return;
        }
        if (ballName.contains("premier")) {
            fillLocal(context, x, y, 4, 2, 12, 4, primary);
            fillLocal(context, x, y, 7, 4, 9, 6, primary);
            return;
        }
        if (ballName.contains("heal")) {
            fillLocal(context, x, y, 4, 2, 6, 4, primary);
            fillLocal(context, x, y, 10, 2, 12, 4, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 3, secondary);
            return;
        }
        if (ballName.contains("love")) {
            fillLocal(context, x, y, 5, 2, 7, 4, primary);
            fillLocal(context, x, y, 9, 2, 11, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 6, secondary);
            return;
        }
        if (ballName.contains("dream")) {
            fillLocal(context, x, y, 4, 2, 12, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 6, secondary);
            fillLocal(context, x, y, 5, 3, 6, 5, secondary);
            fillLocal(context, x, y, 10, 3, 11, 5, secondary);
            return;
        }
        if (ballName.contains("dive")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 5, secondary);
            fillLocal(context, x, y, 6, 5, 10, 6, secondary);
            return;
        }
        if (ballName.contains("quick")) {
            fillLocal(context, x, y, 2, 2, 6, 4, primary);
            fillLocal(context, x, y, 10, 2, 14, 4, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 5, 5, 11, 6, secondary);
            return;
        }
        if (ballName.contains("timer")) {
            fillLocal(context, x, y, 3, 2, 13, 3, primary);
            fillLocal(context, x, y, 6, 2, 10, 6, secondary);
            fillLocal(context, x, y, 7, 3, 9, 5, primary);
            return;
        }
        if (ballName.contains("repeat")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 4, 12, 5, secondary);
            fillLocal(context, x, y, 6, 5, 10, 6, secondary);
            return;
        }
        if (ballName.contains("level")) {
            fillLocal(context, x, y, 2, 2, 6, 4, primary);
            fillLocal(context, x, y, 10, 2, 14, 4, primary);
            fillLocal(context, x, y, 6, 2, 10, 6, secondary);
            return;
        }
        if (ballName.contains("fast")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
            fillLocal(context, x, y, 4, 5, 6, 6, secondary);
            fillLocal(context, x, y, 10, 5, 12, 6, secondary);
            return;
        }
        if (ballName.contains("friend")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 7, 3, 9, 5, secondary);
            return;
        }
        if (ballName.contains("moon")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 3, 7, 6, secondary);
            // This fill blends a zero-alpha colour. At full brightness, stateDim 1 gives alpha 0,
            // so fillLocal skips it. At stateDim 0.56 the alpha works out to 255 - 255 × 0.56 ≈
            // 112 before scaling, so a dark patch appears.
            fillLocal(context, x, y, 6, 3, 8, 6, applyBallState(0x00000000, stateDim, alpha));
            return;
        }
        if (ballName.contains("net")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 2, 5, 7, secondary);
            fillLocal(context, x, y, 7, 2, 8, 7, secondary);
            fillLocal(context, x, y, 10, 2, 11, 7, secondary);
            return;
        }
        if (ballName.contains("dusk")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 4, 7, 7, secondary);
            fillLocal(context, x, y, 9, 4, 12, 7, secondary);
            return;
        }
        if (ballName.contains("lure")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 7, secondary);
            return;
        }
        if (ballName.contains("beast")) {
            fillLocal(context, x, y, 3, 2, 5, 6, secondary);
            fillLocal(context, x, y, 11, 2, 13, 6, secondary);
            fillLocal(context, x, y, 5, 2, 11, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
            fillLocal(context, x, y, 7, 5, 9, 6, primary);
            // The two dark side pixels use a fixed colour, and they are still dimmed with the
            // state like the other colours.
            fillLocal(context, x, y, 5, 4, 6, 6, applyBallState(0xFF0E1218, stateDim, alpha));
            fillLocal(context, x, y, 10, 4, 11, 6, applyBallState(0xFF0E1218, stateDim, alpha));
            return;
        }
        if (ballName.contains("cherish")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 4, 10, 5, secondary);
            return;
        }
        if (ballName.contains("nest") || ballName.contains("safari") || ballName.contains("park")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 4, 4, 6, 6, secondary);
            fillLocal(context, x, y, 10, 4, 12, 6, secondary);
            return;
        }
        if (ballName.contains("sport")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 5, secondary);
            return;
        }
        if (ballName.contains("heavy")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 5, 4, 11, 6, secondary);
            return;
        }
        if (ballName.contains("ancient")) {
            fillLocal(context, x, y, 3, 2, 13, 4, primary);
            fillLocal(context, x, y, 6, 3, 10, 5, secondary);
            fillLocal(context, x, y, 7, 2, 9, 7, secondary);
            return;
        }
        // Names that match no test get a band across rows 2 and 3 and a small block below it.
        fillLocal(context, x, y, 3, 2, 13, 4, primary);
        fillLocal(context, x, y, 6, 4, 10, 5, secondary);
    }

    /**
     * Fills a rectangle offset by x and y, skipping colours whose alpha byte is zero.
     */
    private static void fillLocal(class_332 context, int x, int y, int left, int top, int right, int bottom, int color) {
        if (((color >>> 24) & 0xFF) == 0) {
            return;
        }
        context.method_25294(x + left, y + top, x + right, y + bottom, color);
    }

    /**
     * Moves a colour toward a fixed opaque dark colour and then scales its alpha. stateDim 1 keeps
     * the colour as it is. For white at 0.56, each channel becomes about 10 + (255 - 10) × 0.56 ≈
     * 147.
     */
    private static int applyBallState(int color, float stateDim, float alpha) {
        int shaded = blend(0xFF0A0C10, color, stateDim);
        return withScaledAlpha(shaded, alpha);
    }

    /**
     * Interpolates each of the four ARGB channels separately, with t clamped to the range 0 to 1.
     * For example, blending opaque black with opaque white at 0.5 gives 127.5 per channel, which
     * rounds to 128.
     */
    private static int blend(int colorA, int colorB, float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        int aA = (colorA >>> 24) & 0xFF;
        int rA = (colorA >>> 16) & 0xFF;
        int gA = (colorA >>> 8) & 0xFF;
        int bA = colorA & 0xFF;
        int aB = (colorB >>> 24) & 0xFF;
        int rB = (colorB >>> 16) & 0xFF;
        int gB = (colorB >>> 8) & 0xFF;
        int bB = colorB & 0xFF;

        int a = Math.round(aA + (aB - aA) * clamped);
        int r = Math.round(rA + (rB - rA) * clamped);
        int g = Math.round(gA + (gB - gA) * clamped);
        int b = Math.round(bA + (bB - bA) * clamped);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiplies only the alpha byte and keeps RGB unchanged. For example, alpha 255 at a scale of
     * 0.5 becomes 128, and scales outside 0 to 1 are clamped.
     */
    private static int withScaledAlpha(int color, float alphaScale) {
        float clamped = Math.max(0.0f, Math.min(1.0f, alphaScale));
        int alpha = (color >>> 24) & 0xFF;
        int scaledAlpha = Math.round(alpha * clamped);
        return (scaledAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Pulls each style colour 5 to 14 percent toward a matching theme colour, so balls follow the
     * HUD theme but stay recognisable.
     */
    private static BallRenderStyle tintBallStyleForTheme(BallRenderStyle style, BattleUiThemePalette.Theme theme) {
        return new BallRenderStyle(
                blend(style.topBase(), theme.headerBgLight(), 0.10f),
                blend(style.topShade(), theme.headerBg(), 0.12f),
                blend(style.topHighlight(), theme.borderHighlight(), 0.14f),
                blend(style.patternPrimary(), theme.headerAccent(), 0.08f),
                blend(style.patternSecondary(), theme.headerText(), 0.05f)
        );
    }

    /**
     * Ball colours: the top-half base, shade and highlight, and the two pattern colours.
     */
    private record BallRenderStyle(int topBase, int topShade, int topHighlight,
                                   int patternPrimary, int patternSecondary) {
        /**
         * Picks colours by substring, first match wins. For example, "ultra_ball" gets the ultra
         * colours and any name without a listed word gets the default red top.
         */
        private static BallRenderStyle forBall(String ballName) {
            if (ballName.contains("ultra")) {
                return new BallRenderStyle(0xFF1A1C21, 0xFF0D0F13, 0xFF434852, 0xFFE2B442, 0xFFF4DC82);
            }
            if (ballName.contains("great")) {
                return new BallRenderStyle(0xFF3667D1, 0xFF274A99, 0xFF6E95F0, 0xFFE35F5C, 0xFFF5EDF0);
            }
            if (ballName.contains("master")) {
                return new BallRenderStyle(0xFF7B5ACD, 0xFF5E42A7, 0xFFB191F0, 0xFFE06AD6, 0xFFF7E9FD);
            }
            if (ballName.contains("luxury")) {
                return new BallRenderStyle(0xFF14161A, 0xFF08090D, 0xFF464A54, 0xFFD4A94A, 0xFFF8E29B);
            }
            if (ballName.contains("premier")) {
                return new BallRenderStyle(0xFFF3F4F6, 0xFFD7DAE0, 0xFFFFFFFF, 0xFFD85E67, 0xFFF6F6F8);
            }
            if (ballName.contains("heal")) {
                return new BallRenderStyle(0xFFE09ACC, 0xFFBF72A9, 0xFFF5CAE4, 0xFFF6F3F7, 0xFFFFFFFF);
            }
            if (ballName.contains("love")) {
                return new BallRenderStyle(0xFFE9A7C9, 0xFFC976A7, 0xFFF7D1E5, 0xFFE57AB0, 0xFFFFFFFF);
            }
            if (ballName.contains("dream")) {
                return new BallRenderStyle(0xFFDAA0DF, 0xFFAB6AB6, 0xFFF0D0F5, 0xFFF7E3FB, 0xFF8A68BF);
            }
            if (ballName.contains("dive")) {
                return new BallRenderStyle(0xFF2F82C8, 0xFF205A95, 0xFF7BC2F4, 0xFFD9F2FF, 0xFF76D7F4);
            }
            if (ballName.contains("quick")) {
                return new BallRenderStyle(0xFF3475D7, 0xFF23509A, 0xFF75A7F6, 0xFFF4D054, 0xFFF8ED9D);
            }
            if (ballName.contains("timer")) {
                return new BallRenderStyle(0xFFF0F2F5, 0xFFD5DAE2, 0xFFFFFFFF, 0xFFD65B57, 0xFF1D2026);
            }
            if (ballName.contains("repeat")) {
                return new BallRenderStyle(0xFFE2B047, 0xFFC17E31, 0xFFF5D985, 0xFFD75A4F, 0xFFF6E6AF);
            }
            if (ballName.contains("level")) {
                return new BallRenderStyle(0xFFE1B65A, 0xFFB98834, 0xFFF4D98F, 0xFF25282E, 0xFFD95F55);
            }
            if (ballName.contains("fast")) {
                return new BallRenderStyle(0xFFF0C25B, 0xFFC68C31, 0xFFF7DEA1, 0xFFDD5C4F, 0xFFF2E0A6);
            }
            if (ballName.contains("friend")) {
                return new BallRenderStyle(0xFF58A54C, 0xFF3D7A34, 0xFF96D48C, 0xFFD84D52, 0xFFF4F7F0);
            }
            if (ballName.contains("moon")) {
                return new BallRenderStyle(0xFF475C96, 0xFF2F3E6C, 0xFF8BA0DC, 0xFFE6C96A, 0xFFCBD5FF);
            }
            if (ballName.contains("net")) {
                return new BallRenderStyle(0xFF4B98AB, 0xFF2E6B79, 0xFF8ED6E6, 0xFF243545, 0xFFD8F0F6);
            }
            if (ballName.contains("dusk")) {
                return new BallRenderStyle(0xFF5E7641, 0xFF43562D, 0xFF93B36D, 0xFF1A1E1A, 0xFFC9E09D);
            }
            if (ballName.contains("lure")) {
                return new BallRenderStyle(0xFF4D8DD6, 0xFF2F5C9B, 0xFF8CC1F6, 0xFFD63E4A, 0xFFF0F7FF);
            }
            if (ballName.contains("beast")) {
                return new BallRenderStyle(0xFF1E2733, 0xFF0E141C, 0xFF5B6C82, 0xFFF3D34A, 0xFF4BA8FF);
            }
            if (ballName.contains("cherish")) {
                return new BallRenderStyle(0xFFC53C4A, 0xFF8B2631, 0xFFEA7F8A, 0xFFF1D06C, 0xFFFFFFFF);
            }
            if (ballName.contains("nest")) {
                return new BallRenderStyle(0xFF8AAE56, 0xFF68823D, 0xFFC8E09B, 0xFFE7BF67, 0xFFF2F0D0);
            }
            if (ballName.contains("safari") || ballName.contains("park")) {
                return new BallRenderStyle(0xFF7F8D45, 0xFF5B6330, 0xFFB9C97A, 0xFFD7C06A, 0xFFF3EBCB);
            }
            if (ballName.contains("sport")) {
                return new BallRenderStyle(0xFFB76440, 0xFF8B482E, 0xFFE29D77, 0xFFF3E8D3, 0xFFD55A4C);
            }
            if (ballName.contains("heavy")) {
                return new BallRenderStyle(0xFF737A86, 0xFF505761, 0xFFA7AFBB, 0xFF1D1F25, 0xFFE6ECF5);
            }
            if (ballName.contains("ancient")) {
                return new BallRenderStyle(0xFF8F7451, 0xFF665136, 0xFFC4A47C, 0xFFE6D1A4, 0xFF5A4735);
            }
            // The default style has zero-alpha pattern colours. poke_ball names never reach
            // pattern drawing anyway, because every pattern method returns early for them.
            return new BallRenderStyle(0xFFD65158, 0xFF9F323A, 0xFFF0959A, 0x00000000, 0x00000000);
        }
    }

    /** Strip path, namespace and file extension from a ball name for texture and style lookups. */
    private static String normalizeBallName(String ballName) {
        // Null or blank input becomes poke_ball, so every later lookup has a usable name.
        if (ballName == null || ballName.isBlank()) return "poke_ball";
        String normalized = ballName.toLowerCase();

        // Examples:
        //  - "cobblemon:poke_ball" -> "poke_ball"
        //  - "modid:path/to/great_ball.png" -> "great_ball"
        int slash = normalized.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < normalized.length()) {
            normalized = normalized.substring(slash + 1);
        }

        // The slash is handled before the colon. A trailing slash or colon leaves the text
        // unchanged, because the cut happens only when characters follow it.
        int colon = normalized.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < normalized.length()) {
            normalized = normalized.substring(colon + 1);
        }

        if (normalized.endsWith(".png")) {
            normalized = normalized.substring(0, normalized.length() - 4);
        }
        return normalized;
    }

    /**
     * Identify which team slot an active battle Pokemon occupies, by matching
     * its UUID against the actor's pokemon list.
     */
    private static Integer findTeamSlotIndex(Object actor, Object battlePokemon) {
        // Returns the list position of the Pokémon whose UUID equals the battle Pokémon's, or null
        // when either input lacks a UUID, the list cannot be read or nothing matches.
        if (actor == null || battlePokemon == null) return null;
        UUID targetUuid = getPokemonUuid(battlePokemon);
        if (targetUuid == null) return null;

        try {
            Object pokemonList = invokeNoArg(actor, "getPokemon");
            if (!(pokemonList instanceof Iterable<?> iterable)) return null;

            int idx = 0;
            for (Object pokemon : iterable) {
                if (pokemon != null) {
                    UUID pokemonUuid = getPokemonUuid(pokemon);
                    if (targetUuid.equals(pokemonUuid)) {
                        return idx;
                    }
                }
                // Null entries still advance the index, so the result matches the list position.
                idx++;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Guesses the team slot from species and form against the server-sent slot names, preferring
     * slots not yet revealed. It returns null when the active species is unknown or no slot
     * matches.
     */
    private static Integer findTeamSlotByActiveSpecies(UUID actorUuid, Object battlePokemon) {
        String activeSpecies = extractNormalizedSpeciesId(battlePokemon);
        if (activeSpecies == null || activeSpecies.isBlank()) return null;
        String activeForm = extractNormalizedFormId(battlePokemon);

        Integer bestUnrevealed = null;
        int bestUnrevealedScore = Integer.MIN_VALUE;
        Integer bestAny = null;
        int bestAnyScore = Integer.MIN_VALUE;

        for (int i = 0; i < 6; i++) {
            String slotSpecies = TeamBallClientData.getSpeciesName(actorUuid, i);
            if (slotSpecies == null || slotSpecies.isBlank()) continue;
            if (!activeSpecies.equals(extractNormalizedSpeciesId(slotSpecies))) continue;

            // A species match scores 1. When both forms are known, a form match adds 2 and a form
            // mismatch drops the slot.
            int score = 1;
            if (activeForm != null && !activeForm.isBlank()) {
                String slotForm = extractNormalizedSpeciesId(TeamBallClientData.getFormName(actorUuid, i));
                if (slotForm != null && !slotForm.isBlank()) {
                    if (!activeForm.equals(slotForm)) continue;
                    score += 2;
                }
            }

            // Uses a strict greater-than test, so ties keep the lowest index. For example, with
            // two matching slots 1 and 3 where slot 1 is already revealed, the result is 3. If
            // both are revealed, the result is 1 from bestAny.
            if (!TeamBallClientData.isRevealed(actorUuid, i) && score > bestUnrevealedScore) {
                bestUnrevealed = i;
                bestUnrevealedScore = score;
            }
            if (score > bestAnyScore) {
                bestAny = i;
                bestAnyScore = score;
            }
        }
        return bestUnrevealed != null ? bestUnrevealed : bestAny;
    }

    /**
     * Tries the species' showdownId, then getName, then toString, moving on only when a call fails
     * and stopping at the first non-null value. Any failure getting the species returns null.
     */
    private static String extractNormalizedSpeciesId(Object battlePokemon) {
        if (battlePokemon == null) return null;
        try {
            Object speciesObj = invokeNoArg(battlePokemon, "getSpecies");
            if (speciesObj == null) return null;
            try {
                Object idObj = invokeNoArg(speciesObj, "showdownId");
                if (idObj != null) {
                    return extractNormalizedSpeciesId(idObj.toString());
                }
            } catch (Exception ignored) {
            }
            try {
                Object nameObj = invokeNoArg(speciesObj, "getName");
                if (nameObj != null) {
                    return extractNormalizedSpeciesId(nameObj.toString());
                }
            } catch (Exception ignored) {
            }
            return extractNormalizedSpeciesId(speciesObj.toString());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Same steps as the species lookup, applied to the form object. The same string normalizer is
     * used, so forms and species compare in the same format.
     */
    private static String extractNormalizedFormId(Object battlePokemon) {
        if (battlePokemon == null) return null;
        try {
            Object formObj = invokeNoArg(battlePokemon, "getForm");
            if (formObj == null) return null;
            try {
                Object idObj = invokeNoArg(formObj, "showdownId");
                if (idObj != null) {
                    return extractNormalizedSpeciesId(idObj.toString());
                }
            } catch (Exception ignored) {
            }
            try {
                Object nameObj = invokeNoArg(formObj, "getName");
                if (nameObj != null) {
                    return extractNormalizedSpeciesId(nameObj.toString());
                }
            } catch (Exception ignored) {
            }
            return extractNormalizedSpeciesId(formObj.toString());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Lowercases and trims the text, cuts before the first colon and after the last slash, then
     * keeps only letters and digits. For example, "cobblemon:Mr. Mime" becomes "mrmime". Text that
     * ends up empty gives null.
     */
    private static String extractNormalizedSpeciesId(String rawSpecies) {
        if (rawSpecies == null) return null;
        String cleaned = rawSpecies.trim().toLowerCase();
        if (cleaned.isBlank()) return null;

        int colon = cleaned.indexOf(':');
        if (colon >= 0 && colon + 1 < cleaned.length()) {
            cleaned = cleaned.substring(colon + 1);
        }
        int slash = cleaned.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < cleaned.length()) {
            cleaned = cleaned.substring(slash + 1);
        }
        cleaned = cleaned.replaceAll("[^a-z0-9]", "");
        return cleaned.isBlank() ? null : cleaned;
    }

    /**
     * Returns the result of getUuid only when it is a UUID, and null on any failure.
     */
    private static UUID getPokemonUuid(Object pokemon) {
        if (pokemon == null) return null;
        try {
            Object uuidObj = invokeNoArg(pokemon, "getUuid");
            if (!(uuidObj instanceof UUID uuid)) return null;
            return uuid;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Maps the local player's party Pokémon UUIDs to caught ball names. Entries are added or
     * overwritten, never removed.
     */
    private static final Map<UUID, String> LOCAL_BALL_CACHE = new HashMap<>();
    private static long lastLocalCacheUpdate = 0;
    /**
     * Minimum gap between rebuilds, so failed lookups for Pokémon outside the party cost only a
     * time check most of the time.
     */
    private static final long LOCAL_CACHE_UPDATE_INTERVAL_MS = 2000; // Update every 2 seconds

    /**
     * Build/refresh the local player's party UUID -> caught ball name cache,
     * at most once per update interval.
     */
    private static void updateLocalBallCache() {
        long now = System.currentTimeMillis();
        if (now - lastLocalCacheUpdate < LOCAL_CACHE_UPDATE_INTERVAL_MS) {
            return;
        }
        // The timestamp is set before the work, so a failed rebuild also waits the full interval
        // before trying again.
        lastLocalCacheUpdate = now;

        try {
            class_310 mc = class_310.method_1551();
            // Without a player or a world there is no party to read.
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            // Cobblemon's getParty takes a server player or, as here, the player's UUID and the
            // registries.
            Object party = Cobblemon.INSTANCE.getStorage().getParty(mc.field_1724.method_5667(), mc.field_1687.method_30349());

            // The party is walked through its iterator method, found by reflection.
            Object iter = invokeNoArg(party, "iterator");
            if (!(iter instanceof Iterator<?> it)) return;
            while (it.hasNext()) {
                Object pokemon = it.next();
                if (pokemon == null) continue;
                Object uuidObj = invokeNoArg(pokemon, "getUuid");
                if (!(uuidObj instanceof UUID uuid)) continue;
                Object caughtBall = invokeNoArg(pokemon, "getCaughtBall");
                if (caughtBall == null) continue;

                String ballName = "poke_ball";
                // The ball's registry path is preferred (ResourceLocation's getPath, method_12832 at
                // runtime). If getName or method_12832 throws, toString is used, lower-cased with
                // spaces turned into underscores. If they only return null, the name stays poke_ball.
                try {
                    Object nameObj = invokeNoArg(caughtBall, "getName");
                    if (nameObj != null) {
                        Object pathObj = invokeNoArg(nameObj, "method_12832");
                        if (pathObj != null) ballName = pathObj.toString();
                    }
                } catch (Exception ignored) {
                    ballName = caughtBall.toString().toLowerCase().replace(" ", "_");
                }
                LOCAL_BALL_CACHE.put(uuid, ballName);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Get ball texture by Pokemon UUID, using cached local data only.
     */
    private static class_2960 getBallTextureByUuid(Object pokemon) {
        // Returns the texture for the Pokémon's caught ball, looked up only in the local party
        // cache. Any miss or failure gives the default poke_ball texture.
        if (pokemon == null) return getDefaultBallTexture();

        try {
            Object uuidObj = invokeNoArg(pokemon, "getUuid");
            if (!(uuidObj instanceof UUID uuid)) return getDefaultBallTexture();

            // UUID cache (local player's party)
            String ballName = LOCAL_BALL_CACHE.get(uuid);
            if (ballName != null) {
                return getBallTextureByName(ballName);
            }
            // A cache miss triggers a rebuild, which may be skipped by the 2-second throttle, and
            // then one more lookup.
            updateLocalBallCache();
            ballName = LOCAL_BALL_CACHE.get(uuid);
            if (ballName != null) {
                return getBallTextureByName(ballName);
            }
        } catch (Exception ignored) {
        }

        return getDefaultBallTexture();
    }

    /**
     * Get ball texture for the specified ball type.
     */
    private static class_2960 getBallTextureByName(String ballName) {
        // Normalizes the name first, so "cobblemon:great_ball" and "great_ball.png" share one
        // cache entry and one texture path.
        String simpleName = normalizeBallName(ballName);

        if (!BALL_TEXTURES.containsKey(simpleName)) {
            class_2960 texture = class_2960.method_60655("cobblemon-battle-extras",
                    "textures/icons/balls/" + simpleName + ".png");
            BALL_TEXTURES.put(simpleName, texture);
        }

        return BALL_TEXTURES.get(simpleName);
    }

    /**
     * Get default ball texture
     */
    private static class_2960 getDefaultBallTexture() {
        // Shares the poke_ball entry in BALL_TEXTURES with getBallTextureByName.
        String defaultBall = "poke_ball";
        if (!BALL_TEXTURES.containsKey(defaultBall)) {
            BALL_TEXTURES.put(defaultBall, class_2960.method_60655("cobblemon-battle-extras",
                    "textures/icons/balls/poke_ball.png"));
        }
        return BALL_TEXTURES.get(defaultBall);
    }

    /**
     * Successful reflective lookups, keyed by class, method name and parameter types.
     */
    private static final Map<String, Method> METHOD_CACHE = new HashMap<>();
    /**
     * Keys whose lookup failed, so getMethod is not asked again for the same class and name.
     */
    private static final Set<String> METHOD_CACHE_MISS = new HashSet<>();
    /**
     * Slot lists per side, actor and layout, used by getRenderedBallSlots.
     */
    private static final Map<String, CachedRenderedSlots> RENDERED_SLOT_CACHE = new HashMap<>();

    /**
     * Looks up a public method, including inherited ones, by exact parameter types and remembers
     * both hits and misses. Returns null for a null owner or a missing method.
     */
    private static Method findMethodCached(Class<?> owner, String methodName, Class<?>... parameterTypes) {
        if (owner == null) {
            return null;
        }
        String key = buildMethodKey(owner, methodName, parameterTypes);
        Method cached = METHOD_CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        if (METHOD_CACHE_MISS.contains(key)) {
            return null;
        }

        try {
            Method method = owner.getMethod(methodName, parameterTypes);
            METHOD_CACHE.put(key, method);
            return method;
        } catch (NoSuchMethodException ignored) {
            METHOD_CACHE_MISS.add(key);
            return null;
        }
    }

    /**
     * Example key: "java.lang.Object#toString()". The parameter type names are joined with commas
     * inside the parentheses.
     */
    private static String buildMethodKey(Class<?> owner, String methodName, Class<?>... parameterTypes) {
        StringBuilder key = new StringBuilder(owner.getName())
                .append('#')
                .append(methodName)
                .append('(');
        for (int i = 0; i < parameterTypes.length; i++) {
            if (i > 0) {
                key.append(',');
            }
            key.append(parameterTypes[i].getName());
        }
        return key.append(')').toString();
    }

    /**
     * Calls a public no-argument method by name on the target's runtime class. A null target gives
     * null, and a missing method throws NoSuchMethodException. Exceptions thrown by the call come
     * out wrapped as reflective exceptions, which the callers above catch.
     */
    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        if (target == null) {
            return null;
        }
        Method method = findMethodCached(target.getClass(), methodName);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "#" + methodName + "()");
        }
        return method.invoke(target);
    }
}
