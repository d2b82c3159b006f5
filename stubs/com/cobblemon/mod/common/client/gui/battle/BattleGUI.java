// Stand-in for Cobblemon 1.6.0 BattleGUI: the battle screen with the current action selection (general, moves, switch, target) and the message pane.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class BattleGUI extends class_437 {
    public static final int OPTION_ROOT_X = 32;
    public static final int OPTION_VERTICAL_OFFSET = 19;
    public static final int OPTION_HORIZONTAL_SPACING = 4;
    public static final int OPTION_VERTICAL_SPACING = 4;

    private BattleActionSelection currentActionSelection;
    private final BattleMessagePane messagePane = new BattleMessagePane();

    public BattleGUI() {
        super(class_2561.method_43470("Battle"));
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) battle.setMinimised(false);
        pickUpRequest();
    }

    public BattleActionSelection getCurrentActionSelection() { return currentActionSelection; }
    public void changeActionSelection(BattleActionSelection selection) { this.currentActionSelection = selection; }
    public BattleMessagePane getMessagePane() { return messagePane; }

    /** The local player's actor (the first actor of side 1 if the player is not found). */
    public ClientBattleActor getActor() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return null;
        class_310 mc = class_310.method_1551();
        UUID me = mc.field_1724 == null ? null : mc.field_1724.method_5667();
        List<ClientBattleActor> all = new ArrayList<>(battle.getSide1().getActors());
        all.addAll(battle.getSide2().getActors());
        for (ClientBattleActor actor : all) {
            if (actor.getUuid().equals(me)) return actor;
        }
        return all.isEmpty() ? null : all.get(0);
    }

    public BattleActionSelection deriveRootActionSelection(ClientBattleActor actor, SingleActionRequest request) {
        return new BattleGeneralActionSelection(this, request);
    }

    /** Answers a request; once every pending request is answered they are sent to the server together. */
    public void selectAction(SingleActionRequest request, ShowdownActionResponse response) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        request.setResponse(response);
        changeActionSelection(null);
        if (battle == null || pickUpRequest()) return;
        List<ShowdownActionResponse> responses = new ArrayList<>();
        for (SingleActionRequest answered : battle.getPendingActionRequests()) responses.add(answered.getResponse());
        battle.getPendingActionRequests().clear();
        new BattleSelectActionsPacket(battle.getBattleId(), responses).sendToServer();
    }

    private boolean pickUpRequest() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        SingleActionRequest request = battle == null ? null : battle.getFirstUnansweredRequest();
        if (request != null) changeActionSelection(deriveRootActionSelection(getActor(), request));
        return request != null;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        messagePane.render(context, mouseX, mouseY, delta);
        if (currentActionSelection == null) pickUpRequest();
        if (currentActionSelection != null) currentActionSelection.render(context, mouseX, mouseY, delta);
    }

    /** The battle screen leaves the world visible: no background. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && currentActionSelection != null && currentActionSelection.mousePrimaryClicked(mouseX, mouseY)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /** Closing the screen minimises the battle. */
    @Override
    public void method_25419() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null) battle.setMinimised(true);
        class_310.method_1551().method_1507(null);
    }

    public static int guiWidth() { return class_310.method_1551().method_22683().method_4486(); }
    public static int guiHeight() { return class_310.method_1551().method_22683().method_4502(); }

    /** Draws a plain tile: a filled box with its label. */
    public static void drawTileBox(class_332 context, float x, float y, int width, int height, int fill, class_2561 label, int textColor) {
        int ix = (int) x;
        int iy = (int) y;
        context.method_25294(ix, iy, ix + width, iy + height, fill);
        context.method_51439(class_310.method_1551().field_1772, label, ix + 3, iy + (height - 8) / 2, textColor, true);
    }
}
