/*
 * Exercises selling through a live server host. Tests type commands with HOST.run, read the
 * printed output and advance ticks, then inspect menu slots, the sell chest's block entity, the
 * stored per-player remainder and SellPriceTable. Money is counted in micro-stags, millionths of
 * one silver stag, so 250_000 is a quarter stag. A sale adds the item values to the stored
 * remainder, pays whole coins and keeps the fraction below one stag. All tests share one host and
 * world, so tests that touch the world use their own player names or coordinates, and several undo
 * what they change, such as the price config, the chest or an inventory.
 */
package com.brivibex.sell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.block.entity.SellChestBlockEntity;
import com.brivibex.market.MarketCurrency;
import com.brivibex.menu.PlayerSellMenu;
import com.brivibex.menu.SellChestMenu;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.SeededContainerLoot;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The /sell and /sellprice commands, the sell chest, sell prices from data packs and config; then the sell rules. */
class SellTest {
    /**
     * One host for the whole class: inventories, remainders and the price config carry from one
     * test to the next.
     */
    private static final Host HOST = TestHost.host();

    @Test
    void sellMenuPaysCoinsOnCloseAndSellpriceShowsThePrice() {
        ServerPlayer seller = TestPlayers.player("MarketSeller1");
        // The output tags each line with the player it reached, so this checks that the menu
        // opened for this seller.
        assertTrue(HOST.run("as MarketSeller1 /sell").contains("[MarketSeller1] menu: Sell Items"));
        PlayerSellMenu menu = assertInstanceOf(PlayerSellMenu.class, seller.containerMenu);
        // 0.8 stags stored and 10 wheat at 0.25 are 3.3 stags; dirt is excluded and comes back.
        SellBalanceState.get(HOST.server().overworld()).setRemainder(seller.getUUID(), 800_000L);
        menu.slots.get(0).set(new ItemStack(Items.WHEAT, 10));
        menu.slots.get(1).set(new ItemStack(Items.DIRT, 3));
        // The grid belongs to no block: the world runs on and it stays open.
        HOST.tick(1);
        assertSame(menu, seller.containerMenu);
        // Closing is what sells: 800_000 + 10 × 250_000 = 3_300_000 micro-stags, paid as 3 whole
        // coins, with 300_000 kept as the new remainder.
        seller.closeContainer();
        assertEquals(3, TestPlayers.count(seller, BriviBexItems.SILVER_STAG));
        assertEquals(3, TestPlayers.count(seller, Items.DIRT));
        assertEquals(300_000L, SellBalanceState.get(HOST.server().overworld()).remainder(seller.getUUID()));

        // A bare item name is resolved in the minecraft namespace, as the printed id shows.
        assertTrue(HOST.run("as MarketSeller1 /sellprice wheat").contains("minecraft:wheat sells for 0.25 silver stags each."));
        String salmon = HOST.run("as MarketSeller1 /sellprice minecraft:salmon");
        // Only the prefix is checked, so the test does not depend on salmon's actual price.
        assertTrue(salmon.contains("minecraft:salmon sells for "), salmon);
        assertTrue(HOST.run("as MarketSeller1 /sellprice dirt").contains("minecraft:dirt cannot be sold."));
        assertTrue(HOST.run("as MarketSeller1 /sellprice no_such_item").contains("Unknown item: no_such_item"));
    }

    @Test
    void sellChestSellsItsInputOnTickAndCoinsComeOut() {
        // The player stands one block east of the chest's spot, far from other tests' blocks.
        TestPlayers.player("MarketSeller2").teleportTo(4201, 0, 40);
        HOST.run("as MarketSeller2 give brivibex:sell_chest");
        // Using the floor block at y -1 places the chest on top of it at y 0, where the block
        // entity is then read.
        HOST.run("as MarketSeller2 use 4200 -1 40");
        SellChestBlockEntity chest = (SellChestBlockEntity) HOST.server().overworld().getBlockEntity(new BlockPos(4200, 0, 40));
        assertTrue(HOST.run("as MarketSeller2 use 4200 0 40").contains("[MarketSeller2] menu:"));
        SellChestMenu menu = assertInstanceOf(SellChestMenu.class, HOST.player("MarketSeller2").containerMenu);
        menu.slots.get(0).set(new ItemStack(Items.WHEAT, 10));
        menu.slots.get(1).set(new ItemStack(Items.DIRT, 5));
        // One tick sells the input: 10 wheat at 0.25 is 2.5 stags, so 2 coins go to the coin slot,
        // 500_000 stays as remainder and the unsellable dirt stays in slot 1.
        HOST.tick(1);
        assertTrue(chest.getItem(0).isEmpty());
        assertEquals(5, chest.getItem(1).getCount());
        assertEquals(2, chest.getItem(SellChestBlockEntity.SILVER_STAG_SLOT).getCount());
        // The open menu reports the same remainder as the chest, so the value reaches the menu and
        // not only the block entity.
        assertEquals(500_000L, menu.remainderMicroStags());
        // With a full coin slot only what pays no coin is sold: one wheat, 0.75 carried.
        chest.setItem(SellChestBlockEntity.SILVER_STAG_SLOT, new ItemStack(BriviBexItems.SILVER_STAG, 64));
        chest.setItem(0, new ItemStack(Items.WHEAT, 4));
        HOST.tick(1);
        assertEquals(3, chest.getItem(0).getCount());
        // 500_000 + 250_000 = 750_000 stays below one stag and needs no coin; a second wheat would
        // reach a whole stag that the full slot cannot take, so 3 wheat stay.
        assertEquals(750_000L, chest.remainderMicroStags());
        assertEquals(64, chest.getItem(SellChestBlockEntity.SILVER_STAG_SLOT).getCount());
        // Breaking the chest removes it from the shared world.
        HOST.run("as MarketSeller2 break 4200 0 40");
    }

