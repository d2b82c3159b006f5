// Stand-in for Cobblemon 1.6.0 ClientStorageManager: the client's party and the selected party slot.
package com.cobblemon.mod.common.client.storage;

public class ClientStorageManager {
    private final ClientParty myParty = new ClientParty();
    private int selectedSlot = -1;

    public ClientParty getMyParty() { return myParty; }
    public int getSelectedSlot() { return selectedSlot; }
    public void setSelectedSlot(int selectedSlot) { this.selectedSlot = selectedSlot; }
}
