/*
 * Sends a server-to-client loot box roll: the box id, a roll UUID, a tray of item stacks, the
 * winning tray index, a duration in ticks and a jackpot flag. write and read handle fields in the
 * same order, with the tray as a VarInt count followed by each stack. Stacks are reduced to a
 * registry id and a count, so no other stack data crosses the wire.
 */
package com.brivibex.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record LootBoxRollS2CPacket(String boxId, UUID rollId, List<ItemStack> tray, int winningIndex, int durationTicks, boolean jackpot) implements CustomPacketPayload {
	public static final Type<LootBoxRollS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "loot_box_roll"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LootBoxRollS2CPacket> CODEC = StreamCodec.ofMember(LootBoxRollS2CPacket::write, LootBoxRollS2CPacket::read);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeUtf(boxId, 64);
		buf.writeUUID(rollId);
		buf.writeVarInt(tray.size());
		for (ItemStack stack : tray) {
			writeStack(buf, stack);
		}
		buf.writeVarInt(winningIndex);
		buf.writeVarInt(durationTicks);
		buf.writeBoolean(jackpot);
	}

	private static LootBoxRollS2CPacket read(RegistryFriendlyByteBuf buf) {
		String boxId = buf.readUtf(64);
		UUID rollId = buf.readUUID();
		int traySize = buf.readVarInt();
		List<ItemStack> tray = new ArrayList<>();
		for (int i = 0; i < traySize; i++) {
			tray.add(readStack(buf));
		}
		int winningIndex = buf.readVarInt();
		int durationTicks = buf.readVarInt();
		boolean jackpot = buf.readBoolean();
		return new LootBoxRollS2CPacket(boxId, rollId, tray, winningIndex, durationTicks, jackpot);
	}

	private static void writeStack(RegistryFriendlyByteBuf buf, ItemStack stack) {
		// Empty stacks are sent as the air id with count 0, which readStack turns back into
		// ItemStack.EMPTY.
		if (stack.isEmpty()) {
			buf.writeUtf("minecraft:air", 128);
			buf.writeVarInt(0);
			return;
		}
		buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), 128);
		buf.writeVarInt(stack.getCount());
	}

	private static ItemStack readStack(RegistryFriendlyByteBuf buf) {
		Identifier itemId = Identifier.tryParse(buf.readUtf(128));
		int count = buf.readVarInt();
		// An unparseable id or a count of zero or less gives an empty stack, so a damaged entry
		// becomes a blank tray slot and the tray length stays the same.
		if (itemId == null || count <= 0) {
			return ItemStack.EMPTY;
		}
		Item item = BuiltInRegistries.ITEM.getValue(itemId);
		// An id that resolves to air, including the air id itself, also gives ItemStack.EMPTY.
		return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
