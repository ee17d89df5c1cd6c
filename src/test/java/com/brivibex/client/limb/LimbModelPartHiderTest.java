/*
 * Tests LimbModelPartHider on a small baked model. The model has a head and a left leg as fields,
 * and a body whose two arms are reachable only as its named children. Hiding the head and left arm
 * must turn off just those two parts, and a later call with an empty mask must hide nothing and
 * make both visible again, since the hider first restores every limb it knows.
 */
package com.brivibex.client.limb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.limb.LimbSection;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.junit.jupiter.api.Test;

class LimbModelPartHiderTest {
    @Test
    void hidesOnlyTheMaskedLimbsAndAnEmptyMaskShowsThemAgain() {
        TestModel model = new TestModel(createRoot());
        ModelPart leftArm = model.body.getChild("left_arm");
        ModelPart rightArm = model.body.getChild("right_arm");

        // The head is reached as a field and as a named child; the left arm only as a child of
        // the body.
        List<ModelPart> hidden = LimbModelPartHider.hide(model, LimbSection.HEAD.bit() | LimbSection.LEFT_ARM.bit());

        // Only the head and the left arm are returned, one part for each masked bit.
        assertEquals(2, hidden.size());
        assertFalse(model.head.visible);
        assertFalse(leftArm.visible);
        assertTrue(rightArm.visible);
        assertTrue(model.leftLeg.visible);
        // The body stays visible even though one of its children is hidden, so hiding acts on the
        // child alone.
        assertTrue(model.body.visible);

        // Mask 0 selects no limbs: the list comes back empty and the parts hidden by the earlier
        // call are shown again.
        assertTrue(LimbModelPartHider.hide(model, 0).isEmpty());
        assertTrue(model.head.visible);
        assertTrue(leftArm.visible);
    }

    private static ModelPart createRoot() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The mesh gives head, body and left leg at the root, with both arms under the body at x
        // offsets of +5 and -5; it has no right leg.
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.ZERO);
        body.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(5.0F, 2.0F, 0.0F));
        body.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F), PartPose.offset(2.0F, 12.0F, 0.0F));
        // Bakes the mesh with a 64 by 64 texture into the root part that TestModel wraps.
        return LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }

    /**
     * Only head, body and leftLeg are fields, so the arms can be found only through the body's
     * named children.
     */
    private static final class TestModel extends EntityModel<LivingEntityRenderState> {
        private final ModelPart head;
        private final ModelPart body;
        private final ModelPart leftLeg;

        private TestModel(ModelPart root) {
            super(root);
            this.head = root.getChild("head");
            this.body = root.getChild("body");
            this.leftLeg = root.getChild("left_leg");
        }
    }
}
