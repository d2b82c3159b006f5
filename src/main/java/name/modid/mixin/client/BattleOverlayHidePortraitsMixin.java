/*
 * Replaces or trims the drawing of each Pokémon tile on Cobblemon's battle overlay, depending on
 * the config. With custom top tiles on, the custom renderer draws the tile instead. Otherwise,
 * with tile hiding on, only animate is called and a Pokémon count is drawn. With both off, the
 * original tile is drawn unchanged.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

import name.modid.client.BattleExtrasConfig;
import name.modid.client.CustomBattleTileRenderer;
import name.modid.client.PokemonCountRenderer;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleOverlay.class)
public class BattleOverlayHidePortraitsMixin {

    @Inject(method = "drawTile", at = @At("HEAD"), cancellable = true, remap = false)
    private void onDrawTile(
            class_332 context,
            float tickDelta,
            ActiveClientBattlePokemon activeBattlePokemon,
            boolean left,
            int rank,
            PokedexEntryProgress dexState,
            boolean hasCommand,
            boolean isHovered,
            boolean isCompact,
            CallbackInfo ci
    ) {
        // Custom tiles take precedence: when both options are on, the hide branch is never
        // reached.
        if (BattleExtrasConfig.useCustomTopBattleTiles()) {
            CustomBattleTileRenderer.renderTile(
                    context,
                    tickDelta,
                    activeBattlePokemon,
                    left,
                    rank,
                    dexState,
                    hasCommand,
                    isHovered,
                    isCompact
            );
            // Cancelling at the head skips the original tile drawing entirely.
            ci.cancel();
        } else if (BattleExtrasConfig.isHideBattleTilesEnabled()) {
            activeBattlePokemon.animate(tickDelta);
            PokemonCountRenderer.drawPokemonCount(context, activeBattlePokemon, left, isCompact);
            ci.cancel();
        }
    }
}
