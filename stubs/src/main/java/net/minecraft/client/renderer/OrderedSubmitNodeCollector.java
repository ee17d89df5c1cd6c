// Stand-in for the host's draw submission sink for one order bucket. 3D drawing is not done here:
// an implementation records what was submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Only these submission kinds exist in this stub; the game's collector also takes shadows, text,
 * blocks and leashes.
 */
public interface OrderedSubmitNodeCollector {
    <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay,
            int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay);

    void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay, TextureAtlasSprite sprite);

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitNameTag(PoseStack poseStack, Vec3 offset, int nameTagOffset, Component text, boolean seeThrough, int light, CameraRenderState cameraState);

    void submitItem(PoseStack poseStack, ItemStack stack, int light, int overlay, int outlineColor);

    /** Flames on a burning entity, drawn by the flame feature. */
    void submitFlame(PoseStack poseStack, EntityRenderState state);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
