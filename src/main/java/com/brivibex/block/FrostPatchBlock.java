package com.brivibex.block;

import com.brivibex.BriviBexBlocks;
import com.brivibex.effect.FrostbiteMobEffect;
import com.brivibex.entity.DragonVariant;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Frost left on the ground by a Frostscale's breath. Anything living inside it gains one frostbite
 * stack a second, and it melts on its own a few seconds after it appears.
 */
public class FrostPatchBlock extends BreathHazardBlock {
    /**
     * 160 ticks is eight seconds.
     */
    private static final int LIFETIME_TICKS = 160;
    /**
     * A stack every 20 ticks; every tick would reach the top stack within five ticks.
     */
    private static final int STACK_INTERVAL_TICKS = 20;

    public FrostPatchBlock(BlockBehaviour.Properties properties) {
        super(properties, LIFETIME_TICKS);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean moving) {
        // Stacks are keyed to the entity's own tickCount, so each entity gains one per second.
        if (!level.isClientSide() && entity instanceof LivingEntity living && living.tickCount % STACK_INTERVAL_TICKS == 0) {
            FrostbiteMobEffect.applyStack(living, DragonVariant.BreathEffect.FROST.durationTicks(), null);
        }
    }

    public static void place(ServerLevel level, BlockPos pos) {
        place(level, pos, BriviBexBlocks.FROST_PATCH.defaultBlockState());
    }
}
