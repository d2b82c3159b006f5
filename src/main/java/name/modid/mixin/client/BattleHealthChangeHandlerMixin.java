/*
 * Before Cobblemon applies a battle health-change packet, works out what share of the target's
 * maximum HP the change removed. It passes that percentage, keyed by the packet's position
 * identifier, to the battle log manager. The old HP is read from the client's battle Pokémon at
 * the head of the handler, before the handler itself runs. Heals, tiny changes and any failure
 * produce no record.
 */
package name.modid.mixin.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.net.battle.BattleHealthChangeHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;

import kotlin.Pair;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.BattleLogManager;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extract concrete damage percentages from dispatched health packets so battle logs can show
 * values.
 */
@Mixin(value = BattleHealthChangeHandler.class, remap = false)
public class BattleHealthChangeHandlerMixin {

    @Inject(method = "handle", at = @At("HEAD"), remap = false)
    private void battleExtras$recordMoveDamagePercent(BattleHealthChangePacket packet, class_310 client, CallbackInfo ci) {
        if (packet == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        try {
            // The position identifier resolves to a pair whose second element is the active slot;
            // an empty slot or one without a battle Pokémon ends here.
            Pair<?, ActiveClientBattlePokemon> resolved = battle.getPokemonFromPNX(packet.getPnx());
            ActiveClientBattlePokemon activePokemon = resolved.getSecond();
            if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                return;
            }

            ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            // A new maximum in the packet takes precedence over the stored one. A zero or negative
            // maximum returns early, so the division below never divides by zero.
            float maxHp = packet.getNewMaxHealth() != null ? packet.getNewMaxHealth().floatValue() : battlePokemon.getMaxHp();
            if (maxHp <= 0.0f) {
                return;
            }

            boolean flat = battlePokemon.isHpFlat();
            // Flat HP is in hit points and is clamped to 0..maxHp; otherwise HP is a fraction
            // clamped to 0..1, so overshooting values cannot inflate the result.
            float previous = clamp(battlePokemon.getHpValue(), 0f, flat ? maxHp : 1.0f);
            float next = clamp(packet.getNewHealth(), 0f, flat ? maxHp : 1.0f);

            // Example: flat, maxHp 200, previous 150, next 90 gives (60 / 200) * 100 = 30. As
            // fractions, 0.75 to 0.45 also gives 30.
            float percent = flat
                    ? ((previous - next) / maxHp) * 100.0f
                    : (previous - next) * 100.0f;

            CobblemonBattleInfoClient.trace(
                    "[BattleExtras Damage%] Health packet pnx={} flat={} prev={} next={} max={} percent={}",
                    packet.getPnx(),
                    flat,
                    previous,
                    next,
                    maxHp,
                    percent
            );

            // Heals give zero or a negative value, and changes of 0.05 percent or less are treated
            // as noise and dropped.
            if (percent <= 0.05f) {
                return;
            }

            BattleLogManager.recordDirectMoveDamage(packet.getPnx(), percent);
        } catch (Throwable t) {
            // Any failure is only traced and does not propagate, so Cobblemon's own handler still
            // runs on the packet.
            CobblemonBattleInfoClient.trace("[BattleExtras Damage%] Failed to process health packet for {}", packet.getPnx(), t);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
