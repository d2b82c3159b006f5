// Stand-in for Minecraft 1.21.1 ContainerEventHandler / ParentElement (intermediary class_4069): hands input on to children.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/**
 * Unlike the game's interface, this one never reports itself focused while a child has focus; the
 * inherited check gives false.
 */
public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    class_364 method_25399();

    void method_25395(class_364 focused);

    boolean method_25397();

    void method_25398(boolean dragging);

    default Optional<class_364> method_19355(double mouseX, double mouseY) {
        for (class_364 child : method_25396()) {
            if (child.method_25405(mouseX, mouseY)) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    /** The first child taking the click gets focus (and a left click starts a drag). */
    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) {
                    method_25398(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && method_25397()) {
            method_25398(false);
            class_364 focused = method_25399();
            if (focused != null) {
                return focused.method_25406(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        class_364 focused = method_25399();
        return focused != null && method_25397() && button == 0 && focused.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return method_19355(mouseX, mouseY).filter(c -> c.method_25401(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_16803(int keyCode, int scanCode, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }
}
