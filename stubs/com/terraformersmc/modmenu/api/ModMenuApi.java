// Stand-in for ModMenu's com.terraformersmc.modmenu.api.ModMenuApi (the "modmenu" entrypoint type).
package com.terraformersmc.modmenu.api;

/**
 * ModMenu calls the factory when the player presses the mod's config button in the mod list.
 */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
