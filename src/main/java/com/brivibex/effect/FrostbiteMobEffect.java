/*
 * Defines a harmful mob effect that slows movement and, once fully stacked, deals freeze damage
 * once per second. Other code adds stacks through applyStack, which raises the amplifier of any
 * existing instance by one, up to the cap, and passes a new instance with a fresh duration to
 * addEffect. Each tick the game asks shouldApplyEffectTickThisTick and calls applyEffectTick only
 * when the amplifier has reached the cap.
 */
package com.brivibex.effect;

import com.brivibex.BriviBexEffects;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FrostbiteMobEffect extends MobEffect {
    /**
     * Amplifier 4 is the fifth stack. applyStack never goes above it, and damage starts only at
     * this value.
     */
    public static final int MAX_AMPLIFIER = 4;

    private static final int DAMAGE_INTERVAL_TICKS = 20;
    private static final float MAX_STACK_DAMAGE = 1.0F;
    private static final Identifier MOVEMENT_SPEED_MODIFIER_ID = Identifier.fromNamespaceAndPath("brivibex", "frostbite_speed");

    public FrostbiteMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x8DEBFF);
        // The game multiplies this amount by amplifier + 1, so the speed penalty grows with
        // stacks: the first stack gives -0.06 and the fifth gives -0.30 of total speed.
        this.addAttributeModifier(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_MODIFIER_ID, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean applyEffectTick(ServerLevel world, LivingEntity entity, int amplifier) {
        // Damage lands on every 20th tick of the entity's own age, which is one point per second.
        if (amplifier >= MAX_AMPLIFIER && entity.tickCount % DAMAGE_INTERVAL_TICKS == 0) {
            entity.hurtServer(world, entity.damageSources().freeze(), MAX_STACK_DAMAGE);
        }
        // Returning true keeps the effect active. Returning false would remove it.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return amplifier >= MAX_AMPLIFIER;
    }

    public static void applyStack(LivingEntity entity, int durationTicks, Entity source) {
        // Entities that cannot freeze get no stack and no slowdown.
        if (!entity.canFreeze()) {
            return;
        }

        MobEffectInstance current = entity.getEffect(BriviBexEffects.FROSTBITE);
        // With no current effect the amplifier starts at 0. Otherwise it goes up by one: 2 becomes
        // 3, and 4 stays 4.
        int amplifier = current == null ? 0 : Math.min(MAX_AMPLIFIER, current.getAmplifier() + 1);
        // The flags are: not ambient, particles shown, icon shown.
        MobEffectInstance next = new MobEffectInstance(BriviBexEffects.FROSTBITE, durationTicks, amplifier, false, true, true);
        if (source == null) {
            entity.addEffect(next);
        } else {
            entity.addEffect(next, source);
        }
    }
}
