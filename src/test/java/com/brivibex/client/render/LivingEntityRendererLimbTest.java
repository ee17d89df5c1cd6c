/*
 * Checks that lost limbs are hidden when a burned man's model is drawn. It counts the parts the
 * renderer submits for the model before and after a limb state packet. Each lost section must hide
 * exactly one part, and an empty mask must bring the count back. visibleParts builds a render
 * state, submits it into a fresh SubmitNodeStorage and reads the size of the first "model"
 * submission, so each count comes from a full submit pass.
 */
package com.brivibex.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.client.renderer.BurnedManRenderer;
import com.brivibex.entity.BurnedManEntity;
import com.brivibex.limb.LimbSection;
import com.brivibex.network.LimbStateS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

/** The limbs an entity lost are hidden when its model is drawn, through LivingEntityRendererMixin. */
class LivingEntityRendererLimbTest {
    @Test
    void theLimbsAnEntityLostAreHiddenWhenItsModelIsDrawn() {
        ServerPlayer player = TestHost.host().player();
        BurnedManEntity man = BriviBexEntities.BURNED_MAN.spawn(player.level(), player.blockPosition(), EntitySpawnReason.COMMAND);
        BurnedManRenderer renderer = new BurnedManRenderer(new EntityRendererProvider.Context(ModelLayers.createRoots()));
        // The baseline is counted before any limb packet, so the assertions compare against it
        // rather than against a fixed number of model parts.
        int shown = visibleParts(renderer, man);

        // The mask ORs the bits of two sections, HEAD and LEFT_LEG, so two fewer parts are
        // expected; the later packet with 0 clears every bit.
        ServerPlayNetworking.send(player, new LimbStateS2CPacket(man.getId(), LimbSection.HEAD.bit() | LimbSection.LEFT_LEG.bit()));
        assertEquals(shown - 2, visibleParts(renderer, man));
        ServerPlayNetworking.send(player, new LimbStateS2CPacket(man.getId(), 0));
        assertEquals(shown, visibleParts(renderer, man));
        man.discard();
    }

    private static int visibleParts(BurnedManRenderer renderer, BurnedManEntity man) {
        // A new storage for each call keeps submissions from the previous count out of this one.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(renderer.createRenderState(man, 0.0F), new PoseStack(), storage, new CameraRenderState());
        // orElseThrow fails the test if the renderer submitted no "model" entry at all.
        return storage.submissions().stream().filter(submission -> submission.kind().equals("model")).findFirst().orElseThrow().size();
    }
}
