/*
 * Keeps the last fishing-contest display packet on the client, together with the local time it
 * arrived, so a countdown can be estimated between packets.
 */
package com.brivibex.client.fishing;

import com.brivibex.network.FishingContestDisplayS2CPacket;

public final class FishingContestDisplayClientData {
    private static FishingContestDisplayS2CPacket snapshot;
    private static long receivedAtMillis;

    private FishingContestDisplayClientData() {
    }

    public static void apply(FishingContestDisplayS2CPacket packet) {
        snapshot = packet;
        receivedAtMillis = System.currentTimeMillis();
    }

    public static FishingContestDisplayS2CPacket snapshot() {
        return snapshot;
    }

    public static long remainingMillis() {
        FishingContestDisplayS2CPacket current = snapshot;
        if (current == null) {
            return 0L;
        }
        // Server time is advanced by local time elapsed since receipt, e.g. server time 10,000,
        // target 70,000 and 5,000 ms elapsed give 55,000 ms left; a backward local clock counts as
        // zero elapsed.
        long elapsedSincePacket = Math.max(0L, System.currentTimeMillis() - receivedAtMillis);
        long synchronizedNow = current.serverTimeMillis() + elapsedSincePacket;
        return Math.max(0L, current.targetTimeMillis() - synchronizedNow);
    }

    public static void clear() {
        snapshot = null;
        receivedAtMillis = 0L;
    }
}
