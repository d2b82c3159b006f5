// Stand-in for Minecraft 1.21.1 Screen (intermediary class_437): holds its widgets and dispatches render and input to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /** Called when the screen is opened: takes the client's font and the size, rebuilds the widgets via init. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** Background, then every drawable child in the order added. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_25420(graphics, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // This stub always draws the dark gradient that Minecraft shows over a running world. It
        // never draws the panorama, blur or menu background that Minecraft shows otherwise.
        graphics.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** Escape closes the screen when allowed; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Minecraft's Screen first moves focus between widgets on Tab and the arrow keys. This
        // stub passes every key other than Escape straight to the focused child.
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return class_4069.super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return class_4069.super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return class_4069.super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return class_4069.super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        // Minecraft's Screen also records the widget as selectable for narration and keyboard
        // navigation. This stub only fills the drawable and child lists.
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        drawables.remove(child);
        if (focused == child) {
            method_25395(null);
        }
    }

    protected void method_37067() {
        children.clear();
        drawables.clear();
        method_25395(null);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    @Override
    public void method_25395(class_364 child) {
        if (focused != null && focused != child) {
            focused.method_25365(false);
        }
        if (child != null) {
            child.method_25365(true);
        }
        focused = child;
    }

    @Override
    public boolean method_25397() {
        return dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }
}
