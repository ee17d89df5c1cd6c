package com.brivibex.item;

import com.brivibex.entity.FireBombEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A throwable bomb that bursts into wildfire where it lands.
 */
public class FireBombItem extends Item {
	/**
	 * Launch speed in blocks per tick, with one degree of spread.
	 */
	private static final float THROW_VELOCITY = 1.5F;
	private static final float THROW_INACCURACY = 1.0F;

	public FireBombItem(Properties settings) {
		super(settings);
	}

	@Override
	public InteractionResult use(Level world, Player user, InteractionHand hand) {
		ItemStack stack = user.getItemInHand(hand);
		// Only the server spawns the bomb; the client just reports success.
		if (!world.isClientSide()) {
			FireBombEntity bomb = new FireBombEntity(world, user, stack);
			bomb.shootFromRotation(user, user.getXRot(), user.getYRot(), 0.0F, THROW_VELOCITY, THROW_INACCURACY);
			world.addFreshEntity(bomb);
		}
		// Creative players keep the bomb.
		stack.consume(1, user);
		return InteractionResult.SUCCESS;
	}
}
