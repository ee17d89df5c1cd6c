/*
 * Client-side tests on the shared test host. Payloads sent from the server must land in their
 * client data stores, every entity type field of BriviBexEntities must render, the sell menus must
 * open their screens, and a rider of a stage-five pet dragon must drive the server's dragon with
 * jumps, attacks and movement. All three tests use the one host from TestHost, so the dragon test
 * removes its dragon and releases its input in a finally block.
 */
package com.brivibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.client.fishing.FishingContestDisplayClientData;
import com.brivibex.client.screen.PlayerSellScreen;
import com.brivibex.client.screen.SellChestScreen;
import com.brivibex.client.sell.SellPriceClientData;
import com.brivibex.client.wildfire.WildfireClientData;
import com.brivibex.entity.PetDragonEntity;
import com.brivibex.menu.SellChestMenu;
import com.brivibex.network.DragonFlightSnapshotS2CPacket;
import com.brivibex.network.DragonRiderStateS2CPacket;
import com.brivibex.network.FishingContestDisplayS2CPacket;
import com.brivibex.network.SellPricesS2CPacket;
import com.brivibex.network.WildfireVisualS2CPacket;
import com.brivibex.sell.SellPriceTable;

import java.lang.reflect.Field;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

class BriviBexClientTest {
    @Test
    void clientboundPayloadsReachTheirClientData() {
        Host host = TestHost.host();
        ServerPlayer player = host.player();

        // A single table entry prices cod at 7, and the client's adjusted unit price for a plain
        // cod stack must come back as that same 7.
        ServerPlayNetworking.send(player, new SellPricesS2CPacket(List.of(new SellPriceTable.SellTableEntry("minecraft:cod", "silver_stag", 7L))));
        assertEquals(7L, SellPriceClientData.adjustedUnitMicroStags(new ItemStack(Items.COD)));

        // The contest shown runs 60 000 ms from now, at the player's position in the overworld,
        // with one leader named Player on a count of 2.
        FishingContestDisplayS2CPacket display = new FishingContestDisplayS2CPacket(true, Level.OVERWORLD.identifier(), player.blockPosition(), true,
                System.currentTimeMillis(), System.currentTimeMillis() + 60_000L, List.of(new FishingContestDisplayS2CPacket.Leader("Player", 2)));
        ServerPlayNetworking.send(player, display);
        // The stored snapshot must equal the packet that was sent.
        assertEquals(display, FishingContestDisplayClientData.snapshot());
        // The billboard draws its six lines over the pond.
        assertEquals(6, host.client().renderLevel().submissions().stream().filter(submission -> submission.kind().equals("name_tag")).count());

        // A burn lasts its ticks plus five of slack on the client tick, and leaving the world clears it.
        ServerPlayNetworking.send(player, new WildfireVisualS2CPacket(player.getId(), 20));
        // 20 ticks plus 5 of slack makes 25: after 24 ticks the burn is still on, and the 25th
        // tick ends it.
        host.tick(24);
        assertTrue(WildfireClientData.isBurning(player.getId()));
        host.tick(1);
        assertFalse(WildfireClientData.isBurning(player.getId()));
        // A 200-tick burn outlasts the steps that follow, so only leaving the world can clear it.
        ServerPlayNetworking.send(player, new WildfireVisualS2CPacket(player.getId(), 200));
        host.client().disconnect();
        host.client().connect(player);
        assertFalse(WildfireClientData.isBurning(player.getId()));

        // Dragon replies reach the client copy of the dragon.
        Minecraft client = host.client();
        // This dragon lives only in the client level and has no server counterpart, so only the
        // packets below change its state.
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.create(client.level, EntitySpawnReason.LOAD);
        client.level.addFreshEntity(dragon);
        // The asserts that follow show this snapshot turns flying mode on and sets stamina to 42.
        ServerPlayNetworking.send(player, new DragonFlightSnapshotS2CPacket(dragon.getId(), 0, 5, Level.OVERWORLD.identifier(), 0.0, 1.0, 0.0,
                0.0, 0.0, 0.0, 0.0F, 0.0F, true, false, 42.0F, 0));
        assertTrue(dragon.isFlyingMode());
        assertEquals(42.0F, dragon.stamina());
        // The rider state packet then overrides the snapshot: flying mode goes off, stamina
        // becomes 10 and vertical motion becomes 0.5.
        ServerPlayNetworking.send(player, new DragonRiderStateS2CPacket(dragon.getId(), 1, false, 10.0F, false, 0.0, 0.5, 0.0));
        assertFalse(dragon.isFlyingMode());
        assertEquals(10.0F, dragon.stamina());
        assertEquals(0.5, dragon.getDeltaMovement().y);
    }

