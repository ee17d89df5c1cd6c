/*
 * Defines a harmful effect that deals 1 point of the mod's shocked damage type every 20 ticks of
 * the affected entity's age, whatever the amplifier. shouldApplyEffectTickThisTick lets the game
 * call applyEffectTick on every tick, and the tick-count check inside that method spaces the hits
 * one second apart.
 */
package com.brivibex.effect;

import com.brivibex.BriviBexDamageTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class ShockedMobEffect extends MobEffect {
    private static final int DAMAGE_INTERVAL_TICKS = 20;
    private static final float DAMAGE = 1.0F;

    public ShockedMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x61D7FF);
    }

    @Override
    public boolean applyEffectTick(ServerLevel world, LivingEntity entity, int amplifier) {
        if (entity.tickCount % DAMAGE_INTERVAL_TICKS == 0) {
            entity.hurtServer(world, shockedDamageSource(world), DAMAGE);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    /**
     * Looks the damage type up in the level's registry on each hit. getOrThrow throws if the
     * SHOCKED key is not registered.
     */
    private static DamageSource shockedDamageSource(ServerLevel world) {
        return new DamageSource(world.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(BriviBexDamageTypes.SHOCKED));
    }
}
