// Stand-in for Cobblemon 1.6.0 BattleOverlay: the HUD tiles of the active Pokémon; render draws one tile per active Pokémon through drawTile.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleOverlay {
    public static final BattleOverlay INSTANCE = new BattleOverlay();
    public static final int TILE_WIDTH = 131;
    public static final int TILE_HEIGHT = 40;
    public static final int COMPACT_TILE_HEIGHT = 28;

    /**
     * Draws the player's side on the left and the other side on the right, compact with more than
     * one Pokémon a side; the other side's tiles go in reverse order (rank count - index - 1).
     */
    public void render(class_332 context, float tickDelta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        ClientBattleSide left = isLocalSide(battle.getSide2()) ? battle.getSide2() : battle.getSide1();
        ClientBattleSide right = left == battle.getSide1() ? battle.getSide2() : battle.getSide1();
        boolean compact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        drawSide(context, tickDelta, battle, left, true, compact);
        drawSide(context, tickDelta, battle, right, false, compact);
    }

    private void drawSide(class_332 context, float tickDelta, ClientBattle battle, ClientBattleSide side, boolean left, boolean compact) {
        List<ActiveClientBattlePokemon> actives = new ArrayList<>();
        side.getActiveClientBattlePokemon().forEach(actives::add);
        for (int index = 0; index < actives.size(); index++) {
            ActiveClientBattlePokemon active = actives.get(index);
            boolean hasCommand = false;
            for (SingleActionRequest request : battle.getPendingActionRequests()) {
                hasCommand |= request.getActivePokemon() == active && request.getResponse() == null;
            }
            ClientBattlePokemon pokemon = active.getBattlePokemon();
            PokedexEntryProgress dexState = pokemon == null ? PokedexEntryProgress.NONE
                    : CobblemonClient.INSTANCE.getClientPokedexData().getKnowledgeForSpecies(pokemon.getSpecies().getResourceIdentifier());
            drawTile(context, tickDelta, active, left, left ? index : actives.size() - index - 1, dexState, hasCommand, false, compact);
        }
    }

    private static boolean isLocalSide(ClientBattleSide side) {
        class_310 mc = class_310.method_1551();
        UUID me = mc.field_1724 == null ? null : mc.field_1724.method_5667();
        for (ClientBattleActor actor : side.getActors()) {
            if (actor.getUuid().equals(me)) return true;
        }
        return false;
    }

    public void drawTile(class_332 context, float tickDelta, ActiveClientBattlePokemon activeBattlePokemon, boolean left, int rank,
            PokedexEntryProgress dexState, boolean hasCommand, boolean isHovered, boolean isCompact) {
        ClientBattlePokemon pokemon = activeBattlePokemon.getBattlePokemon();
        if (pokemon == null) return;
        activeBattlePokemon.animate(tickDelta);
        int height = isCompact ? COMPACT_TILE_HEIGHT : TILE_HEIGHT;
        int x = left ? 12 : BattleGUI.guiWidth() - 12 - TILE_WIDTH;
        int y = 12 + rank * (height + 4);
        // Cobblemon's battle overlay draws textured tiles with a portrait of each Pokémon; this
        // stub draws only a dark box with the name, level, HP and status written as text.
        context.method_25294(x, y, x + TILE_WIDTH, y + height, 0xC0202020);
        String name = pokemon.getDisplayName().getString() + " Lv." + pokemon.getLevel() + (dexState == PokedexEntryProgress.CAUGHT ? " *" : "");
        String hp = pokemon.isHpFlat()
                ? "HP " + (int) pokemon.getHpValue() + "/" + (int) pokemon.getMaxHp()
                : "HP " + Math.round(pokemon.getHpValue() * 100) + "%";
        if (pokemon.getStatus() != null) hp += " " + pokemon.getStatus().getShowdownName().toUpperCase();
        if (hasCommand) hp += " !";
        context.method_51433(class_310.method_1551().field_1772, name, x + 4, y + 4, 0xFFFFFFFF, true);
        context.method_51433(class_310.method_1551().field_1772, hp, x + 4, y + 16, 0xFFFFFFFF, true);
    }
}
