// Stand-in helper (no host class of this name) shared by CocoaBlock, NetherWartBlock and
// SweetBerryBushBlock: a plant whose age property rises by one on each random tick up to its
// maximum, and which drops its item.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

abstract class AgingCropBlock extends Block {
    private final Supplier<Item> drop;

    AgingCropBlock(Supplier<Item> drop, BlockBehaviour.Properties properties) {
        super(properties);
        this.drop = drop;
    }

    /** The subclass's AGE; a method, because the state definition is built in Block's constructor. */
    abstract IntegerProperty age();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(age());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(age());
        if (age < age().max()) {
            level.setBlock(pos, state.setValue(age(), age + 1), UPDATE_CLIENTS);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state) {
        return List.of(new ItemStack(drop.get()));
    }
}
