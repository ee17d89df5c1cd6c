package com.brivibex.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.client.limb.LimbRenderStateAccess;
import com.brivibex.client.renderer.BurnedManRenderer;
import com.brivibex.entity.BurnedManEntity;
import com.brivibex.limb.LimbSection;
import com.brivibex.network.LimbStateS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

class LivingEntityRendererMixinTest {
    @Test
    void theLimbsAnEntityLostAreHiddenWhenItsModelIsDrawn() throws ReflectiveOperationException, IOException {
        try (InputStream in = LivingEntityRendererMixinTest.class.getResourceAsStream("/brivibex.mixins.json")) {
            String mixins = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(mixins.contains("\"LivingEntityRendererMixin\"") && mixins.contains("\"LivingEntityRenderStateMixin\""), mixins);
        }
        ServerPlayer player = TestHost.host().player();
        BurnedManEntity man = BriviBexEntities.BURNED_MAN.spawn(player.level(), player.blockPosition(), EntitySpawnReason.COMMAND);
        BurnedManRenderer renderer = new BurnedManRenderer(new EntityRendererProvider.Context(ModelLayers.createRoots()));
        // The stand-in applies no mixin: the renderer's half runs as the handlers of an instance
        // of it, and the state is the one LivingEntityRenderStateMixin makes.
        LivingEntityRendererMixin mixin = new LivingEntityRendererMixin() {
        };
        mixin.model = renderer.getModel();
        int shown = visibleParts(renderer, mixin, man);

        ServerPlayNetworking.send(player, new LimbStateS2CPacket(man.getId(), LimbSection.HEAD.bit() | LimbSection.LEFT_LEG.bit()));
        assertEquals(shown - 2, visibleParts(renderer, mixin, man));
        ServerPlayNetworking.send(player, new LimbStateS2CPacket(man.getId(), 0));
        assertEquals(shown, visibleParts(renderer, mixin, man));
        man.discard();
    }

    private static int visibleParts(BurnedManRenderer renderer, LivingEntityRendererMixin mixin, BurnedManEntity man) throws ReflectiveOperationException {
        MaskedState state = new MaskedState();
        SubmitNodeStorage storage = new SubmitNodeStorage();
        PoseStack poseStack = new PoseStack();
        CameraRenderState camera = new CameraRenderState();
        renderer.extractRenderState(man, state, 0.0F);
        handler("brivibex$extractMissingLimbs").invoke(mixin, man, state, 0.0F, null);
        handler("brivibex$hideMissingLimbs").invoke(mixin, state, poseStack, storage, camera, null);
        renderer.submit(state, poseStack, storage, camera);
        return storage.submissions().stream().filter(submission -> submission.kind().equals("model")).findFirst().orElseThrow().size();
    }

    private static Method handler(String name) {
        for (Method method : LivingEntityRendererMixin.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError("no handler " + name);
    }

    private static final class MaskedState extends VillagerRenderState implements LimbRenderStateAccess {
        private int missingMask;

        @Override
        public int brivibex$missingLimbMask() {
            return missingMask;
        }

        @Override
        public void brivibex$setMissingLimbMask(int missingMask) {
            this.missingMask = missingMask;
        }
    }
}
