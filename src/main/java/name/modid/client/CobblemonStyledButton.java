package name.modid.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Button drawn in the battle log theme instead of the vanilla texture: a shaded panel with a
 * border that lights up under the cursor, and the message centred. Disabled buttons use the dim
 * text colour.
 */
public class CobblemonStyledButton extends class_4185 {

    public CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, class_4185.field_40754);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        int x = this.method_46426();
        int y = this.method_46427();
        int right = x + this.method_25368();
        int bottom = y + this.method_25364();
        boolean highlighted = this.field_22763 && this.field_22762;

        graphics.method_25296(x, y, right, bottom,
            highlighted ? theme.headerBgLight() : theme.headerBg(), theme.panelBgBottom());
        int border = highlighted ? theme.borderHighlight() : theme.borderColor();
        // Four one-pixel strips along the top, bottom, left and right edges, drawn after the fill
        // so they sit on top of it.
        graphics.method_25294(x, y, right, y + 1, border);
        graphics.method_25294(x, bottom - 1, right, bottom, border);
        graphics.method_25294(x, y, x + 1, bottom, border);
        graphics.method_25294(right - 1, y, right, bottom, border);

        int textColor = this.field_22763 ? theme.headerText() : theme.dimText();
        // Centred on the middle x; the 8 is the assumed text height, so a 20-high button puts the
        // text at y + 6.
        graphics.method_27534(class_310.method_1551().field_1772, this.method_25369(),
            x + this.method_25368() / 2, y + (this.method_25364() - 8) / 2, textColor);
    }
}
