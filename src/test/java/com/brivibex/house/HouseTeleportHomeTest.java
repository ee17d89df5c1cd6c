/*
 * Walks one player through each teleport-home refusal in the server's order, changing only what
 * the next check needs. Each reply is read from the text of the tick after the packet. The house,
 * its claim and its flag are built directly on HouseState and the overworld rather than through
 * the screen, and the house is deleted at the end.
 */
package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.dungeon.DungeonService;
import com.brivibex.network.HouseTeleportHomeC2SPacket;

import java.util.Set;
import java.util.stream.IntStream;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The teleport-home checks, in the order the server makes them; only the last one costs a coin. */
class HouseTeleportHomeTest {
    @Test
    void eachCheckRefusesInTurnAndTheCoinIsTakenOnlyForTheTeleport() {
        Host host = TestHost.host();
        ServerLevel overworld = host.server().overworld();
        ServerPlayer player = TestPlayers.player("HouseHomebody");
        HouseState houses = HouseState.get(overworld);
        // Clears the player's house, hit block and inventory so that the first check, no house, is
        // the one reached.
        houses.findHouseForPlayer(player.getUUID()).ifPresent(house -> houses.deleteOwnedHouse(player.getUUID()));
        houses.clearHouseTeleportHomeDisable(player.getUUID());
        player.getInventory().clearContent();
        // 38 * 16 + 8 = 616 on both axes, in chunk 38.
        player.teleportTo(38 * 16 + 8, 0, 38 * 16 + 8);
        assertTrue(teleportHome(host, player).contains("You must be in a house to teleport home."));

        houses.createHouse(player.getUUID(), "House Dayne", System.currentTimeMillis());
        // Chunk 36 covers blocks 576 to 591, so the flag at 580, 0, 580 set below lies in the
        // claim.
        houses.claimChunk(player.getUUID(), new ClaimedChunk(36, 36));
        // A hit, also one taken in the dungeons' level, blocks the teleport for 20 seconds.
        ServerLevel dungeons = host.server().getLevel(DungeonService.DUNGEON_LEVEL);
        player.teleportTo(dungeons, 8.5, 0.0, 8.5, Set.of(), 0.0F, 0.0F, false);
        player.hurtServer(dungeons, player.damageSources().generic(), 1.0F);
        // The player is back in the overworld before asking, so only the recorded hit can refuse.
        player.teleportTo(overworld, 38 * 16 + 8, 0, 38 * 16 + 8, Set.of(), 0.0F, 0.0F, false);
        assertTrue(teleportHome(host, player).contains("You were hit recently. You can teleport home in 20 seconds."));
        // Clearing the block skips the 20-second wait.
        houses.clearHouseTeleportHomeDisable(player.getUUID());
        assertTrue(teleportHome(host, player).contains("Your house has no flag to teleport to."));

        // A recorded flag whose block is gone is reported once and forgotten.
        BlockPos flag = new BlockPos(36 * 16 + 4, 0, 36 * 16 + 4);
        // The flag is recorded with no block placed at its position.
        houses.registerHouseFlag(player.getUUID(), flag);
        assertTrue(teleportHome(host, player).contains("Your house flag is missing."));
        assertTrue(houses.findHouseForPlayer(player.getUUID()).orElseThrow().flagPos().isEmpty());

        // A flag walled in on all eight sides offers no safe spot.
        overworld.setBlock(flag, BriviBexBlocks.HOUSE_FLAG.defaultBlockState(), 3);
        houses.registerHouseFlag(player.getUUID(), flag);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    // Each wall block goes in the ring one level up, around flag.offset(0, 1, 0).
                    overworld.setBlock(flag.offset(dx, 1, dz), Blocks.STONE_BRICKS.defaultBlockState(), 3);
                }
            }
        }
        assertTrue(teleportHome(host, player).contains("There is no safe spot at your house flag."));
        // One spot opens up (west of the flag); without a silver stag the player stays put.
        overworld.setBlock(flag.offset(-1, 1, 0), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(teleportHome(host, player).contains("You need one silver stag."));
        // x stays at 616, so the refusal moved nothing.
        assertEquals(38 * 16 + 8, player.getX());

        // A nearer spot with lava at the feet is no safe spot.
        overworld.setBlock(flag.offset(1, 1, 1), Blocks.AIR.defaultBlockState(), 3);
        // Spot (1, 1, 1) is open but has lava below it, at (1, 0, 1).
        overworld.setBlock(flag.offset(1, 0, 1), Blocks.LAVA.defaultBlockState(), 3);
        player.getInventory().add(new ItemStack(BriviBexItems.SILVER_STAG, 2));
        teleportHome(host, player);
        // The lava is taken away after the attempt so it does not stay in the shared world.
        overworld.setBlock(flag.offset(1, 0, 1), Blocks.AIR.defaultBlockState(), 3);
        // The player lands at the west spot's centre: 580 − 1 + 0.5 = 579.5 on x, and 580.5 on z.
        assertEquals(flag.getX() - 0.5, player.getX());
        assertEquals(flag.getZ() + 0.5, player.getZ());
        // Two stags minus the one paid leaves one item across the 36 inventory slots.
        assertEquals(1, IntStream.range(0, 36).map(slot -> player.getInventory().getItem(slot).getCount()).sum());
        houses.deleteOwnedHouse(player.getUUID());
    }

    private static String teleportHome(Host host, ServerPlayer player) {
        PayloadTransport.deliverToServer(player, new HouseTeleportHomeC2SPacket());
        return host.run("tick 1");
    }
}
