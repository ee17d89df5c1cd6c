/*
 * Plain item that carries one fixed DragonVariant, which callers read through variant().
 */
package com.brivibex.item;

import com.brivibex.entity.DragonVariant;

import net.minecraft.world.item.Item;

public final class DragonLureItem extends Item {
	private final DragonVariant variant;

	public DragonLureItem(final DragonVariant variant, final Item.Properties properties) {
		super(properties);
		this.variant = variant;
	}

	public DragonVariant variant() {
		return variant;
	}
}
