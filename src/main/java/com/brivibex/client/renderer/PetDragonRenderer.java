/*
 * Renders tamed dragons with one model per variant and growth stage. The constructor builds four
 * young models for each variant from that variant's wild root, plus one adult model per variant.
 * extractRenderState copies the entity into a PetDragonRenderState each frame, including flap
 * timing and a made-up flight history. submit then stacks yaw, pitch, sitting pose, stage scale
 * and variant proportions, and draws the model that modelFor picks. YoungDragonModel spaces the
 * neck and tail closer together after the base animation and adds a bite on top.
 */
package com.brivibex.client.renderer;

import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.PetDragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public final class PetDragonRenderer extends EntityRenderer<PetDragonEntity, PetDragonRenderState> {
    /**
     * Indexed by stage minus one for stages one to five. For example, stage 3 gives 0.23, which
     * submit then multiplies by the variant's renderScale.
     */
    private static final float[] STAGE_RENDER_SCALE = {0.11F, 0.17F, 0.23F, 0.29F, 0.34F};
    /**
     * Fixed flapTime used while flying and descending, so the wings hold one pose instead of
     * cycling.
     */
    private static final float GLIDE_FLAP_PHASE = 0.52F;
    // First dimension is indexed by DragonVariant. Young dragon geometry depends on variant body proportions.
    private final EnderDragonModel[][] youngModels = new EnderDragonModel[DragonVariant.values().length][4];
    /**
     * Adult models serve stage 5 and above, since modelFor sends every stage below 5 to
     * youngModels.
     */
    private final EnderDragonModel blackDreadAdult;
    private final EnderDragonModel stormwingAdult;
    private final EnderDragonModel ashfangAdult;
    private final EnderDragonModel verdantAdult;
    private final EnderDragonModel frostscaleAdult;

    /**
     * A root is requested for each variant and stage because createYoungRoot changes the scales
     * and visibility of the parts it is given. Each young model therefore needs parts of its own.
     */
    public PetDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        for (DragonVariant variant : DragonVariant.values()) {
            for (int stage = 1; stage <= 4; stage++) {
                youngModels[variant.ordinal()][stage - 1] =
                        new YoungDragonModel(createYoungRoot(stage, createVariantRoot(variant)), stage);
            }
        }
        blackDreadAdult = new EnderDragonModel(WildDragonRenderer.createBlackDreadRoot());
        stormwingAdult = new EnderDragonModel(WildDragonRenderer.createStormwingRoot());
        ashfangAdult = new EnderDragonModel(WildDragonRenderer.createAshfangRoot());
        verdantAdult = new EnderDragonModel(WildDragonRenderer.createVerdantWyrmRoot());
        frostscaleAdult = new EnderDragonModel(WildDragonRenderer.createFrostscaleRoot());
        // Starting radius only; getShadowRadius replaces it per stage, and 1.6 equals the
        // stage-five value.
        shadowRadius = 1.6F;
    }

    @Override public PetDragonRenderState createRenderState() { return new PetDragonRenderState(); }

    @Override protected float getShadowRadius(PetDragonRenderState state) {
        // The stage is clamped first, so a stage of 0 or below gets 0.5 and any stage above 5 gets
        // 1.6.
        return switch (Mth.clamp(state.stage, 1, 5)) {
            case 1 -> 0.5F;
            case 2 -> 0.75F;
            case 3 -> 1.0F;
            case 4 -> 1.3F;
            default -> 1.6F;
        };
    }

    @Override public void extractRenderState(PetDragonEntity entity, PetDragonRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.variant = entity.variant();
        state.stage = entity.growthStage();
        // rotLerp interpolates the shorter way around, so a yaw crossing from 359 to 1 degree does
        // not spin the model all the way round.
        state.yRot = Mth.rotLerp(tickDelta, entity.yRotO, entity.getYRot());
        state.xRot = Mth.lerp(tickDelta, entity.xRotO, entity.getXRot());
        state.verticalVelocity = (float) entity.getDeltaMovement().y;
        state.sitting = entity.isOrderedToSit();
        // Being off the ground counts as flying, so jumps and falls also use the glide or flap
        // timing.
        state.flying = entity.isFlyingMode() || !entity.onGround();
        state.attackTicks = entity.attackAnimationTicks();
        state.manualFlapTicks = entity.manualFlapTicks();

        if (state.manualFlapTicks > 0) {
            // Progress runs from 0 to 1 over the last ten ticks of a manual flap. With 5 ticks
            // left and tickDelta 0.5, (5 - 0.5) / 10 = 0.45, giving 0.55. Counts of 10 or more
            // clamp to 0.
            float flapProgress = 1.0F - Mth.clamp((state.manualFlapTicks - tickDelta) / 10.0F, 0.0F, 1.0F);
            state.flapTime = flapProgress;
        } else if (state.flying && state.verticalVelocity >= 0.0F) {
            // Climbing or level flight flaps continuously, with flapTime growing by the tick count
            // times the variant's flap speed.
            state.flapTime = (entity.tickCount + tickDelta) * WildDragonRenderer.flapSpeed(state.variant);
        } else if (state.flying) {
            state.flapTime = GLIDE_FLAP_PHASE;
        } else {
            state.flapTime = 0.0F;
        }

        // Adding tickDelta smooths the death animation between ticks; a living entity stays at 0.
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + tickDelta : 0.0F;
        state.hasRedOverlay = entity.hurtTime > 0;
        // The inherited ender dragon fields are set to fixed values: no beam, no landing or
        // take-off, and a distance of 4096 to the egg.
        state.beamOffset = null;
        state.isLandingOrTakingOff = false;
        state.isSitting = state.sitting;
        state.distanceToEgg = 4096.0D;
        state.partialTicks = tickDelta;

        // Twenty synthetic flight samples, with a small sine bob while flying.
        for (int i = 19; i >= 0; i--) {
            // Samples run from 19 ticks back to the current tick. While flying, each is offset by
            // a sine with amplitude 0.25 and a period of about 28.6 ticks; on the ground all
            // twenty are the entity's y.
            double waveY = state.flying
                    ? entity.getY() + Mth.sin((entity.tickCount + tickDelta - i) * 0.22F) * 0.25D
                    : entity.getY();
            state.flightHistory.record(waveY, state.yRot);
        }
    }

    /**
     * The order of the transforms matters: yaw, then pitch, then the sitting pose, then uniform
     * and per-axis scale, then the flip. Scaling before the sitting translate would shrink the
     * 0.18 lift with the stage.
     */
    @Override public void submit(PetDragonRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        poseStack.pushPose();
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0F - state.yRot));
        // Only 35 percent of the entity's pitch is applied, so a 20 degree pitch tilts the body 7
        // degrees.
        poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(state.xRot * 0.35F));
        if (state.sitting) {
            poseStack.translate(0.0F, 0.18F, 0.0F);
            poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(-7.0F));
        }
        // A stage outside 1 to 5 is clamped here so the array index stays in range; stage 5 gives
        // index 4 and scale 0.34.
        int stageIndex = Mth.clamp(state.stage, 1, 5) - 1;
        float scale = STAGE_RENDER_SCALE[stageIndex] * state.variant.renderScale();
        poseStack.scale(scale, scale, scale);
        // Per-variant body proportions.
        poseStack.scale(WildDragonRenderer.profileWidth(state.variant),
                WildDragonRenderer.profileHeight(state.variant), WildDragonRenderer.profileLength(state.variant));
        // The flip followed by the 1.501 translate is the usual living-entity model offset, which
        // puts the model's feet at the entity's position.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // Stage one models are shifted along z to keep them centered.
        float centerOffset = stageIndex == 0 ? 1.5F : 0.0F;
        poseStack.translate(0.0F, -1.501F, centerOffset);
        collector.submitModel(modelFor(state), state, poseStack,
                RenderTypes.entityTranslucent(state.variant.texture()), state.lightCoords,
                OverlayTexture.pack(0.0F, state.hasRedOverlay), state.outlineColor, null);
        poseStack.popPose();
        // Called after popPose, so whatever the base renderer draws uses the pose without the
        // dragon's rotation and scale.
        super.submit(state, poseStack, collector, cameraState);
    }

    private EnderDragonModel modelFor(PetDragonRenderState state) {
        if (state.stage < 5) {
            // The clamp sends a stage of 0 or below to the stage-one model.
            return youngModels[state.variant.ordinal()][Mth.clamp(state.stage, 1, 4) - 1];
        }
        // The switch covers each DragonVariant case with no default, so adding a variant requires
        // a case here.
        return switch (state.variant) {
            case BLACK_DREAD -> blackDreadAdult;
            case ASHFANG -> ashfangAdult;
            case STORMWING -> stormwingAdult;
            case VERDANT_WYRM -> verdantAdult;
            case FROSTSCALE -> frostscaleAdult;
        };
    }

    private static net.minecraft.client.model.geom.ModelPart createVariantRoot(DragonVariant variant) {
        return switch (variant) {
            case BLACK_DREAD -> WildDragonRenderer.createBlackDreadRoot();
            case ASHFANG -> WildDragonRenderer.createAshfangRoot();
            case STORMWING -> WildDragonRenderer.createStormwingRoot();
            case VERDANT_WYRM -> WildDragonRenderer.createVerdantWyrmRoot();
            case FROSTSCALE -> WildDragonRenderer.createFrostscaleRoot();
        };
    }

    /**
     * Modifies and returns the given root. A lower stage gets a larger head (1.68 at stage 1, 1.10
     * at stage 4), a wider and taller body, and a shorter body length (0.72 at stage 1, 0.95 at
     * stage 4).
     */
    private static net.minecraft.client.model.geom.ModelPart createYoungRoot(int stage, net.minecraft.client.model.geom.ModelPart root) {
        net.minecraft.client.model.geom.ModelPart head = root.getChild("head");
        net.minecraft.client.model.geom.ModelPart body = root.getChild("body");
        float headScale = switch (stage) {
            case 1 -> 1.68F;
            case 2 -> 1.38F;
            case 3 -> 1.24F;
            default -> 1.10F;
        };
        head.xScale = headScale;
        head.yScale = headScale;
        head.zScale = headScale;
        body.xScale = switch (stage) {
            case 1 -> 1.22F;
            case 2 -> 1.16F;
            case 3 -> 1.10F;
            default -> 1.05F;
        };
        body.yScale = switch (stage) {
            case 1 -> 1.12F;
            case 2 -> 1.09F;
            case 3 -> 1.06F;
            default -> 1.03F;
        };
        body.zScale = switch (stage) {
            case 1 -> 0.72F;
            case 2 -> 0.80F;
            case 3 -> 0.88F;
            default -> 0.95F;
        };
        // Stage 1 shows 3 of the 12 tail segments and stage 4 shows 6. Thickness falls from 1.29
        // to 1.11 across those stages.
        int visibleTailSegments = 2 + stage;
        for (int segment = 0; segment < 12; segment++) {
            net.minecraft.client.model.geom.ModelPart tail = root.getChild("tail" + segment);
            tail.visible = segment < visibleTailSegments;
            float thickness = 1.35F - stage * 0.06F;
            tail.xScale = thickness;
            tail.yScale = thickness;
        }
        for (int segment = 0; segment < 5; segment++) {
            root.getChild("neck" + segment).visible = true;
        }
        net.minecraft.client.model.geom.ModelPart leftWing = body.getChild("left_wing");
        net.minecraft.client.model.geom.ModelPart rightWing = body.getChild("right_wing");
        // Wing width grows from 0.53 at stage 1 to 0.98 at stage 4, and wing tips stay hidden
        // below stage 3.
        leftWing.xScale = rightWing.xScale = 0.38F + stage * 0.15F;
        leftWing.zScale = rightWing.zScale = 0.45F + stage * 0.14F;
        leftWing.getChild("left_wing_tip").visible = stage >= 3;
        rightWing.getChild("right_wing_tip").visible = stage >= 3;
        for (String leg : new String[]{"left_front_leg", "right_front_leg", "left_hind_leg", "right_hind_leg"}) {
            net.minecraft.client.model.geom.ModelPart part = body.getChild(leg);
            // Legs scale from 0.52 at stage 1 to 0.88 at stage 4.
            float legScale = 0.40F + stage * 0.12F;
            part.xScale = legScale;
            part.yScale = legScale;
            part.zScale = legScale;
        }
        // Stores the current positions, rotations and scales as each part's initial pose, so a
        // pose reset restores the young proportions rather than the variant's adult ones.
        root.getAllParts().forEach(part -> part.setInitialPose(new net.minecraft.client.model.geom.PartPose(
                part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale)));
        return root;
    }

    /**
     * Keeps references to the parts it re-poses after the base ender dragon animation each frame.
     */
    private static final class YoungDragonModel extends EnderDragonModel {
        private final net.minecraft.client.model.geom.ModelPart head;
        private final net.minecraft.client.model.geom.ModelPart jaw;
        private final net.minecraft.client.model.geom.ModelPart[] neck = new net.minecraft.client.model.geom.ModelPart[5];
        private final net.minecraft.client.model.geom.ModelPart[] tail = new net.minecraft.client.model.geom.ModelPart[12];
        private final net.minecraft.client.model.geom.ModelPart leftFrontLeg;
        private final net.minecraft.client.model.geom.ModelPart rightFrontLeg;
        /**
         * The neck factor runs from 0.57 at stage 1 to 0.84 at stage 4, and the tail factor from
         * 0.60 to 0.84.
         */
        private final float neckSpacing;
        private final float tailSpacing;
        private final float neckAttachmentOffset;
        private final float tailAttachmentOffset;

        private YoungDragonModel(net.minecraft.client.model.geom.ModelPart root, int stage) {
            super(root);
            head = root.getChild("head");
            jaw = head.getChild("jaw");
            for (int i = 0; i < neck.length; i++) neck[i] = root.getChild("neck" + i);
            for (int i = 0; i < tail.length; i++) tail[i] = root.getChild("tail" + i);
            net.minecraft.client.model.geom.ModelPart body = root.getChild("body");
            leftFrontLeg = body.getChild("left_front_leg");
            rightFrontLeg = body.getChild("right_front_leg");
            // Smaller values bring segments closer together.
            neckSpacing = 0.48F + stage * 0.09F;
            tailSpacing = 0.52F + stage * 0.08F;
            // Shifts neck and tail along z to follow the scaled body length.
            neckAttachmentOffset = 15.0F - 16.0F * body.zScale;
            // For stage 1, body.zScale is 0.72, which gives a neck offset of 3.48 and a tail
            // offset of -12.44. At stage 4 the offsets are -0.2 and -1.4.
            tailAttachmentOffset = 48.0F * body.zScale - 47.0F;
        }

        @Override public void setupAnim(EnderDragonRenderState state) {
            super.setupAnim(state);
            // Runs after super.setupAnim, so it works on the positions the base animation just
            // computed. The head is the neck chain's end and moves with it; the tail has no end
            // part.
            compressChain(neck, head, neckSpacing);
            compressChain(tail, null, tailSpacing);
            offsetChain(neck, head, neckAttachmentOffset);
            offsetChain(tail, null, tailAttachmentOffset);
            if (!(state instanceof PetDragonRenderState petState) || petState.attackTicks <= 0) return;
            // The bite lasts twelve ticks. With attackTicks 6 and tickDelta 0, progress is 0.5 and
            // strike peaks at 1, which lowers the head by 0.42 rad and opens the jaw to at least
            // 0.72 rad.
            float progress = 1.0F - Mth.clamp((petState.attackTicks - state.partialTicks) / 12.0F, 0.0F, 1.0F);
            float strike = Mth.sin(progress * Mth.PI);
            head.xRot -= strike * 0.42F;
            // Math.max keeps the jaw open wider when the base animation already opened it further.
            jaw.xRot = Math.max(jaw.xRot, strike * 0.72F);
            // Front legs swipe along with the bite.
            leftFrontLeg.xRot -= strike * 0.85F;
            rightFrontLeg.xRot -= strike * 0.85F;
            // The z rotations have opposite signs so the two front legs mirror each other.
            leftFrontLeg.zRot -= strike * 0.22F;
            rightFrontLeg.zRot += strike * 0.22F;
        }

        // Walks the static chain using its original vectors while remembering the already-compressed
        // previous joint, then writes the new vector back onto the chosen part.
        private static void compressChain(net.minecraft.client.model.geom.ModelPart[] parts,
                net.minecraft.client.model.geom.ModelPart end, float spacing) {
            // parts[0] stays fixed. Each later joint is placed at the previous compressed joint
            // plus its original offset times spacing. For example, original z values 0, 10, 20
            // with spacing 0.5 become 0, 5, 10.
            float previousOriginalX = parts[0].x, previousOriginalY = parts[0].y, previousOriginalZ = parts[0].z;
            float previousCompressedX = previousOriginalX, previousCompressedY = previousOriginalY, previousCompressedZ = previousOriginalZ;
            for (int i = 1; i < parts.length; i++) {
                net.minecraft.client.model.geom.ModelPart part = parts[i];
                float originalX = part.x, originalY = part.y, originalZ = part.z;
                part.x = previousCompressedX + (originalX - previousOriginalX) * spacing;
                part.y = previousCompressedY + (originalY - previousOriginalY) * spacing;
                part.z = previousCompressedZ + (originalZ - previousOriginalZ) * spacing;
                previousOriginalX = originalX; previousOriginalY = originalY; previousOriginalZ = originalZ;
                previousCompressedX = part.x; previousCompressedY = part.y; previousCompressedZ = part.z;
            }
            if (end != null) {
                end.x = previousCompressedX + (end.x - previousOriginalX) * spacing;
                end.y = previousCompressedY + (end.y - previousOriginalY) * spacing;
                end.z = previousCompressedZ + (end.z - previousOriginalZ) * spacing;
            }
        }

        /**
         * Moves every part of the chain, and the end part if there is one, by the same z distance,
         * so their relative spacing is unchanged.
         */
        private static void offsetChain(net.minecraft.client.model.geom.ModelPart[] parts,
                net.minecraft.client.model.geom.ModelPart end, float zOffset) {
            for (net.minecraft.client.model.geom.ModelPart part : parts) part.z += zOffset;
            if (end != null) end.z += zOffset;
        }
    }
}
