/*
 * Block item that places its block and carries one fixed DragonVariant, which callers read through
 * variant().
 */
package com.brivibex.item;

import com.brivibex.entity.DragonVariant;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class DragonEggItem extends BlockItem {
	private final DragonVariant variant;

	public DragonEggItem(final Block block, final DragonVariant variant, final Item.Properties properties) {
		super(block, properties);
		this.variant = variant;
	}

	public DragonVariant variant() {
		return variant;
	}
}
