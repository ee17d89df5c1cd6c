/*
 * Tests the fishing contest on the shared host by reading the text each run or tick returns,
 * prefixed with player and channel. The long test walks through admin commands, real fishing in
 * water poured at the pond, the billboard as rendered and in screenshots, and rewards at a
 * contest's end, then clears the contest and pond in a finally block. The two short tests call
 * Pond.contains and the schedule and format helpers directly.
 */
package com.brivibex.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The /fishingcontest command, catches fished in the pond, rewards by rank and the billboard; then the pond and schedule rules. */
class FishingContestTest {
    private static final Host HOST = TestHost.host();
    private static final BlockPos POND = new BlockPos(4500, 0, 500);

    /**
     * Places a fisher dx blocks east of the pond centre: the test uses +2 and -3, inside the
     * radius 8 it sets, and +20, outside it.
     */
    private static ServerPlayer fisher(String name, int dx) {
        ServerPlayer player = TestPlayers.player(name);
        player.teleportTo(POND.getX() + dx + 0.5, 0, POND.getZ() + 0.5);
        return player;
    }

    /** Water poured from buckets onto the floor south of the fisher, where a cast looking south lands. */
    private static void pourWater(ServerPlayer fisher) {
        // Four buckets are used on top of the blocks at y -1, 3 to 6 blocks south, leaving water
        // at the fisher's level.
        String name = fisher.getGameProfile().name();
        for (int dz = 3; dz <= 6; dz++) {
            HOST.run("as " + name + " give minecraft:water_bucket");
            HOST.run("as " + name + " use " + fisher.blockPosition().getX() + " -1 " + (fisher.blockPosition().getZ() + dz) + " up");
        }
    }

    /** The fisher casts, waits for the bite's splash and reels in; what the reel-in printed. */
    private static String fish(ServerPlayer fisher) {
        String name = fisher.getGameProfile().name();
        HOST.run("as " + name + " give minecraft:fishing_rod");
        // The empty loop's condition runs one tick per check, at most 700, and stops once the tick
        // output shows this fisher's bobber splash sound.
        HOST.run("as " + name + " use");
        for (int tick = 0; tick < 700 && !HOST.run("tick").contains("[" + name + "] sound: minecraft:entity.fishing_bobber.splash"); tick++) {
        }
        return HOST.run("as " + name + " use");
    }

    @Test
    void contestCommandsCatchesRewardsAndBillboard() throws InterruptedException, IOException {
        ServerPlayer admin = HOST.player();
        ServerPlayer first = fisher("MarketFisher1", 2);
        ServerPlayer second = fisher("MarketFisher2", -3);
        ServerPlayer outside = fisher("MarketFisher3", 20);
        FishingContestState state = FishingContestState.get(HOST.server().overworld());
        // The admin stands at the pond centre, the spot that pond set records.
        admin.teleportTo(POND.getX(), 0, POND.getZ());
        try {
            assertTrue(HOST.run("/fishingcontest pond set 8").contains("Pond set at 4500, 0, 500 with radius 8."));
            assertTrue(HOST.run("/fishingcontest pond info").contains("Pond: minecraft:overworld at 4500, 0, 500, radius 8"));
            // A non-admin does not see the command at all.
            assertTrue(HOST.run("as MarketFisher1 /fishingcontest pond clear").contains("Unknown command"));
            // A contest left running would make the start below fail.
            if (state.active()) {
                HOST.run("/fishingcontest stop");
            }
            assertTrue(HOST.run("/fishingcontest start").contains("[MarketFisher1] chat: A fishing contest has started! Catch fish in the pond."));
            assertTrue(HOST.run("/fishingcontest start").contains("The fishing contest could not be started."));

            // Casts into the pond's water: a bite reeled in is a catch, and the fish goes to the fisher.
            pourWater(first);
            pourWater(second);
            // Both fishers tie at one catch, but the first caught earlier, so the second ranks 2;
            // the reeled-in fish, cod or salmon, goes to the fisher.
            assertTrue(fish(first).contains("[MarketFisher1] action bar: Catch counted! Catches: 1, rank: 1"));
            assertEquals(1, TestPlayers.count(first, Items.COD) + TestPlayers.count(first, Items.SALMON));
            assertTrue(fish(second).contains("[MarketFisher2] action bar: Catch counted! Catches: 1, rank: 2"));
            assertTrue(fish(first).contains("[MarketFisher1] action bar: Catch counted! Catches: 2, rank: 1"));
            // A fisher outside the pond, or a hook outside it, catches nothing for the contest.
            assertFalse(FishingContestService.recordCatch(outside, POND));
            assertFalse(FishingContestService.recordCatch(second, POND.offset(9, 0, 0)));
            assertTrue(HOST.run("as MarketFisher2 /fishingcontest status").contains("your catches: 1, your rank: 2"));
            String standings = HOST.run("as MarketFisher3 /fishingcontest standings");
            assertTrue(standings.contains("1. MarketFisher1 — 2") && standings.contains("2. MarketFisher2 — 1"), standings);

            // The billboard above the pond shows the contest to the client's player nearby.
            HOST.tick(1);
            String billboard = String.join("|", HOST.client().renderLevel().submissions().stream().map(s -> String.valueOf(s.label())).toList());
            assertTrue(billboard.contains("Fishing Contest") && billboard.contains("Ends in"), billboard);
            // Seen from nine blocks north of the pond, the frame shows the billboard; turned away,
            // it does not.
            admin.teleportTo(POND.getX() + 0.5, 0, POND.getZ() - 8.5);
            HOST.run("move 0 0 0 0");
            BufferedImage facing = screenshot("contest-billboard");
            HOST.run("move 0 0 180 0");
            BufferedImage away = screenshot("contest-turned-away");
            HOST.run("move 0 0 0 0");
            int differing = 0;
            for (int y = 0; y < facing.getHeight(); y++) {
                for (int x = 0; x < facing.getWidth(); x++) {
                    differing += facing.getRGB(x, y) != away.getRGB(x, y) ? 1 : 0;
                }
            }
            assertTrue(differing > 200, differing + " pixels differ");

            assertTrue(HOST.run("/fishingcontest stop").contains("The fishing contest was cancelled."));
            assertTrue(HOST.run("/fishingcontest stop").contains("No fishing contest is running."));

            // A contest that reaches its end pays rewards by rank.
            long now = System.currentTimeMillis();
            state.begin(now, now, now + 1_200, FishingContestService.scheduledSlot(now));
            state.recordCatch(second.getUUID(), "MarketFisher2", now);
            state.recordCatch(first.getUUID(), "MarketFisher1", now);
            state.recordCatch(first.getUUID(), "MarketFisher1", now);
            Thread.sleep(1_300);
            String finished = HOST.run("tick");
            assertTrue(finished.contains("#1 MarketFisher1 - 2 catches") && finished.contains("#2 MarketFisher2 - 1 catches"), finished);
            assertTrue(finished.contains("[MarketFisher1] chat: You received your fishing contest reward for rank 1."));
            assertTrue(TestPlayers.count(first, BriviBexItems.GOLDEN_DRAGON) > 0);
            assertTrue(finished.contains("[MarketFisher2] chat: You received your fishing contest reward for rank 2."));
            // The win goes to the leaderboard, which the reset then empties.
            assertTrue(HOST.run("/fishingcontest leaderboard").contains("#1 MarketFisher1 - 1 wins"));
            assertTrue(HOST.run("/fishingcontest leaderboard reset").contains("The fishing contest leaderboard was reset."));
            assertTrue(HOST.run("/fishingcontest leaderboard").contains("No one has won a fishing contest yet."));
        } finally {
            // Stop and pond clear run even on failure, so later tests start with neither a contest
            // nor a pond.
            HOST.run("/fishingcontest stop");
            HOST.run("/fishingcontest pond clear");
            admin.teleportTo(0, 0, 0);
        }
        // With the pond cleared, the bare command reports it unset.
        assertTrue(HOST.run("/fishingcontest").contains("The fishing contest pond is not set."));
    }

