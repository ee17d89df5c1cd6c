// Stand-in for the host's CocoaBlock: a cocoa pod whose age rises on random ticks; it drops its item.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CocoaBlock extends AgingCropBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    public CocoaBlock(Supplier<Item> drop, BlockBehaviour.Properties properties) {
        super(drop, properties);
    }

    @Override
    IntegerProperty age() {
        return AGE;
    }
}
