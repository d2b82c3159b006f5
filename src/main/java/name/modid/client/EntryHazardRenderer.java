/*
 * Draws entry hazard icons for both battle sides on the HUD while a Cobblemon battle is active.
 * init registers a render callback that swallows any error. render reads per-side hazard layer
 * counts from BattleMessageSubscriber and picks an anchor from the battle format and the tile
 * style. It passes each side to renderHazards, which stacks one row per hazard downward. The
 * opponent's anchor is measured from the right screen edge and its rows are right-aligned.
 * Hovering an icon shows its tooltip.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

/**
 * Renders entry hazard icons (Stealth Rock, Spikes, Toxic Spikes, Sticky Web)
 */
public class EntryHazardRenderer {

    /**
     * Texture identifiers for each hazard icon, built once and reused every frame.
     */
    private static final net.minecraft.class_2960 TEXTURE_STEALTH_ROCK =
        net.minecraft.class_2960.method_60654("cobblemon-battle-extras:textures/gui/stealth_rock.png");
    private static final net.minecraft.class_2960 TEXTURE_SPIKES =
        net.minecraft.class_2960.method_60654("cobblemon-battle-extras:textures/gui/spikes.png");
    private static final net.minecraft.class_2960 TEXTURE_TOXIC_SPIKES =
        net.minecraft.class_2960.method_60654("cobblemon-battle-extras:textures/gui/toxic_spikes.png");
    private static final net.minecraft.class_2960 TEXTURE_STICKY_WEB =
        net.minecraft.class_2960.method_60654("cobblemon-battle-extras:textures/gui/stickyweb.png");

    /**
     * Icons are drawn at 16x16 from a 64x64 source image, so each texture is scaled down by four.
     * The spacing separates icons within a row and also rows within the stack.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXTURE_SIZE = 64;
    private static final int ICON_SPACING = 2;

    /**
     * Single-battle anchors: the player's X counts from the left edge, and the opponent's X pad is
     * subtracted from the screen width, so both columns sit 70 pixels in from their edges.
     */
    private static final int PLAYER_X_SINGLE = 70;
    private static final int PLAYER_Y_SINGLE = 45;
    private static final int OPPONENT_X_RIGHT_PAD_SINGLE = 70;
    private static final int OPPONENT_Y_SINGLE = 45;
    /**
     * Extra downward shift used only in single battles with custom top tiles, e.g. Y 45 becomes
     * 53.
     */
    private static final int CUSTOM_TILE_SINGLE_Y_OFFSET = 8;

    /**
     * Double-battle anchors, used directly unless custom top tiles replace the Y.
     */
    private static final int PLAYER_X_DOUBLE = 6;
    private static final int PLAYER_Y_DOUBLE = 78;
    private static final int OPPONENT_X_RIGHT_PAD_DOUBLE = 6;
    private static final int OPPONENT_Y_DOUBLE = 78;

    /**
     * Triple-battle anchors, used directly unless custom top tiles replace the Y.
     */
    private static final int PLAYER_X_TRIPLE = 6;
    private static final int PLAYER_Y_TRIPLE = 114;
    private static final int OPPONENT_X_RIGHT_PAD_TRIPLE = 6;
    private static final int OPPONENT_Y_TRIPLE = 114;

    /**
     * Used only for doubles and triples with custom tiles. The strip offset is added below the
     * lowest tile when edge stat tabs are on, then the format's pad is added.
     */
    private static final int CUSTOM_TILE_COMPACT_STAGE_STRIP_OFFSET = 18;
    private static final int CUSTOM_TILE_DOUBLE_HAZARD_PAD = 10;
    private static final int CUSTOM_TILE_TRIPLE_HAZARD_PAD = 6;

    public static void init() {
        // The Throwable catch means an error anywhere in render skips the hazard icons for that
        // frame instead of escaping into the HUD pass.
        Services.EVENTS.registerHudRender((graphics, tickDelta) -> {
            try {
                render(graphics);
            } catch (Throwable e) {
                // silently ignore - prevents crashes from breaking HUD entirely
            }
        });
        CobblemonBattleInfoClient.debug("EntryHazardRenderer initialized");
    }