    @Test
    void everyModEntityHasARendererAndTheSellMenusHaveScreens() throws IllegalAccessException {
        Host host = TestHost.host();
        Minecraft client = host.client();
        // getFields returns only public fields, and the failure message names the field whose type
        // did not render.
        for (Field field : BriviBexEntities.class.getFields()) {
            if (field.get(null) instanceof EntityType<?> type) {
                Entity entity = type.create(client.level, EntitySpawnReason.LOAD);
                // Each entity is placed 4 blocks along x from the player so it is near the camera
                // when rendered.
                entity.setPos(host.player().getX() + 4.0, host.player().getY(), host.player().getZ());
                assertNotNull(client.renderEntity(entity, 0.0F), field.getName());
            }
        }

        // /sell opens the player's sell menu on the server, and the client is then asked to open
        // that same container menu.
        host.run("/sell");
        assertTrue(client.openMenu(host.player().containerMenu, Component.literal("Sell")));
        assertInstanceOf(PlayerSellScreen.class, client.screen);
        // A sell chest menu with container id 7 must open SellChestScreen.
        assertTrue(client.openMenu(new SellChestMenu(7, host.player().getInventory()), Component.literal("Sell Chest")));
        assertInstanceOf(SellChestScreen.class, client.screen);
        // Closing the screen stops later tests on the shared host from starting with a menu open.
        client.setScreenAndShow(null);
    }

    @Test
    void aRiderOfAStageFiveDragonSendsItsInputJumpsAndAttacks() {
        Host host = TestHost.host();
        ServerPlayer player = host.player();
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(player.level(), player.blockPosition(), EntitySpawnReason.COMMAND);
        try {
            dragon.tame(player);
            dragon.setGrowthStage(5);
            player.startRiding(dragon);
            // Two ticks let the riding state and the dragon's growth stage reach the client.
            host.tick(2);
            // The client's player rides the client level's copy of the dragon, which has its id.
            PetDragonEntity copy = assertInstanceOf(PetDragonEntity.class, host.client().player.getVehicle());
            assertNotSame(dragon, copy);
            assertEquals(dragon.getId(), copy.getId());
            assertSame(copy, host.client().level.getEntity(dragon.getId()));
            assertEquals(5, copy.growthStage());
            // The client's inputs were numbered and taken, so an old sequence is refused and a
            // newer one is not.
            assertFalse(dragon.acceptFlightInput(player, 1, 0.0F, 1.0F, 0.0F, 0.0F));
            // Integer.MAX_VALUE cannot be older than any sequence the client has sent, so it must
            // be accepted.
            assertTrue(dragon.acceptFlightInput(player, Integer.MAX_VALUE, 0.0F, 1.0F, 0.0F, 0.0F));

            // Two jumps within the double-tap window take off; an attack in flight breathes.
            // A press goes out on the client tick and the server takes it on its next tick.
            host.client().pressKey(GLFW.GLFW_KEY_SPACE);
            host.tick(1);
            host.client().pressKey(GLFW.GLFW_KEY_SPACE);
            host.tick(2);
            assertTrue(dragon.isFlyingMode());
            assertTrue(copy.isFlyingMode());
            // Stamina is read before the attack so the cost of the breath shows as a drop.
            float stamina = dragon.stamina();
            host.client().pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            host.tick(2);
            assertTrue(dragon.stamina() < stamina, dragon.stamina() + " after " + stamina);
            // Held forward input reaches the server and flies the dragon on.
            double z = dragon.getZ();
            // Holds forward input for the whole flight; the finally block sets it back to 0 0.
            host.run("move 1 0");
            host.tick(20);
            // Twenty ticks of held input must carry the dragon more than 5 blocks further along z.
            assertTrue(dragon.getZ() > z + 5.0, dragon.getZ() + " after " + z);
            // The copy flies along, a tick ahead; a jump of the server's dragon reaches it through
            // the next flight snapshot.
            assertTrue(copy.position().distanceTo(dragon.position()) < 2.0, copy.position() + " and " + dragon.position());
            // A 12-block teleport along x with no input: the copy can only follow it through the
            // next snapshot.
            dragon.teleportTo(dragon.getX() + 12.0, dragon.getY(), dragon.getZ());
            host.tick(2);
            assertTrue(copy.position().distanceTo(dragon.position()) < 2.0, copy.position() + " and " + dragon.position());
        } finally {
            // Runs even when an assert fails, so the shared world keeps no held input, no rider
            // and no dragon.
            host.run("move 0 0");
            player.stopRiding();
            dragon.discard();
        }
    }
}
