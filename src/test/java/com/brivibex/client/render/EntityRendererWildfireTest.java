/*
 * Checks that a burned man's render state follows the last wildfire visual packet sent for it: the
 * flag is on after a packet carrying 40 and off after one carrying 0. The packet goes through the
 * server's networking to the host player. The renderer is built straight from freshly created
 * model roots, so the test needs no running renderer registry. The flag is read through the
 * WildfireRenderStateAccess interface that the render state is cast to.
 */
package com.brivibex.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.client.renderer.BurnedManRenderer;
import com.brivibex.client.wildfire.WildfireRenderStateAccess;
import com.brivibex.entity.BurnedManEntity;
import com.brivibex.network.WildfireVisualS2CPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

/** The render state of an entity carries the wildfire flag that EntityRendererMixin extracts into EntityRenderStateMixin's field. */
class EntityRendererWildfireTest {
    @Test
    void theFlameStateOfAnEntityFollowsItsWildfireVisual() {
        ServerPlayer player = TestHost.host().player();
        BurnedManEntity man = BriviBexEntities.BURNED_MAN.spawn(player.level(), player.blockPosition(), EntitySpawnReason.COMMAND);
        BurnedManRenderer renderer = new BurnedManRenderer(new EntityRendererProvider.Context(ModelLayers.createRoots()));

        // The two packets differ only in their second argument, 40 here and 0 below, so the flag
        // must follow that value.
        ServerPlayNetworking.send(player, new WildfireVisualS2CPacket(man.getId(), 40));
        assertTrue(((WildfireRenderStateAccess) renderer.createRenderState(man, 0.0F)).brivibex$isWildfireBurning());

        ServerPlayNetworking.send(player, new WildfireVisualS2CPacket(man.getId(), 0));
        assertFalse(((WildfireRenderStateAccess) renderer.createRenderState(man, 0.0F)).brivibex$isWildfireBurning());
        // The entity is discarded so it does not stay in the player's level after the test.
        man.discard();
    }
}
