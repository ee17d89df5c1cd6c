package com.brivibex.block;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEffects;
import com.brivibex.entity.DragonVariant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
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
 * Charge left on the ground by a Stormwing's breath. Anything living inside it is shocked, and it
 * fades on its own a few seconds after it appears.
 */
public class AfterShockBlock extends Block {
    /**
     * 100 ticks is five seconds.
     */
    private static final int LIFETIME_TICKS = 100;
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    public AfterShockBlock(BlockBehaviour.Properties properties) {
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
        // Reapplied every tick the entity stays inside, so the shock lasts as long as the storm
        // breath's own effect after it steps out.
        if (!level.isClientSide() && entity instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(BriviBexEffects.SHOCKED, DragonVariant.BreathEffect.STORM.durationTicks(), 0));
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    public static void place(ServerLevel level, BlockPos pos) {
        // Only fills air, and does nothing where the charge has no floor.
        if (!level.getBlockState(pos).isAir()) {
            return;
        }

        BlockState state = BriviBexBlocks.AFTER_SHOCK.defaultBlockState();

        if (state.canSurvive(level, pos)) {
            level.setBlockAndUpdate(pos, state);
        }
    }
}
