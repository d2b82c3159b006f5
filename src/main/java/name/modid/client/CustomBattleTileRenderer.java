/*
 * Draws one battle tile per active battler: a themed panel, a portrait, a name row, a health bar,
 * type or tera icons, a status pill, a speed readout and, in formats with several actors per side,
 * an actor label. renderTile is the entry point. It first places the tile and advances its slide
 * animation. It then takes a short-lived snapshot of the values that cost more to work out (types,
 * tera and mega state, status text, speed text and their measured widths) and lays out the bottom
 * row from those widths. Snapshots, measured text widths, resolved theme colors and the
 * reflectively found portrait method live in static fields shared by all tiles. Many lookups go
 * through reflection and swallow failures, so a missing member yields null, zero or nothing drawn.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.platform.Services;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Static-only utility holding the shared caches; the private constructor keeps it from being
 * instantiated.
 */
public final class CustomBattleTileRenderer {
    /**
     * Compact and normal heights must match the vertical spacing in both placement methods, or
     * stacked tiles overlap.
     */
    private static final int COMPACT_TILE_HEIGHT = 32;
    private static final int NORMAL_TILE_HEIGHT = 40;

    /**
     * The sheet holds type icons side by side in one row, each TYPE_ICON_SIZE square; 648 / 36
     * gives 18 columns.
     */
    private static final class_2960 TYPE_SPRITE_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final class_2960 MEGA_ICON = class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");
    private static final String MEGA_SHOWDOWN_TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
    /**
     * Read once at class load, so the tera icon path is chosen or skipped for the whole session.
     */
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");
    private static final int TYPE_ICON_SIZE = 36;
    private static final int TYPE_SHEET_WIDTH = 648;
    private static final int TERA_ICON_SIZE = 32;
    /**
     * Tera icons are drawn at this size from a TERA_ICON_SIZE source, and this is also the whole
     * type-row width when a tera icon replaces the type icons.
     */
    private static final int TERA_DISPLAY_SIZE = 12;
    private static final int MEGA_ICON_SIZE = 64;
    private static final int MEGA_DISPLAY_SIZE = 9;
    private static final int STATUS_TEXT = 0xFFFFFFFF;
    private static final int OWNED_MARK = 0xFFE8D06B;
    private static final int HEADER_HEIGHT = 10;
    /**
     * Snapshots older than this many milliseconds are rebuilt, so changes in stats, status or
     * types reach the tile within a quarter second.
     */
    private static final long TILE_RENDER_CACHE_TTL_MS = 250L;
    /**
     * When the cache reaches this size it is cleared wholesale rather than evicting single
     * entries.
     */
    private static final int MAX_TILE_RENDER_CACHE_ENTRIES = 32;

    /**
     * Same wholesale-clear rule as the tile cache, applied to measured text widths.
     */
    private static final int MAX_TEXT_WIDTH_CACHE_ENTRIES = 512;
    /**
     * Only meaningful once drawPosablePortraitResolved is true; it stays null if no matching
     * overload was found.
     */
    private static Method drawPosablePortraitMethod;
    /**
     * Set before the lookup runs, so a failed lookup is never retried and portraits stay off for
     * the session.
     */
    private static boolean drawPosablePortraitResolved = false;

    /**
     * Keyed by buildTileRenderCacheKey; values expire by time and the whole map is dropped at the
     * size cap.
     */
    private static final Map<String, TileRenderSnapshot> TILE_RENDER_CACHE = new HashMap<>();
    /**
     * Keyed by scale and text, so the same string at two scales takes two entries.
     */
    private static final Map<String, Integer> TEXT_WIDTH_CACHE = new HashMap<>();
    /**
     * Compared by identity with the active theme; a different theme instance forces recomputation
     * of cachedResolvedTileTheme.
     */
    private static BattleUiThemePalette.Theme cachedTileTheme;
    private static TileThemeColors cachedResolvedTileTheme;

    private CustomBattleTileRenderer() {
    }

    /**
     * Immutable bundle of per-tile values computed in getTileRenderSnapshot; widths are stored
     * already scaled for the text scale in force when it was built.
     */
    private static final class TileRenderSnapshot {
        /**
         * Absolute wall-clock time in milliseconds; the snapshot is reused while expiresAt >= now.
         */
        private final long expiresAt;
        private final String speciesName;
        private final String displayName;
        /**
         * Null when no speed could be resolved; renderTile then omits the speed badge and leaves
         * its width at 0.
         */
        private final SpeedInfo speedInfo;
        private final int speedTextWidth;
        /**
         * An unmodifiable copy, never null; empty when no types were resolved.
         */
        private final List<ElementalType> types;
        private final String teraTypeName;
        private final boolean megaEvolved;
        /**
         * Width of the icon row as drawn: TERA_DISPLAY_SIZE when a tera icon replaces the types,
         * otherwise 10 per non-null type plus 1 between.
         */
        private final int typeWidth;
        private final String statusText;
        /**
         * Zero when statusText is null or blank, which also keeps the pill from being counted in
         * the layout.
         */
        private final int statusWidth;

        private TileRenderSnapshot(
                long expiresAt,
                String speciesName,
                String displayName,
                SpeedInfo speedInfo,
                int speedTextWidth,
                List<ElementalType> types,
                String teraTypeName,
                boolean megaEvolved,
                int typeWidth,
                String statusText,
                int statusWidth
        ) {
            this.expiresAt = expiresAt;
            this.speciesName = speciesName;
            this.displayName = displayName;
            this.speedInfo = speedInfo;
            this.speedTextWidth = speedTextWidth;
            this.types = types;
            this.teraTypeName = teraTypeName;
            this.megaEvolved = megaEvolved;
            this.typeWidth = typeWidth;
            this.statusText = statusText;
            this.statusWidth = statusWidth;
        }
    }

