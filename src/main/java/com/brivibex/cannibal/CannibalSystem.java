/*
 * Grants the cannibal effect when a player eats either flesh item. While it is active, saturation
 * from other food is halved, and killing a humanoid-type entity gives Strength and healing.
 * afterFoodConsumed needs the saturation read before eating, because it compares that with the
 * current level to find what the food added.
 */
package com.brivibex.cannibal;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexEntities;
import com.brivibex.BriviBexItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;

public final class CannibalSystem {
    /**
     * At 20 ticks per second, raw flesh gives five minutes (6000 ticks) and cooked flesh ten
     * (12000).
     */
    private static final int RAW_CANNIBAL_TICKS = 20 * 60 * 5;
    private static final int COOKED_CANNIBAL_TICKS = 20 * 60 * 10;
    private static final int KILL_STRENGTH_TICKS = 20 * 8;
    private static final float KILL_HEAL_AMOUNT = 2.0F;
    private static final float NORMAL_FOOD_SATURATION_MULTIPLIER = 0.5F;

    private CannibalSystem() {
    }

    /**
     * The flesh checks return early, so flesh only refreshes the effect and its own saturation is
     * never halved.
     */
    public static void afterFoodConsumed(ServerPlayer player, ItemStack consumedStack, float saturationBefore) {
        if (consumedStack.is(BriviBexItems.HUMAN_FLESH)) {
            player.addEffect(new MobEffectInstance(BriviBexEffects.CANNIBAL, RAW_CANNIBAL_TICKS, 0, false, true, true));
            return;
        }
        if (consumedStack.is(BriviBexItems.COOKED_HUMAN_FLESH)) {
            player.addEffect(new MobEffectInstance(BriviBexEffects.CANNIBAL, COOKED_CANNIBAL_TICKS, 0, false, true, true));
            return;
        }
        if (player.hasEffect(BriviBexEffects.CANNIBAL) && consumedStack.has(DataComponents.FOOD)) {
            float saturationAfter = player.getFoodData().getSaturationLevel();
            // Clamped at zero so a drop in saturation is not scaled; e.g. 2.0 before and 8.0 after
            // gains 6.0, so saturation is set to 2.0 + 3.0 = 5.0.
            float gainedSaturation = Math.max(0.0F, saturationAfter - saturationBefore);
            player.getFoodData().setSaturation(saturationBefore + gainedSaturation * NORMAL_FOOD_SATURATION_MULTIPLIER);
        }
    }

    public static void afterKill(ServerPlayer player, Entity killedEntity) {
        if (!player.hasEffect(BriviBexEffects.CANNIBAL)) {
            return;
        }
        if (killedEntity instanceof LivingEntity living && isHumanoid(living)) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, KILL_STRENGTH_TICKS, 0, false, true, true));
            player.heal(KILL_HEAL_AMOUNT);
        }
    }

    /**
     * Uses instanceof, so subclasses of these types also match; the burned man entity is matched
     * by its entity type instead.
     */
    private static boolean isHumanoid(LivingEntity entity) {
        return entity instanceof ServerPlayer
                || entity instanceof Zombie
                || entity instanceof AbstractSkeleton
                || entity instanceof AbstractPiglin
                || entity instanceof ZombifiedPiglin
                || entity instanceof AbstractIllager
                || entity instanceof Pillager
                || entity instanceof Witch
                || entity.getType() == BriviBexEntities.BURNED_MAN;
    }
}
