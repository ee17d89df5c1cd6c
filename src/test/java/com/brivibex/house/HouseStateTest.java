/*
 * Tests HouseState on its own, created with new and without a server. It covers how titles are
 * normalised and which titles are refused, and how claim capacity follows membership and guards
 * leaving and kicking. It also covers how the extra slot price grows and who may interact in
 * owned, admin, statue and free chunks. Each refusal is checked by the message key its result
 * carries.
 */
package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class HouseStateTest {
    @Test
    void titlesAreNormalisedAndReservedOrTakenTitlesRefused() {
        // Runs of spaces and tabs shrink to one space, and the ends are trimmed.
        assertEquals(Optional.of("House Stark"), HouseState.normalizeTitle("  House \t  Stark "));
        assertEquals(Optional.of("Ñandú O'Neil-Ár"), HouseState.normalizeTitle("Ñandú O'Neil-Ár"));
        // After trimming, two letters are too short and 33 are too long; an underscore is refused.
        assertEquals(Optional.empty(), HouseState.normalizeTitle("  ab  "));
        assertEquals(Optional.empty(), HouseState.normalizeTitle("x".repeat(33)));
        assertEquals(Optional.empty(), HouseState.normalizeTitle("House_Stark"));

        HouseState state = new HouseState();
        UUID stark = UUID.randomUUID();
        // The reserved check ignores case and surrounding spaces, as "  ADMIN " shows.
        assertEquals("message.brivibex.house.title_reserved", state.createHouse(UUID.randomUUID(), "  ADMIN ", 0L).message().key());
        assertEquals("message.brivibex.house.title_reserved", state.createHouse(UUID.randomUUID(), "world", 0L).message().key());
        assertTrue(state.createHouse(stark, "House Stark", 0L).ok());
        // Taken titles are matched without regard to letter case.
        assertEquals("message.brivibex.house.title_taken", state.createHouse(UUID.randomUUID(), "house stark", 0L).message().key());
        // The house may change the letter case of its own title.
        assertTrue(state.updateTitle(stark, "HOUSE STARK").ok());
        assertEquals("HOUSE STARK", state.findHouseForPlayer(stark).orElseThrow().title());
    }

    @Test
    void claimsStayWithinCapacityAndAMemberLeavesOrIsKickedOnlyIfTheRestStillFits() {
        HouseState state = new HouseState();
        UUID owner = UUID.randomUUID();
        UUID captain = UUID.randomUUID();
        UUID member = UUID.randomUUID();
        state.createHouse(owner, "House Reed", 0L);
        House house = state.findHouseForPlayer(owner).orElseThrow();
        // An owner alone has 15 slots, so the sixteenth claim is refused.
        assertEquals(15, house.claimCapacity());
        for (int i = 0; i < 15; i++) {
            assertTrue(state.claimChunk(owner, new ClaimedChunk(i, 0)).ok());
        }
        assertEquals("message.brivibex.house.no_claim_slots", state.claimChunk(owner, new ClaimedChunk(15, 0)).message().key());

        state.invite(owner, captain);
        state.respondToInvite(captain, house.id(), true);
        state.invite(owner, member);
        state.respondToInvite(member, house.id(), true);
        state.promoteCaptain(owner, captain);
        // With three members the capacity is 25, five more for each member added, so two members
        // give 20.
        assertEquals(25, house.claimCapacity());
        for (int i = 15; i < 21; i++) {
            state.claimChunk(owner, new ClaimedChunk(i, 0));
        }
        // 21 claims, but 20 slots with one member fewer.
        assertEquals("message.brivibex.house.remove_claims_before_kick", state.kickMember(owner, member).message().key());
        assertEquals("message.brivibex.house.remove_claims_before_leave", state.leaveHouse(member).message().key());
        // One extra slot makes the 21 claims fit the 20 + 1 slots left after a kick, so the
        // captain's kick below goes through.
        state.buyExtraClaimSlot(owner);
        // A captain cannot kick a captain, itself included.
        assertEquals("message.brivibex.house.captain_cannot_kick_captain", state.kickMember(captain, captain).message().key());
        assertTrue(state.kickMember(captain, member).ok());
        assertFalse(house.isMember(member));
        assertEquals("message.brivibex.house.owner_cannot_leave", state.leaveHouse(owner).message().key());
    }

    @Test
    void extraSlotPriceGrowsByAQuarterRoundedUp() {
        // The price is 20 × 1.25^n rounded up once, not at each step: n = 2 gives 31.25 → 32 and n
        // = 10 gives 186.26 → 187, where rounding at every step would reach 194. A negative count
        // prices as zero.
        assertEquals(20, HouseState.extraClaimSlotPrice(-3));
        assertEquals(20, HouseState.extraClaimSlotPrice(0));
        assertEquals(25, HouseState.extraClaimSlotPrice(1));
        assertEquals(32, HouseState.extraClaimSlotPrice(2));
        assertEquals(187, HouseState.extraClaimSlotPrice(10));
    }

    @Test
    void onlyMembersInteractInAClaimWhileWorldClaimsAndFreeLandAreOpen() {
        HouseState state = new HouseState();
        UUID owner = UUID.randomUUID();
        UUID stranger = UUID.randomUUID();
        state.createHouse(owner, "House Manderly", 0L);
        state.claimChunk(owner, new ClaimedChunk(3, 4));
        state.adminClaimChunk(HouseState.ADMIN_HOUSE_ID, new ClaimedChunk(5, 5));
        // Block 200 lies in chunk 12, so the statue's world claim covers chunks 11 to 13, which
        // includes 13, 11.
        state.ensureWorldClaimsAroundStatues(List.of(new BlockPos(200, 64, 200)));

        assertTrue(state.canInteract(owner, new ClaimedChunk(3, 4), false));
        assertFalse(state.canInteract(stranger, new ClaimedChunk(3, 4), false));
        // With the last argument true, the stranger may interact in the claim too.
        assertTrue(state.canInteract(stranger, new ClaimedChunk(3, 4), true));
        // The admin house's chunk refuses even a house owner.
        assertFalse(state.canInteract(owner, new ClaimedChunk(5, 5), false));
        assertTrue(state.canInteract(stranger, new ClaimedChunk(13, 11), false));
        assertTrue(state.isWorldClaim(new ClaimedChunk(13, 11)));
        assertTrue(state.canInteract(stranger, new ClaimedChunk(20, 20), false));
    }
}
