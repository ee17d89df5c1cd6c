/*
 * Block entity with no data or behaviour of its own; it only binds the HOUSE_FLAG block entity
 * type to a position and state.
 */
package com.brivibex.block.entity;

import com.brivibex.BriviBexBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HouseFlagBlockEntity extends BlockEntity {
	public HouseFlagBlockEntity(BlockPos pos, BlockState state) {
		super(BriviBexBlockEntities.HOUSE_FLAG, pos, state);
	}
}
