/*
 * Pairs an item stack with the integer weight used in weighted reward draws.
 */
package com.brivibex.lootbox;

import net.minecraft.world.item.ItemStack;

public record LootBoxReward(ItemStack stack, int weight) {
}
