package com.brivibex.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin layer that a dragon's breath leaves on a sturdy floor. It fades on its own once its
 * lifetime has passed; what it does to the living inside it is up to each kind.
 */
public abstract class BreathHazardBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    private final int lifetimeTicks;

    protected BreathHazardBlock(BlockBehaviour.Properties properties, int lifetimeTicks) {
        super(properties);
        this.lifetimeTicks = lifetimeTicks;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, lifetimeTicks);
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
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * Only fills air, and does nothing where the layer has no floor.
     */
    protected static void place(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.getBlockState(pos).isAir() && state.canSurvive(level, pos)) {
            level.setBlockAndUpdate(pos, state);
        }
    }
}
