/*
 * An immutable snapshot of a stall sent to the client: its position, viewer flags, owning house,
 * storage, the viewer's inventory and its listings. The nested records describe one item stack and
 * one priced listing.
 */
package com.brivibex.market;

import java.util.List;

import net.minecraft.core.BlockPos;

public record MarketStallView(
        BlockPos pos,
        boolean memberView,
        String houseId,
        boolean adminTrader,
        boolean listingsConfirmed,
        List<ItemView> storage,
        List<ItemView> playerInventory,
        List<ListingView> listings
) {
    public record ItemView(String itemId, int count, String name) {
        public boolean empty() {
            // A blank item id or a count of zero or less counts as empty.
            return itemId.isBlank() || count <= 0;
        }
    }

    public record ListingView(ItemView item, MarketCurrency currency, int amount, int stock) {
        public boolean listed() {
            return !item.empty() && amount > 0;
        }

        public boolean infiniteStock() {
            // Any negative stock reads as infinite; zero is not infinite.
            return stock < 0;
        }
    }
}