    /**
     * Draws one tile and returns early, drawing nothing, when the active battler, the current
     * battle, its battle pokemon or mc.field_1724 is null. The order matters: placement and
     * animation come first, then the snapshot, then the panel and portrait underneath, then the
     * text rows on top. The bottom row is laid out from the snapshot widths so that the types,
     * status and speed do not collide. Left tiles put the portrait on the left and grow content
     * rightward; right tiles mirror this.
     */
    public static void renderTile(
            class_332 gui,
            float tickDelta,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            PokedexEntryProgress dexState,
            boolean hasCommand,
            boolean isHovered,
            boolean isCompact
    ) {
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        class_310 mc = class_310.method_1551();
        if (battle == null || battlePokemon == null || mc.field_1724 == null) {
            return;
        }

        // Also advances the slide animation, so it must run once per frame for each tile even when
        // the rest would be skipped.
        TilePlacement placement = updateAnimationAndGetPlacement(
                mc,
                battle,
                activeBattlePokemon,
                left,
                rank,
                isCompact,
                tickDelta
        );
        // The animated x is a float and is rounded here; y, width and height are fixed by the
        // layout.
        int tileX = Math.round(placement.x());
        int tileY = placement.y();
        int tileWidth = placement.width();
        int tileHeight = placement.height();

        // The portrait sizes 19 and 28 are also tested by value later (translate offset and mega
        // badge size), so changing them here means changing those checks too.
        int portraitSize = isCompact ? 19 : 28;
        int portraitInset = isCompact ? 4 : 5;
        int portraitX = left ? tileX + portraitInset : tileX + tileWidth - portraitInset - portraitSize;
        int portraitY = tileY + (isCompact ? 5 : 7);
        // Six pixels of padding separate the content from the portrait and from the far edge of
        // the tile.
        int contentX = left ? portraitX + portraitSize + 6 : tileX + 6;
        int contentRight = left ? tileX + tileWidth - 6 : portraitX - 6;
        // Content is never narrower than 40 pixels even if the tile is too narrow, so text can run
        // past the edge instead of collapsing.
        int contentWidth = Math.max(40, contentRight - contentX);
        float opacity = BattleOpacityHelper.getBattleOpacity();
        float textScale = isCompact ? 0.80F : 0.85F;
        TileThemeColors colors = resolveTileThemeColors();
        // Speed text is 0.1 smaller than the other text but never below 0.6; compact gives 0.70,
        // normal 0.75.
        float speedTextScale = Math.max(0.6F, textScale - 0.1F);

        // These two strings are the side keys shared with the message subscriber, the tracker and
        // the type lookup; getTileRenderSnapshot compares against "player".
        String side = left ? "player" : "opponent";

        // The cache key includes isCompact, and both text scales follow from isCompact alone, so
        // the cached widths always match the scales used below.
        TileRenderSnapshot snapshot = getTileRenderSnapshot(
                mc.field_1772,
                activeBattlePokemon,
                battlePokemon,
                side,
                isCompact,
                textScale,
                speedTextScale
        );
        String displayName = snapshot.displayName;

        drawPanel(gui, tileX, tileY, tileWidth, tileHeight, isHovered, hasCommand, opacity, colors);
        drawPortraitFrame(gui, portraitX, portraitY, portraitSize, opacity, colors);
        // Portraits on the right-hand side are reversed so that both sides face inward.
        renderPortrait(gui, battlePokemon.getSpecies(), battlePokemon.getState(), portraitX, portraitY, portraitSize, !left, tickDelta);
        if (snapshot.megaEvolved) {
            renderMegaPortraitBadge(gui, portraitX, portraitY, portraitSize, left, opacity);
        }

        renderNameRow(gui, mc.field_1772, displayName, battlePokemon.getLevel(), battlePokemon.getGender(), dexState == PokedexEntryProgress.CAUGHT, contentX, tileY + (isCompact ? 2 : 3), contentWidth, opacity, colors, textScale);
        renderHealthBar(gui, mc.field_1772, battlePokemon, contentX, tileY + (isCompact ? 14 : 18), contentWidth, left, opacity, colors, textScale);

        // Bottom row sits 12 (compact) or 14 pixels above the tile's bottom edge.
        int bottomRowY = tileY + tileHeight - (isCompact ? 12 : 14);
        SpeedInfo speedInfo = snapshot.speedInfo;
        int speedWidth = 0;
        // Without speed info, speedX stays at the content edge and speedWidth at 0, which later
        // removes the speed gap from the layout.
        int speedX = left ? contentRight : contentX;
        if (speedInfo != null) {
            int speedLabelWidth = getScaledTextWidth(mc.field_1772, "SPD", speedTextScale);

            // Player tiles get a slightly wider speed badge than opponent tiles.
            int minSpeedWidth = left
                    ? (speedLabelWidth + snapshot.speedTextWidth + 12)
                    : (speedLabelWidth + snapshot.speedTextWidth + 10);
            // The width is at least 32 (player) or 36 (opponent) and at most 40 plus the value
            // width. Example on the player side with label width 14 and value width 20: the
            // minimum is 46, max(46, 32) is 46, min(46, 60) is 46.
            speedWidth = Math.min(Math.max(minSpeedWidth, left ? 32 : 36), 40 + snapshot.speedTextWidth);
            // Player badges are right-aligned at contentRight; opponent badges start at contentX.
            speedX = left ? contentRight - speedWidth : contentX;
        }

        List<ElementalType> types = snapshot.types;
        int typeWidth = snapshot.typeWidth;
        String statusText = snapshot.statusText;

        int statusWidth = snapshot.statusWidth;
        // The 1-pixel gap applies only to a player tile that shows a status; every other case uses
        // 3.
        int typeStatusGap = (statusText != null && !statusText.isBlank()) ? (left ? 1 : 3) : 3;
        int iconStartX;
        int statusX;
        // Left tiles flow types then status from contentX; right tiles right-align the types and
        // place the status to their left.
        if (left) {
            iconStartX = contentX;
            // With no type icons the status starts right at contentX with no gap.
            statusX = iconStartX + typeWidth + (typeWidth > 0 ? typeStatusGap : 0);
        } else {
            iconStartX = contentRight - typeWidth;
            // Type icons on the right side are drawn 2 pixels right of iconStartX, so the status
            // position is measured from that drawn start.
            int renderedTypeStartX = iconStartX + 2;
            // The status may not start left of the speed badge plus a 4-pixel gap, or left of
            // contentX when there is no badge.
            int minimumStatusX = speedWidth > 0 ? (speedX + speedWidth + 4) : contentX;
            int preferredStatusX = renderedTypeStartX - (statusWidth > 0 ? statusWidth + 4 : 0);
            // Example: types start at 100 and the status is 30 wide, giving a preferred x of 66;
            // with a badge ending at 70 the status moves to 74, and the fit check below may then
            // reject it.
            statusX = Math.max(minimumStatusX, preferredStatusX);
        }

        // Player types are shifted 2 pixels left and opponent types 2 pixels right of iconStartX.
        renderTypeIcons(gui, types, left ? iconStartX - 2 : iconStartX + 2, bottomRowY, opacity, snapshot.teraTypeName);

        // On the player side the status must end 4 pixels before the speed badge; on the opponent
        // side only the tile content edge bounds it.
        int bottomRowLimit = left ? (speedWidth > 0 ? speedX - 4 : contentRight) : contentRight;
        // A status that would leave the content area is dropped entirely rather than clipped.
        if (statusText != null && statusX >= contentX && (statusX + statusWidth) <= bottomRowLimit) {
            renderStatusPill(gui, mc.field_1772, statusText, statusX, bottomRowY + 1, opacity, colors, textScale);
        }

        if (speedInfo != null) {
            renderSpeedBadge(gui, mc.field_1772, speedInfo, speedX, bottomRowY + 3, speedWidth, left, opacity, colors, speedTextScale);
        }

        // Actor labels appear only when each side has more than one actor, where several tiles per
        // side need telling apart.
        if (battle.getBattleFormat() != null
                && battle.getBattleFormat().getBattleType() != null
                && battle.getBattleFormat().getBattleType().getActorsPerSide() > 1) {
            String actorName = activeBattlePokemon.getActor().getDisplayName().getString();
            // The label sits 6 pixels above the tile, anchored 4 pixels in from the tile's outer
            // corner on its side.
            renderActorLabel(gui, mc.field_1772, actorName, left ? tileX + 4 : tileX + tileWidth - 4, tileY - 6, left, opacity, colors, textScale);
        }

        PokemonCountRenderer.drawPokemonCount(gui, activeBattlePokemon, left, isCompact);
    }

    /**
     * Returns the cached snapshot for this battler while it has not expired; otherwise resolves
     * every value again, measures the widths at the given scales and stores the result. The status
     * comes from the battle pokemon first. Only player tiles fall back to the party tracker when
     * that status is null or blank. At the size cap the whole cache is cleared before the new
     * entry is added, so a burst of distinct keys cannot grow it past
     * MAX_TILE_RENDER_CACHE_ENTRIES.
     */
    private static TileRenderSnapshot getTileRenderSnapshot(
            class_327 font,
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side,
            boolean isCompact,
            float textScale,
            float speedTextScale
    ) {
        // One timestamp is used for both the expiry test and the new expiry, so a rebuilt snapshot
        // lives exactly TILE_RENDER_CACHE_TTL_MS.
        long now = System.currentTimeMillis();
        String speciesName = battlePokemon.getSpecies().getName();
        String displayName = battlePokemon.getDisplayName().getString();
        String cacheKey = buildTileRenderCacheKey(activeBattlePokemon, battlePokemon, side, isCompact);
        TileRenderSnapshot cached = TILE_RENDER_CACHE.get(cacheKey);
        if (cached != null && cached.expiresAt >= now) {
            return cached;
        }

        SpeedInfo speedInfo = resolveSpeedInfo(activeBattlePokemon, battlePokemon, side);
        int speedTextWidth = speedInfo != null ? getScaledTextWidth(font, speedInfo.text(), speedTextScale) : 0;

        List<ElementalType> resolvedTypes = TypeIconRenderer.getDisplayTypes(
                battlePokemon,
                speciesName,
                side,
                battlePokemon.getUuid() != null ? battlePokemon.getUuid().toString() : null
        );
        String teraTypeName = BattleMessageSubscriber.getTeraType(side, speciesName);
        boolean megaEvolved = isMegaEvolvedForTile(battlePokemon, side, speciesName, displayName);
        // Copied so the snapshot keeps its own unmodifiable list; a null result becomes an empty
        // list.
        List<ElementalType> types = resolvedTypes != null ? List.copyOf(resolvedTypes) : List.of();

        String statusText = null;
        PersistentStatus status = battlePokemon.getStatus();
        if (status != null) {
            statusText = status.getShowdownName();
        }
        // Opponent tiles never use the tracker, so an opponent with no status shows no pill.
        if ((statusText == null || statusText.isBlank()) && "player".equals(side)) {
            statusText = LocalBattlePartyTracker.getEffectivePlayerStatusId(activeBattlePokemon, battlePokemon);
        }
        int statusWidth = getStatusPillWidth(font, statusText, textScale);

        TileRenderSnapshot snapshot = new TileRenderSnapshot(
                now + TILE_RENDER_CACHE_TTL_MS,
                speciesName,
                displayName,
                speedInfo,
                speedTextWidth,
                types,
                teraTypeName,
                megaEvolved,
                getTypeIconRowWidth(types, teraTypeName),
                statusText,
                statusWidth
        );
        // Wholesale clear: every other tile rebuilds its snapshot on its next frame.
        if (TILE_RENDER_CACHE.size() >= MAX_TILE_RENDER_CACHE_ENTRIES) {
            TILE_RENDER_CACHE.clear();
        }
        TILE_RENDER_CACHE.put(cacheKey, snapshot);
        return snapshot;
    }

