/*
 * Carries a list of sell price entries as a custom payload under TYPE, each with an item id, a
 * currency id and a long unit price. The compact constructor copies the list. write and read
 * exchange a varint count followed by that many entries.
 */
package com.brivibex.network;

import com.brivibex.sell.SellPriceTable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SellPricesS2CPacket(List<SellPriceTable.SellTableEntry> entries) implements CustomPacketPayload {
	public static final Type<SellPricesS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "sell_prices"));
	public static final StreamCodec<RegistryFriendlyByteBuf, SellPricesS2CPacket> CODEC = StreamCodec.ofMember(SellPricesS2CPacket::write, SellPricesS2CPacket::read);

	/**
	 * List.copyOf makes the stored list unmodifiable and throws NullPointerException for a null
	 * list or a null entry.
	 */
	public SellPricesS2CPacket {
		entries = List.copyOf(entries);
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entries.size());
		for (SellPriceTable.SellTableEntry entry : entries) {
			// An item id over 128 characters or a currency id over 32 makes writeUtf throw. read
			// uses the same limits.
			buf.writeUtf(entry.itemId(), 128);
			buf.writeUtf(entry.currencyId(), 32);
			buf.writeLong(entry.unitMicroStags());
		}
	}

	private static SellPricesS2CPacket read(RegistryFriendlyByteBuf buf) {
		int size = buf.readVarInt();
		// The initial capacity is capped by the bytes left, so a count of 1,000,000 with 200
		// readable bytes starts at capacity 200. A negative count gives capacity 0, and the loop
		// then runs no times.
		List<SellPriceTable.SellTableEntry> entries = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
		for (int i = 0; i < size; i++) {
			entries.add(new SellPriceTable.SellTableEntry(buf.readUtf(128), buf.readUtf(32), buf.readLong()));
		}
		return new SellPricesS2CPacket(entries);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
