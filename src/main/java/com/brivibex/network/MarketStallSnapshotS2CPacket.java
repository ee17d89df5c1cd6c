/*
 * Serializes a whole MarketStallView into one payload and rebuilds it on the other side. write
 * emits the scalar fields, then two item lists and the listings, each list prefixed by its VarInt
 * size; read consumes exactly the same sequence and builds a new view from it. writeItem and
 * readItem encode a single item entry and are shared by both item lists and every listing.
 */
package com.brivibex.network;

import com.brivibex.market.MarketCurrency;
import com.brivibex.market.MarketStallView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MarketStallSnapshotS2CPacket(MarketStallView view) implements CustomPacketPayload {
	public static final Type<MarketStallSnapshotS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "market_stall_snapshot"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MarketStallSnapshotS2CPacket> CODEC = StreamCodec.ofMember(
			MarketStallSnapshotS2CPacket::write,
			MarketStallSnapshotS2CPacket::read
	);

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeBlockPos(view.pos());
		buf.writeBoolean(view.memberView());
		// The house id is capped at 64 characters here and in read; a longer id fails to encode.
		buf.writeUtf(view.houseId(), 64);
		buf.writeBoolean(view.adminTrader());
		buf.writeBoolean(view.listingsConfirmed());
		writeItems(buf, view.storage());
		writeItems(buf, view.playerInventory());
		// Listings use an inline loop instead of writeItems because each entry adds currency,
		// amount and stock after its item.
		buf.writeVarInt(view.listings().size());
		for (MarketStallView.ListingView listing : view.listings()) {
			writeItem(buf, listing.item());
			// Currency goes out as its enum ordinal, so the constant order of MarketCurrency is
			// part of the wire format.
			buf.writeEnum(listing.currency());
			buf.writeVarInt(listing.amount());
			buf.writeVarInt(listing.stock());
		}
	}

	private static MarketStallSnapshotS2CPacket read(RegistryFriendlyByteBuf buf) {
		BlockPos pos = buf.readBlockPos();
		boolean memberView = buf.readBoolean();
		String houseId = buf.readUtf(64);
		boolean adminTrader = buf.readBoolean();
		boolean listingsConfirmed = buf.readBoolean();
		var storage = readItems(buf);
		var playerInventory = readItems(buf);
		int listingCount = buf.readVarInt();
		var listings = new ArrayList<MarketStallView.ListingView>();
		for (int i = 0; i < listingCount; i++) {
			var item = readItem(buf);
			var currency = buf.readEnum(MarketCurrency.class);
			int amount = buf.readVarInt();
			int stock = buf.readVarInt();
			listings.add(new MarketStallView.ListingView(item, currency, amount, stock));
		}
		return new MarketStallSnapshotS2CPacket(new MarketStallView(pos, memberView, houseId, adminTrader, listingsConfirmed, storage, playerInventory, listings));
	}

	/**
	 * Writes the size, then each item: a two-item list becomes a VarInt 2 followed by two id,
	 * count, name triples, and an empty list is just a single 0.
	 */
	private static void writeItems(RegistryFriendlyByteBuf buf, List<MarketStallView.ItemView> items) {
		buf.writeVarInt(items.size());
		for (MarketStallView.ItemView item : items) {
			writeItem(buf, item);
		}
	}

	private static List<MarketStallView.ItemView> readItems(RegistryFriendlyByteBuf buf) {
		int count = buf.readVarInt();
		var items = new ArrayList<MarketStallView.ItemView>();
		for (int i = 0; i < count; i++) {
			items.add(readItem(buf));
		}
		return items;
	}

	/**
	 * Field order here (id, count, name) must match readItem; both strings share the 128-character
	 * limit.
	 */
	private static void writeItem(RegistryFriendlyByteBuf buf, MarketStallView.ItemView item) {
		buf.writeUtf(item.itemId(), 128);
		buf.writeVarInt(item.count());
		buf.writeUtf(item.name(), 128);
	}

	private static MarketStallView.ItemView readItem(RegistryFriendlyByteBuf buf) {
		return new MarketStallView.ItemView(buf.readUtf(128), buf.readVarInt(), buf.readUtf(128));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
