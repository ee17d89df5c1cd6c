/*
 * Harmful effect that imposes Weakness only during its last 600 ticks. While at most 600 ticks
 * remain, each tick re-applies a 60-tick Weakness I, so a 1200-tick dose does nothing for its
 * first 600 ticks, and Weakness lingers about 60 ticks after this effect ends.
 */
package com.brivibex.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class CannibalMobEffect extends MobEffect {
	private static final int WEAKNESS_THRESHOLD_TICKS = 600;
	private static final int WEAKNESS_REFRESH_TICKS = 60;

	public CannibalMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x5A1414);
	}

	@Override
	public boolean applyEffectTick(ServerLevel world, LivingEntity entity, int amplifier) {
		// The flags make the Weakness not ambient, with visible particles and a shown icon.
		entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_REFRESH_TICKS, 0, false, true, true));
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return duration <= WEAKNESS_THRESHOLD_TICKS;
	}
}
