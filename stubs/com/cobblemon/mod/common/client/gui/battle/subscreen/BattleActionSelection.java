// Stand-in for Cobblemon 1.6.0 BattleActionSelection: the part of the battle screen answering one action request.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.class_332;

public abstract class BattleActionSelection {
    protected final BattleGUI battleGUI;
    protected final SingleActionRequest request;
    private float opacity = 1.0F;

    protected BattleActionSelection(BattleGUI battleGUI, SingleActionRequest request) {
        this.battleGUI = battleGUI;
        this.request = request;
    }

    public BattleGUI getBattleGUI() { return battleGUI; }
    public SingleActionRequest getRequest() { return request; }
    public float getOpacity() { return opacity; }
    public void setOpacity(float opacity) { this.opacity = opacity; }

    /** The y of the row of back and gimmick buttons. */
    protected static float buttonRowY() { return BattleGUI.guiHeight() - BattleGUI.OPTION_VERTICAL_OFFSET - 15; }

    public abstract void render(class_332 context, int mouseX, int mouseY, float delta);

    public abstract boolean mousePrimaryClicked(double mouseX, double mouseY);
}