    private static void render(net.minecraft.class_332 graphics) {
        // Checked every frame, so toggling the option takes effect without re-registering the
        // callback.
        if (!BattleExtrasConfig.isEntryHazardsEnabled()) return;

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;

        int pokemonPerSide = battle.getBattleFormat().getBattleType().getPokemonPerSide();
        boolean isCompact = pokemonPerSide > 1;

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();

        // When tooltips cannot render, both coordinates become NaN and go to the hover test
        // instead of real positions.
        double mouseX = BattleHudTooltipHelper.canRenderTooltips(mc) ? BattleHudTooltipHelper.getMouseGuiX(mc) : Double.NaN;
        double mouseY = BattleHudTooltipHelper.canRenderTooltips(mc) ? BattleHudTooltipHelper.getMouseGuiY(mc) : Double.NaN;
        float opacity = BattleOpacityHelper.getBattleOpacity();

        // Each map goes from hazard name to layer count; a null or empty map draws nothing for
        // that side.
        Map<String, Integer> playerHazards = BattleMessageSubscriber.getHazardsForSide("player");
        Map<String, Integer> opponentHazards = BattleMessageSubscriber.getHazardsForSide("opponent");

        // Any per-side count other than 2 or 3 falls back to the single-battle anchor, e.g. 1
        // gives (70, 45).
        int playerX = switch (pokemonPerSide) {
            case 2 -> PLAYER_X_DOUBLE;
            case 3 -> PLAYER_X_TRIPLE;
            default -> PLAYER_X_SINGLE;
        };
        int playerY = switch (pokemonPerSide) {
            case 2 -> PLAYER_Y_DOUBLE;
            case 3 -> PLAYER_Y_TRIPLE;
            default -> PLAYER_Y_SINGLE;
        };
        // With custom top tiles, singles only shift down by 8, while doubles and triples replace Y
        // with a value computed from the actual tile bounds.
        if (pokemonPerSide == 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            playerY += CUSTOM_TILE_SINGLE_Y_OFFSET;
        } else if (pokemonPerSide > 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            playerY = resolveCompactCustomTileHazardY(mc, battle, true, pokemonPerSide);
        }
        renderHazards(graphics, mc, playerHazards, playerX, playerY, false, opacity, isCompact, mouseX, mouseY);

        int opponentXPad = switch (pokemonPerSide) {
            case 2 -> OPPONENT_X_RIGHT_PAD_DOUBLE;
            case 3 -> OPPONENT_X_RIGHT_PAD_TRIPLE;
            default -> OPPONENT_X_RIGHT_PAD_SINGLE;
        };
        int opponentY = switch (pokemonPerSide) {
            case 2 -> OPPONENT_Y_DOUBLE;
            case 3 -> OPPONENT_Y_TRIPLE;
            default -> OPPONENT_Y_SINGLE;
        };
        if (pokemonPerSide == 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            opponentY += CUSTOM_TILE_SINGLE_Y_OFFSET;
        } else if (pokemonPerSide > 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            opponentY = resolveCompactCustomTileHazardY(mc, battle, false, pokemonPerSide);
        }
        // Opponent X is the right edge of its column; e.g. width 427 minus the single pad 70 gives
        // 357, and icons are drawn ending at that X.
        int opponentX = screenWidth - opponentXPad;
        renderHazards(graphics, mc, opponentHazards, opponentX, opponentY, true, opacity, isCompact, mouseX, mouseY);
    }

    /**
     * Finds a Y just below the lowest custom tile on one side. It starts from the format's default
     * Y and keeps the max of each tile's bottom, so the result never lies above the default. If
     * the side is missing, it returns the default with no padding. E.g. doubles with tile bottoms
     * 60 and 95 gives max(78, 95) = 95, plus 18 with edge tabs = 113, plus the pad 10 = 123.
     */
    private static int resolveCompactCustomTileHazardY(net.minecraft.class_310 mc, ClientBattle battle,
                                                       boolean playerSide, int pokemonPerSide) {
        ClientBattleSide side = playerSide ? BattleSideHelper.getPlayerSide(battle)
                : BattleSideHelper.getOpponentSide(battle);
        if (side == null) {
            return switch (pokemonPerSide) {
                case 2 -> playerSide ? PLAYER_Y_DOUBLE : OPPONENT_Y_DOUBLE;
                case 3 -> playerSide ? PLAYER_Y_TRIPLE : OPPONENT_Y_TRIPLE;
                default -> playerSide ? PLAYER_Y_SINGLE : OPPONENT_Y_SINGLE;
            };
        }

        // rank grows only for slots that hold a battle Pokemon, so an empty slot does not shift
        // the rank passed for later tiles.
        int rank = 0;
        int bottomY = switch (pokemonPerSide) {
            case 2 -> playerSide ? PLAYER_Y_DOUBLE : OPPONENT_Y_DOUBLE;
            case 3 -> playerSide ? PLAYER_Y_TRIPLE : OPPONENT_Y_TRIPLE;
            default -> playerSide ? PLAYER_Y_SINGLE : OPPONENT_Y_SINGLE;
        };
        for (var actor : side.getActors()) {
            for (var activePokemon : actor.getActivePokemon()) {
                if (activePokemon.getBattlePokemon() == null) {
                    continue;
                }

                CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(
                        mc,
                        battle,
                        activePokemon,
                        playerSide,
                        rank,
                        true
                );
                bottomY = Math.max(bottomY, placement.y() + placement.height());
                rank++;
            }
        }

        if (BattleExtrasConfig.useEdgeStatTabs()) {
            bottomY += CUSTOM_TILE_COMPACT_STAGE_STRIP_OFFSET;
        }
        // Any count other than 2 gets the triple pad; this method is reached only with more than
        // one Pokemon per side.
        return bottomY + (pokemonPerSide == 2 ? CUSTOM_TILE_DOUBLE_HAZARD_PAD : CUSTOM_TILE_TRIPLE_HAZARD_PAD);
    }