    /**
     * Builds "side|actorId|uuid-or-species|0-or-1". A missing actor id becomes "?". A missing UUID
     * falls back to the species name, so two battlers of one species on the same actor without
     * UUIDs would share a snapshot. The compact flag keeps compact and normal widths apart.
     */
    private static String buildTileRenderCacheKey(
            ActiveClientBattlePokemon activeBattlePokemon,
            ClientBattlePokemon battlePokemon,
            String side,
            boolean isCompact
    ) {
        StringBuilder key = new StringBuilder();
        key.append(side).append('|');
        if (activeBattlePokemon != null && activeBattlePokemon.getActorShowdownId() != null) {
            key.append(activeBattlePokemon.getActorShowdownId());
        } else {
            key.append('?');
        }
        key.append('|');
        key.append(battlePokemon != null && battlePokemon.getUuid() != null
                ? battlePokemon.getUuid()
                : (battlePokemon != null ? battlePokemon.getSpecies().getName() : "unknown"));
        key.append('|').append(isCompact ? '1' : '0');
        return key.toString();
    }

    /**
     * Computes the target tile position, hands it to the battler's animation state and returns the
     * displacement read back after animate. The returned x therefore follows whatever animate
     * leaves in the displacement, not necessarily the target. The geometry here must match
     * calculateTilePlacement line for line, or the two methods will disagree about where a tile
     * is.
     */
    private static TilePlacement updateAnimationAndGetPlacement(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            boolean isCompact,
            float tickDelta
    ) {
        int tileWidth = isCompact ? 128 : 140;
        int tileHeight = isCompact ? COMPACT_TILE_HEIGHT : NORMAL_TILE_HEIGHT;
        // Compact tiles need 52 pixels between rows when the stage strip sits under them;
        // otherwise 34 compact, 40 normal.
        int verticalSpacing = (isCompact && useCompactUnderTileStageStripSpacing()) ? 52 : (isCompact ? 34 : 40);
        // Reads the second character of the actor id as a digit, so the id must be at least two
        // characters long. The result is 10 times half of (digit − 1) in integer division: digits
        // 1 and 2 give 0, 3 and 4 give 10. A non-digit yields −1 and an offset of −10.
        int playerNumberOffset = (Character.digit(activeBattlePokemon.getActorShowdownId().charAt(1), 10) - 1) / 2 * 10;
        int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();
        // Earlier ranks sit further in: with 2 slots, rank 0 gets x = 16 and rank 1 gets x = 12.
        float x = 12F + ((float) (slotCount - rank - 1)) * 4.0F;
        // Opponent offsets are inverted: with 2 actors per side, offset 0 gives +10 and offset 10
        // gives 0, so the two sides stack in opposite order.
        int y = 10 + rank * verticalSpacing + (left
                ? playerNumberOffset
                : (battle.getBattleFormat().getBattleType().getActorsPerSide() - 1) * 10 - playerNumberOffset);

        if (!left) {
            // Mirrors x against the value from mc.method_22683().method_4486() so that right-hand
            // tiles keep the same inset from that edge.
            x = (float) mc.method_22683().method_4486() - x - (float) tileWidth;
        }

        // The hidden position sits one pixel beyond the tile width left of 0 for left tiles, and
        // at that same mirrored value for right tiles.
        activeBattlePokemon.setInvisibleX(left ? (-tileWidth - 1.0F) : ((float) mc.method_22683().method_4486()));
        activeBattlePokemon.setXDisplacement(x);
        activeBattlePokemon.animate(tickDelta);
        return new TilePlacement(activeBattlePokemon.getXDisplacement(), y, tileWidth, tileHeight);
    }

    /**
     * Same target position as updateAnimationAndGetPlacement but with no animation and no change
     * to the battler, for callers that only need to know where a tile sits.
     */
    static TilePlacement calculateTilePlacement(
            class_310 mc,
            ClientBattle battle,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            boolean isCompact
    ) {
        int tileWidth = isCompact ? 128 : 140;
        int tileHeight = isCompact ? COMPACT_TILE_HEIGHT : NORMAL_TILE_HEIGHT;
        int verticalSpacing = (isCompact && useCompactUnderTileStageStripSpacing()) ? 52 : (isCompact ? 34 : 40);
        int playerNumberOffset = (Character.digit(activeBattlePokemon.getActorShowdownId().charAt(1), 10) - 1) / 2 * 10;
        int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();
        float x = 12F + ((float) (slotCount - rank - 1)) * 4.0F;
        int y = 10 + rank * verticalSpacing + (left
                ? playerNumberOffset
                : (battle.getBattleFormat().getBattleType().getActorsPerSide() - 1) * 10 - playerNumberOffset);

        if (!left) {
            x = (float) mc.method_22683().method_4486() - x - (float) tileWidth;
        }

        return new TilePlacement(x, y, tileWidth, tileHeight);
    }

    /**
     * True only when custom top tiles are on and either the edge stat tabs or stat stages are
     * enabled; it selects the taller compact spacing.
     */
    private static boolean useCompactUnderTileStageStripSpacing() {
        return BattleExtrasConfig.useCustomTopBattleTiles()
                && (BattleExtrasConfig.useEdgeStatTabs() || BattleExtrasConfig.isStatStagesEnabled());
    }

