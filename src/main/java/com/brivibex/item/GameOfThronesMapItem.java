/*
 * Using this item plays the wool-break sound for the user and reports success without changing
 * anything else.
 */
package com.brivibex.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class GameOfThronesMapItem extends Item {
	public GameOfThronesMapItem(Properties settings) {
		super(settings);
	}

	@Override
	public InteractionResult use(Level world, Player user, InteractionHand hand) {
		user.playSound(SoundEvents.WOOL_BREAK, 1.0F, 1.0F);
		// The result is SUCCESS on every call, on either logical side.
		return InteractionResult.SUCCESS;
	}
}
