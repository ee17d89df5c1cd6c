/*
 * Drives a tamed pet dragon through riding and flight on the server. Client-bound payloads sent to
 * the rider are recorded in a list as they are forwarded to the client connection. Rider actions
 * go to the server as packets, followed by a tick, and the test reads back the last state or
 * snapshot reply of the right type. The checks cover growth-stage gating, flight-input validation,
 * stamina costs, cooldowns and steering. The finally block dismounts the rider, removes the dragon
 * and puts back the plain forwarding handler.
 */
package com.brivibex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.network.DragonFlightInputC2SPacket;
import com.brivibex.network.DragonFlightSnapshotS2CPacket;
import com.brivibex.network.DragonRiderActionC2SPacket;
import com.brivibex.network.DragonRiderStateS2CPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The dragon flight on the server side: the rules for the rider's input and actions, and what goes back to the rider. */
class DragonFlightTest {
    /**
     * Returns the most recent reply of the given type, or null when none arrived.
     */
    private static <T> T last(List<CustomPacketPayload> replies, Class<T> type) {
        T found = null;
        for (CustomPacketPayload reply : replies) {
            if (type.isInstance(reply)) {
                found = type.cast(reply);
            }
        }
        return found;
    }

    @Test
    void aStageFiveDragonTakesOffFlapsBreathesAndSteersByItsRidersInput() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        ServerPlayer rider = TestPlayers.player("DragonRider");
        ServerPlayer stranger = TestPlayers.player("DragonStranger");
        rider.setPos(10100.5, 0.0, 100.5);
        rider.setXRot(-20.0F);
        List<CustomPacketPayload> replies = new ArrayList<>();
        // Replaces the client-bound handler so payloads for the rider are recorded, while every
        // payload still reaches the client connection.
        PayloadTransport.setClientboundHandler((player, payload) -> {
            if (player.equals(rider.getUUID())) {
                replies.add(payload);
            }
            host.client().getConnection().receive(player, payload);
        });
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(level, new BlockPos(10100, 0, 100), EntitySpawnReason.COMMAND);
        try {
            dragon.setVariant(DragonVariant.STORMWING);
            dragon.tame(rider);
            // At stage 4 the interaction must not mount the rider.
            dragon.setGrowthStage(4);
            dragon.interact(rider, InteractionHand.MAIN_HAND);
            assertNull(rider.getVehicle(), "only a stage-5 dragon can be ridden");
            dragon.setGrowthStage(5);
            dragon.interact(rider, InteractionHand.MAIN_HAND);
            assertEquals(dragon, rider.getVehicle());
            host.tick(20);
            // Twenty ticks after mounting at stage 5, the dragon is still on the ground.
            assertTrue(dragon.onGround(), "a ridden dragon on foot keeps to the ground");

            // Flight input: only from the owner riding it, newer sequences, values in range.
            assertFalse(dragon.acceptFlightInput(stranger, 1, 0.0F, 1.0F, 0.0F, 0.0F));
            // A value of 1.5 in the third slot is out of range and rejected.
            assertFalse(dragon.acceptFlightInput(rider, 1, 0.0F, 1.5F, 0.0F, 0.0F));
            assertFalse(dragon.acceptFlightInput(rider, 1, Float.NaN, 0.0F, 0.0F, 0.0F));
            // 91 in the last slot is over the allowed range.
            assertFalse(dragon.acceptFlightInput(rider, 1, 0.0F, 0.0F, 0.0F, 91.0F));
            // Sequence 1 is the first accepted input, so a later repeat of 1 is dropped.
            assertTrue(dragon.acceptFlightInput(rider, 1, 0.0F, 0.0F, 0.0F, 0.0F));
            assertFalse(dragon.acceptFlightInput(rider, 1, 0.0F, 0.0F, 0.0F, 0.0F), "a repeated sequence is dropped");

            // Jump: a hop, then a second jump within 15 ticks takes off without costing stamina.
            assertTrue(action(host, rider, dragon, DragonRiderActionC2SPacket.Action.JUMP, 2, replies).accepted());
            // The second jump, sent one tick after the first, switches the dragon to flying.
            DragonRiderStateS2CPacket takeoff = action(host, rider, dragon, DragonRiderActionC2SPacket.Action.JUMP, 3, replies);
            assertTrue(takeoff.accepted() && takeoff.flying());
            assertTrue(dragon.isFlyingMode());
            // Take-off leaves stamina full.
            assertEquals(PetDragonEntity.MAX_STAMINA, dragon.stamina());

            // A flap costs 15, a second one within the 5-tick cooldown is refused; a breath costs 30.
            DragonRiderStateS2CPacket flap = action(host, rider, dragon, DragonRiderActionC2SPacket.Action.JUMP, 4, replies);
            assertTrue(flap.accepted());
            // The 0.25 tolerance absorbs any stamina change over the tick taken by the action.
            assertEquals(PetDragonEntity.MAX_STAMINA - PetDragonEntity.FLAP_COST, dragon.stamina(), 0.25);
            // Sequence 5 arrives one tick after the flap, inside the 5-tick cooldown.
            assertFalse(action(host, rider, dragon, DragonRiderActionC2SPacket.Action.JUMP, 5, replies).accepted());
            float beforeBreath = dragon.stamina();
            action(host, rider, dragon, DragonRiderActionC2SPacket.Action.PRIMARY_ATTACK, 6, replies);
            assertEquals(beforeBreath - PetDragonEntity.BREATH_COST, dragon.stamina(), 0.25);
            // The state reply reports the stamina the dragon now has.
            assertEquals(dragon.stamina(), last(replies, DragonRiderStateS2CPacket.class).stamina(), 0.25);

            // Steering: fresh input turns the dragon; snapshots carry the accepted sequence back.
            PayloadTransport.deliverToServer(rider, new DragonFlightInputC2SPacket(dragon.getId(), 7, 0.0F, 1.0F, 90.0F, -10.0F));
            host.tick(1);
            assertEquals(90.0F, dragon.getYRot(), 1e-3);
            DragonFlightSnapshotS2CPacket snapshot = last(replies, DragonFlightSnapshotS2CPacket.class);
            // The snapshot echoes the accepted input sequence and the dragon's current position.
            assertEquals(7, snapshot.inputSequence());
            assertEquals(dragon.getX(), snapshot.x(), 1e-6);
            assertTrue(snapshot.flying());
            // Twelve ticks with no fresh input.
            host.tick(12);
            assertEquals(rider.getYRot(), dragon.getYRot(), 1e-3, "stale input falls back to the rider's own rotation");

            // Out of stamina: flaps are refused and the owner is told.
            String said = "";
            // Each jump is followed by six ticks, longer than the flap cooldown, until the dragon
            // stops flying or sequences 8 to 15 are used up.
            for (int sequence = 8; sequence < 16 && dragon.isFlyingMode(); sequence++) {
                PayloadTransport.deliverToServer(rider, new DragonRiderActionC2SPacket(dragon.getId(), DragonRiderActionC2SPacket.Action.JUMP, sequence));
                said += host.run("tick 6");
            }
            assertTrue(said.contains("[DragonRider] action bar: Pet Dragon is out of stamina."), said);
        } finally {
            // Runs even when an assertion fails, so the rider, the dragon and the recording
            // handler do not carry over into other tests.
            rider.stopRiding();
            dragon.discard();
            PayloadTransport.setClientboundHandler(host.client().getConnection()::receive);
        }
        // After dismounting, the rider's input is refused even with a new sequence number.
        assertFalse(dragon.acceptFlightInput(rider, 100, 0.0F, 1.0F, 0.0F, 0.0F), "a dismounted rider steers nothing");
    }

    /**
     * Sends one action, ticks once, and returns the newest state reply after checking that it
     * carries this action's sequence, so a reply from an earlier action is not mistaken for this
     * one.
     */
    private static DragonRiderStateS2CPacket action(Host host, ServerPlayer rider, PetDragonEntity dragon, DragonRiderActionC2SPacket.Action action,
            int sequence, List<CustomPacketPayload> replies) {
        PayloadTransport.deliverToServer(rider, new DragonRiderActionC2SPacket(dragon.getId(), action, sequence));
        host.tick(1);
        DragonRiderStateS2CPacket reply = last(replies, DragonRiderStateS2CPacket.class);
        assertEquals(sequence, reply.sequence());
        return reply;
    }
}
