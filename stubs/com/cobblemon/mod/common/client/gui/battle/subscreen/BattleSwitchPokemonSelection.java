// Stand-in for Cobblemon 1.6.0 BattleSwitchPokemonSelection: one tile per team member (two per row) and the back button.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleBackButton;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public class BattleSwitchPokemonSelection extends BattleActionSelection {
    public static final int TILE_WIDTH = 91;
    public static final int TILE_HEIGHT = 23;

    private final List<SwitchTile> tiles = new ArrayList<>();
    private final BattleBackButton backButton;

    /** The team is the actor's Pokémon list, or the client party when that list is empty. */
    public BattleSwitchPokemonSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request);
        ClientBattleActor actor = request.getActivePokemon().getActor();
        List<Pokemon> team = new ArrayList<>(actor.getPokemon());
        if (team.isEmpty()) CobblemonClient.INSTANCE.getStorage().getMyParty().forEach(team::add);
        int rows = (team.size() + 1) / 2;
        for (int i = 0; i < team.size(); i++) {
            Pokemon pokemon = team.get(i);
            boolean active = false;
            for (ActiveClientBattlePokemon slot : actor.getActivePokemon()) {
                active |= slot.getBattlePokemon() != null && slot.getBattlePokemon().getUuid().equals(pokemon.getUuid());
            }
            float x = BattleGUI.OPTION_ROOT_X + (i % 2) * (TILE_WIDTH + 4);
            float y = buttonRowY() - 4 - rows * (TILE_HEIGHT + 4) + 4 + (i / 2) * (TILE_HEIGHT + 4);
            tiles.add(new SwitchTile(this, pokemon, !active && pokemon.getCurrentHealth() > 0, x, y));
        }
        backButton = new BattleBackButton(BattleGUI.OPTION_ROOT_X, buttonRowY(),
                () -> battleGUI.changeActionSelection(battleGUI.deriveRootActionSelection(battleGUI.getActor(), request)));
    }

    public List<SwitchTile> getTiles() { return tiles; }
    public BattleBackButton getBackButton() { return backButton; }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        for (SwitchTile tile : tiles) tile.render(context, mouseX, mouseY, delta);
        backButton.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        if (backButton.mousePrimaryClicked(mouseX, mouseY)) return true;
        for (SwitchTile tile : tiles) {
            if (tile.mousePrimaryClicked(mouseX, mouseY)) return true;
        }
        return false;
    }

    /** A team member's tile; choosing it switches that Pokémon in. */
    public static class SwitchTile {
        private final BattleSwitchPokemonSelection selection;
        private final Pokemon pokemon;
        private final boolean selectable;
        private final float x;
        private final float y;

        public SwitchTile(BattleSwitchPokemonSelection selection, Pokemon pokemon, boolean selectable, float x, float y) {
            this.selection = selection;
            this.pokemon = pokemon;
            this.selectable = selectable;
            this.x = x;
            this.y = y;
        }

        public Pokemon getPokemon() { return pokemon; }
        public boolean getSelectable() { return selectable; }
        public float getX() { return x; }
        public float getY() { return y; }
        public int getWidth() { return TILE_WIDTH; }
        public int getHeight() { return TILE_HEIGHT; }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + TILE_WIDTH && mouseY >= y && mouseY < y + TILE_HEIGHT;
        }

        /** Switches this Pokémon in, if it can be. */
        public void onClick() {
            if (selectable) selection.battleGUI.selectAction(selection.request, new SwitchActionResponse(pokemon.getUuid()));
        }

        public void render(class_332 context, int mouseX, int mouseY, float delta) {
            String label = pokemon.getDisplayName().getString() + " " + pokemon.getCurrentHealth() + "/" + pokemon.getMaxHealth();
            BattleGUI.drawTileBox(context, x, y, TILE_WIDTH, TILE_HEIGHT, selectable ? 0xE0304830 : 0xC0303030, class_2561.method_43470(label), 0xFFFFFFFF);
        }

        public boolean mousePrimaryClicked(double mouseX, double mouseY) {
            if (!isHovered(mouseX, mouseY) || !selectable) return false;
            onClick();
            return true;
        }
    }
}
