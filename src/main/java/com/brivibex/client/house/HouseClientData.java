/*
 * Client-side holder for the latest house snapshot and the last error message for the player.
 * Applying a snapshot clears any error and forwards the snapshot to the claim entry HUD.
 */
package com.brivibex.client.house;

import com.brivibex.client.renderer.ClaimEntryNotificationHud;
import com.brivibex.network.HouseSnapshotS2CPacket;

import net.minecraft.network.chat.Component;

public final class HouseClientData {
    private static HouseSnapshotS2CPacket snapshot;
    private static Component lastError = Component.empty();

    private HouseClientData() {
    }

    public static HouseSnapshotS2CPacket snapshot() {
        return snapshot;
    }

    public static void applySnapshot(HouseSnapshotS2CPacket newSnapshot) {
        snapshot = newSnapshot;
        lastError = Component.empty();
        ClaimEntryNotificationHud.applySnapshot(newSnapshot);
    }

    public static Component lastError() {
        return lastError;
    }

    /**
     * An error counts as present only when its text is non-blank, so the empty default reads as
     * none.
     */
    public static boolean hasLastError() {
        return !lastError.getString().isBlank();
    }

    public static void setLastError(Component message) {
        lastError = message;
    }
}
