// Stand-in for Cobblemon 1.6.0 BattleMessagePane: shows the battle's message log; minimised it shows only the last line.
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleMessagePane {
    public static final int WIDTH = 160;
    public static final int LINE_HEIGHT = 10;
    public static final int EXPANDED_LINES = 8;

    private boolean minimised = true;

    public boolean isMinimised() { return minimised; }
    public void toggleMinimised() { minimised = !minimised; }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        List<class_2561> messages = battle.getMessages();
        int lines = Math.min(messages.size(), minimised ? 1 : EXPANDED_LINES);
        int x = BattleGUI.guiWidth() - WIDTH - 12;
        int y = BattleGUI.guiHeight() - BattleGUI.OPTION_VERTICAL_OFFSET - Math.max(lines, 1) * LINE_HEIGHT;
        context.method_25294(x, y, x + WIDTH, y + Math.max(lines, 1) * LINE_HEIGHT, 0xA0000000);
        for (int i = 0; i < lines; i++) {
            class_2561 line = messages.get(messages.size() - lines + i);
            context.method_51439(class_310.method_1551().field_1772, line, x + 2, y + 1 + i * LINE_HEIGHT, 0xFFFFFFFF, false);
        }
    }
}
