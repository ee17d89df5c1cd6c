// Stand-in for the host's BubbleColumnBlock: a water source block full of bubbles.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class BubbleColumnBlock extends Block {
    public BubbleColumnBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return new FluidState(FluidState.Fluid.WATER, true);
    }
}
