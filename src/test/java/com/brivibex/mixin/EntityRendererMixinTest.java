package com.brivibex.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.client.renderer.BurnedManRenderer;
import com.brivibex.client.wildfire.WildfireRenderStateAccess;
import com.brivibex.entity.BurnedManEntity;
import com.brivibex.network.WildfireVisualS2CPacket;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class EntityRendererMixinTest {
    @Test
    void theFlameStateOfAnEntityFollowsItsWildfireVisual() throws ReflectiveOperationException, IOException {
        try (InputStream in = EntityRendererMixinTest.class.getResourceAsStream("/brivibex.mixins.json")) {
            String mixins = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(mixins.contains("\"EntityRendererMixin\"") && mixins.contains("\"EntityRenderStateMixin\""), mixins);
        }
        ServerPlayer player = TestHost.host().player();
        BurnedManEntity man = BriviBexEntities.BURNED_MAN.spawn(player.level(), player.blockPosition(), EntitySpawnReason.COMMAND);
        BurnedManRenderer renderer = new BurnedManRenderer(new EntityRendererProvider.Context(ModelLayers.createRoots()));
        // The stand-in applies no mixin: the renderer's half runs as the handler of an instance of
        // it, and the state is the one EntityRenderStateMixin makes.
        EntityRendererMixin mixin = new EntityRendererMixin() {
        };
        Method extract = EntityRendererMixin.class.getDeclaredMethod("brivibex$extractWildfireBurning", Entity.class, EntityRenderState.class,
                float.class, CallbackInfo.class);
        extract.setAccessible(true);

        ServerPlayNetworking.send(player, new WildfireVisualS2CPacket(man.getId(), 40));
        BurningState state = new BurningState();
        renderer.extractRenderState(man, state, 0.0F);
        extract.invoke(mixin, man, state, 0.0F, null);
        assertTrue(state.brivibex$isWildfireBurning());

        ServerPlayNetworking.send(player, new WildfireVisualS2CPacket(man.getId(), 0));
        extract.invoke(mixin, man, state, 0.0F, null);
        assertFalse(state.brivibex$isWildfireBurning());
        man.discard();
    }

    private static final class BurningState extends VillagerRenderState implements WildfireRenderStateAccess {
        private boolean burning;

        @Override
        public boolean brivibex$isWildfireBurning() {
            return burning;
        }

        @Override
        public void brivibex$setWildfireBurning(boolean burning) {
            this.burning = burning;
        }
    }
}
