/*
 * Round-trips a fishing contest display packet through its CODEC and checks that the result is
 * normalised. A null dimension decodes as the overworld and a null centre as BlockPos.ZERO, and
 * only the first three leaders are kept. A null name becomes an empty string and a negative score
 * becomes 0.
 */
package com.brivibex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class FishingContestDisplayS2CPacketTest {
    @Test
    void sendsOnlyTheFirstThreeNormalizedLeadersAndFillsMissingPlace() {
        List<FishingContestDisplayS2CPacket.Leader> leaders = List.of(
            new FishingContestDisplayS2CPacket.Leader(null, -5),
            new FishingContestDisplayS2CPacket.Leader("Arya", 4),
            new FishingContestDisplayS2CPacket.Leader("Bran", 3),
            new FishingContestDisplayS2CPacket.Leader("Cat", 2),
            new FishingContestDisplayS2CPacket.Leader("Dany", 1));
        // Dimension and centre are passed as null to check the defaults that come back after
        // decoding.
        FishingContestDisplayS2CPacket sent = new FishingContestDisplayS2CPacket(true, null, null, true, 1_000L, 61_000L, leaders);

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        FishingContestDisplayS2CPacket.CODEC.encode(buf, sent);
        FishingContestDisplayS2CPacket received = FishingContestDisplayS2CPacket.CODEC.decode(buf);

        // No bytes are left over, so encode and decode agree on the layout.
        assertEquals(0, buf.readableBytes());
        assertEquals(Identifier.fromNamespaceAndPath("minecraft", "overworld"), received.dimension());
        assertEquals(BlockPos.ZERO, received.center());
        assertEquals(List.of(
            new FishingContestDisplayS2CPacket.Leader("", 0),
            new FishingContestDisplayS2CPacket.Leader("Arya", 4),
            new FishingContestDisplayS2CPacket.Leader("Bran", 3)), received.leaders());
        // The decoded packet equals the one sent, so the sent packet already held the normalised
        // values rather than the raw arguments.
        assertEquals(sent, received);
    }
}
