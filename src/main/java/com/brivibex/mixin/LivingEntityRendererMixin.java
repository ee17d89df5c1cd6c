package com.brivibex.mixin;

import com.brivibex.client.limb.LimbClientData;
import com.brivibex.client.limb.LimbModelPartHider;
import com.brivibex.client.limb.LimbRenderStateAccess;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    @Shadow
    protected EntityModel<?> model;

    /**
     * Copies the entity's missing-limb mask from the limb packets into this frame's state.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void brivibex$extractMissingLimbs(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        ((LimbRenderStateAccess) state).brivibex$setMissingLimbMask(LimbClientData.missingMask(entity.getId()));
    }

    /**
     * Runs before the model is drawn. The model is shared by every entity of the renderer, so the
     * hider first shows all limbs again and then hides this entity's lost ones.
     */
    @Inject(method = "submit", at = @At("HEAD"))
    private void brivibex$hideMissingLimbs(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState, CallbackInfo ci) {
        LimbModelPartHider.hide(this.model, ((LimbRenderStateAccess) state).brivibex$missingLimbMask());
    }
}
