// Stand-in for Cobblemon 1.6.0 BattleTargetSelection: picks the target of a move; foes on the top row, allies below, and the back button.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleBackButton;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public class BattleTargetSelection extends BattleActionSelection {
    public static final int TILE_WIDTH = 93;
    public static final int TILE_HEIGHT = 33;

    private final String moveName;
    private final String gimmickID;
    private final List<TargetTile> tiles = new ArrayList<>();
    private final BattleBackButton backButton;

    public BattleTargetSelection(BattleGUI battleGUI, SingleActionRequest request, String moveName, String gimmickID) {
        super(battleGUI, request);
        this.moveName = moveName;
        this.gimmickID = gimmickID;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattleActor actor = request.getActivePokemon().getActor();
        addRow(battle.getOppositeSide(actor).getActiveClientBattlePokemon(), 0);
        addRow(battle.getSideOf(actor).getActiveClientBattlePokemon(), 1);
        backButton = new BattleBackButton(BattleGUI.OPTION_ROOT_X, buttonRowY(),
                () -> battleGUI.changeActionSelection(new BattleMoveSelection(battleGUI, request)));
    }

    private void addRow(Iterable<ActiveClientBattlePokemon> row, int rowIndex) {
        int column = 0;
        for (ActiveClientBattlePokemon target : row) {
            float x = BattleGUI.OPTION_ROOT_X + column++ * (TILE_WIDTH + 4);
            float y = buttonRowY() - 4 - 2 * (TILE_HEIGHT + 4) + 4 + rowIndex * (TILE_HEIGHT + 4);
            tiles.add(new TargetTile(this, target, x, y));
        }
    }

    public String getMoveName() { return moveName; }
    public List<TargetTile> getTiles() { return tiles; }
    public BattleBackButton getBackButton() { return backButton; }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (TargetTile tile : tiles) tile.render(context, mouseX, mouseY, delta);
        backButton.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (backButton.mousePrimaryClicked(mouseX, mouseY)) return true;
        // Every tile whose slot holds a Pokémon can be picked in this stub, whereas Cobblemon
        // offers only the slots allowed by the move's target type.
        for (TargetTile tile : tiles) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) return true;
        }
        return false;
    }

    /** One possible target; choosing it uses the move on that slot. */
    public static class TargetTile {
        private final BattleTargetSelection selection;
        private final ActiveClientBattlePokemon target;
        private final float x;
        private final float y;

        public TargetTile(BattleTargetSelection selection, ActiveClientBattlePokemon target, float x, float y) {
            this.selection = selection;
            this.target = target;
            this.x = x;
            this.y = y;
        }

        public ActiveClientBattlePokemon getTarget() { return target; }
        public float getX() { return x; }
        public float getY() { return y; }
        public int getWidth() { return TILE_WIDTH; }
        public int getHeight() { return TILE_HEIGHT; }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + TILE_WIDTH && mouseY >= y && mouseY < y + TILE_HEIGHT;
        }

        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            String label = target.getBattlePokemon() == null ? target.getPNX() : target.getBattlePokemon().getDisplayName().getString();
            BattleGUI.drawTileBox(context, x, y, TILE_WIDTH, TILE_HEIGHT, isHovered(mouseX, mouseY) ? 0xE0605030 : 0xE0403020, class_2561.method_43470(label), 0xFFFFFFFF);
        }

        public boolean mousePrimaryClicked(double mouseX, double mouseY) {
            if (!isHovered(mouseX, mouseY) || target.getBattlePokemon() == null) return false;
            selection.battleGUI.selectAction(selection.request, new MoveActionResponse(selection.moveName, target.getPNX(), selection.gimmickID));
            return true;
        }
    }
}
