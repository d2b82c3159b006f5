// Stand-in for Minecraft 1.21.1 Button / ButtonWidget (intermediary class_4185): a widget that runs its press action when clicked.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    public static final class_7841 field_40754 = Supplier::get;

    protected final class_4241 field_22767;

    /**
     * The narration argument is dropped here. Minecraft's Button keeps it to build its narration
     * message.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
    }

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        this(x, y, width, height, message, onPress, field_40754);
    }

    public void method_25306() {
        field_22767.onPress(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    /** Enter or Space on the focused button presses it. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_22763 && field_22764 && method_25370() && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            method_25354(class_310.method_1551().method_1483());
            method_25306();
            return true;
        }
        return false;
    }

    /** Background sprite by state, then the centred message. */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        String sprite = !field_22763 ? "widget/button_disabled" : method_49606() ? "widget/button_highlighted" : "widget/button";
        // This stub stretches one texture over the whole button, where Minecraft draws a
        // nine-sliced GUI sprite. It always centres the label instead of scrolling text that is
        // too wide.
        graphics.method_25293(class_2960.method_60655("minecraft", sprite), method_46426(), method_46427(),
                method_25368(), method_25364(), 0, 0, method_25368(), method_25364(), method_25368(), method_25364());
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_27534(font, method_25369(), method_46426() + method_25368() / 2,
                method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** OnPress. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** CreateNarration. */
    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> defaultMessage);
    }
}
