// Stand-in for ModMenu's com.terraformersmc.modmenu.api.ConfigScreenFactory.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

/**
 * Host: open the config screen with {@code factory.create(currentScreen)} and set it as the screen.
 */
@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
