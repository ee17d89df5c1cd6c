// Stand-in for the host's client-side game mode: turns the client's menu clicks into the server
// side's handling through the connection.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.clickMenuButton(containerId, buttonId);
    }

    public void handleInventoryMouseClick(int containerId, int slotIndex, int button, boolean quickMove) {
        connection.clickSlot(containerId, slotIndex, button, quickMove);
    }
}
