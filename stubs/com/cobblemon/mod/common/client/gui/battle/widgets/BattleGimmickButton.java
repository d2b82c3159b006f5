// Stand-in for Cobblemon 1.6.0's gimmick button (Tera, Mega, Dynamax, Z-Move): toggling it swaps the move tiles for the gimmick's tiles.
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public class BattleGimmickButton {
    public static final int WIDTH = 20;
    public static final int HEIGHT = 15;

    private final String gimmick;
    private final BattleMoveSelection moveSelection;
    private final List<BattleMoveSelection.MoveTile> tiles;
    private final float x;
    private final float y;
    private boolean active = true;
    private boolean toggled;

    public BattleGimmickButton(String gimmick, BattleMoveSelection moveSelection, List<BattleMoveSelection.MoveTile> tiles, float x, float y) {
        this.gimmick = gimmick;
        this.moveSelection = moveSelection;
        this.tiles = tiles;
        this.x = x;
        this.y = y;
    }

    public String getGimmick() { return gimmick; }
    /** The move tiles shown while this gimmick is toggled on. */
    public List<BattleMoveSelection.MoveTile> getTiles() { return tiles; }
    public float getX() { return x; }
    public float getY() { return y; }
    public int getWidth() { return WIDTH; }
    public int getHeight() { return HEIGHT; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean getToggled() { return toggled; }
    public void setToggled(boolean toggled) { this.toggled = toggled; }

    /** Flips the toggle and returns the new state. */
    public boolean toggle() {
        toggled = !toggled;
        return toggled;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        int fill = !active ? 0x80303030 : toggled ? 0xE0C08020 : 0xE0404040;
        BattleGUI.drawTileBox(context, x, y, WIDTH, HEIGHT, fill, class_2561.method_43470(gimmick.substring(0, 1).toUpperCase(Locale.ROOT)), 0xFFFFFFFF);
    }

    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (!active || !isHovered(mouseX, mouseY)) return false;
        for (BattleGimmickButton other : moveSelection.getGimmickButtons()) {
            if (other != this) other.setToggled(false);
        }
        moveSelection.setMoveTiles(toggle() ? tiles : moveSelection.getBaseTiles());
        return true;
    }
}
