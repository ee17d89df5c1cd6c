// Stand-in for the host's renderer of a thrown item: submits the item at a scale, optionally at
// full brightness.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, ThrownItemRenderer.State> {
    private static final int FULL_BRIGHT = 0xF000F0;
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        this(context, 1.0F, false);
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        // The item is not turned to face the camera here; the game's renderer turns the pose
        // toward the camera before drawing it.
        collector.submitItem(poseStack, state.item, fullBright ? FULL_BRIGHT : state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
        super.submit(state, poseStack, collector, cameraState);
    }

    public static class State extends EntityRenderState {
        public ItemStack item = ItemStack.EMPTY;
    }
}
