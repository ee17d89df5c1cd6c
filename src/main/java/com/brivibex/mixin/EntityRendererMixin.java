/*
 * Copies each entity's client-side wildfire burn state into its render state as the state is
 * extracted. Renderers that run later read the flag from the state and not from the entity.
 */
package com.brivibex.mixin;

import com.brivibex.client.wildfire.WildfireClientData;
import com.brivibex.client.wildfire.WildfireRenderStateAccess;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * TAIL runs after the vanilla extraction has filled the state, so the flag goes onto a fully built
 * state.
 */
@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {
    /**
     * Each frame's state takes the entity's client burn timer, which the wildfire visual packets
     * keep; FlameFeatureRendererMixin reads it.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void brivibex$extractWildfireBurning(Entity entity, EntityRenderState state, float partialTick, CallbackInfo ci) {
        ((WildfireRenderStateAccess) state).brivibex$setWildfireBurning(WildfireClientData.isBurning(entity.getId()));
    }
}
