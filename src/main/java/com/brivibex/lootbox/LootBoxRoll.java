/*
 * A pending spin: the reward to grant plus the display tray, whose winningIndex slot holds a copy
 * of that reward.
 */
package com.brivibex.lootbox;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public record LootBoxRoll(
        UUID rollId,
        LootBoxType type,
        ItemStack reward,
        List<ItemStack> tray,
        int winningIndex,
        boolean jackpot
) {
}
