package com.brivibex.block;

import com.brivibex.BriviBexBlocks;
import com.brivibex.effect.FrostbiteMobEffect;
import com.brivibex.entity.DragonVariant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Frost left on the ground by a Frostscale's breath. Anything living inside it gains one frostbite
 * stack a second, and it melts on its own a few seconds after it appears.
 */
public class FrostPatchBlock extends Block {
    /**
     * 160 ticks is eight seconds.
     */
    private static final int LIFETIME_TICKS = 160;
    /**
     * A stack every 20 ticks; every tick would reach the top stack within five ticks.
     */
    private static final int STACK_INTERVAL_TICKS = 20;
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    public FrostPatchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, LIFETIME_TICKS);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.removeBlock(pos, false);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean moving) {
        // Stacks are keyed to the entity's own tickCount, so each entity gains one per second.
        if (!level.isClientSide() && entity instanceof LivingEntity living && living.tickCount % STACK_INTERVAL_TICKS == 0) {
            FrostbiteMobEffect.applyStack(living, DragonVariant.BreathEffect.FROST.durationTicks(), null);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    public static void place(ServerLevel level, BlockPos pos) {
        // Only fills air, and does nothing where the frost has no floor.
        if (!level.getBlockState(pos).isAir()) {
            return;
        }

        BlockState state = BriviBexBlocks.FROST_PATCH.defaultBlockState();

        if (state.canSurvive(level, pos)) {
            level.setBlockAndUpdate(pos, state);
        }
    }
}
