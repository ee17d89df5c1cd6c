// Stand-in for the host's dragon model: head with jaw, a five-part neck, a twelve-part tail and a
// body with two wings (each with a tip) and four legs, all as plain boxes.
package net.minecraft.client.model.monster.dragon;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

public class EnderDragonModel extends EntityModel<EnderDragonRenderState> {
    public EnderDragonModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // No texOffs is set for any box, so every box maps from texture corner 0,0, unlike the
        // game's model, which gives each part its own texture region.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-6.0F, -1.0F, -24.0F, 12.0F, 5.0F, 16.0F), PartPose.offset(0.0F, 20.0F, -62.0F));
        head.addOrReplaceChild("jaw", CubeListBuilder.create().addBox(-6.0F, 0.0F, -16.0F, 12.0F, 4.0F, 16.0F), PartPose.offset(0.0F, 4.0F, -8.0F));
        for (int i = 0; i < 5; i++) {
            root.addOrReplaceChild("neck" + i, CubeListBuilder.create().addBox(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F), PartPose.offset(0.0F, 20.0F, -12.0F - i * 10.0F));
        }
        for (int i = 0; i < 12; i++) {
            root.addOrReplaceChild("tail" + i, CubeListBuilder.create().addBox(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F), PartPose.offset(0.0F, 10.0F, 60.0F + i * 10.0F));
        }
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-12.0F, 0.0F, -16.0F, 24.0F, 24.0F, 64.0F), PartPose.offset(0.0F, 4.0F, 8.0F));
        // The wings here are a bone box only, with no flat skin box as in the game's model.
        PartDefinition leftWing = body.addOrReplaceChild("left_wing", CubeListBuilder.create().addBox(0.0F, -4.0F, -4.0F, 56.0F, 8.0F, 8.0F), PartPose.offset(12.0F, 2.0F, -6.0F));
        leftWing.addOrReplaceChild("left_wing_tip", CubeListBuilder.create().addBox(0.0F, -2.0F, -2.0F, 56.0F, 4.0F, 4.0F), PartPose.offset(56.0F, 0.0F, 0.0F));
        PartDefinition rightWing = body.addOrReplaceChild("right_wing", CubeListBuilder.create().mirror().addBox(-56.0F, -4.0F, -4.0F, 56.0F, 8.0F, 8.0F), PartPose.offset(-12.0F, 2.0F, -6.0F));
        rightWing.addOrReplaceChild("right_wing_tip", CubeListBuilder.create().mirror().addBox(-56.0F, -2.0F, -2.0F, 56.0F, 4.0F, 4.0F), PartPose.offset(-56.0F, 0.0F, 0.0F));
        // Each leg is one box here, while the game's legs carry tip and foot parts as children.
        body.addOrReplaceChild("left_front_leg", CubeListBuilder.create().addBox(-4.0F, -4.0F, -4.0F, 8.0F, 24.0F, 8.0F), PartPose.offset(12.0F, 20.0F, 2.0F));
        body.addOrReplaceChild("right_front_leg", CubeListBuilder.create().mirror().addBox(-4.0F, -4.0F, -4.0F, 8.0F, 24.0F, 8.0F), PartPose.offset(-12.0F, 20.0F, 2.0F));
        body.addOrReplaceChild("left_hind_leg", CubeListBuilder.create().addBox(-8.0F, -4.0F, -8.0F, 16.0F, 32.0F, 16.0F), PartPose.offset(16.0F, 16.0F, 42.0F));
        body.addOrReplaceChild("right_hind_leg", CubeListBuilder.create().mirror().addBox(-8.0F, -4.0F, -8.0F, 16.0F, 32.0F, 16.0F), PartPose.offset(-16.0F, 16.0F, 42.0F));
        return LayerDefinition.create(mesh, 256, 256);
    }
}