    /**
     * Paints the panel in layers, each drawn over the previous one: beveled border, body gradient
     * inset by one pixel, header gradient, a separator line under the header, the inner body, then
     * thin sheen, side-edge and shadow strips. The selection glow is added last only when
     * hasCommand is true. Every color passes through applyOpacity so that the whole tile follows
     * the battle opacity.
     */
    private static void drawPanel(
            class_332 gui,
            int x,
            int y,
            int width,
            int height,
            boolean isHovered,
            boolean hasCommand,
            float opacity,
            TileThemeColors colors
    ) {
        // Hovering swaps the border to the highlight color; the separator line below always uses
        // the highlight.
        int border = BattleOpacityHelper.applyOpacity(isHovered ? colors.borderHighlight() : colors.border(), opacity);
        int borderLight = BattleOpacityHelper.applyOpacity(colors.borderHighlight(), opacity);
        int panelTop = BattleOpacityHelper.applyOpacity(colors.panelTop(), opacity);
        int panelBottom = BattleOpacityHelper.applyOpacity(colors.panelBottom(), opacity);
        int headerTop = BattleOpacityHelper.applyOpacity(colors.headerTop(), opacity);
        int headerBottom = BattleOpacityHelper.applyOpacity(colors.headerBottom(), opacity);
        int inner = BattleOpacityHelper.applyOpacity(colors.inner(), opacity);
        // Derived colors are mixed from theme colors and then given fixed alphas (118, 126, 76 and
        // so on) so the layers show through one another.
        int innerTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.inner(), colors.panelTop(), 0.22F), 118), opacity);
        int innerBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.inner(), colors.panelBottom(), 0.42F), 126), opacity);
        int headerSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.headerTop(), 0xFFFFFFFF, 0.30F), 76), opacity);
        int sideEdge = BattleOpacityHelper.applyOpacity(withAlpha(colors.borderHighlight(), 66), opacity);
        int lowerShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.panelBottom(), 0xFF050608, 0.52F), 96), opacity);

        fillBeveledRect(gui, x, y, width, height, border);
        fillBeveledGradient(gui, x + 1, y + 1, width - 2, height - 2, panelTop, panelBottom);
        // The header gradient only has its top corners beveled and is HEADER_HEIGHT − 1 tall, so
        // it ends just above the separator at y + HEADER_HEIGHT.
        fillTopBeveledGradient(gui, x + 1, y + 1, width - 2, HEADER_HEIGHT - 1, headerTop, headerBottom);
        gui.method_25294(x + 1, y + HEADER_HEIGHT, x + width - 1, y + HEADER_HEIGHT + 1, borderLight);
        // Inset two pixels and ending three pixels above the bottom, so the border and outer
        // gradient stay visible around it.
        fillBottomBeveledGradient(gui, x + 2, y + HEADER_HEIGHT + 1, width - 4, height - HEADER_HEIGHT - 3, innerTop, innerBottom);
        // The end color 0xFFFFFF has a zero alpha byte, so this strip runs from the sheen color to
        // fully transparent.
        gui.method_25296(x + 3, y + 2, x + width - 3, y + 4, headerSheen, 0xFFFFFF);
        gui.method_25294(x + 1, y + 3, x + 2, y + height - 3, sideEdge);
        gui.method_25294(x + width - 2, y + 3, x + width - 1, y + height - 3, sideEdge);
        gui.method_25296(x + 3, y + height - 4, x + width - 3, y + height - 2, 0xFFFFFF, lowerShadow);
        gui.method_25294(x + 3, y + 2, x + width - 3, y + 3, inner);

        // Glow lines sit one pixel inside the top and bottom border edges and are inset 3 pixels
        // at the sides to clear the bevel.
        if (hasCommand) {
            int glow = BattleOpacityHelper.applyOpacity(colors.selectionGlow(), opacity);
            gui.method_25294(x + 3, y + 1, x + width - 3, y + 2, glow);
            gui.method_25294(x + 3, y + height - 2, x + width - 3, y + height - 1, glow);
        }
    }

    /**
     * Frames the portrait with an outer border one pixel larger than the portrait, a translucent
     * highlight bevel at portrait size, a gradient face one pixel inside that, and sheen and
     * shadow lines inset three pixels.
     */
    private static void drawPortraitFrame(class_332 gui, int x, int y, int size, float opacity, TileThemeColors colors) {
        int border = BattleOpacityHelper.applyOpacity(colors.border(), opacity);
        int borderHighlight = BattleOpacityHelper.applyOpacity(withAlpha(colors.borderHighlight(), 178), opacity);
        int portraitTop = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.portraitBg(), 0xFFFFFFFF, 0.14F), 220), opacity);
        int portraitBottom = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.portraitBg(), colors.panelBottom(), 0.38F), 220), opacity);
        int portraitSheen = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.borderHighlight(), 0xFFFFFFFF, 0.24F), 92), opacity);
        int portraitShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(colors.portraitBg(), 0xFF040507, 0.42F), 104), opacity);
        fillBeveledRect(gui, x - 1, y - 1, size + 2, size + 2, border);
        fillBeveledRect(gui, x, y, size, size, borderHighlight);
        fillBeveledGradient(gui, x + 1, y + 1, size - 2, size - 2, portraitTop, portraitBottom);
        gui.method_25294(x + 3, y + 1, x + size - 3, y + 2, portraitSheen);
        gui.method_25294(x + 3, y + size - 2, x + size - 3, y + size - 1, portraitShadow);
    }

    /**
     * Does nothing without a species or pose state. The matrix push and pop, and the paired
     * method_44379 and method_44380 calls, bracket the portrait drawing and must stay matched, or
     * later drawing inherits the translation or bounds.
     */
    private static void renderPortrait(class_332 gui, Species species, PosableState state, int portraitX, int portraitY, int portraitSize, boolean reversed, float partialTicks) {
        if (species == null || state == null) {
            return;
        }

        gui.method_44379(portraitX, portraitY, portraitX + portraitSize, portraitY + portraitSize);
        gui.method_51448().method_22903();
        // Centers the model horizontally; compact portraits (size 19) move 15 pixels up, normal
        // ones 5.
        gui.method_51448().method_22904(portraitX + portraitSize / 2.0, portraitY - (portraitSize == 19 ? 15.0 : 5.0), 0.0);
        invokeDrawPosablePortrait(species, gui, portraitSize, reversed, state, partialTicks);
        gui.method_51448().method_22909();
        gui.method_44380();
    }

    /**
     * Calls the reflectively found overload with 17 arguments in its declared order; the argument
     * count and types must match the signature check in getDrawPosablePortraitMethod. Scale is 18
     * for a 28-pixel portrait and grows in proportion: 19 pixels gives about 12.2. Any exception
     * from the call is swallowed, so a failed draw leaves the frame empty.
     */
    private static void invokeDrawPosablePortrait(Species species, class_332 gui, int portraitSize, boolean reversed, PosableState state, float partialTicks) {
        Method method = getDrawPosablePortraitMethod();
        if (method == null) {
            return;
        }

        try {
            float portraitScale = 18.0F * (portraitSize / 28.0F);
            method.invoke(
                    null,
                    species.getResourceIdentifier(),
                    gui.method_51448(),
                    portraitScale,
                    species.getForm(state.getCurrentAspects()).getBaseScale(),
                    reversed,
                    state,
                    partialTicks,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    false,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
        } catch (Throwable ignored) {
            // Keep tile rendering resilient to compatibility signature mismatches.
        }
    }

    /**
     * Searches the public methods of the Cobblemon GUI utility class once, for a
     * drawPosablePortrait with 17 parameters whose first, fifth and sixth types match the
     * identifier, boolean and pose-state arguments. The first match wins. If the class is absent
     * or nothing matches, it returns null on every call from then on.
     */
    private static Method getDrawPosablePortraitMethod() {
        if (drawPosablePortraitResolved) {
            return drawPosablePortraitMethod;
        }
        drawPosablePortraitResolved = true;

        try {
            Class<?> guiUtilsClass = Class.forName("com.cobblemon.mod.common.api.gui.GuiUtilsKt");
            for (Method method : guiUtilsClass.getMethods()) {
                if (!method.getName().equals("drawPosablePortrait")) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 17
                        && parameterTypes[0] == class_2960.class
                        && parameterTypes[4] == boolean.class
                        && parameterTypes[5] == PosableState.class) {
                    drawPosablePortraitMethod = method;
                    break;
                }
            }
        } catch (Throwable ignored) {
            // GUI utilities unavailable; portraits stay disabled.
        }

        return drawPosablePortraitMethod;
    }

    /**
     * Draws the full 64×64 mega texture scaled to 7 pixels on compact portraits or 9 otherwise,
     * overlapping the top corner nearest the tile's outer edge by one pixel. The shader color is
     * set to the battle opacity and reset to opaque afterward so that later drawing is not tinted.
     */
    private static void renderMegaPortraitBadge(class_332 gui, int portraitX, int portraitY, int portraitSize, boolean playerSide, float opacity) {
        int badgeSize = portraitSize == 19 ? 7 : MEGA_DISPLAY_SIZE;
        int badgeX = playerSide
                ? portraitX - 1
                : portraitX + portraitSize - badgeSize + 1;
        int badgeY = portraitY - 1;

        gui.method_51422(1.0F, 1.0F, 1.0F, opacity);
        gui.method_25293(
                MEGA_ICON,
                badgeX,
                badgeY,
                badgeSize,
                badgeSize,
                0.0F, 0.0F,
                MEGA_ICON_SIZE, MEGA_ICON_SIZE,
                MEGA_ICON_SIZE, MEGA_ICON_SIZE
        );
        gui.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the name left-aligned and the level right-aligned within at least 20 pixels. The name
     * is trimmed so that 14 pixels remain before the level for the gender symbol. The symbol
     * follows the name by 4 pixels but never comes closer than 8 pixels to the level. A short bar
     * under the start of the name marks a species the player has caught.
     */
    private static void renderNameRow(class_332 gui, class_327 font, String displayName, int level, Gender gender, boolean owned, int x, int y, int width, float opacity, TileThemeColors colors, float textScale) {
        int safeWidth = Math.max(20, width);
        int textColor = BattleOpacityHelper.applyOpacity(colors.textMain(), opacity);
        int shadowColor = BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity);
        String levelText = "Lv." + level;
        int levelWidth = getScaledTextWidth(font, levelText, textScale);
        int levelX = x + safeWidth - levelWidth;
        String nameText = trimToWidth(font, displayName, safeWidth - levelWidth - 14, textScale);

        drawShadowedTextScaled(gui, font, nameText, x, y, textColor, shadowColor, textScale);
        drawShadowedTextScaled(gui, font, levelText, levelX, y, textColor, shadowColor, textScale);

        // Genderless or null gender draws no symbol; male and female each get their own glyph and
        // color.
        if (gender != null && gender != Gender.GENDERLESS) {
            String symbol = gender == Gender.MALE ? "\u2642" : "\u2640";
            int genderColor = BattleOpacityHelper.applyOpacity(gender == Gender.MALE ? 0xFF63C9FF : 0xFFFF7C92, opacity);
            drawShadowedTextScaled(gui, font, symbol, Math.min(levelX - 8, x + getScaledTextWidth(font, nameText, textScale) + 4), y, genderColor, shadowColor, textScale);
        }

        if (owned) {
            gui.method_25294(x, y + 8, x + 6, y + 9, BattleOpacityHelper.applyOpacity(OWNED_MARK, opacity));
        }
    }

    /**
     * Fills a 6-pixel track and a colored bar at least one pixel wide even at zero HP. Player bars
     * grow from the left, opponent bars from the right. The centered text shows "current/max" for
     * flat HP, or otherwise the rounded-up percentage. Example: a fraction of 0.423 becomes 43%.
     */
    private static void renderHealthBar(class_332 gui, class_327 font, ClientBattlePokemon battlePokemon, int x, int y, int width, boolean playerSide, float opacity, TileThemeColors colors, float textScale) {
        int barWidth = Math.max(34, width);
        int hpBarY = y;
        // Flat HP is divided by the max HP floored at 1, so a zero max cannot divide by zero;
        // otherwise the HP value is taken as a 0–1 fraction. Both are clamped to 0–1.
        float ratio = battlePokemon.isHpFlat()
                ? Math.max(0.0F, Math.min(1.0F, battlePokemon.getHpValue() / Math.max(1.0F, battlePokemon.getMaxHp())))
                : Math.max(0.0F, Math.min(1.0F, battlePokemon.getHpValue()));
        // Two pixels of the track are reserved for the one-pixel inset on each side; a 60-pixel
        // bar at 0.5 fills 29 pixels.
        int fillWidth = Math.max(1, Math.round((barWidth - 2) * ratio));
        gui.method_25294(x, hpBarY, x + barWidth, hpBarY + 6, BattleOpacityHelper.applyOpacity(colors.hpTrack(), opacity));
        gui.method_25294(x, hpBarY, x + barWidth, hpBarY + 1, BattleOpacityHelper.applyOpacity(colors.hpTrackEdge(), opacity));
        if (playerSide) {
            gui.method_25294(x + 1, hpBarY + 1, x + 1 + fillWidth, hpBarY + 5, BattleOpacityHelper.applyOpacity(getHpColor(ratio), opacity));
        } else {
            gui.method_25294(x + barWidth - 1 - fillWidth, hpBarY + 1, x + barWidth - 1, hpBarY + 5, BattleOpacityHelper.applyOpacity(getHpColor(ratio), opacity));
        }

        String hpText = battlePokemon.isHpFlat()
                ? ((int) battlePokemon.getHpValue()) + "/" + (int) battlePokemon.getMaxHp()
                : ((int) Math.ceil(ratio * 100.0F)) + "%";
        int textWidth = getScaledTextWidth(font, hpText, textScale);
        int textX = x + (barWidth - textWidth) / 2;
        drawShadowedTextScaled(gui, font, hpText, textX, hpBarY - 1, BattleOpacityHelper.applyOpacity(colors.textMain(), opacity), BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity), textScale);
    }

    /**
     * Returns the same width getTypeIconRowWidth reports, so the layout and the drawing agree.
     * When a tera type is known and the mega_showdown mod is loaded, only the tera icon is drawn,
     * one pixel higher, and the normal type icons are skipped. Otherwise each non-null type is cut
     * from the sprite sheet at column getTextureXMultiplier() and drawn 10 pixels wide, 1 pixel
     * apart.
     */
    private static int renderTypeIcons(class_332 gui, List<ElementalType> types, int x, int y, float opacity, String teraTypeName) {
        int totalWidth = getTypeIconRowWidth(types, teraTypeName);
        if (totalWidth <= 0) {
            return 0;
        }

        int iconSize = 10;
        int spacing = 1;
        int offsetX = 0;
        boolean renderTeraIcon = teraTypeName != null && !teraTypeName.isBlank() && MEGA_SHOWDOWN_LOADED;
        gui.method_51422(1.0F, 1.0F, 1.0F, opacity);

        if (renderTeraIcon) {
            // The texture path is built from the lower-cased tera name, so a name with no matching
            // file yields a missing texture rather than an exception here.
            class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + teraTypeName.toLowerCase(Locale.ROOT) + ".png");
            gui.method_25293(
                    teraIcon,
                    x,
                    y - 1,
                    TERA_DISPLAY_SIZE,
                    TERA_DISPLAY_SIZE,
                    0.0F, 0.0F,
                    TERA_ICON_SIZE, TERA_ICON_SIZE,
                    TERA_ICON_SIZE, TERA_ICON_SIZE
            );
            gui.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
            return totalWidth;
        }

        for (ElementalType type : types) {
            if (type == null) {
                continue;
            }
            gui.method_25293(TYPE_SPRITE_SHEET, x + offsetX, y, iconSize, iconSize,
                    type.getTextureXMultiplier() * TYPE_ICON_SIZE, 0.0F, TYPE_ICON_SIZE, TYPE_ICON_SIZE,
                    TYPE_SHEET_WIDTH, TYPE_ICON_SIZE);
            offsetX += iconSize + spacing;
        }

        gui.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        return totalWidth;
    }

    /**
     * Tries sources in turn and stops at the first that indicates a mega form. First the message
     * subscriber is checked by species name and then by display name. Then come, by reflection,
     * the battle pokemon's form, its properties' form and the form of a pokemon created from those
     * properties. Last, the created pokemon's aspects are checked as a string. Each step is a
     * case-insensitive "mega" substring test, and a null anywhere in the chain only ends that
     * branch.
     */
    private static boolean isMegaEvolvedForTile(ClientBattlePokemon battlePokemon, String side, String speciesName, String displayName) {
        if (BattleMessageSubscriber.isMegaEvolved(side, speciesName) || BattleMessageSubscriber.isMegaEvolved(side, displayName)) {
            return true;
        }

        if (containsMegaFormName(invokeNoArg(battlePokemon, "getForm"))) {
            return true;
        }

        Object properties = invokeNoArg(battlePokemon, "getProperties");
        if (containsMegaFormName(invokeNoArg(properties, "getForm"))) {
            return true;
        }

        Object createdPokemon = invokeNoArg(properties, "create");
        if (containsMegaFormName(invokeNoArg(createdPokemon, "getForm"))) {
            return true;
        }

        Object aspects = invokeNoArg(createdPokemon, "getAspects");
        return aspects != null && aspects.toString().toLowerCase(Locale.ROOT).contains("mega");
    }

    /**
     * Accepts either a plain form-name string or an object exposing getName; anything else, or
     * null, counts as not mega.
     */
    private static boolean containsMegaFormName(Object formObject) {
        if (formObject == null) {
            return false;
        }
        if (formObject instanceof String formName) {
            return formName.toLowerCase(Locale.ROOT).contains("mega");
        }

        Object formNameValue = invokeNoArg(formObject, "getName");
        return formNameValue != null && formNameValue.toString().toLowerCase(Locale.ROOT).contains("mega");
    }

    /**
     * Example: two non-null types give 2 × 10 + 1 = 21; a list holding only nulls gives 0, the
     * same as an empty list.
     */
    private static int getTypeIconRowWidth(List<ElementalType> types, String teraTypeName) {
        if (teraTypeName != null && !teraTypeName.isBlank() && MEGA_SHOWDOWN_LOADED) {
            return TERA_DISPLAY_SIZE;
        }
        if (types == null || types.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (ElementalType type : types) {
            if (type != null) {
                count++;
            }
        }
        if (count <= 0) {
            return 0;
        }

        int iconSize = 10;
        int spacing = 1;
        return (count * iconSize) + ((count - 1) * spacing);
    }

    /**
     * Applies the same tera and null rules as getTypeIconRowWidth but returns a count instead of a
     * width.
     */
    private static int countVisibleTypes(List<ElementalType> types, String teraTypeName) {
        if (teraTypeName != null && !teraTypeName.isBlank() && MEGA_SHOWDOWN_LOADED) {
            return 1;
        }
        if (types == null || types.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (ElementalType type : types) {
            if (type != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws an 8-pixel-tall pill whose color comes from the lower-cased status id, with a gray
     * default for unknown ids. Border, gradient, highlight and shadow are all derived from that
     * base color. Returns the pill width, or 0 with nothing drawn for a null or blank status.
     */
    private static int renderStatusPill(class_332 gui, class_327 font, String status, int x, int y, float opacity, TileThemeColors colors, float textScale) {
        if (status == null || status.isBlank()) {
            return 0;
        }

        String display = status.toUpperCase(Locale.ROOT);
        int baseColor;
        switch (status.toLowerCase(Locale.ROOT)) {
            case "brn" -> baseColor = 0xFFE07030;
            case "par" -> baseColor = 0xFFD0B020;
            case "psn", "tox" -> baseColor = 0xFFA040A0;
            case "slp" -> baseColor = 0xFF9090A0;
            case "frz" -> baseColor = 0xFF70C8D0;
            default -> baseColor = 0xFF808080;
        }

        // Measured on the upper-cased text, the same as getStatusPillWidth, so the width used in
        // layout matches the width drawn.
        int width = getStatusPillWidth(font, display, textScale);
        int borderColor = BattleOpacityHelper.applyOpacity(mixColors(baseColor, 0xFF08080C, 0.42F), opacity);
        int fillTop = BattleOpacityHelper.applyOpacity(mixColors(baseColor, 0xFFFFFFFF, 0.16F), opacity);
        int fillBottom = BattleOpacityHelper.applyOpacity(mixColors(baseColor, 0xFF08080C, 0.20F), opacity);
        int highlight = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(baseColor, 0xFFFFFFFF, 0.38F), 172), opacity);
        int lowerShadow = BattleOpacityHelper.applyOpacity(withAlpha(mixColors(baseColor, 0xFF08080C, 0.46F), 152), opacity);

        gui.method_25294(x, y, x + width, y + 8, borderColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 7, fillTop, fillBottom);
        gui.method_25294(x + 1, y + 1, x + width - 1, y + 2, highlight);
        gui.method_25294(x + 1, y + 6, x + width - 1, y + 7, lowerShadow);
        drawShadowedTextScaled(
                gui,
                font,
                display,
                x + 3,
                y + 1,
                BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale
        );
        return width;
    }

    /**
     * Text width plus 8 pixels: 3 on the left before the text and the rest as right padding and
     * border.
     */
    private static int getStatusPillWidth(class_327 font, String status, float textScale) {
        if (status == null || status.isBlank()) {
            return 0;
        }
        return getScaledTextWidth(font, status.toUpperCase(Locale.ROOT), textScale) + 8;
    }

    /**
     * Draws a "SPD" label and its value. The label sits 9 pixels into the badge on the player side
     * and 1 pixel before it on the opponent side. The value is right-aligned against the badge end
     * minus an inset of 2 or 14, but is pushed right when that would put it closer than 4 or 5
     * pixels to the label. A long value can therefore run past the badge width.
     */
    private static void renderSpeedBadge(class_332 gui, class_327 font, SpeedInfo info, int x, int y, int width, boolean playerSide, float opacity, TileThemeColors colors, float textScale) {
        int labelX = x + (playerSide ? 9 : -1);
        int labelWidth = getScaledTextWidth(font, "SPD", textScale);
        int minGap = playerSide ? 4 : 5;

        drawShadowedTextScaled(
                gui,
                font,
                "SPD",
                labelX,
                y,
                BattleOpacityHelper.applyOpacity(0xFFD7CC4F, opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale
        );

        int valueRightInset = playerSide ? 2 : 14;
        int valueX = Math.max(labelX + labelWidth + minGap, x + width - valueRightInset - getScaledTextWidth(font, info.text(), textScale));
        drawShadowedTextScaled(
                gui,
                font,
                info.text(),
                valueX,
                y,
                BattleOpacityHelper.applyOpacity(info.color(), opacity),
                BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity),
                textScale
        );
    }

    /**
     * Trims the actor name to 64 scaled pixels and draws it on a background box with 2 pixels of
     * padding each side. It is placed to the right of the anchor when alignLeft is true, or ends
     * at the anchor otherwise. A null or blank name draws nothing.
     */
    private static void renderActorLabel(class_332 gui, class_327 font, String actorName, int anchorX, int y, boolean alignLeft, float opacity, TileThemeColors colors, float textScale) {
        if (actorName == null || actorName.isBlank()) {
            return;
        }

        String label = trimToWidth(font, actorName, 64, textScale);
        int textWidth = getScaledTextWidth(font, label, textScale);
        int x = alignLeft ? anchorX : anchorX - textWidth;
        gui.method_25294(x - 2, y - 1, x + textWidth + 2, y + 8, BattleOpacityHelper.applyOpacity(colors.actorLabelBg(), opacity));
        drawShadowedTextScaled(gui, font, label, x, y, BattleOpacityHelper.applyOpacity(colors.textDim(), opacity), BattleOpacityHelper.applyOpacity(colors.textShadow(), opacity), textScale);
    }

    /**
     * Player tiles first try an exact speed from the party tracker, then a speed resolved from the
     * actor's pokemon. Either is scaled by the speed stage and doubled under tailwind. Opponents,
     * or players with neither value, get a min–max range from the base speed and level, scaled the
     * same way. Returns null when no base speed can be found. Choice-item boosting only affects
     * the color of exact player speeds, never the range.
     */
    private static SpeedInfo resolveSpeedInfo(ActiveClientBattlePokemon activeBattlePokemon, ClientBattlePokemon battlePokemon, String side) {
        String lookupName = battlePokemon.getDisplayName().getString();
        int speedStage = resolveSpeedStage(side, lookupName, battlePokemon.getSpecies().getName());
        boolean hasTailwind = BattleMessageSubscriber.getTailwindTurns(side) > 0;
        if ("player".equals(side)) {
            boolean choiceBoosted = LocalBattlePartyTracker.isChoiceItemBoostedStat(activeBattlePokemon, battlePokemon, "speed");
            Integer exactSpeed = LocalBattlePartyTracker.getExactPlayerSpeed(activeBattlePokemon, battlePokemon);
            if (exactSpeed != null && exactSpeed > 0) {
                int displayedSpeed = applySpeedStage(exactSpeed, speedStage);
                // Tailwind doubling is applied after the stage multiplier: 100 at +1 becomes 150,
                // then 300.
                if (hasTailwind) {
                    displayedSpeed *= 2;
                }
                return new SpeedInfo(Integer.toString(displayedSpeed), getSpeedTextColor(speedStage, choiceBoosted));
            }

            Pokemon actorPokemon = BattlePokemonSpeedResolver.findBattleActorPokemon(activeBattlePokemon);
            Integer fallbackSpeed = BattlePokemonSpeedResolver.resolveDisplayedSpeed(actorPokemon);
            if (fallbackSpeed != null && fallbackSpeed > 0) {
                int displayedSpeed = applySpeedStage(fallbackSpeed, speedStage);
                if (hasTailwind) {
                    displayedSpeed *= 2;
                }
                return new SpeedInfo(Integer.toString(displayedSpeed), getSpeedTextColor(speedStage, choiceBoosted));
            }
        }

        int baseSpeed = resolveBaseSpeed(battlePokemon);
        if (baseSpeed <= 0) {
            return null;
        }

        // Example with base 100 at level 50: the minimum is 94 and the maximum 167, before stage
        // and tailwind.
        int minSpeed = calculateMinSpeed(baseSpeed, battlePokemon.getLevel());
        int maxSpeed = calculateMaxSpeed(baseSpeed, battlePokemon.getLevel());
        minSpeed = applySpeedStage(minSpeed, speedStage);
        maxSpeed = applySpeedStage(maxSpeed, speedStage);

        if (hasTailwind) {
            minSpeed *= 2;
            maxSpeed *= 2;
        }

        return new SpeedInfo(minSpeed + "-" + maxSpeed, getSpeedTextColor(speedStage, false));
    }

    /**
     * Stages recorded under the display name win. Otherwise it uses stages under the species name,
     * and 0 when neither has any entry.
     */
    private static int resolveSpeedStage(String side, String displayName, String speciesName) {
        Map<String, Integer> displayStages = BattleMessageSubscriber.getStatStagesForPokemon(side, displayName);
        if (!displayStages.isEmpty()) {
            return BattleMessageSubscriber.getStatStage(side, displayName, "speed");
        }

        Map<String, Integer> speciesStages = BattleMessageSubscriber.getStatStagesForPokemon(side, speciesName);
        return !speciesStages.isEmpty() ? BattleMessageSubscriber.getStatStage(side, speciesName, "speed") : 0;
    }

    /**
     * Looks for a positive base stat in order: the battle pokemon's own form, the form named in
     * its properties (looked up on the species by name), the form of a pokemon created from those
     * properties, then the species itself. Each reflective step returns 0 on failure, so the next
     * one is tried; the species result is returned even if it is 0.
     */
    static int resolveBaseStat(ClientBattlePokemon battlePokemon, String statId) {
        if (battlePokemon == null) {
            return 0;
        }

        int direct = extractBaseStatFromObject(invokeNoArg(battlePokemon, "getForm"), statId);
        if (direct > 0) {
            return direct;
        }

        Object properties = invokeNoArg(battlePokemon, "getProperties");
        if (properties != null) {
            Object propertyForm = invokeNoArg(properties, "getForm");
            Species species = battlePokemon.getSpecies();
            // Only a non-blank form name string is used; a form object in properties skips this
            // lookup and goes straight to create.
            if (propertyForm instanceof String formName && species != null && !formName.isBlank()) {
                try {
                    Method getForm = species.getClass().getMethod("getForm", String.class);
                    Object resolvedForm = getForm.invoke(species, formName);
                    int stat = extractBaseStatFromObject(resolvedForm, statId);
                    if (stat > 0) {
                        return stat;
                    }
                } catch (Throwable ignored) {
                    // No string-based form lookup available.
                }
            }

            Object createdPokemon = invokeNoArg(properties, "create");
            int createdStat = extractBaseStatFromObject(invokeNoArg(createdPokemon, "getForm"), statId);
            if (createdStat > 0) {
                return createdStat;
            }
        }

        return extractBaseStatFromObject(battlePokemon.getSpecies(), statId);
    }

    private static int resolveBaseSpeed(ClientBattlePokemon battlePokemon) {
        return resolveBaseStat(battlePokemon, "speed");
    }

    /**
     * Reads getBaseStats reflectively and returns the first numeric entry whose key matches
     * statId. With several matching keys, the map's iteration order decides which one wins. Keys
     * are stringified with String.valueOf, so enum keys match by their toString.
     */
    private static int extractBaseStatFromObject(Object object, String statId) {
        if (object == null) {
            return 0;
        }

        Object baseStats = invokeNoArg(object, "getBaseStats");
        if (!(baseStats instanceof Map<?, ?> stats)) {
            return 0;
        }

        for (Map.Entry<?, ?> entry : stats.entrySet()) {
            if (!(entry.getValue() instanceof Number number)) {
                continue;
            }
            if (matchesBaseStatKey(String.valueOf(entry.getKey()), statId)) {
                return number.intValue();
            }
        }

        return 0;
    }

    /**
     * Both sides are lower-cased with underscores removed, so "SPECIAL_ATTACK" becomes
     * "specialattack". Plain attack and defence requests exclude keys containing "special". Note
     * that "spd" selects special defence here; speed is requested as "speed" or "spe". An unknown
     * statId never matches.
     */
    private static boolean matchesBaseStatKey(String rawKey, String statId) {
        if (rawKey == null || statId == null || statId.isBlank()) {
            return false;
        }

        String key = rawKey.toLowerCase(Locale.ROOT).replace("_", "");
        String normalized = statId.toLowerCase(Locale.ROOT).replace("_", "");
        return switch (normalized) {
            case "attack", "atk" -> key.equals("attack") || (key.contains("attack") && !key.contains("special"));
            case "defence", "defense", "def" -> key.equals("defence") || key.equals("defense") || (key.contains("def") && !key.contains("special"));
            case "specialattack", "spatk", "spa" -> key.contains("special") && (key.contains("attack") || key.contains("atk"));
            case "specialdefence", "specialdefense", "spdef", "spd" -> key.contains("special") && (key.contains("def") || key.contains("defen"));
            case "speed", "spe" -> key.contains("speed") || key.equals("spe");
            default -> false;
        };
    }

    /**
     * Calls a public no-argument method by name and returns its result, or null for a null target,
     * a missing method or any exception. This lets the call chains above run on through nulls
     * without checks.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The integer division happens before 5.0 is added: base 100, level 50 gives 10000 / 100 =
     * 100, then 105 × 0.9 = 94.5, floored to 94.
     */
    private static int calculateMinSpeed(int baseSpeed, int level) {
        return (int) Math.floor((((2 * baseSpeed * level) / 100) + 5.0) * 0.9);
    }

    /**
     * Same order of integer division then scaling: base 100, level 50 gives 294 × 50 / 100 = 147,
     * then 152 × 1.10 = 167.2, floored to 167.
     */
    private static int calculateMaxSpeed(int baseSpeed, int level) {
        return (int) Math.floor((((2 * baseSpeed + 31 + 63) * level) / 100 + 5.0) * 1.10);
    }

    /**
     * Positive stages multiply by (2 + stage) / 2 and negative ones by 2 / (2 − stage), truncated:
     * 100 gives 200 at +2 and 50 at −2.
     */
    private static int applySpeedStage(int speed, int stage) {
        if (stage > 0) {
            return (int)(speed * ((2.0 + stage) / 2.0));
        }
        if (stage < 0) {
            return (int)(speed * (2.0 / (2.0 - stage)));
        }
        return speed;
    }

    /**
     * Three bands: above one half, above one fifth, and everything else down to 0.
     */
    private static int getHpColor(float ratio) {
        if (ratio > 0.5F) {
            return 0xFF54C775;
        }
        if (ratio > 0.2F) {
            return 0xFFE7C65A;
        }
        return 0xFFE46C65;
    }

    /**
     * Any stage change decides the color before the choice flag is looked at, so a lowered stage
     * hides a choice boost.
     */
    private static int getSpeedTextColor(int stage, boolean choiceBoosted) {
        if (stage > 0) {
            return 0xFF7BFF92;
        }
        if (stage < 0) {
            return 0xFFFF8A8A;
        }
        if (choiceBoosted) {
            return 0xFF7BFF92;
        }
        return 0xFF84D6FF;
    }

    /**
     * Recomputes the tile palette only when the active theme is a different instance from the
     * cached one. Each color is a theme color or a mix of two, with a fixed alpha set per role.
     * textMain keeps the theme's own alpha, and textDim keeps the full alpha that mixColors
     * produces.
     */
    private static TileThemeColors resolveTileThemeColors() {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        if (theme == cachedTileTheme && cachedResolvedTileTheme != null) {
            return cachedResolvedTileTheme;
        }

        int panelTop = withAlpha(theme.panelBgGradient(), 225);
        int panelBottom = withAlpha(theme.panelBgBottom(), 221);
        int headerTop = withAlpha(theme.headerBgLight(), 240);
        int headerBottom = withAlpha(theme.headerBg(), 236);
        int border = withAlpha(theme.borderColor(), 204);
        int borderHighlight = withAlpha(theme.borderHighlight(), 188);
        int inner = withAlpha(mixColors(theme.panelBgBottom(), theme.headerBg(), 0.18F), 102);
        int textMain = theme.headerText();
        int textDim = mixColors(theme.dimText(), theme.headerText(), 0.22F);
        int textShadow = withAlpha(theme.headerTextShadow(), 168);
        int hpTrack = withAlpha(mixColors(theme.panelBgBottom(), theme.headerBg(), 0.28F), 172);
        int hpTrackEdge = withAlpha(theme.borderColor(), 110);
        int portraitBg = withAlpha(mixColors(theme.panelBgBottom(), theme.panelBg(), 0.35F), 208);
        int speedBg = withAlpha(mixColors(theme.panelBg(), theme.headerBg(), 0.38F), 214);
        int speedEdge = withAlpha(theme.borderHighlight(), 168);
        int selectionGlow = withAlpha(theme.headerAccent(), 0x7A);
        int actorLabelBg = withAlpha(mixColors(theme.panelBgBottom(), theme.headerBg(), 0.45F), 168);

        cachedTileTheme = theme;
        cachedResolvedTileTheme = new TileThemeColors(
                panelTop,
                panelBottom,
                headerTop,
                headerBottom,
                inner,
                border,
                borderHighlight,
                textMain,
                textDim,
                textShadow,
                hpTrack,
                hpTrackEdge,
                portraitBg,
                speedBg,
                speedEdge,
                selectionGlow,
                actorLabelBg
        );
        return cachedResolvedTileTheme;
    }

    /**
     * Fills a rectangle with two-pixel corner bevels made of five strips: two shrinking rows at
     * the top, the full-width body, and two at the bottom. Sizes under 5 in either direction fall
     * back to a plain fill, because the bevel rows would overlap. Nothing is drawn for a zero or
     * negative size.
     */
    private static void fillBeveledRect(class_332 gui, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25294(x, y, x + width, y + height, color);
            return;
        }

        gui.method_25294(x + 2, y, x + width - 2, y + 1, color);
        gui.method_25294(x + 1, y + 1, x + width - 1, y + 2, color);
        gui.method_25294(x, y + 2, x + width, y + height - 2, color);
        gui.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, color);
        gui.method_25294(x + 2, y + height - 1, x + width - 2, y + height, color);
    }

    /**
     * Same five-strip bevel as fillBeveledRect, but the top rows use topColor, the bottom rows use
     * bottomColor and only the body carries the gradient, so the corners are flat.
     */
    private static void fillBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 5) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        gui.method_25296(x + 2, y, x + width - 2, y + 1, topColor, topColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        gui.method_25296(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        gui.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.method_25296(x + 2, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
    }

    /**
     * Bevels only the top corners, so the header joins flush with the separator below it. It needs
     * only 3 rows of height before beveling, since there are no bottom rows.
     */
    private static void fillTopBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 3) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        gui.method_25296(x + 2, y, x + width - 2, y + 1, topColor, topColor);
        gui.method_25296(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        gui.method_25296(x, y + 2, x + width, y + height, topColor, bottomColor);
    }

    /**
     * Mirror of fillTopBeveledGradient, with the bevel at the bottom corners and a flush top edge.
     */
    private static void fillBottomBeveledGradient(class_332 gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 5 || height < 3) {
            gui.method_25296(x, y, x + width, y + height, topColor, bottomColor);
            return;
        }

        gui.method_25296(x, y, x + width, y + height - 2, topColor, bottomColor);
        gui.method_25296(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.method_25296(x + 2, y + height - 1, x + width - 2, y + height, bottomColor, bottomColor);
    }

    /**
     * Replaces the alpha byte and keeps the RGB bits: withAlpha(0x123456, 225) gives 0xE1123456.
     * The alpha is expected to be 0–255.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Blends each RGB channel linearly, with the weight clamped to 0–1. The result always has
     * alpha 0xFF, which is why callers wrap it in withAlpha. Example: mixing 0xFF000000 with
     * 0xFFFFFFFF at 0.30 rounds 76.5 to 77 per channel, giving 0xFF4D4D4D.
     */
    private static int mixColors(int first, int second, float secondWeight) {
        float clampedWeight = Math.max(0.0F, Math.min(1.0F, secondWeight));
        float firstWeight = 1.0F - clampedWeight;

        int firstRed = (first >> 16) & 0xFF;
        int firstGreen = (first >> 8) & 0xFF;
        int firstBlue = first & 0xFF;

        int secondRed = (second >> 16) & 0xFF;
        int secondGreen = (second >> 8) & 0xFF;
        int secondBlue = second & 0xFF;

        int red = Math.round((firstRed * firstWeight) + (secondRed * clampedWeight));
        int green = Math.round((firstGreen * firstWeight) + (secondGreen * clampedWeight));
        int blue = Math.round((firstBlue * firstWeight) + (secondBlue * clampedWeight));

        return (0xFF << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * The shadow is drawn first, one pixel down and right, so that the main text lands on top of
     * it.
     */
    private static void drawShadowedText(class_332 gui, class_327 font, String text, int x, int y, int color, int shadowColor) {
        gui.method_51433(font, text, x + 1, y + 1, shadowColor, false);
        gui.method_51433(font, text, x, y, color, false);
    }

    /**
     * Near scale 1 it uses the unscaled path. Otherwise it divides the position by the scale, then
     * scales the matrix, so the text starts at the same screen position. Example: x = 100 at 0.85
     * becomes 118, and 118 × 0.85 is about 100. The one-pixel shadow offset is applied in scaled
     * space.
     */
    private static void drawShadowedTextScaled(class_332 gui, class_327 font, String text, int x, int y, int color, int shadowColor, float scale) {
        if (Math.abs(scale - 1.0F) < 0.001F) {
            drawShadowedText(gui, font, text, x, y, color, shadowColor);
            return;
        }

        float inverseScale = 1.0F / scale;
        int scaledX = Math.round(x * inverseScale);
        int scaledY = Math.round(y * inverseScale);
        gui.method_51448().method_22903();
        gui.method_51448().method_22905(scale, scale, 1.0F);
        gui.method_51433(font, text, scaledX + 1, scaledY + 1, shadowColor, false);
        gui.method_51433(font, text, scaledX, scaledY, color, false);
        gui.method_51448().method_22909();
    }

    /**
     * Measures text once per scale and text pair and rounds the scaled width. An empty or null
     * string is 0 and is not cached.
     */
    private static int getScaledTextWidth(class_327 font, String text, float scale) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        String cacheKey = scale + "|" + text;
        Integer cached = TEXT_WIDTH_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        int width = Math.round(font.method_1727(text) * scale);
        if (TEXT_WIDTH_CACHE.size() >= MAX_TEXT_WIDTH_CACHE_ENTRIES) {
            TEXT_WIDTH_CACHE.clear();
        }
        TEXT_WIDTH_CACHE.put(cacheKey, width);
        return width;
    }

    private static String trimToWidth(class_327 font, String text, int maxWidth) {
        return trimToWidth(font, text, maxWidth, 1.0F);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it drops one trailing character at a time
     * until the rest plus "..." fits. If even an empty prefix does not fit, it returns "..."
     * alone, which may exceed maxWidth. A null text becomes an empty string.
     */
    private static String trimToWidth(class_327 font, String text, int maxWidth, float scale) {
        if (text == null) {
            return "";
        }
        if (getScaledTextWidth(font, text, scale) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = getScaledTextWidth(font, ellipsis, scale);
        String working = text;
        while (!working.isEmpty() && getScaledTextWidth(font, working, scale) + ellipsisWidth > maxWidth) {
            working = working.substring(0, working.length() - 1);
        }
        return working + ellipsis;
    }

    /**
     * Package-visible so that calculateTilePlacement callers can read it; x stays a float to carry
     * the fractional animated offset.
     */
    record TilePlacement(float x, int y, int width, int height) {
    }

    private record SpeedInfo(String text, int color) {
    }

    /**
     * Resolved ARGB colors for one theme, built by resolveTileThemeColors and shared by all tiles
     * until the theme instance changes.
     */
    private record TileThemeColors(
            int panelTop,
            int panelBottom,
            int headerTop,
            int headerBottom,
            int inner,
            int border,
            int borderHighlight,
            int textMain,
            int textDim,
            int textShadow,
            int hpTrack,
            int hpTrackEdge,
            int portraitBg,
            int speedBg,
            int speedEdge,
            int selectionGlow,
            int actorLabelBg
    ) {
    }
}
