// Stand-in helper for the host's simple aging plants (nether wart, cocoa, berry bush): an age
// property that rises on random ticks and drops the plant's item.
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class AgingPlantBlock extends Block {
    private final Supplier<Item> drop;

    protected AgingPlantBlock(Supplier<Item> drop, BlockBehaviour.Properties properties) {
        super(properties);
        this.drop = drop;
    }

    protected abstract IntegerProperty age();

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
