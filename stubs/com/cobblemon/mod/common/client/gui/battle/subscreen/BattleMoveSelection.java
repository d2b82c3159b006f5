// Stand-in for Cobblemon 1.6.0 BattleMoveSelection: the move tiles (2x2), the back button and one button per offered gimmick.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleBackButton;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleGimmickButton;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public class BattleMoveSelection extends BattleActionSelection {
    public static final int MOVE_WIDTH = 91;
    public static final int MOVE_HEIGHT = 24;

    private final List<MoveTile> baseTiles;
    private List<MoveTile> moveTiles;
    private final BattleBackButton backButton;
    private final List<BattleGimmickButton> gimmickButtons = new ArrayList<>();

    public BattleMoveSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request);
        baseTiles = createTiles(null);
        moveTiles = baseTiles;
        backButton = new BattleBackButton(BattleGUI.OPTION_ROOT_X, buttonRowY(),
                () -> battleGUI.changeActionSelection(battleGUI.deriveRootActionSelection(battleGUI.getActor(), request)));
        for (String gimmick : request.getGimmicks()) {
            float x = BattleGUI.OPTION_ROOT_X + BattleBackButton.WIDTH + 4 + gimmickButtons.size() * (BattleGimmickButton.WIDTH + 4);
            gimmickButtons.add(new BattleGimmickButton(gimmick, this, createTiles(gimmick), x, buttonRowY()));
        }
    }

    /** One tile per offered move, laid out two per row above the button row. */
    private List<MoveTile> createTiles(String gimmick) {
        List<MoveTile> tiles = new ArrayList<>();
        List<InBattleMove> moves = request.getMoveSet();
        int rows = (moves.size() + 1) / 2;
        for (int i = 0; i < moves.size(); i++) {
            float x = BattleGUI.OPTION_ROOT_X + (i % 2) * (MOVE_WIDTH + 4);
            float y = buttonRowY() - 4 - rows * (MOVE_HEIGHT + 4) + 4 + (i / 2) * (MOVE_HEIGHT + 4);
            tiles.add(new MoveTile(this, moves.get(i), gimmick, x, y));
        }
        return tiles;
    }

    public List<MoveTile> getBaseTiles() { return baseTiles; }
    public List<MoveTile> getMoveTiles() { return moveTiles; }
    public void setMoveTiles(List<MoveTile> moveTiles) { this.moveTiles = moveTiles; }
    public BattleBackButton getBackButton() { return backButton; }
    public List<BattleGimmickButton> getGimmickButtons() { return gimmickButtons; }

    /** In singles the move goes straight at the foe; with more slots per side a target is chosen first. */
    void useMove(MoveTile tile) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        String moveId = tile.move.getId();
        if (battle != null && battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1) {
            battleGUI.changeActionSelection(new BattleTargetSelection(battleGUI, request, moveId, tile.gimmick));
            return;
        }
        String target = null;
        if (battle != null) {
            for (ActiveClientBattlePokemon foe : battle.getOppositeSide(request.getActivePokemon().getActor()).getActiveClientBattlePokemon()) {
                target = foe.getPNX();
                break;
            }
        }
        battleGUI.selectAction(request, new MoveActionResponse(moveId, target, tile.gimmick));
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (MoveTile tile : moveTiles) tile.render(context, mouseX, mouseY, delta);
        backButton.render(context, mouseX, mouseY, delta);
        for (BattleGimmickButton button : gimmickButtons) button.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (backButton.mousePrimaryClicked(mouseX, mouseY)) return true;
        for (BattleGimmickButton button : gimmickButtons) {
            if (button.mousePrimaryClicked(mouseX, mouseY)) return true;
        }
        for (MoveTile tile : moveTiles) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) return true;
        }
        return false;
    }

    /** A move tile: the move's template, the move as requested (with PP) and its type. */
    public static class MoveTile {
        private final BattleMoveSelection moveSelection;
        private final MoveTemplate moveTemplate;
        private final InBattleMove move;
        private final ElementalType elementalType;
        private final String gimmick;
        private final float x;
        private final float y;

        public MoveTile(BattleMoveSelection moveSelection, InBattleMove move, String gimmick, float x, float y) {
            this.moveSelection = moveSelection;
            this.move = move;
            this.moveTemplate = Moves.INSTANCE.getByName(move.getId());
            this.elementalType = moveTemplate == null ? null : moveTemplate.getElementalType();
            this.gimmick = gimmick;
            this.x = x;
            this.y = y;
        }

        public MoveTemplate getMoveTemplate() { return moveTemplate; }
        public InBattleMove getMove() { return move; }
        public String getGimmick() { return gimmick; }
        public boolean getSelectable() { return move.canBeUsed(); }
        public float getX() { return x; }
        public float getY() { return y; }
        public int getWidth() { return MOVE_WIDTH; }
        public int getHeight() { return MOVE_HEIGHT; }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + MOVE_WIDTH && mouseY >= y && mouseY < y + MOVE_HEIGHT;
        }

        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            String name = moveTemplate != null ? moveTemplate.getDisplayName().getString() : move.getId();
            // Cobblemon draws each move tile from textures with the move type's icon; this stub
            // fills a plain box tinted with the type's hue and writes the move's name and PP as
            // text.
            int fill = !getSelectable() ? 0xC0303030 : 0xE0000000 | (elementalType != null ? elementalType.getHue() : 0x505050);
            BattleGUI.drawTileBox(context, x, y, MOVE_WIDTH, MOVE_HEIGHT, fill,
                    class_2561.method_43470(name + " " + move.getPp() + "/" + move.getMaxpp()), 0xFFFFFFFF);
        }

        public boolean mousePrimaryClicked(double mouseX, double mouseY) {
            if (!isHovered(mouseX, mouseY) || !getSelectable()) return false;
            moveSelection.useMove(this);
            return true;
        }
    }
}
