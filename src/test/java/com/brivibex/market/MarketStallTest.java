/*
 * Exercises market stalls through host commands and direct C2S packet delivery. It covers
 * placement only inside the player's own house claim, or as an admin stall in creative mode, and
 * who gets the manager or buyer menu. It also covers storage deposits and withdrawals, listing
 * template, price and currency, confirming the listings, buying through the client screen, menus
 * that close themselves, and the order of the buy checks. The helpers owner and placeStall build a
 * house whose claim covers the stall spot, then place the stall at y 0 by using the block below
 * it. Each test works at its own x (4000, 4064, 4096, 4128, 4160), so the stalls sit apart.
 */
package com.brivibex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexItems;
import com.brivibex.BriviBexSounds;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.block.entity.MarketStallBlockEntity;
import com.brivibex.client.screen.MarketStallScreen;
import com.brivibex.client.market.MarketStallClientData;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.House;
import com.brivibex.house.HouseState;
import com.brivibex.item.DungeonKeyItem;
import com.brivibex.menu.MarketStallBuyerMenu;
import com.brivibex.menu.MarketStallMenu;
import com.brivibex.network.HouseMemberActionC2SPacket;
import com.brivibex.network.MarketStallListingActionC2SPacket;
import com.brivibex.network.MarketStallStorageActionC2SPacket;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.JsonValueInput;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Place and open a stall, manage it, buy from it; then the buy rules. */
class MarketStallTest {
    /**
     * One host is shared across tests, so players and houses made by one test remain for the
     * others.
     */
    private static final Host HOST = TestHost.host();

    /** A player with a house that claims the chunk around x, standing beside the stall spot. */
    private static ServerPlayer owner(String name, int x) {
        ServerPlayer player = TestPlayers.player(name);
        // Stands the player one block east of the stall spot, within reach for both placing and
        // using it.
        player.teleportTo(x + 1, 0, 8);
        HouseState houses = HouseState.get(HOST.server().overworld());
        // A house and claim are only created the first time, so calling this again for the same
        // name reuses the existing house.
        if (houses.findHouseForPlayer(player.getUUID()).isEmpty()) {
            houses.createHouse(player.getUUID(), "House " + name, System.currentTimeMillis());
            houses.claimChunk(player.getUUID(), ClaimedChunk.from(ChunkPos.containing(new BlockPos(x, 0, 8))));
        }
        return player;
    }

    private static MarketStallBlockEntity placeStall(String name, int x) {
        HOST.run("as " + name + " give brivibex:market_stall");
        // Using the block at y -1 places the stall on top of it at y 0; if placement is refused,
        // the lookup finds no block entity and the cast yields null.
        HOST.run("as " + name + " use " + x + " -1 8");
        return (MarketStallBlockEntity) HOST.server().overworld().getBlockEntity(new BlockPos(x, 0, 8));
    }

