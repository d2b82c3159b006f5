package name.modid.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import name.modid.client.BattleExtrasConfigScreen;

/**
 * Opens the settings screen from the mod's entry in ModMenu's mod list.
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // ModMenu passes its own screen as the parent, so the screen needs a constructor taking
        // one.
        return BattleExtrasConfigScreen::new;
    }
}
