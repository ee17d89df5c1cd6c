package com.brivibex.block;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEffects;
import com.brivibex.entity.DragonVariant;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Charge left on the ground by a Stormwing's breath. Anything living inside it is shocked, and it
 * fades on its own a few seconds after it appears.
 */
public class AfterShockBlock extends BreathHazardBlock {
    /**
     * 100 ticks is five seconds.
     */
    private static final int LIFETIME_TICKS = 100;

    public AfterShockBlock(BlockBehaviour.Properties properties) {
        super(properties, LIFETIME_TICKS);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean moving) {
        // Reapplied every tick the entity stays inside, so the shock lasts as long as the storm
        // breath's own effect after it steps out.
        if (!level.isClientSide() && entity instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(BriviBexEffects.SHOCKED, DragonVariant.BreathEffect.STORM.durationTicks(), 0));
        }
    }

    public static void place(ServerLevel level, BlockPos pos) {
        place(level, pos, BriviBexBlocks.AFTER_SHOCK.defaultBlockState());
    }
}
