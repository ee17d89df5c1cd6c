package com.brivibex.item;

import com.brivibex.BriviBexDataComponents;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Dungeon key item — carries a {@code dungeon_type} data component. */
public final class DungeonKeyItem extends Item {
	public DungeonKeyItem(final Item.Properties properties) {
		super(properties);
	}

	/** Create a stack of this key variant with the given dungeon-type component. */
	public static ItemStack create(final Item item, final Identifier dungeonType, final int count) {
		// A count below 1 is raised to 1 so the stack is never empty.
		final ItemStack stack = new ItemStack(item, Math.max(1, count));
		stack.set(BriviBexDataComponents.DUNGEON_TYPE, dungeonType);
		return stack;
	}

	public static Optional<Identifier> dungeonType(final ItemStack stack) {
		return Optional.ofNullable(stack.get(BriviBexDataComponents.DUNGEON_TYPE));
	}

	@Override
	public Component getName(final ItemStack stack) {
		final Optional<Identifier> type = dungeonType(stack);
		if (type.isPresent()) {
			// The name key comes from the type; "brivibex:crypt" gives
			// item.brivibex.dungeon_key.brivibex.crypt. A stack without the component keeps
			// the default item name.
			return Component.translatable("item.brivibex.dungeon_key." + type.get().getNamespace() + "." + type.get().getPath());
		}
		return super.getName(stack);
	}
}