    /** The client's frame as the screenshot line saves it. */
    private static BufferedImage screenshot(String name) throws IOException {
        // The host writes the frame under target/screenshots, and it is read back as an image.
        Path file = Path.of("target", "screenshots", name + ".png");
        assertTrue(HOST.run("screenshot " + file).contains("saved screenshot"));
        return ImageIO.read(file.toFile());
    }

    @Test
    void pondHoldsAHorizontalCircleSixteenBlocksHighInItsOwnDimension() {
        // Radius 5 includes the offset (3, 4), at a distance of exactly 5, up to 16 blocks above;
        // 17 above, or (4, 4) at about 5.66, falls outside.
        FishingContestState.Pond pond = new FishingContestState.Pond(Level.OVERWORLD.identifier(), POND, 5);
        assertTrue(pond.contains(HOST.server().overworld(), POND.offset(3, 16, 4)));
        assertFalse(pond.contains(HOST.server().overworld(), POND.offset(3, 17, 4)));
        assertFalse(pond.contains(HOST.server().overworld(), POND.offset(4, 0, 4)));
        // The same centre in another dimension does not contain the overworld position.
        FishingContestState.Pond elsewhere = new FishingContestState.Pond(Identifier.fromNamespaceAndPath("brivibex", "dungeons"), POND, 5);
        assertFalse(elsewhere.contains(HOST.server().overworld(), POND));
    }

    @Test
    void contestsAreScheduledEveryTwoHoursAndWarningsShowRoundedUpTime() {
        // Slots are two hours, or 7,200,000 ms: 7,500,000 falls in the slot starting at 7,200,000,
        // and -1 falls in the one at -7,200,000, so negative times round down.
        assertEquals(7_200_000L, FishingContestService.scheduledSlot(7_500_000L));
        assertEquals(-7_200_000L, FishingContestService.scheduledSlot(-1L));
        // Seconds round up, so 61,001 ms is 62 s, shown as 1:02; a negative time shows 0:00.
        assertEquals("1:02", FishingContestService.formatDuration(61_001L));
        assertEquals("10:00", FishingContestService.formatDuration(10 * 60 * 1000L));
        assertEquals("0:00", FishingContestService.formatDuration(-5L));
        // A begun slot is never moved back, so a finished contest does not restart in its slot.
        FishingContestState state = new FishingContestState();
        state.begin(1L, 1L, 2L, 14_400_000L);
        state.cancel();
        state.begin(2L, 2L, 3L, 7_200_000L);
        assertEquals(14_400_000L, state.lastScheduledSlot());
        // Rank 1 gets the table ending in first, and rank 4 gets the participation one.
        assertTrue(FishingContestService.rewardTable(1).getPath().endsWith("first"));
        assertTrue(FishingContestService.rewardTable(4).getPath().endsWith("participation"));
    }
}
