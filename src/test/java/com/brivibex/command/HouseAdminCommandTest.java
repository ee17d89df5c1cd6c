/*
 * Drives the house admin command through the host's command line, mostly as the console and once
 * as a player who is not an operator. It checks the list line, claiming a chunk for a house and
 * then for the admin house, unclaiming the chunk twice, an unknown house name, and deletion. The
 * player's house is deleted and recreated first. That way the list line always starts from one
 * member and no claims, whatever the level held before.
 */
package com.brivibex.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.House;
import com.brivibex.house.HouseState;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.Host;

/** An operator lists houses, moves claims between them and deletes a house. */
class HouseAdminCommandTest {
    @Test
    void operatorListsClaimsUnclaimsAndDeletesHousesOthersAreRefused() {
        Host host = TestHost.host();
        ServerPlayer lord = TestPlayers.player("HouseAdminLord");
        HouseState houses = HouseState.get(host.server().overworld());
        // If the level already holds a house owned by this player, it is removed so createHouse
        // starts from a known state.
        houses.findHouseForPlayer(lord.getUUID()).ifPresent(house -> houses.deleteOwnedHouse(lord.getUUID()));
        houses.createHouse(lord.getUUID(), "House Bolton", System.currentTimeMillis());
        House bolton = houses.findHouseForPlayer(lord.getUUID()).orElseThrow();

        String list = host.run("/brivibex house list");
        // A freshly created house is listed with "1 members, 0 claims"; the failure message prints
        // the whole list output.
        assertTrue(list.contains("[Player] chat: " + bolton.id() + ": House Bolton (owner " + lord.getUUID() + ", 1 members, 0 claims)"), list);
        assertTrue(host.run("/brivibex house claim " + bolton.id() + " 46 46").contains("Claimed chunk 46, 46 for house " + bolton.id()));
        // Claiming it for the admin house takes it away from Bolton.
        host.run("/brivibex house claim admin 46 46");
        // Claiming the chunk for the admin house leaves it in one house only: the player's house
        // no longer lists it and the admin house does.
        assertTrue(bolton.claimedChunks().isEmpty());
        assertTrue(houses.findHouse("admin").orElseThrow().claimedChunks().contains(new ClaimedChunk(46, 46)));
        assertTrue(host.run("/brivibex house unclaim 46 46").contains("Unclaimed chunk 46, 46."));
        // Unclaiming the same chunk a second time gives a message instead of succeeding again.
        assertTrue(host.run("/brivibex house unclaim 46 46").contains("This chunk is not claimed."));
        assertTrue(host.run("/brivibex house claim nohouse 46 46").contains("Unknown house: nohouse"));

        // A player who is no operator does not reach the command.
        String refused = host.run("as HouseAdminLord /brivibex house delete " + bolton.id());
        // Only the absence of the success text is checked here, and the next assertion confirms
        // the house still exists.
        assertFalse(refused.contains("Deleted house"), refused);
        assertTrue(houses.findHouse(bolton.id()).isPresent());
        // "world" is a house id the command refuses to delete, even for the console.
        assertTrue(host.run("/brivibex house delete world").contains("This house cannot be deleted."));
        assertTrue(host.run("/brivibex house delete " + bolton.id()).contains("Deleted house " + bolton.id() + "."));
        assertTrue(houses.findHouse(bolton.id()).isEmpty());
    }
}
