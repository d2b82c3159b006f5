// Stand-in for Cobblemon 1.6.0 BattleOptionTile: one of the general action tiles (Fight, Catch, Switch, Run/Forfeit).
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4068;

public class BattleOptionTile implements class_4068 {
    public static final int OPTION_WIDTH = 71;
    public static final int OPTION_HEIGHT = 23;

    private final BattleGUI battleGUI;
    private final float x;
    private final float y;
    private final int width = OPTION_WIDTH;
    private final int height = OPTION_HEIGHT;
    private final class_2561 text;
    private final Runnable onClick;

    public BattleOptionTile(BattleGUI battleGUI, float x, float y, class_2561 text, Runnable onClick) {
        this.battleGUI = battleGUI;
        this.x = x;
        this.y = y;
        this.text = text;
        this.onClick = onClick;
    }

    public BattleGUI getBattleGUI() { return battleGUI; }
    public float getX() { return x; }
    public float getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public class_2561 getText() { return text; }
    public Function0<Unit> getOnClick() { return new OnClick(onClick); }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        BattleGUI.drawTileBox(context, x, y, width, height, isHovered(mouseX, mouseY) ? 0xE0506070 : 0xE0303848, text, 0xFFFFFFFF);
    }

    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (!isHovered(mouseX, mouseY)) return false;
        onClick.run();
        return true;
    }

    /** The click action as a Kotlin function, in a public class so it can be invoked reflectively. */
    public static final class OnClick implements Function0<Unit> {
        private final Runnable action;

        OnClick(Runnable action) { this.action = action; }

        @Override
        public Unit invoke() {
            action.run();
            return Unit.INSTANCE;
        }
    }
}