    /**
     * Draws rows in a fixed order: Stealth Rock, Spikes, Toxic Spikes, Sticky Web. Each hazard
     * with a positive count takes one row and pushes the next row down 18 pixels, so absent
     * hazards leave no gap. When alignRight is set, x is the right edge and each row's width is
     * subtracted from it.
     */
    private static void renderHazards(net.minecraft.class_332 graphics,
                                      net.minecraft.class_310 mc,
                                      Map<String, Integer> hazards,
                                      int x, int y, boolean alignRight,
                                      float opacity, boolean isCompact,
                                      double mouseX, double mouseY) {
        if (hazards == null || hazards.isEmpty()) return;

        int offsetY = 0;

        Integer stealthRock = hazards.get("Stealth Rock");
        if (stealthRock != null && stealthRock > 0) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(graphics, TEXTURE_STEALTH_ROCK, drawX, y + offsetY, opacity, mouseX, mouseY,
                    net.minecraft.class_2561.method_43470("Stealth Rock"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        Integer spikes = hazards.get("Spikes");
        if (spikes != null && spikes > 0) {
            // One icon per layer, capped at three; e.g. 3 layers span 3*16+2*2 = 52, so a
            // right-aligned row starts at x-52. The tooltip still shows the uncapped count.
            int iconCount = Math.min(spikes, 3);
            int totalWidth = iconCount * ICON_SIZE + (iconCount - 1) * ICON_SPACING;
            int startX = alignRight ? x - totalWidth : x;
            for (int i = 0; i < iconCount; i++) {
                int iconX = startX + i * (ICON_SIZE + ICON_SPACING);
                renderIconWithTooltip(graphics, TEXTURE_SPIKES, iconX, y + offsetY, opacity, mouseX, mouseY,
                        net.minecraft.class_2561.method_43470(formatLayerTooltip("Spikes", spikes)));
            }
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        Integer toxicSpikes = hazards.get("Toxic Spikes");
        if (toxicSpikes != null && toxicSpikes > 0) {
            // Capped at two icons; 2 layers span 2*16+2 = 34 pixels.
            int iconCount = Math.min(toxicSpikes, 2);
            int totalWidth = iconCount * ICON_SIZE + (iconCount - 1) * ICON_SPACING;
            int startX = alignRight ? x - totalWidth : x;
            for (int i = 0; i < iconCount; i++) {
                int iconX = startX + i * (ICON_SIZE + ICON_SPACING);
                renderIconWithTooltip(graphics, TEXTURE_TOXIC_SPIKES, iconX, y + offsetY, opacity, mouseX, mouseY,
                        net.minecraft.class_2561.method_43470(formatLayerTooltip("Toxic Spikes", toxicSpikes)));
            }
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        Integer stickyWeb = hazards.get("Sticky Web");
        if (stickyWeb != null && stickyWeb > 0) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(graphics, TEXTURE_STICKY_WEB, drawX, y + offsetY, opacity, mouseX, mouseY,
                    net.minecraft.class_2561.method_43470("Sticky Web"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }
    }

    private static String formatLayerTooltip(String label, int layers) {
        // Clamped to at least 1, e.g. ("Spikes", 2) gives "Spikes x2".
        return label + " x" + Math.max(1, layers);
    }

    private static void renderIconWithTooltip(net.minecraft.class_332 graphics, net.minecraft.class_2960 texture,
                                              int x, int y, float opacity, double mouseX, double mouseY,
                                              net.minecraft.class_2561 tooltip) {
        renderIcon(graphics, texture, x, y, opacity);
        // The hover box is the icon's own 16x16 area at its drawn position, so each icon in a
        // multi-icon row is tested separately.
        if (BattleHudTooltipHelper.isHovered(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE)) {
            BattleHudTooltipHelper.renderCompactThemedTooltip(graphics, tooltip, mouseX, mouseY);
        }
    }

    private static void renderIcon(net.minecraft.class_332 graphics, net.minecraft.class_2960 texture,
                                   int x, int y, float opacity) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        var abstractTexture = mc.method_1531().method_34590(texture, net.minecraft.class_1047.method_4540());
        // Sets the texture's filtering flags before it is bound and drawn.
        abstractTexture.method_4527(true, false);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Opacity is applied as shader alpha, with blending enabled so partial values show
        // through.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);

        // Draws the full 64x64 source region scaled into a 16x16 box at (x, y).
        graphics.method_25293(texture,
                x, y,
                ICON_SIZE, ICON_SIZE,
                0f, 0f,
                ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

        // Resets the shader color so later HUD draws are not tinted by this icon's opacity.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