    @Test
    void placeAStallInOwnClaimAndOpenItAsManagerOrBuyer() {
        ServerPlayer owner = owner("MarketOwner1", 4000);
        MarketStallBlockEntity stall = placeStall("MarketOwner1", 4000);
        House house = HouseState.get(HOST.server().overworld()).findHouseForPlayer(owner.getUUID()).orElseThrow();
        assertEquals(house.id(), stall.ownerHouseId());

        // The owner's house matches the stall's house, so the owner gets the manager menu.
        assertTrue(HOST.run("as MarketOwner1 use 4000 0 8").contains("[MarketOwner1] menu:"));
        assertInstanceOf(MarketStallMenu.class, owner.containerMenu);

        ServerPlayer buyer = HOST.join("MarketBuyer1");
        buyer.teleportTo(4001, 0, 9);
        HOST.run("as MarketBuyer1 use 4000 0 8");
        // The buyer belongs to no house and gets the read-only buyer menu instead.
        assertInstanceOf(MarketStallBuyerMenu.class, buyer.containerMenu);
        // Without a house, or outside the own claim, no stall is placed.
        HOST.run("as MarketBuyer1 give brivibex:market_stall");
        // x 4030 lies in chunk 251 (4016–4031), outside the claim on chunk 250 (4000–4015), so the
        // owner's attempt is refused.
        assertTrue(HOST.run("as MarketBuyer1 use 4030 -1 8").contains("You must be in a house to place a market stall."));
        HOST.run("as MarketOwner1 give brivibex:market_stall");
        assertTrue(HOST.run("as MarketOwner1 use 4030 -1 8").contains("[MarketOwner1] action bar: A market stall must be placed inside your house's claim."));
        assertTrue(HOST.server().overworld().getBlockState(new BlockPos(4030, 0, 8)).isAir());

        // A creative operator places an admin stall in an admin chunk.
        ServerPlayer admin = HOST.player();
        BlockPos adminPos = new BlockPos(4040, 0, 8);
        // The chunk is claimed under the admin house id, which no player's house owns.
        HouseState.get(HOST.server().overworld()).adminClaimChunk(HouseState.ADMIN_HOUSE_ID, ClaimedChunk.from(ChunkPos.containing(adminPos)));
        admin.teleportTo(4041, 0, 8);
        placeStall("Player", 4040);
        // Without creative mode, even an operator places nothing in the admin chunk.
        assertTrue(HOST.server().overworld().getBlockState(adminPos).isAir(), "only in creative");
        assertTrue(HOST.run("/gamemode creative").contains("Set own game mode to Creative Mode"));
        try {
            placeStall("Player", 4040);
        } finally {
            // Restoring survival and moving the client player back to the origin in finally keeps
            // later tests unaffected if placement throws.
            HOST.run("/gamemode survival");
            admin.teleportTo(0, 0, 0);
        }
        // A stall placed this way is marked as an admin trader.
        assertTrue(((MarketStallBlockEntity) HOST.server().overworld().getBlockEntity(adminPos)).isAdminTrader());
    }

