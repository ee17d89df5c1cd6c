/*
 * Each loot box item is bound to one LootBoxType at construction, and using it hands server-side
 * players to LootBoxService.open, whose result becomes the use result.
 */
package com.brivibex.item;

import com.brivibex.lootbox.LootBoxService;
import com.brivibex.lootbox.LootBoxType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class LootBoxItem extends Item {
	private final LootBoxType type;

	public LootBoxItem(LootBoxType type, Properties properties) {
		super(properties);
		this.type = type;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (player instanceof ServerPlayer serverPlayer) {
			return LootBoxService.open(serverPlayer, hand, this.type);
		}
		// A player that is not a ServerPlayer gets SUCCESS without any box being opened.
		return InteractionResult.SUCCESS;
	}
}
