/*
 * Holds the most recent loot box roll on the client. When none is held, the readers return
 * defaults: no id, an empty tray, index 0, no jackpot and a duration of 1 tick. A held roll's
 * duration is also raised to at least 1.
 */
package com.brivibex.client.lootbox;

import com.brivibex.network.LootBoxRollS2CPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class LootBoxClientData {
    private static LootBoxRollS2CPacket roll;

    private LootBoxClientData() {
    }

    public static void apply(LootBoxRollS2CPacket payload) {
        roll = payload;
    }

    public static UUID rollId() {
        return roll == null ? null : roll.rollId();
    }

    public static List<ItemStack> tray() {
        return roll == null ? List.of() : roll.tray();
    }

    public static int winningIndex() {
        return roll == null ? 0 : roll.winningIndex();
    }

    public static int durationTicks() {
        return roll == null ? 1 : Math.max(1, roll.durationTicks());
    }

    public static boolean hasRoll() {
        return roll != null;
    }

    public static boolean jackpot() {
        return roll != null && roll.jackpot();
    }

    /**
     * Clears only when the id matches the held roll, so a late clear for an earlier roll leaves a
     * newer one in place.
     */
    public static void clear(UUID rollId) {
        if (roll != null && roll.rollId().equals(rollId)) {
            roll = null;
        }
    }
}