    @Test
    void managerStocksWithdrawsSetsListingPriceCurrencyAndOpensTheStall() {
        ServerPlayer owner = owner("MarketOwner2", 4064);
        MarketStallBlockEntity stall = placeStall("MarketOwner2", 4064);
        BlockPos pos = stall.getBlockPos();
        HOST.run("as MarketOwner2 use 4064 0 8");
        HOST.run("as MarketOwner2 give minecraft:cod 20");
        // Packets are delivered straight to the server, and each tick lets the queued actions run.
        PayloadTransport.deliverToServer(owner, new MarketStallStorageActionC2SPacket(pos, 0, MarketStallStorageActionC2SPacket.Action.DEPOSIT_HELD));
        HOST.tick(1);
        HOST.run("as MarketOwner2 give minecraft:salmon 5");
        PayloadTransport.deliverToServer(owner, new MarketStallStorageActionC2SPacket(pos, 1, MarketStallStorageActionC2SPacket.Action.DEPOSIT_HELD));
        // Salmon is deposited into slot 1 and withdrawn again, leaving that slot empty and all 5
        // salmon back with the owner.
        PayloadTransport.deliverToServer(owner, new MarketStallStorageActionC2SPacket(pos, 1, MarketStallStorageActionC2SPacket.Action.WITHDRAW));
        HOST.tick(1);
        assertEquals(20, stall.getItem(0).getCount());
        assertTrue(stall.getItem(1).isEmpty());
        assertEquals(5, TestPlayers.count(owner, Items.SALMON));

        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD, 2));
        // The held stack of 2 cod becomes listing 0's unit.
        PayloadTransport.deliverToServer(owner, new MarketStallListingActionC2SPacket(pos, 0, MarketStallListingActionC2SPacket.Action.SET_FROM_HELD));
        PayloadTransport.deliverToServer(owner, new MarketStallListingActionC2SPacket(pos, 0, MarketStallListingActionC2SPacket.Action.PRICE_UP));
        HOST.tick(1);
        MarketStallMenu menu = (MarketStallMenu) owner.containerMenu;
        // Button ids: listing * 4 + action (3 = price up), 100 + listing * 10 + currency, 90 opens.
        assertTrue(menu.clickMenuButton(owner, 3));
        assertTrue(menu.clickMenuButton(owner, 100 + MarketCurrency.SILVER_MOON.ordinal()));
        assertTrue(menu.clickMenuButton(owner, 90));
        MarketStallView.ListingView listing = stall.view(true, owner).listings().get(0);
        assertEquals(3, listing.amount());
        assertEquals(MarketCurrency.SILVER_MOON, listing.currency());
        // Stock counts whole units: 20 cod in storage divided by 2 cod per unit gives 10.
        assertEquals(10, listing.stock());
        assertTrue(stall.listingsConfirmed());
        assertTrue(stall.shouldDisplayListing(0));
        // Any listing edit closes the stall again; a buyer cannot press the owner's buttons.
        assertTrue(menu.clickMenuButton(owner, 2));
        assertFalse(stall.listingsConfirmed());
        ServerPlayer stranger = HOST.join("MarketBuyer2");
        stranger.teleportTo(4065, 0, 9);
        // A player from outside the stall's house is refused the open button even though the same
        // menu object is used.
        assertFalse(menu.clickMenuButton(stranger, 90));

        // A withdrawal that only partly fits leaves the rest in the stall.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            owner.getInventory().setItem(slot, new ItemStack(Items.DIRT, 64));
        }
        owner.getInventory().setItem(0, new ItemStack(Items.COD, 60));
        PayloadTransport.deliverToServer(owner, new MarketStallStorageActionC2SPacket(pos, 0, MarketStallStorageActionC2SPacket.Action.WITHDRAW));
        HOST.tick(1);
        assertEquals(64, TestPlayers.count(owner, Items.COD));
        assertEquals(16, stall.getItem(0).getCount());
        owner.getInventory().clearContent();

        // The copy a client loads keeps what the stall holds whole: a dungeon key keeps its dungeon.
        ItemStack key = DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, Identifier.parse("brivibex:winterfell_crypts"), 1);
        stall.setItem(2, key.copy());
        MarketStallBlockEntity copy = new MarketStallBlockEntity(pos, stall.getBlockState());
        // The copy is rebuilt from the update tag the server sends to clients, read back through
        // JsonValueInput; matches compares the item and its components.
        copy.loadWithComponents(new JsonValueInput(stall.getUpdateTag(null).json()));
        assertTrue(ItemStack.matches(key, copy.getItem(2)));
    }

    @Test
    void buyFromAStallPaysCoinsGivesGoodsAndPlaysKaching() {
        owner("MarketOwner3", 4096);
        MarketStallBlockEntity stall = placeStall("MarketOwner3", 4096);
        // Sets the stall up directly, bypassing packets: 10 cod in storage, a 2-cod unit, a price
        // raised twice to 3, and confirmed listings.
        stall.setItem(0, new ItemStack(Items.COD, 10));
        stall.setListingTemplate(0, new ItemStack(Items.COD, 2));
        stall.adjustPrice(0, 2);
        stall.setListingsConfirmed(true);

        // A buyer takes the client, opens the stall and clicks its first listing: one unit of two
        // cod for three silver stags, and the kaching on the buyer's client.
        ServerPlayer buyer = TestPlayers.player("MarketBuyer3");
        buyer.teleportTo(4097, 0, 9);
        try {
            buyer.getInventory().add(new ItemStack(BriviBexItems.SILVER_STAG, 7));
            // Escape clears any screen left from before, so the screen checked next is the one
            // this buyer opens.
            HOST.run("as MarketBuyer3 key escape");
            HOST.run("as MarketBuyer3 use 4096 0 8");
            assertInstanceOf(MarketStallScreen.class, HOST.client().screen);
            // Screen position 174,83 falls on the first listing's button.
            String bought = HOST.run("as MarketBuyer3 click 174 83");
            assertEquals(2, TestPlayers.count(buyer, Items.COD));
            assertEquals(4, TestPlayers.count(buyer, BriviBexItems.SILVER_STAG));
            assertEquals(8, stall.getItem(0).getCount());
            // The 3 silver stags paid are placed in stall slot 1, and the 2 cod leave slot 0.
            assertEquals(3, stall.getItem(1).getCount());
            assertTrue(bought.contains("[MarketBuyer3] sound: " + BriviBexSounds.MARKET_KACHING.location()), bought);
            // The client's copy of the stall is refreshed after the sale: 8 cod left makes 4
            // units.
            assertEquals(4, MarketStallClientData.view().listings().get(0).stock());
        } finally {
            // Closing the screen and emptying the buyer in finally keeps the shared client free
            // for other tests.
            HOST.run("key escape");
            buyer.getInventory().clearContent();
        }
    }

    @Test
    void openStallMenusCloseOnceTheirRulesNoLongerHold() {
        ServerPlayer owner = owner("MarketOwner5", 4160);
        placeStall("MarketOwner5", 4160);
        HouseState houses = HouseState.get(HOST.server().overworld());
        ServerPlayer hand = TestPlayers.player("MarketHand5");
        hand.teleportTo(4161, 0, 9);
        // Inviting and accepting makes the hand a member of the owner's house, which is why the
        // next use opens the manager menu.
        houses.invite(owner.getUUID(), hand.getUUID());
        houses.respondToInvite(hand.getUUID(), houses.findHouseForPlayer(owner.getUUID()).orElseThrow().id(), true);
        HOST.run("as MarketHand5 use 4160 0 8");
        HOST.tick(1);
        assertInstanceOf(MarketStallMenu.class, hand.containerMenu);
        // Kicked from the stall's house, the manager loses manage rights and the menu closes.
        PayloadTransport.deliverToServer(owner, new HouseMemberActionC2SPacket(hand.getUUID(), HouseMemberActionC2SPacket.Action.KICK));
        HOST.tick(1);
        assertNull(hand.containerMenu);

        // A buyer moved 20 blocks away has the menu, and the client's screen, closed on the next tick.
        ServerPlayer buyer = TestPlayers.player("MarketBuyer5");
        buyer.teleportTo(4161, 0, 9);
        try {
            HOST.run("as MarketBuyer5 key escape");
            HOST.run("as MarketBuyer5 use 4160 0 8");
            assertInstanceOf(MarketStallScreen.class, HOST.client().screen);
            // x 4180 is 20 blocks east of the stall, so the next tick closes both the server menu
            // and the client screen.
            HOST.run("/tp MarketBuyer5 4180 0 9");
            HOST.tick(1);
            assertNull(buyer.containerMenu);
            assertNull(HOST.client().screen);
        } finally {
            HOST.run("key escape");
        }
    }

    @Test
    void buyChecksComeInOrder() {
        owner("MarketOwner4", 4128);
        MarketStallBlockEntity stall = placeStall("MarketOwner4", 4128);
        ServerPlayer buyer = HOST.join("MarketBuyer4");
        // Each failure is checked before the next is set up, so every key proves the earlier
        // checks passed. The order is: not open, listing empty, sold out, missing currency, no
        // room for payment, and no room for goods.
        assertEquals("message.brivibex.market.not_open", stall.buy(buyer, 0, 1).message().key());
        stall.setListingsConfirmed(true);
        assertEquals("message.brivibex.market.listing_empty", stall.buy(buyer, 0, 1).message().key());
        stall.setListingTemplate(0, new ItemStack(Items.BREAD, 16));
        // Confirmation is set again after the template change, since listing edits clear it.
        stall.setListingsConfirmed(true);
        stall.setItem(0, new ItemStack(Items.BREAD, 40));
        // 16-item units of a 64-stack: at most 4 units; 40 breads give 2 units.
        assertEquals("message.brivibex.market.sold_out", stall.buy(buyer, 0, 9).message().key());
        // The buyer holds no silver stags yet; the listing's currency was never changed, and the
        // buy test also paid in silver stags.
        assertEquals("message.brivibex.market.need_silver_stag", stall.buy(buyer, 0, 1).message().key());
        buyer.getInventory().add(new ItemStack(BriviBexItems.SILVER_STAG, 5));
        // Slot 0 keeps the bread while every other storage slot is filled, so the payment has
        // nowhere to go.
        for (int slot = 1; slot < MarketStallBlockEntity.STORAGE_SIZE; slot++) {
            stall.setItem(slot, new ItemStack(Items.DIRT, 64));
        }
        assertEquals("message.brivibex.market.no_payment_room", stall.buy(buyer, 0, 1).message().key());
        stall.setItem(1, ItemStack.EMPTY);
        // Room for only part of the unit (4 of 16 breads) refuses the sale whole.
        buyer.getInventory().add(new ItemStack(Items.BREAD, 60));
        for (int slot = 0; slot < buyer.getInventory().getContainerSize(); slot++) {
            if (buyer.getInventory().getItem(slot).isEmpty()) {
                buyer.getInventory().setItem(slot, new ItemStack(Items.DIRT, 64));
            }
        }
        assertEquals("message.brivibex.market.inventory_full", stall.buy(buyer, 0, 1).message().key());
        // A refused sale takes no payment and hands over no goods.
        assertEquals(5, TestPlayers.count(buyer, BriviBexItems.SILVER_STAG));
        assertEquals(60, TestPlayers.count(buyer, Items.BREAD));
    }

}
