/*
 * Draws a small lantern beside a villager-shaped mob. The constructor bakes a two-part mesh once,
 * and each frame submit draws both parts with the entity's pose stack and one 32×32 texture. The
 * frame uses a cutout render type and the entity's own light, so it darkens with its surroundings.
 * The inner glow uses a translucent emissive type at fixed full light, so it stays bright in the
 * dark. Both parts go through the collector at order slot 1 rather than the default slot.
 */
package com.brivibex.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class BurnedManLanternLayer extends RenderLayer<VillagerRenderState, VillagerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/entity/burned_man_lantern.png");
    /**
     * Passed instead of packedLight for the glow part, so that part ignores world and block light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private final ModelPart frame;
    private final ModelPart glow;

    public BurnedManLanternLayer(RenderLayerParent<VillagerRenderState, VillagerModel> renderer) {
        super(renderer);
        // The mesh is built and baked by this layer itself rather than fetched from registered
        // model layers. The names passed to getChild must match the ones given in
        // createLanternModel.
        var root = createLanternModel().bakeRoot();
        this.frame = root.getChild("frame");
        this.glow = root.getChild("glow");
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, VillagerRenderState state, float yRot, float xRot) {
        OrderedSubmitNodeCollector lanternLayer = submitNodeCollector.order(1);
        // Cutout with the entity's packedLight, so the metal frame is lit like the mob carrying
        // it.
        lanternLayer.submitModelPart(this.frame, poseStack, RenderTypes.entityCutout(TEXTURE), packedLight, OverlayTexture.NO_OVERLAY, null);
        // Emissive translucent type at FULL_BRIGHT, so the core glows regardless of the light
        // level where the mob stands.
        lanternLayer.submitModelPart(this.glow, poseStack, RenderTypes.entityTranslucentEmissive(TEXTURE), FULL_BRIGHT, OverlayTexture.NO_OVERLAY, null);
    }

    /**
     * The frame has two 2.5×1×2.5 caps at y 9.75 and 15.25, four 0.6-wide posts 4 units tall at
     * the corners between them, and a 1.5-wide knob on top. The glow is a 1.1×3.8×1.1 core set
     * inside the posts. Both parts use PartPose.ZERO, so they sit in the entity's model space and
     * don't follow any villager part.
     */
    private static LayerDefinition createLanternModel() {
        var mesh = new MeshDefinition();
        var root = mesh.getRoot();
        root.addOrReplaceChild("frame", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(4.75F, 9.75F, -4.5F, 2.5F, 1.0F, 2.5F)
                        .texOffs(0, 8).addBox(4.75F, 15.25F, -4.5F, 2.5F, 1.0F, 2.5F)
                        .texOffs(0, 16).addBox(4.75F, 11.0F, -4.5F, 0.6F, 4.0F, 0.6F)
                        .texOffs(6, 16).addBox(6.65F, 11.0F, -4.5F, 0.6F, 4.0F, 0.6F)
                        .texOffs(12, 16).addBox(4.75F, 11.0F, -2.6F, 0.6F, 4.0F, 0.6F)
                        .texOffs(18, 16).addBox(6.65F, 11.0F, -2.6F, 0.6F, 4.0F, 0.6F)
                        .texOffs(16, 8).addBox(5.25F, 8.85F, -4.0F, 1.5F, 0.8F, 1.5F),
                PartPose.ZERO);
        root.addOrReplaceChild("glow", CubeListBuilder.create()
                        .texOffs(16, 0).addBox(5.45F, 11.15F, -3.8F, 1.1F, 3.8F, 1.1F),
                PartPose.ZERO);
        // The 32×32 size must match the texture file; every texOffs above fits inside it.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
