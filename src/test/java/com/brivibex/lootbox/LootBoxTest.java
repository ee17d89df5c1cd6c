/*
 * Exercises loot boxes end to end through the shared test host. An admin command hands out boxes,
 * and using one opens a spin menu and consumes a box. The reward then lands on close, on leaving,
 * when a second box is opened mid-spin, when the spin finishes or when a right-click skips it. A
 * separate test drives the weighted reward roll with a stubbed Random, so each draw can be pinned
 * to a known table position.
 */
package com.brivibex.lootbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexItems;
import com.brivibex.BriviBexSounds;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.client.lootbox.LootBoxClientData;
import com.brivibex.client.screen.LootBoxScreen;
import com.brivibex.menu.LootBoxMenu;

import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Admins give loot boxes; opening one spins and grants the reward on finish, close or disconnect. */
class LootBoxTest {
    /**
     * The host is shared by every test in the class, so each scenario uses its own player names
     * and clears what it leaves in the client player's inventory.
     */
    private static final Host HOST = TestHost.host();

    @Test
    void openALootBoxSpinsAndGrantsTheRewardOnFinishCloseOrDisconnect() {
        ServerPlayer looter = HOST.join("MarketLooter1");
        assertTrue(HOST.run("/brivibex lootbox give MarketLooter1 vote_loot_box 2").contains("Gave 2 vote_loot_box to MarketLooter1."));
        assertTrue(HOST.run("/brivibex lootbox give MarketLooter1 golden_loot_box").contains("Unknown loot box type golden_loot_box."));
        // Run from the looter's own seat, the admin command is not recognised, and the count check
        // below confirms no extra box arrived.
        assertTrue(HOST.run("as MarketLooter1 /brivibex lootbox give MarketLooter1 vote_loot_box").contains("Unknown command"));
        assertEquals(2, TestPlayers.count(looter, BriviBexItems.VOTE_LOOT_BOX));

        // Closing the spin grants the reward; so does leaving mid-spin.
        assertTrue(HOST.run("as MarketLooter1 use").contains("[MarketLooter1] menu: Loot Box"));
        assertInstanceOf(LootBoxMenu.class, looter.containerMenu);
        // Opening takes one box at once, but nothing else is granted until the spin ends in one of
        // the ways tested here.
        assertEquals(1, TestPlayers.count(looter, BriviBexItems.VOTE_LOOT_BOX));
        assertEquals(0, rewards(looter));
        looter.closeContainer();
        int afterClose = rewards(looter);
        assertTrue(afterClose > 0);
        // This opens the second box; leaving mid-spin must still grant its reward, so the total
        // rises above the first close's count.
        HOST.run("as MarketLooter1 use");
        assertEquals(0, TestPlayers.count(looter, BriviBexItems.VOTE_LOOT_BOX));
        HOST.run("leave MarketLooter1");
        assertTrue(rewards(looter) > afterClose);

        // A second box opened during a spin grants the first box's reward then, and its own at the close.
        ServerPlayer impatient = HOST.join("MarketLooter2");
        HOST.run("/brivibex lootbox give MarketLooter2 vote_loot_box 2");
        HOST.run("as MarketLooter2 use");
        HOST.run("as MarketLooter2 use");
        // The second use, made while the first spin is still open, has already granted the first
        // box's reward.
        int first = rewards(impatient);
        assertTrue(first > 0);
        impatient.closeContainer();
        assertTrue(rewards(impatient) > first);
        HOST.run("leave MarketLooter2");

        // The client's player sees the spin screen; the reward comes when the spin finishes.
        ServerPlayer player = HOST.player();
        player.getInventory().clearContent();
        HOST.run("give brivibex:common_loot_box");
        HOST.run("use");
        assertInstanceOf(LootBoxScreen.class, HOST.client().screen);
        List<ItemStack> tray = LootBoxClientData.tray();
        int winner = LootBoxClientData.winningIndex();
        // The winning slot sits between 19 and 21, with exactly three items after it; for example,
        // a winner at 20 means a tray of 24.
        assertTrue(winner >= 19 && winner <= 21 && tray.size() == winner + 4);
        // Ticking the full roll duration carries the spin to its end on the server, which emits
        // the action bar text and the slot sound.
        String spun = HOST.run("tick " + LootBoxService.ROLL_DURATION_TICKS);
        assertTrue(spun.contains("[Player] action bar: You won " + tray.get(winner).getHoverName().getString()), spun);
        assertTrue(spun.contains("[Player] sound: " + BriviBexSounds.LOOT_BOX_SLOT.location()), spun);
        // Slot 0 holds the prize because the inventory was cleared before the box was given.
        assertTrue(player.getInventory().getItem(0).is(tray.get(winner).getItem()));
        // The menu stays open after the spin finishes, so the escape key is what closes the
        // screen.
        assertInstanceOf(LootBoxMenu.class, player.containerMenu);
        HOST.run("key escape");
        assertFalse(HOST.client().screen instanceof LootBoxScreen);

        // A right-click skips the spin to its reward; a second one closes the screen.
        HOST.run("give brivibex:common_loot_box");
        HOST.run("use");
        // The trailing 1 makes this a right-click, which skips straight to the reward.
        String skipped = HOST.run("click 10 10 1");
        assertTrue(skipped.contains("[Player] action bar: You won"), skipped);
        String closed = HOST.run("click 10 10 1");
        assertFalse(closed.contains("failed"), closed);
        assertFalse(HOST.client().screen instanceof LootBoxScreen);
        // Clears the shared client player so later tests start empty.
        player.getInventory().clearContent();
    }

