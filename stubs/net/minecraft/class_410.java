// Stand-in for Minecraft 1.21.1 ConfirmScreen (intermediary class_410): a title, a message and Yes/No buttons that answer the callback.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_410 extends class_437 {
    protected final BooleanConsumer callback;
    private final class_2561 message;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    public class_2561 message() {
        return message;
    }

    @Override
    protected void method_25426() {
        int y = field_22790 / 6 + 96;
        method_37063(new class_4185(field_22789 / 2 - 155, y, 150, 20, class_2561.method_48322("gui.yes", "Yes"), b -> callback.accept(true)));
        method_37063(new class_4185(field_22789 / 2 + 5, y, 150, 20, class_2561.method_48322("gui.no", "No"), b -> callback.accept(false)));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFFFF);
        int y = 90;
        for (class_5481 line : field_22793.method_1728(message, field_22789 - 50)) {
            graphics.method_51430(field_22793, line, field_22789 / 2 - field_22793.method_30880(line) / 2, y, 0xFFFFFFFF, true);
            y += field_22793.field_2000;
        }
    }

    /** Escape answers No. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
