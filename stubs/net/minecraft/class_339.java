// Stand-in for Minecraft 1.21.1 AbstractWidget / ClickableWidget (intermediary class_339): a positioned widget with a message that takes left clicks.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean field_22762;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** Sets the hovered flag and draws the widget when visible. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        // Hover ignores the scissor area here; Minecraft's AbstractWidget also requires the point
        // to lie inside the current scissor.
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(graphics, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float delta);

    public boolean method_49606() {
        return field_22762;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    @Override
    public void method_46421(int x) {
        this.x = x;
    }

    @Override
    public void method_46419(int y) {
        this.y = y;
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_46427() {
        return y;
    }

    @Override
    public int method_25368() {
        return field_22758;
    }

    @Override
    public int method_25364() {
        return field_22759;
    }

    public void method_25358(int width) {
        this.field_22758 = width;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    protected boolean method_25351(int button) {
        return button == 0;
    }

    /** A left click inside an active, visible widget plays the click sound and calls onClick. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (method_25351(button) && method_25405(mouseX, mouseY)) {
            method_25354(class_310.method_1551().method_1483());
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Minecraft's AbstractWidget calls its onRelease hook before returning true; this stub
        // only tests the button.
        return method_25351(button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Likewise no onDrag hook is called here, unlike Minecraft.
        return method_25351(button);
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }
}