    @Test
    void weightedRollWalksTheTableInOrder() {
        // boss_loot_box: gold faces 30, fire bomb 20, rare box 15, book 10, golden dragon 4, two eggs 1 each.
        assertTrue(roll(LootBoxType.BOSS, 29).stack().is(BriviBexItems.GOLD_FACES));
        // The weights sum to 81, so draws 0–29 give gold faces, 30–49 the fire bomb, 50–64 the
        // rare box, 65–74 the book, 75–78 the golden dragon and 79–80 the eggs; 30 is therefore
        // the first fire bomb draw.
        assertTrue(roll(LootBoxType.BOSS, 30).stack().is(BriviBexItems.FIRE_BOMB));
        assertTrue(roll(LootBoxType.BOSS, 65).stack().is(Items.ENCHANTED_BOOK));
        // A draw of 78 is the last value in the golden dragon band, and that reward is flagged as
        // a jackpot.
        LootBoxRewardTables.RolledReward dragon = roll(LootBoxType.BOSS, 78);
        assertTrue(dragon.stack().is(BriviBexItems.GOLDEN_DRAGON) && dragon.jackpot());
        assertFalse(roll(LootBoxType.BOSS, 0).jackpot());
        // The first entry's stack size varies, and the stub returns 0 for every nextInt call, so
        // the count must still fall between 1 and 3.
        int count = roll(LootBoxType.BOSS, 0).stack().getCount();
        assertTrue(count >= 1 && count <= 3);
    }

    private static LootBoxRewardTables.RolledReward roll(LootBoxType type, int value) {
        // The stubbed Random returns the same value for every nextInt(int) call and asserts that
        // each bound is 81, the table's total weight. roll must yield a result, or orElseThrow
        // fails the test.
        return LootBoxRewardTables.roll(HOST.server(), type, new Random() {
            @Override
            public int nextInt(int bound) {
                assertEquals(81, bound);
                return value;
            }
        }).orElseThrow();
    }

    /** Everything the player holds but the vote boxes. */
    private static int rewards(ServerPlayer player) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).is(BriviBexItems.VOTE_LOOT_BOX)) {
                total += player.getInventory().getItem(slot).getCount();
            }
        }
        return total;
    }

}
