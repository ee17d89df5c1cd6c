/*
 * Thrown fire bomb that flies under its own gravity and is set alight when it passes through fire,
 * lava or wildfire. On the server, any impact runs the entity or block handler first. It then runs
 * a burst that damages and ignites nearby living entities and places wildfire on up to five spots,
 * plays an explosion sound, and removes the bomb. All world changes happen only on the server.
 */
package com.brivibex.entity;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEntities;
import com.brivibex.BriviBexItems;
import com.brivibex.block.WildfireBlock;
import com.brivibex.wildfire.WildfireIgnition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class FireBombEntity extends ThrowableItemProjectile {
	/**
	 * Downward acceleration per tick, used in place of the projectile default.
	 */
	private static final double GRAVITY = 0.045;
	private static final float IMPACT_DAMAGE = 3.0F;
	private static final int BURN_SECONDS = 5;
	/**
	 * The bounding box grows by this many blocks on every side, so the burst area is a box, not a
	 * sphere.
	 */
	private static final double EFFECT_RADIUS = 2.25;

	public FireBombEntity(EntityType<? extends FireBombEntity> entityType, Level level) {
		super(entityType, level);
	}

	public FireBombEntity(EntityType<? extends FireBombEntity> entityType, LivingEntity owner, Level level, ItemStack stack) {
		super(entityType, owner, level, stack);
	}

	public FireBombEntity(Level level, LivingEntity owner, ItemStack stack) {
		this(BriviBexEntities.FIRE_BOMB, owner, level, stack);
	}

	@Override
	protected Item getDefaultItem() {
		return BriviBexItems.FIRE_BOMB;
	}

	@Override
	protected double getDefaultGravity() {
		return GRAVITY;
	}

	@Override
	public void tick() {
		super.tick();
		if (!level().isClientSide()) {
			BlockState state = level().getBlockState(blockPosition());
			if (state.is(Blocks.FIRE) || state.is(Blocks.LAVA) || state.is(BriviBexBlocks.WILDFIRE)) {
				// This is checked every tick at the block the bomb occupies, so ignition is called
				// again on each tick it stays inside flames.
				WildfireIgnition.wildigniteForSeconds(this, BURN_SECONDS);
			}
		}
	}

	@Override
	protected void onHitEntity(EntityHitResult hitResult) {
		super.onHitEntity(hitResult);
		Entity target = hitResult.getEntity();
		Entity owner = getOwner();
		if (level() instanceof ServerLevel serverLevel) {
			// A direct hit deals 3 thrown damage credited to the owner. The target can then take
			// another 1.5 from the burst if it is still alive and inside the burst box.
			target.hurtServer(serverLevel, damageSources().thrown(this, owner), IMPACT_DAMAGE);
			WildfireIgnition.wildigniteForSeconds(target, BURN_SECONDS);
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult hitResult) {
		super.onHitBlock(hitResult);
		if (level() instanceof ServerLevel serverLevel) {
			// This targets the space in front of the struck face; for example, hitting the top of
			// a block aims at the position above it.
			igniteBlock(serverLevel, hitResult.getBlockPos().relative(hitResult.getDirection()));
		}
	}

	@Override
	protected void onHit(HitResult hitResult) {
		// super.onHit dispatches to onHitEntity or onHitBlock first, so direct-hit effects happen
		// before the burst and the discard.
		super.onHit(hitResult);
		if (level() instanceof ServerLevel serverLevel) {
			applyFireBurst(serverLevel);
			serverLevel.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.55F, 1.25F);
			serverLevel.levelEvent(null, 2004, blockPosition(), 0);
			discard();
		}
	}

	private void applyFireBurst(ServerLevel serverLevel) {
		AABB area = getBoundingBox().inflate(EFFECT_RADIUS);
		for (LivingEntity entity : serverLevel.getEntitiesOfClass(
				LivingEntity.class,
				area,
				candidate -> candidate.isAlive() && candidate != getOwner()
		)) {
			entity.hurtServer(serverLevel, damageSources().thrown(this, getOwner()), 1.5F);
			WildfireIgnition.wildigniteForSeconds(entity, BURN_SECONDS);
		}

		BlockPos center = blockPosition();
		// Wildfire goes into a plus shape at the bomb's own height only. Each spot must be air
		// above a solid block, so anywhere from none to all five may ignite.
		igniteBlock(serverLevel, center);
		igniteBlock(serverLevel, center.north());
		igniteBlock(serverLevel, center.south());
		igniteBlock(serverLevel, center.east());
		igniteBlock(serverLevel, center.west());
	}

	private static void igniteBlock(ServerLevel serverLevel, BlockPos pos) {
		if (!serverLevel.getBlockState(pos).isAir()) {
			return;
		}

		if (serverLevel.getBlockState(pos.below()).isSolid()) {
			WildfireBlock.place(serverLevel, pos);
		}
	}
}
