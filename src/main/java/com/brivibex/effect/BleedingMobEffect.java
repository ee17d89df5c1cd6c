/*
 * Harmful effect that deals bleeding-type damage on a timer, and the timer runs twice as fast
 * while the entity moves horizontally; skeletons are exempt. The effect ticks every game tick and
 * does its own interval check.
 */
package com.brivibex.effect;

import com.brivibex.BriviBexDamageTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;

public class BleedingMobEffect extends MobEffect {
	/**
	 * This is a squared horizontal distance per tick, so the threshold is 0.06 blocks per tick.
	 */
	private static final double MOVING_DISTANCE_SQUARED = 0.0036;

	public BleedingMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x8F1515);
	}

	@Override
	public boolean applyEffectTick(ServerLevel world, LivingEntity entity, int amplifier) {
		if (isImmuneToBleeding(entity)) {
			// Returning false ends the effect, so a skeleton given bleeding loses it on its first
			// tick.
			return false;
		}

		int damageIntervalTicks = isMoving(entity) ? 20 : 40;
		// tickCount is the entity's age, not the time since the effect began, so the first hit can
		// land anywhere within the interval. Because 40 is a multiple of 20, ticks divisible by 40
		// deal damage whether the entity is moving or not.
		if (entity.tickCount % damageIntervalTicks != 0) {
			return true;
		}

		// Amplifier 0 deals 1 damage per hit, and amplifier 1 deals 2.
		entity.hurtServer(world, bleedingDamageSource(world), 1.0F + amplifier);
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	public static boolean isMoving(LivingEntity entity) {
		double dx = entity.getX() - entity.xOld;
		double dz = entity.getZ() - entity.zOld;
		return dx * dx + dz * dz >= MOVING_DISTANCE_SQUARED;
	}

	public static boolean isImmuneToBleeding(LivingEntity entity) {
		return entity instanceof AbstractSkeleton;
	}

	private static DamageSource bleedingDamageSource(ServerLevel world) {
		return new DamageSource(world.registryAccess()
				.lookupOrThrow(Registries.DAMAGE_TYPE)
				.getOrThrow(BriviBexDamageTypes.BLEEDING));
	}
}
