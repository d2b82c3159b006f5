// Stand-in for Minecraft 1.21.1 AbstractSelectionList / EntryListWidget (intermediary class_350): a scrolling list of fixed-height rows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_350<E extends class_350.class_351<E>> extends class_339 implements class_4069 {
    private static final int SCROLLBAR_WIDTH = 6;

    protected final class_310 field_22740;
    protected final int field_22741;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private boolean scrolling;
    private E focused;
    private boolean dragging;

    public class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22740 = client;
        this.field_22741 = itemHeight;
    }

    public int method_25321(E entry) {
        entries.add(entry);
        entry.list = this;
        return entries.size() - 1;
    }

    @Override
    public List<E> method_25396() {
        return entries;
    }

    public E method_25336() {
        return focused;
    }

    @Override
    public class_364 method_25399() {
        return method_25336();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_25395(class_364 child) {
        if (focused != null && focused != child) {
            focused.method_25365(false);
        }
        if (child != null) {
            child.method_25365(true);
        }
        focused = (E) child;
    }

    @Override
    public boolean method_25397() {
        return dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    public int method_25322() {
        return 220;
    }

    public int method_25342() {
        return method_46426() + field_22758 / 2 - method_25322() / 2 + 2;
    }

    protected int method_25329() {
        return method_46426() + field_22758 - SCROLLBAR_WIDTH;
    }

    protected int method_25337(int index) {
        return method_46427() + 4 - (int) scrollAmount + index * field_22741;
    }

    public double method_25341() {
        return scrollAmount;
    }

    public int method_25331() {
        return Math.max(0, entries.size() * field_22741 + 4 - (field_22759 - 4));
    }

    public void method_25307(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, method_25331()));
    }

    protected E method_25308(double mouseX, double mouseY) {
        int left = method_25342();
        if (mouseX < left || mouseX > left + method_25322() || mouseY < method_46427() || mouseY > method_46427() + field_22759) {
            return null;
        }
        int offset = (int) Math.floor(mouseY - method_46427()) - 4 + (int) scrollAmount;
        int index = offset / field_22741;
        return offset >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= method_46426() && mouseX <= method_46426() + field_22758
                && mouseY >= method_46427() && mouseY <= method_46427() + field_22759;
    }

    /** Background, the rows in view (clipped to the list), separators, then the scrollbar when the rows overflow. */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_57715(graphics);
        int top = method_46427();
        int bottom = top + field_22759;
        graphics.method_44379(method_46426(), top, method_46426() + field_22758, bottom);
        E hovered = method_25405(mouseX, mouseY) ? method_25308(mouseX, mouseY) : null;
        int left = method_25342();
        int width = method_25322();
        for (int i = 0; i < entries.size(); i++) {
            int rowTop = method_25337(i);
            if (rowTop + field_22741 >= top && rowTop <= bottom) {
                E entry = entries.get(i);
                entry.method_25343(graphics, i, rowTop, left, width, field_22741 - 4, mouseX, mouseY, entry == hovered, delta);
            }
        }
        graphics.method_44380();
        method_57713(graphics);
        int maxScroll = method_25331();
        if (maxScroll > 0) {
            int x = method_25329();
            int barHeight = Math.max(32, field_22759 * field_22759 / (entries.size() * field_22741 + 4));
            barHeight = Math.min(barHeight, field_22759 - 8);
            int barTop = top + (int) (scrollAmount * (field_22759 - barHeight) / maxScroll);
            // This stub draws the scrollbar track and handle as flat black and grey fills, whereas
            // Minecraft draws them with scroller sprites.
            graphics.method_25294(x, top, x + SCROLLBAR_WIDTH, bottom, 0xFF000000);
            graphics.method_25294(x, barTop, x + SCROLLBAR_WIDTH, barTop + barHeight, 0xFF808080);
        }
    }

    protected void method_57715(class_332 graphics) {
        // This stub fills the list area with translucent black, where Minecraft's list draws a
        // tiled menu-list background texture.
        graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0x80000000);
    }

    protected void method_57713(class_332 graphics) {
        // The header and footer separators are plain grey one-pixel bars in this stub, while
        // Minecraft draws them from separator textures.
        graphics.method_25294(method_46426(), method_46427() - 1, method_46426() + field_22758, method_46427(), 0xFF5A5A5A);
        graphics.method_25294(method_46426(), method_46427() + field_22759, method_46426() + field_22758, method_46427() + field_22759 + 1, 0xFF5A5A5A);
    }

    /** A click on a row goes to that row (which then has focus); a click on the scrollbar starts scrolling. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!method_25405(mouseX, mouseY)) {
            return false;
        }
        scrolling = button == 0 && method_25331() > 0 && mouseX >= method_25329() && mouseX < method_25329() + SCROLLBAR_WIDTH;
        if (scrolling) {
            return true;
        }
        E entry = method_25308(mouseX, mouseY);
        if (entry != null && entry.method_25402(mouseX, mouseY, button)) {
            method_25395(entry);
            method_25398(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        scrolling = false;
        method_25398(false);
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrolling) {
            int maxScroll = method_25331();
            int barHeight = Math.max(32, field_22759 * field_22759 / (entries.size() * field_22741 + 4));
            double perPixel = Math.max(1.0, maxScroll / (double) Math.max(1, field_22759 - barHeight));
            method_25307(scrollAmount + dragY * perPixel);
            return true;
        }
        return class_4069.super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        method_25307(scrollAmount - scrollY * field_22741 / 2.0);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    /** One row of the list. */
    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        class_350<E> list;

        public abstract void method_25343(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float delta);

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return list != null && list.method_25308(mouseX, mouseY) == this;
        }
    }
}