    @Test
    void sellChestShiftClickFillsOnlyTheSaleInputNeverTheCoinSlots() {
        ServerPlayer seller = TestPlayers.player("MarketSeller4");
        // The menu is built straight from a container id and the player's inventory, with no block
        // behind it.
        SellChestMenu menu = new SellChestMenu(1, seller.getInventory());
        // Filling every input slot with full paper stacks leaves the sale input no room for
        // anything.
        for (int slot = 0; slot < SellChestBlockEntity.INPUT_SIZE; slot++) {
            menu.slots.get(slot).set(new ItemStack(Items.PAPER, 64));
        }
        // Menu slots list the chest's TOTAL_SIZE slots first, so index TOTAL_SIZE is the first
        // slot of the player's inventory.
        menu.slots.get(SellChestBlockEntity.TOTAL_SIZE).set(new ItemStack(Items.BREAD, 5));
        // A quick move would normally push the bread into the chest; with the input full, the coin
        // slots must refuse it and the bread stays put.
        menu.clicked(SellChestBlockEntity.TOTAL_SIZE, 0, ContainerInput.QUICK_MOVE, seller);
        assertEquals(5, menu.slots.get(SellChestBlockEntity.TOTAL_SIZE).getItem().getCount());
        for (int slot = SellChestBlockEntity.INPUT_SIZE; slot < SellChestBlockEntity.TOTAL_SIZE; slot++) {
            assertTrue(menu.slots.get(slot).getItem().isEmpty());
        }
        // The player outlives the test, so its inventory is emptied.
        seller.getInventory().clearContent();
    }

    @Test
    void pricesLoadFromDataPacksAndConfigAndReload() throws IOException {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("brivibex/sell_prices/default.json");
        // The config copy is seeded from the data pack's default table.
        assertTrue(Files.exists(config));
        // The seeded text is kept so the finally block can put it back.
        String seeded = Files.readString(config);
        try {
            // The file mixes valid rows with a coin row, an unknown currency, a negative amount
            // and an unknown item, to see which ones take effect.
            Files.writeString(config, """
                    {"excluded": ["minecraft:wheat"], "entries": [
                      {"item": "minecraft:bread", "currency": "silver_moon", "amount": 2},
                      {"item": "brivibex:silver_stag", "currency": "silver_stag", "amount": 1},
                      {"item": "minecraft:paper", "currency": "copper", "amount": 1},
                      {"item": "brivibex:dragon_lure_pyre", "currency": "silver_stag", "amount": 5},
                      {"item": "minecraft:bone", "currency": "silver_stag", "amount": -1},
                      {"item": "minecraft:no_such_item", "currency": "silver_stag", "amount": 1}
                    ]}""");
            reload();
            // 2 silver moons price out at 14 stags, so one moon counts as 7 stags.
            assertEquals(14_000_000L, SellPriceTable.price(Items.BREAD).unitMicroStags());
            assertNull(SellPriceTable.price(Items.WHEAT));
            // The config lists the coin itself at 1 stag, yet it still has no sell price.
            assertNull(SellPriceTable.price(BriviBexItems.SILVER_STAG));
            // Bad entries leave the data pack's prices standing.
            assertEquals(SellPriceTable.price(Items.COD).currency(), MarketCurrency.SILVER_STAG);
            assertTrue(SellPriceTable.price(Items.PAPER) != null && SellPriceTable.price(Items.BONE) != null);
            assertTrue(HOST.run("/sellprice bread").contains("minecraft:bread sells for 14 silver stags each."));
            assertTrue(HOST.run("/sellprice brivibex:dragon_lure_pyre").contains("brivibex:dragon_lure_pyre sells for 5 silver stags each."));
            // A file that is not a JSON object at all is ignored as a whole: the wheat exclusion
            // goes with it, and wheat sells again at the data pack's 250_000.
            Files.writeString(config, "[not an object");
            reload();
            assertEquals(SellPriceTable.price(Items.WHEAT).unitMicroStags(), 250_000L);
        } finally {
            // Restoring and reloading in finally means later tests see the default prices even if
            // an assertion above failed.
            Files.writeString(config, seeded);
            reload();
        }
        assertEquals(250_000L, SellPriceTable.price(Items.WHEAT).unitMicroStags());
    }

