/*
 * Plain Block subclass adding no behaviour; the dungeon controller and fog blocks extend it.
 */
package com.brivibex.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ProtectedDungeonBlock extends Block {
    public ProtectedDungeonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
