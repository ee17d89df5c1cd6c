// Stand-in for the host's NetherWartBlock: a nether wart whose age rises on random ticks; it drops its item.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NetherWartBlock extends AgingCropBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public NetherWartBlock(Supplier<Item> drop, BlockBehaviour.Properties properties) {
        super(drop, properties);
    }

    @Override
    IntegerProperty age() {
        return AGE;
    }
}