    /**
     * The price table is rebuilt during /reload, so prices read right after this call reflect the
     * file as written.
     */
    private static void reload() {
        assertTrue(HOST.run("/reload").contains("Reloading!"));
    }

    @Test
    void sellValuesConvertFormatAndPackTheRemainder() {
        // 1.5 gold faces is 52.5 stags; amounts are cut at six decimals.
        assertEquals(52_500_000L, SellValue.toMicroStags(new BigDecimal("1.5"), MarketCurrency.GOLD_FACES));
        // 0.0000019 stags is 1.9 micro-stags, kept as 1 rather than rounded to 2.
        assertEquals(1L, SellValue.toMicroStags(new BigDecimal("0.0000019"), MarketCurrency.SILVER_STAG));
        // A zero amount is rejected and not priced as nothing.
        assertThrows(IllegalArgumentException.class, () -> SellValue.toMicroStags(BigDecimal.ZERO, MarketCurrency.SILVER_STAG));
        // Formatting cuts to two decimals instead of rounding: 1.239999 prints as 1.23, not 1.24.
        assertEquals("1.23", SellValue.formatMicroStags(1_239_999L));
        // Whole amounts drop the decimal part, and 0.004 below prints as plain 0.
        assertEquals("10", SellValue.formatMicroStags(10_000_000L));
        assertEquals("0", SellValue.formatMicroStags(4_000L));
        // This converts back into the coin's own unit: 52.5 stags at 35 stags per gold face is
        // 1.5.
        assertEquals("1.5", SellValue.formatAmount(52_500_000L, MarketCurrency.GOLD_FACES));
        // Every remainder from 0 to 999_999, 32_768 included, splits into parts 0 and 1 and joins
        // back unchanged.
        for (long remainder : new long[] {0L, 1L, 32_768L, 999_999L}) {
            assertEquals(remainder, SellValue.remainderFromDataParts(
                    SellValue.remainderDataPart(remainder, 0), SellValue.remainderDataPart(remainder, 1)));
        }
        // A negative remainder of -1 comes back as 999_999, the largest value below one stag.
        assertEquals(999_999L, SellValue.remainderFromDataParts(SellValue.remainderDataPart(-1L, 0), SellValue.remainderDataPart(-1L, 1)));
    }

    @Test
    void payoutSplitsGreedilyAndKeepsTheRemainder() {
        // 248.5 stags: one dragon (210), one face (35), no moon (3 left), three stags.
        CurrencyPayout payout = CurrencyPayout.fromMicroStags(248_500_000L);
        assertEquals(1, payout.count(MarketCurrency.GOLDEN_DRAGON));
        assertEquals(1, payout.count(MarketCurrency.GOLD_FACES));
        assertEquals(0, payout.count(MarketCurrency.SILVER_MOON));
        assertEquals(3, payout.count(MarketCurrency.SILVER_STAG));
        // The 0.5 stag below the last whole coin is kept as 500_000, not paid.
        assertEquals(500_000L, payout.remainderMicroStags());
        // Coins with a zero count, here the moon, are left out of both the short and the long
        // text.
        assertEquals("1d 1f 3s", payout.displayShort());
        assertEquals("1 Golden Dragons, 1 Gold Faces, 3 Silver Stags", payout.display().getString());
        // 999_999 is just under one stag, so it pays no coin at all.
        assertTrue(!CurrencyPayout.fromMicroStags(999_999L).hasCoins());
        assertThrows(IllegalArgumentException.class, () -> CurrencyPayout.fromMicroStags(-1L));
    }

    @Test
    void durabilityScalesThePriceAndFilledContainersAreUnsafe() {
        // The base unit price of an undamaged bow, which the worn price is scaled from.
        long bow = SellPriceTable.price(Items.BOW).unitMicroStags();
        ItemStack worn = new ItemStack(Items.BOW);
        worn.setDamageValue(worn.getMaxDamage() / 4);
        // The price scales by the durability left, multiplying before the integer division; a bow
        // with 384 durability at 96 damage keeps 288/384, three quarters of the price.
        assertEquals(bow * (worn.getMaxDamage() - worn.getMaxDamage() / 4) / worn.getMaxDamage(), SellPriceTable.adjustedUnitMicroStags(worn));
        worn.setDamageValue(worn.getMaxDamage());
        // A stack with no durability left cannot be sold at all.
        assertTrue(!SellPriceTable.isSellable(worn));

        ItemStack bundle = new ItemStack(Items.PAPER);
        // A paper stack that carries bundle contents gets no price.
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(new ItemStack(Items.WHEAT))));
        assertNull(SellPriceTable.price(bundle));
        ItemStack looted = new ItemStack(Items.PAPER);
        // A pending loot table, given here as a seeded loot component, also makes the paper
        // unpriced.
        looted.set(DataComponents.CONTAINER_LOOT, new SeededContainerLoot(Identifier.parse("minecraft:chests/x"), 1L));
        assertNull(SellPriceTable.price(looted));
        // Plain paper is priced, so the two nulls above come from the components alone.
        assertTrue(SellPriceTable.price(new ItemStack(Items.PAPER)) != null);
    }
}
