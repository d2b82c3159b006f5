package name.modid.mixin.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;

import java.lang.reflect.Method;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleLogger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to intercept the Run/Forfeit action from the general action selection widget
 *
 * Behavior:
 * - Run in wild battles: Instant forfeit (no confirmation) [CONFIGURABLE]
 * - Forfeit in NPC battles: Instant forfeit [CONFIGURABLE], otherwise vanilla forfeit confirmation
 * - Forfeit in PvP battles: Custom confirmation screen
 * - Unknown battle type: Vanilla behavior
 */
@Mixin(value = BattleOptionTile.class, remap = false)
public abstract class BattleGeneralActionSelectionMixin {

    /**
     * Static, so the flag is shared by every tile; it stops a second PvP dialog from opening while
     * one is pending.
     */
    @Unique
    private static boolean pendingForfeitConfirmation = false;

    /**
     * Intercept mouse clicks on Run/Forfeit button (they're the same button!)
     */
    @Inject(method = "mousePrimaryClicked", at = @At("HEAD"), cancellable = true)
    private void onRunButtonClick(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        try {
            // Get the 'text' field (Text object) and convert to String
            String textString = null;
            // The key is read because the visible string varies by language and the key does not.
            String textKey = null; // language key (if translatable)
            java.lang.reflect.Field[] fields = this.getClass().getDeclaredFields();
            for (java.lang.reflect.Field field : fields) {
                if (field.getName().equals("text")) {
                    field.setAccessible(true);
                    Object textObj = field.get(this);
                    if (textObj != null) {
                        // Prefer to read translation key if available (TranslatableContents)
                        if (textObj instanceof net.minecraft.class_2561) {
                            net.minecraft.class_2561 component = (net.minecraft.class_2561) textObj;
                            if (component.method_10851() instanceof net.minecraft.class_2588) {
                                net.minecraft.class_2588 tc = (net.minecraft.class_2588) component.method_10851();
                                textKey = tc.method_11022();
                            }
                            textString = component.getString();
                        } else {
                            Method getStringMethod = textObj.getClass().getMethod("getString");
                            textString = (String) getStringMethod.invoke(textObj);
                        }
                    }
                    break;
                }
            }

            // A tile with no readable text is left to the normal click handling.
            if (textString == null && textKey == null) return;

            // Decide if this tile is the Run button from its language key: Cobblemon keys it
            // ".run" in singles against a wild Pokémon and ".forfeit" in every other battle.
            boolean isRunButton = false;
            if (textKey != null) {
                String lower = textKey.toLowerCase();
                if (lower.endsWith(".run") || lower.endsWith(".forfeit")) isRunButton = true;
            }

            if (!isRunButton) return;

            // Ensure the click is actually on the Run tile bounds, trying method and field names defensively
            boolean hovered = false;
            // The probes run in order: isHovered, then isMouseOver, then the raw bounds fields.
            // Any other failure counts as not hovered.
            try {
                // try a common accessor first
                Method isHoveredMethod = this.getClass().getMethod("isHovered", double.class, double.class);
                hovered = (Boolean) isHoveredMethod.invoke(this, mouseX, mouseY);
            } catch (NoSuchMethodException ignored) {
                try {
                    Method isMouseOver = this.getClass().getMethod("isMouseOver", double.class, double.class);
                    hovered = (Boolean) isMouseOver.invoke(this, mouseX, mouseY);
                } catch (NoSuchMethodException ignored2) {
                    // As a last resort, try reading x/y/width/height fields
                    try {
                        java.lang.reflect.Field fx = this.getClass().getDeclaredField("x"); fx.setAccessible(true);
                        java.lang.reflect.Field fy = this.getClass().getDeclaredField("y"); fy.setAccessible(true);
                        java.lang.reflect.Field fw = this.getClass().getDeclaredField("width"); fw.setAccessible(true);
                        java.lang.reflect.Field fh = this.getClass().getDeclaredField("height"); fh.setAccessible(true);
                        double tx = ((Number) fx.get(this)).doubleValue();
                        double ty = ((Number) fy.get(this)).doubleValue();
                        double tw = ((Number) fw.get(this)).doubleValue();
                        double th = ((Number) fh.get(this)).doubleValue();
                        // The bounds are half-open, so a click exactly on the right or bottom edge
                        // is outside the tile.
                        hovered = (mouseX >= tx && mouseY >= ty && mouseX < tx + tw && mouseY < ty + th);
                    } catch (Throwable t) { hovered = false; }
                } catch (Throwable t) { hovered = false; }
            } catch (Throwable t) { hovered = false; }
            if (!hovered) {
                CobblemonBattleInfoClient.debug("Run mixin: click not on tile (mouseX=" + mouseX + ", mouseY=" + mouseY + ", text='" + textString + "')");
                return;
            }

            CobblemonBattleInfoClient.debug("Run mixin: hovered=true (mouseX=" + mouseX + ", mouseY=" + mouseY + ", text='" + textString + "')");

            // Get current battle
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();

            // With no active battle, nothing is cancelled and the click proceeds normally.
            if (battle != null) {
                // Use the direct BattleLogger.resolveBattleTypeForCurrentBattle() method
                BattleLogger.BattleType battleType = BattleLogger.resolveBattleTypeForCurrentBattle();

                // Match based on battle type
                boolean isPvP = (battleType == BattleLogger.BattleType.PVP);
                boolean isNPC = (battleType == BattleLogger.BattleType.NPC);
                boolean isWild = (battleType == BattleLogger.BattleType.WILD);
                boolean isUnknown = (battleType == BattleLogger.BattleType.UNKNOWN);

                CobblemonBattleInfoClient.debug("Run button clicked - battleType: {}, isPvP: {}, isNPC: {}, isWild: {}",
                        battleType, isPvP, isNPC, isWild);

                if (isUnknown) {
                    CobblemonBattleInfoClient.debug("Battle type unknown - using vanilla run/forfeit behavior");
                    // Let vanilla handle it - neither PvP, NPC, nor Wild
                    return;
                }

                // While a confirmation is already pending, PvP clicks fall through to the normal
                // handling.
                if (isPvP && !pendingForfeitConfirmation) {
                    // PVP BATTLES: Show custom confirmation screen when user clicks Forfeit
                    pendingForfeitConfirmation = true;
                    final java.util.UUID battleId = battle.getBattleId();

                    // The screen is opened on the client thread, deferred rather than swapped
                    // during the current click dispatch.
                    mc.execute(() -> {
                        mc.method_1507(new net.minecraft.class_410(confirmed -> {
                            // The flag is cleared on both answers, so a later click can ask again.
                            pendingForfeitConfirmation = false;
                            if (confirmed) {
                                try {
                                    sendForfeitPacket(battleId);
                                    CobblemonBattleInfoClient.debug("PvP forfeit confirmed by user");
                                } catch (RuntimeException e) {
                                    CobblemonBattleInfoClient.debug("PvP forfeit could not be sent: " + e);
                                }
                                mc.method_1507(null); // Close GUI immediately
                            } else {
                                // User cancelled the forfeit - just close the dialog
                                mc.method_1507(null);
                            }
                        },
                        net.minecraft.class_2561.method_43471("confirm.cobblemon-battle-extras.forfeit.title"),
                        net.minecraft.class_2561.method_43471("confirm.cobblemon-battle-extras.forfeit.message")));
                    });

                    // The click is consumed at once; the forfeit itself waits for the dialog's
                    // answer.
                    cir.setReturnValue(true); // Block vanilla dialog since we opened our own
                    return;
                }

                if (isNPC) {
                    // NPC BATTLES: Configurable instant forfeit
                    if (BattleExtrasConfig.isInstantNPCForfeitEnabled()) {
                        // Feature enabled: Instant forfeit without confirmation
                        pendingForfeitConfirmation = false; // Reset any pending flag

                        // The packet goes out before the GUI closes, so the forfeit is sent even
                        // if closing fails.
                        sendForfeitPacket(battle.getBattleId());
                        CobblemonBattleInfoClient.debug("Instant NPC forfeit sent (config enabled)");

                        // Close GUI immediately
                        mc.execute(() -> {
                            mc.method_1507(null);
                        });

                        // Prevent the vanilla forfeit confirmation dialog
                        cir.setReturnValue(true);
                        return;
                    } else {
                        // Feature disabled: Use vanilla forfeit confirmation dialog
                        CobblemonBattleInfoClient.debug("NPC battle - using vanilla forfeit confirmation (config disabled)");
                        // Let vanilla handle it with its confirmation dialog
                        return;
                    }
                }

                if (isWild) {
                    // WILD BATTLES: Configurable instant run
                    if (BattleExtrasConfig.isInstantWildRunEnabled()) {
                        // Feature enabled: Instant run without confirmation
                        pendingForfeitConfirmation = false; // Reset any pending flag

                        // Wild runs reuse the forfeit packet; there is no separate flee action
                        // here.
                        sendForfeitPacket(battle.getBattleId());
                        CobblemonBattleInfoClient.debug("Instant run from wild battle (config enabled)");

                        // Close GUI immediately
                        mc.execute(() -> {
                            mc.method_1507(null);
                        });

                        // Skip vanilla handling
                        cir.setReturnValue(true);
                        return;
                    } else {
                        // Feature disabled: Use vanilla run behavior
                        CobblemonBattleInfoClient.debug("Wild battle - using vanilla run behavior (config disabled)");
                        // Let vanilla handle it
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // Silently fail and let vanilla handle the click
        }
    }

    /**
     * Helper method to send forfeit packet to server
     */
    private void sendForfeitPacket(java.util.UUID battleId) {
        try {
            // Create ForfeitActionResponse
            Class<?> forfeitClass = Class.forName("com.cobblemon.mod.common.battles.ForfeitActionResponse");
            // Needs a public no-argument constructor; if it has none, the failure is passed to the
            // caller and no packet is sent.
            Object forfeitResponse = forfeitClass.getDeclaredConstructor().newInstance();

            // Create BattleSelectActionsPacket with the forfeit response
            Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket");

            // BattleSelectActionsPacket constructor (UUID battleId, List actionResponses)
            java.lang.reflect.Constructor<?> ctor = packetClass.getConstructor(java.util.UUID.class, java.util.List.class);
            // The action list holds exactly one response, the forfeit.
            Object packet = ctor.newInstance(battleId, java.util.Collections.singletonList(forfeitResponse));

            // Find any sendToServer method to avoid compile-time dependency on the packet's superclass
            // Use getMethods to find a public method named "sendToServer" with zero parameters
            for (Method m : packetClass.getMethods()) {
                // The first public zero-argument sendToServer found is used; if none exists,
                // nothing is sent and no error is raised.
                if (m.getName().equals("sendToServer") && m.getParameterCount() == 0) {
                    m.invoke(packet);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
