/*
 * Checks in the running host world that a house claim stops a non-member from breaking, attacking
 * and using blocks, while the owner and unclaimed land stay open. It also checks that the safe
 * zone around the spawn statue refuses player attacks and removes TNT. Packets go straight to the
 * server, and a one-tick host run follows each so the server handles it. Host commands return
 * text, which the asserts search.
 */
package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.network.HouseClaimChunkC2SPacket;
import com.brivibex.network.HouseCreateC2SPacket;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Claims keep strangers out; the world's safe zones around the statues stop PvP and TNT. */
class ClaimProtectionTest {
    /**
     * Players are looked up by name in this host's world, so join first clears any house a named
     * player already has.
     */
    private final Host host = TestHost.host();

    @Test
    void strangerCannotBreakAttackOrUseBlocksInAForeignClaimButMembersCan() {
        ServerPlayer owner = join("HouseWarden");
        ServerPlayer stranger = join("HouseTrespasser");
        PayloadTransport.deliverToServer(owner, new HouseCreateC2SPacket("House Blackwood"));
        // The claim packet needs the house to exist, so one tick handles the create before the
        // claim is sent.
        host.run("tick 1");
        // Chunk 44 spans blocks 44 * 16 = 704 to 719 on both axes, so 710 and 711 lie inside it
        // and 730 lies in chunk 45, unclaimed.
        PayloadTransport.deliverToServer(owner, new HouseClaimChunkC2SPacket(44, 44));
        host.run("tick 1");

        String broken = host.run("as HouseTrespasser break 710 -1 710");
        assertTrue(broken.contains("[host] break: false"), broken);
        assertTrue(broken.contains("[HouseTrespasser] action bar: This land belongs to another house."), broken);
        assertTrue(host.server().overworld().getBlockState(new BlockPos(710, -1, 710)).is(Blocks.STONE_BRICKS));
        // The attack hook is called directly, and FAIL means it vetoes the hit on the claimed
        // block.
        assertEquals(InteractionResult.FAIL, AttackBlockCallback.EVENT.invoker()
                .interact(stranger, stranger.level(), InteractionHand.MAIN_HAND, new BlockPos(710, -1, 710), Direction.UP));
        host.run("as HouseTrespasser give minecraft:stone");
        // Using the top face with stone in hand would place it at y 0, so the air check below
        // shows nothing was placed.
        String used = host.run("as HouseTrespasser use 710 -1 710 up");
        assertTrue(used.contains("[host] use: Fail"), used);
        assertTrue(host.server().overworld().getBlockState(new BlockPos(710, 0, 710)).isAir());

        // Outside the claim, and for the owner inside it, the break goes ahead.
        assertTrue(host.run("as HouseTrespasser break 730 -1 710").contains("[host] break: true"));
        assertTrue(host.run("as HouseWarden break 711 -1 710").contains("[host] break: true"));
    }

    @Test
    void worldSafeZoneAtTheSpawnStatueStopsPvpAndRemovesTnt() {
        ServerPlayer attacker = join("HouseBrawler");
        ServerPlayer victim = join("HouseBystander");
        attacker.teleportTo(4.5, 0, 4.5);
        victim.teleportTo(5.5, 0, 5.5);
        float health = victim.getHealth();
        String refused = host.run("as HouseBrawler attack " + victim.getId());
        assertTrue(refused.contains("[host] attack: no damage"), refused);
        assertTrue(refused.contains("[HouseBystander] action bar: PvP is disabled in this safe zone."), refused);
        assertEquals(health, victim.getHealth());

        // Outside the statue's nine chunks PvP is allowed.
        attacker.teleportTo(50 * 16 + 4.5, 0, 50 * 16 + 4.5);
        victim.teleportTo(50 * 16 + 5.5, 0, 50 * 16 + 5.5);
        assertTrue(host.run("as HouseBrawler attack " + victim.getId()).contains("[host] attack: hit"));
        // Restores the health lost to the hit so the player leaves the test at a full bar.
        victim.setHealth(victim.getMaxHealth());

        // Block 20 is in chunk 1, inside the statue's nine chunks; block 810 is in chunk 50,
        // outside them.
        String inside = host.run("summon minecraft:tnt 20 0 20");
        String outside = host.run("summon minecraft:tnt 810 0 810");
        host.run("tick 1");
        Entity safeZoneTnt = host.server().overworld().getEntity(id(inside));
        Entity openTnt = host.server().overworld().getEntity(id(outside));
        assertTrue(safeZoneTnt == null || safeZoneTnt.isRemoved(), inside);
        assertFalse(openTnt == null || openTnt.isRemoved(), outside);
        // Removes the open-land TNT so it cannot explode in the world the other tests use.
        openTnt.discard();
    }

    private static int id(String summoned) {
        // Takes everything after "with id " (eight characters) to the end of the output, so "...
        // with id 57" gives 57; the id must come last.
        return Integer.parseInt(summoned.substring(summoned.indexOf("with id ") + 8).trim());
    }

    private ServerPlayer join(String name) {
        ServerPlayer player = TestPlayers.player(name);
        HouseState houses = HouseState.get(host.server().overworld());
        // Drops a house this name may still hold by deleting the one the player owns.
        houses.findHouseForPlayer(player.getUUID()).ifPresent(house -> houses.deleteOwnedHouse(player.getUUID()));
        return player;
    }
}
