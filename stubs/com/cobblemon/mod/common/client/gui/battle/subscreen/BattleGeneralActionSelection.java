// Stand-in for Cobblemon 1.6.0 BattleGeneralActionSelection: the Fight, Switch, Catch and Run (or Forfeit) tiles in a 2x2 grid.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_410;

public class BattleGeneralActionSelection extends BattleActionSelection {
    private final List<BattleOptionTile> tiles = new ArrayList<>();

    public BattleGeneralActionSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request);
        addTile("cobblemon.battle.ui.fight", () -> battleGUI.changeActionSelection(new BattleMoveSelection(battleGUI, request)));
        if (!request.getTrapped()) {
            addTile("cobblemon.battle.ui.switch", () -> battleGUI.changeActionSelection(new BattleSwitchPokemonSelection(battleGUI, request)));
        }
        // Catch and Run only in singles against a wild Pokémon; every other battle gets Forfeit.
        if (isWildSingles()) {
            addTile("cobblemon.battle.ui.capture", () -> minimiseWithPrompt("cobblemon.battle.throw_pokeball_prompt"));
            addTile("cobblemon.battle.ui.run", () -> minimiseWithPrompt("cobblemon.battle.run_prompt"));
        } else {
            addTile("cobblemon.battle.ui.forfeit", this::confirmForfeit);
        }
    }

    /** Tile i sits at row i / 2, column i % 2, the bottom row OPTION_VERTICAL_OFFSET above the screen's bottom. */
    private void addTile(String key, Runnable onClick) {
        int index = tiles.size();
        float x = BattleGUI.OPTION_ROOT_X + (index % 2) * (BattleOptionTile.OPTION_WIDTH + BattleGUI.OPTION_HORIZONTAL_SPACING);
        float y = BattleGUI.guiHeight() - BattleGUI.OPTION_VERTICAL_OFFSET - BattleOptionTile.OPTION_HEIGHT
                - (1 - index / 2) * (BattleOptionTile.OPTION_HEIGHT + BattleGUI.OPTION_VERTICAL_SPACING);
        tiles.add(new BattleOptionTile(battleGUI, x, y, class_2561.method_43471(key), onClick));
    }

    public List<BattleOptionTile> getTiles() { return tiles; }

    private static boolean isWildSingles() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || battle.getBattleFormat().getBattleType().getPokemonPerSide() != 1) return false;
        List<ClientBattleActor> actors = new ArrayList<>(battle.getSide1().getActors());
        actors.addAll(battle.getSide2().getActors());
        for (ClientBattleActor actor : actors) {
            if (actor.getType() == ActorType.WILD) return true;
        }
        return false;
    }

    /** Leaves the screen so the player can act in the world, with a hint in the battle log. */
    private static void minimiseWithPrompt(String key) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) {
            battle.setMinimised(true);
            battle.getMessages().add(class_2561.method_43471(key));
        }
        class_310.method_1551().method_1507(null);
    }

    /** Asks for confirmation, then sends the forfeit. */
    private void confirmForfeit() {
        class_310 mc = class_310.method_1551();
        mc.method_1507(new class_410(confirmed -> {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (confirmed && battle != null) {
                new BattleSelectActionsPacket(battle.getBattleId(), List.of(new ForfeitActionResponse())).sendToServer();
                mc.method_1507(null);
            } else {
                mc.method_1507(battleGUI);
            }
        }, class_2561.method_43471("cobblemon.battle.ui.forfeit"), class_2561.method_43471("cobblemon.battle.ui.forfeit_confirmation")));
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (BattleOptionTile tile : tiles) tile.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (BattleOptionTile tile : tiles) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) return true;
        }
        return false;
    }
}
