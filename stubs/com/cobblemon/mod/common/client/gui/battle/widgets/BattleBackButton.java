// Stand-in for Cobblemon 1.6.0 BattleBackButton: the small back button of the move, switch and target selections.
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public class BattleBackButton {
    public static final int WIDTH = 24;
    public static final int HEIGHT = 15;

    private final float x;
    private final float y;
    private final Runnable onClick;

    public BattleBackButton(float x, float y, Runnable onClick) {
        this.x = x;
        this.y = y;
        this.onClick = onClick;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
    }

    public void onClick() { onClick.run(); }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        BattleGUI.drawTileBox(context, x, y, WIDTH, HEIGHT, isHovered(mouseX, mouseY) ? 0xE0606060 : 0xE0404040, class_2561.method_43470("<"), 0xFFFFFFFF);
    }

    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (!isHovered(mouseX, mouseY)) return false;
        onClick();
        return true;
    }
}
