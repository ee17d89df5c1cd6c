/*
 * Client-side holder for the latest progression snapshot and the last error; applying a snapshot
 * clears the error.
 */
package com.brivibex.client.progression;

import com.brivibex.network.ProgressionSnapshotS2CPacket;

import net.minecraft.network.chat.Component;

public final class ProgressionClientData {
    private static ProgressionSnapshotS2CPacket snapshot;
    private static Component lastError = Component.empty();

    private ProgressionClientData() {
    }

    public static ProgressionSnapshotS2CPacket snapshot() {
        return snapshot;
    }

    public static void applySnapshot(ProgressionSnapshotS2CPacket newSnapshot) {
        snapshot = newSnapshot;
        lastError = Component.empty();
    }

    public static Component lastError() {
        return lastError;
    }

    /**
     * Only non-blank error text counts, so the empty default and a whitespace-only message both
     * read as no error.
     */
    public static boolean hasLastError() {
        return !lastError.getString().isBlank();
    }

    public static void setLastError(Component message) {
        lastError = message;
    }
}
