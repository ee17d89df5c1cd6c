/*
 * Renders wild dragon entities with the vanilla ender dragon model, baked once per variant with
 * extra head, wing or tail parts grafted onto its part tree through reflection. The constructor
 * builds these models. Each frame, extractRenderState copies entity data into a
 * WildDragonRenderState, interpolating rotations and building a wavy flight history. submit then
 * reads only that state to apply death, walk and swipe transforms and per-variant scaling, and
 * queues the matching model with the variant's texture. The variant tables at the end feed both
 * steps: flapSpeed during extraction and the profile scales during submission.
 */
package com.brivibex.client.renderer;

import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.WildDragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public class WildDragonRenderer extends EntityRenderer<WildDragonEntity, WildDragonRenderState> {
	private final EnderDragonModel model;
	/**
	 * Each variant model owns a separately baked part tree, so parts attached to one variant never
	 * appear on another.
	 */
	private final EnderDragonModel blackDreadModel;
	private final EnderDragonModel stormwingModel;
	private final EnderDragonModel ashfangModel;
	private final EnderDragonModel verdantWyrmModel;
	private final EnderDragonModel frostscaleModel;

	/**
	 * Bakes all variant models once per renderer instance; a reflection failure while attaching
	 * parts surfaces here as an IllegalStateException.
	 */
	public WildDragonRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new EnderDragonModel(EnderDragonModel.createBodyLayer().bakeRoot());
		this.blackDreadModel = new EnderDragonModel(createBlackDreadRoot());
		this.stormwingModel = new EnderDragonModel(createStormwingRoot());
		this.ashfangModel = new EnderDragonModel(createAshfangRoot());
		this.verdantWyrmModel = new EnderDragonModel(createVerdantWyrmRoot());
		this.frostscaleModel = new EnderDragonModel(createFrostscaleRoot());
		this.shadowRadius = 2.4F;
	}

	@Override
	public WildDragonRenderState createRenderState() {
		return new WildDragonRenderState();
	}

	@Override
	public void extractRenderState(WildDragonEntity entity, WildDragonRenderState state, float tickDelta) {
		super.extractRenderState(entity, state, tickDelta);
		state.variant = entity.variant();
		// Yaw uses rotLerp so interpolation takes the short way across the wrap point, while pitch
		// uses plain lerp.
		state.yRot = Mth.rotLerp(tickDelta, entity.yRotO, entity.getYRot());
		state.xRot = Mth.lerp(tickDelta, entity.xRotO, entity.getXRot());
		float age = (float)entity.tickCount + tickDelta;
		state.grounded = entity.isGroundedAttackPose();
		state.swipeTicks = entity.swipeAnimationTicks();
		// Zero means alive; while dying, the partial tick is added so the death pose moves
		// smoothly between ticks.
		state.deathTicks = entity.deathTime > 0 ? (float)entity.deathTime + tickDelta : 0.0F;
		// Flap phase grows with age scaled by the variant's speed, e.g. Stormwing at age 100 gives
		// 13.0; grounded dragons freeze their wings at phase zero.
		state.flapTime = state.grounded ? 0.0F : age * flapSpeed(state.variant);
		state.deathTime = state.deathTicks;
		state.hasRedOverlay = entity.hurtTime > 0;
		state.beamOffset = null;
		state.isLandingOrTakingOff = false;
		// Fields inherited from the vanilla dragon state are filled with fixed values, because the
		// wild dragon has no beam, landing phase or egg.
		state.isSitting = state.grounded;
		state.distanceToEgg = 4096.0D;
		state.partialTicks = tickDelta;

		// Writes 20 samples each frame, counting i down so the oldest phase (age minus 19) is
		// recorded first and the current one last. In flight, each sample bobs up to 0.35 blocks
		// and sways up to 8 degrees of yaw. Grounded dragons get a flat history at the current
		// height and yaw.
		for (int i = 19; i >= 0; i--) {
			double waveY = state.grounded ? entity.getY() : entity.getY() + Mth.sin((age - i) * 0.22F) * 0.35D;
			float waveRot = state.grounded ? state.yRot : state.yRot + Mth.sin((age - i) * 0.08F) * 8.0F;
			state.flightHistory.record(waveY, waveRot);
		}
	}

	@Override
	public void submit(WildDragonRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(-state.yRot));
		// Pitch is damped to 35 percent of the entity's actual pitch.
		poseStack.mulPose(Axis.XP.rotationDegrees(state.xRot * 0.35F));
		applyDeathPose(state, poseStack);

		if (state.grounded) {
			// Walk bob lifts the body by at most 0.08 * 0.35 = 0.028 blocks, twice per sine
			// period, because the absolute value is used.
			float walk = Mth.sin(state.ageInTicks * 0.35F) * 0.08F;
			poseStack.translate(0.0F, Math.abs(walk) * 0.35F, 0.0F);
			if (state.swipeTicks > 0) {
				// The swing follows half a sine wave over 12 ticks: at 12 it is 0, at 6 it peaks
				// at 1 (12 degrees of yaw, 6 of roll, 0.25 sideways), and at 0 it is back to 0.
				float swipe = Mth.sin(((12.0F - state.swipeTicks) / 12.0F) * ((float) Math.PI));
				poseStack.mulPose(Axis.YP.rotationDegrees(swipe * 12.0F));
				poseStack.mulPose(Axis.ZP.rotationDegrees(swipe * 6.0F));
				poseStack.translate(swipe * 0.25F, 0.0F, -swipe * 0.2F);
			}
		}

		// Final size is 0.34 times the variant's render scale times the per-axis profile, e.g.
		// Black Dread width 0.34 * renderScale * 1.34.
		float scale = 0.34F * state.variant.renderScale();
		poseStack.scale(scale, scale, scale);
		poseStack.scale(profileWidth(state.variant), profileHeight(state.variant), profileLength(state.variant));
		// Flips X and Y into the model's coordinate space.
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		EnderDragonModel dragonModel = this.modelFor(state.variant);
		// The red hurt tint is encoded in the overlay coordinates, and the translucent render type
		// uses the variant's own texture.
		collector.submitModel(dragonModel, state, poseStack, RenderTypes.entityTranslucent(state.variant.texture()), state.lightCoords, OverlayTexture.pack(0.0F, state.hasRedOverlay), state.outlineColor, null);
		// Popped before the base submit, so anything the base renderer submits uses the stack
		// without the dragon's transforms.
		poseStack.popPose();
		super.submit(state, poseStack, collector, cameraState);
	}

	/**
	 * Does nothing for a living dragon; otherwise the pose moves over the first 20 death ticks and
	 * then holds. Progress is eased with smoothstep, e.g. progress 0.25 gives 0.25² * (3 - 0.5) =
	 * 0.156, and 0.5 gives 0.5.
	 */
	private static void applyDeathPose(WildDragonRenderState state, PoseStack poseStack) {
		if (state.deathTicks <= 0.0F) {
			return;
		}

		float progress = Mth.clamp(state.deathTicks / 20.0F, 0.0F, 1.0F);
		float eased = progress * progress * (3.0F - 2.0F * progress);
		if (state.variant == DragonVariant.STORMWING) {
			// The shake amplitude fades linearly with progress, so it stops once the pose
			// completes.
			float shake = Mth.sin(state.ageInTicks * 2.4F) * (1.0F - progress);
			poseStack.translate(0.0F, eased * 0.75F + Math.abs(shake) * 0.08F, 0.0F);
			// Stormwing alone rises, by up to 0.75 blocks, while spinning 210 degrees; the other
			// variants sink and tip over.
			poseStack.mulPose(Axis.YP.rotationDegrees(eased * 210.0F + shake * 10.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(eased * 62.0F));
			poseStack.mulPose(Axis.XP.rotationDegrees(-eased * 24.0F));
		} else if (state.variant == DragonVariant.BLACK_DREAD) {
			poseStack.translate(0.0F, -eased * 0.45F, eased * 0.25F);
			poseStack.mulPose(Axis.XP.rotationDegrees(eased * 58.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(eased * 18.0F));
			// Black Dread squashes its height by up to 8 percent while widening slightly, as if it
			// were slumping.
			float collapseScale = 1.0F - eased * 0.08F;
			poseStack.scale(1.0F + eased * 0.04F, collapseScale, 1.0F + eased * 0.02F);
		} else if (state.variant == DragonVariant.ASHFANG) {
			float smolderShake = Mth.sin(state.ageInTicks * 1.7F) * (1.0F - progress);
			poseStack.translate(smolderShake * 0.05F, -eased * 0.5F, eased * 0.18F);
			poseStack.mulPose(Axis.YP.rotationDegrees(eased * 42.0F + smolderShake * 4.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(eased * 54.0F));
			poseStack.mulPose(Axis.XP.rotationDegrees(eased * 28.0F));
			poseStack.scale(1.0F + eased * 0.03F, 1.0F - eased * 0.1F, 1.0F + eased * 0.03F);
		} else if (state.variant == DragonVariant.VERDANT_WYRM) {
			poseStack.translate(0.0F, -eased * 0.35F, eased * 0.2F);
			poseStack.mulPose(Axis.YP.rotationDegrees(eased * 95.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(-eased * 68.0F));
			poseStack.mulPose(Axis.XP.rotationDegrees(eased * 20.0F));
		} else if (state.variant == DragonVariant.FROSTSCALE) {
			float fractureShake = Mth.sin(state.ageInTicks * 2.8F) * (1.0F - progress);
			poseStack.translate(fractureShake * 0.06F, -eased * 0.42F, eased * 0.14F);
			poseStack.mulPose(Axis.YP.rotationDegrees(-eased * 125.0F + fractureShake * 5.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(eased * 64.0F));
			poseStack.mulPose(Axis.XP.rotationDegrees(-eased * 18.0F));
			poseStack.scale(1.0F - eased * 0.04F, 1.0F - eased * 0.08F, 1.0F - eased * 0.04F);
		}
	}

	private EnderDragonModel modelFor(DragonVariant variant) {
		// This switch has no default, so it compiles only while these cases cover every
		// DragonVariant constant; adding a variant means adding its model here.
		return switch (variant) {
			case BLACK_DREAD -> blackDreadModel;
			case STORMWING -> stormwingModel;
			case ASHFANG -> ashfangModel;
			case VERDANT_WYRM -> verdantWyrmModel;
			case FROSTSCALE -> frostscaleModel;
		};
	}

	/**
	 * Each create...Root method bakes a fresh vanilla body layer and then mutates that tree, so it
	 * never changes a part tree used by another model.
	 */
	static ModelPart createBlackDreadRoot() {
		ModelPart root = EnderDragonModel.createBodyLayer().bakeRoot();
		attachHeadParts(root, "black_dread_horns", createBlackDreadHorns(), "Black Dread");
		return root;
	}

	static ModelPart createStormwingRoot() {
		ModelPart root = EnderDragonModel.createBodyLayer().bakeRoot();
		// The second wing parts are children of the existing wing and wing tip, so they inherit
		// the vanilla wing animation with no extra code.
		ModelPart body = root.getChild("body");
		ModelPart leftWing = body.getChild("left_wing");
		ModelPart rightWing = body.getChild("right_wing");
		attachChildParts(leftWing, "stormwing_second_wing_base", createStormwingSecondWingBase(false), "Stormwing");
		attachChildParts(rightWing, "stormwing_second_wing_base", createStormwingSecondWingBase(true), "Stormwing");
		attachChildParts(leftWing.getChild("left_wing_tip"), "stormwing_second_wing_tip", createStormwingSecondWingTip(false), "Stormwing");
		attachChildParts(rightWing.getChild("right_wing_tip"), "stormwing_second_wing_tip", createStormwingSecondWingTip(true), "Stormwing");
		return root;
	}

	static ModelPart createAshfangRoot() {
		ModelPart root = EnderDragonModel.createBodyLayer().bakeRoot();
		attachHeadParts(root, "ashfang_fangs", createAshfangFangs(), "Ashfang");
		return root;
	}

	static ModelPart createVerdantWyrmRoot() {
		ModelPart root = EnderDragonModel.createBodyLayer().bakeRoot();
		attachHeadParts(root, "verdant_branch_crown", createVerdantBranchCrown(), "Verdant Wyrm");
		attachVerdantTailSpikes(root);
		return root;
	}

	static ModelPart createFrostscaleRoot() {
		ModelPart root = EnderDragonModel.createBodyLayer().bakeRoot();
		attachHeadParts(root, "frostscale_ice_crown", createFrostscaleIceCrown(), "Frostscale");
		return root;
	}

	private static void attachVerdantTailSpikes(ModelPart root) {
		// Only the odd tail segments, six in all, get a spike; getChild needs the vanilla root to
		// hold children named tail1 through tail11. Each segment gets a newly baked spike instead
		// of a shared instance.
		int[] spikedSegments = {1, 3, 5, 7, 9, 11};
		for (int segment : spikedSegments) {
			attachChildParts(root.getChild("tail" + segment), "verdant_tail_spike", createVerdantTailSpike(), "Verdant Wyrm tail");
		}
	}

	/**
	 * Parts attached to the head follow its rotation during animation.
	 */
	private static void attachHeadParts(ModelPart root, String childName, ModelPart parts, String label) {
		attachChildParts(root.getChild("head"), childName, parts, label);
	}

	// ModelPart offers no API for adding children after baking, so the children map is edited via reflection.
	@SuppressWarnings("unchecked")
	private static void attachChildParts(ModelPart parent, String childName, ModelPart parts, String label) {
		try {
			Field childrenField = findChildrenField();
			Map<String, ModelPart> children = (Map<String, ModelPart>) childrenField.get(parent);
			try {
				// Attaching under a name the parent already has replaces the earlier part.
				children.put(childName, parts);
			} catch (UnsupportedOperationException unsupportedOperationException) {
				// Immutable map: replace it with a mutable copy that includes the new part.
				Map<String, ModelPart> mutableChildren = new LinkedHashMap<>(children);
				mutableChildren.put(childName, parts);
				childrenField.set(parent, mutableChildren);
			}
		} catch (ReflectiveOperationException exception) {
			// The label is used only to name the variant in this error message.
			throw new IllegalStateException("Unable to attach " + label + " model parts", exception);
		}
	}

	/**
	 * Picks the field by type, not by name: the first declared field of ModelPart whose type is a
	 * Map. The lookup runs again on every attach.
	 */
	private static Field findChildrenField() throws ReflectiveOperationException {
		for (Field field : ModelPart.class.getDeclaredFields()) {
			if (Map.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				return field;
			}
		}

		throw new NoSuchFieldException("ModelPart children map");
	}

	private static ModelPart createBlackDreadHorns() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The empty group part is returned after baking, so its three horns come with it as one
		// subtree that attaches under a single name.
		PartDefinition horns = root.addOrReplaceChild("black_dread_horns", CubeListBuilder.create(), PartPose.ZERO);
		horns.addOrReplaceChild("left_swept_horn", CubeListBuilder.create()
				.addBox("root_scale", -1.5F, -7.0F, -3.0F, 3, 7, 6, 192, 192)
				.addBox("middle_scale", -1.0F, -13.0F, -3.0F, 2, 8, 6, 208, 192)
				.addBox("tip_scale", -1.0F, -19.0F, -2.0F, 2, 8, 4, 224, 192), PartPose.offsetAndRotation(6.0F, -7.0F, -8.0F, -0.78F, 0.18F, 0.46F));
		// mirror() flips only the texture mapping; the geometry is mirrored by negating the X
		// offset and the yaw and roll angles.
		horns.addOrReplaceChild("right_swept_horn", CubeListBuilder.create().mirror()
				.addBox("root_scale", -1.5F, -7.0F, -3.0F, 3, 7, 6, 192, 192)
				.addBox("middle_scale", -1.0F, -13.0F, -3.0F, 2, 8, 6, 208, 192)
				.addBox("tip_scale", -1.0F, -19.0F, -2.0F, 2, 8, 4, 224, 192), PartPose.offsetAndRotation(-6.0F, -7.0F, -8.0F, -0.78F, -0.18F, -0.46F));
		horns.addOrReplaceChild("center_crest_horn", CubeListBuilder.create()
				.addBox("crest_base", -1.0F, -8.0F, -3.0F, 2, 8, 6, 208, 208)
				.addBox("crest_tip", -1.0F, -14.0F, -2.0F, 2, 8, 4, 224, 208), PartPose.offsetAndRotation(0.0F, -7.0F, -8.0F, -0.9F, 0.0F, 0.0F));
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("black_dread_horns");
	}

	private static ModelPart createStormwingSecondWingBase(boolean mirror) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition wing = root.addOrReplaceChild("stormwing_second_wing_base", CubeListBuilder.create(), PartPose.ZERO);
		CubeListBuilder builder = CubeListBuilder.create();
		// With mirror set, the bone and membrane extend 48 units along negative X; otherwise they
		// extend along positive X and use mirrored texture mapping. The left wing passes false and
		// the right wing passes true.
		if (mirror) {
			builder.addBox("second_wing_bone", -48.0F, -3.0F, -3.0F, 48, 6, 6, 112, 88)
					.addBox("second_wing_membrane", -48.0F, 0.0F, 1.5F, 48, 0, 48, -56, 88);
		} else {
			builder.mirror()
					.addBox("second_wing_bone", 0.0F, -3.0F, -3.0F, 48, 6, 6, 112, 88)
					.addBox("second_wing_membrane", 0.0F, 0.0F, 1.5F, 48, 0, 48, -56, 88);
		}
		// Sets the surface 12 units back along Z from the wing's pivot and tilts it slightly
		// outward, so it sits behind the vanilla wing instead of overlapping it.
		wing.addOrReplaceChild("surface", builder, PartPose.offsetAndRotation(0.0F, 2.0F, 12.0F, 0.06F, 0.0F, mirror ? 0.10F : -0.10F));
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("stormwing_second_wing_base");
	}

	private static ModelPart createStormwingSecondWingTip(boolean mirror) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition wing = root.addOrReplaceChild("stormwing_second_wing_tip", CubeListBuilder.create(), PartPose.ZERO);
		CubeListBuilder builder = CubeListBuilder.create();
		if (mirror) {
			// Same layout as the second wing base, with a thinner 3 by 3 bone and texture rows
			// further down the sheet.
			builder.addBox("second_wing_tip_bone", -48.0F, -1.5F, -1.5F, 48, 3, 3, 112, 136)
					.addBox("second_wing_tip_membrane", -48.0F, 0.0F, 1.5F, 48, 0, 48, -56, 144);
		} else {
			builder.mirror()
					.addBox("second_wing_tip_bone", 0.0F, -1.5F, -1.5F, 48, 3, 3, 112, 136)
					.addBox("second_wing_tip_membrane", 0.0F, 0.0F, 1.5F, 48, 0, 48, -56, 144);
		}
		// Offset 10 units back and rolled 0.08 radians, slightly less than the base surface.
		wing.addOrReplaceChild("surface", builder, PartPose.offsetAndRotation(0.0F, 1.0F, 10.0F, 0.03F, 0.0F, mirror ? 0.08F : -0.08F));
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("stormwing_second_wing_tip");
	}

	private static ModelPart createAshfangFangs() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition fangs = root.addOrReplaceChild("ashfang_fangs", CubeListBuilder.create(), PartPose.ZERO);
		// Each fang is built from stacked boxes running from y -1 down to y 21, so it hangs below
		// the head; the pose places it 21 units forward along negative Z.
		fangs.addOrReplaceChild("left_long_fang", CubeListBuilder.create()
				.addBox("fang_root", -1.0F, -1.0F, -2.0F, 2, 3, 4, 176, 224)
				.addBox("fang_middle", -0.75F, 1.0F, -1.5F, 2, 11, 3, 192, 224)
				.addBox("fang_tip", -0.5F, 11.0F, -1.0F, 1, 10, 2, 208, 224), PartPose.offsetAndRotation(4.8F, 2.0F, -21.0F, 0.18F, 0.12F, -0.08F));
		fangs.addOrReplaceChild("right_long_fang", CubeListBuilder.create().mirror()
				.addBox("fang_root", -1.0F, -1.0F, -2.0F, 2, 3, 4, 176, 224)
				.addBox("fang_middle", -0.75F, 1.0F, -1.5F, 2, 11, 3, 192, 224)
				.addBox("fang_tip", -0.5F, 11.0F, -1.0F, 1, 10, 2, 208, 224), PartPose.offsetAndRotation(-4.8F, 2.0F, -21.0F, 0.18F, -0.12F, 0.08F));
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("ashfang_fangs");
	}

	private static ModelPart createVerdantBranchCrown() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition crown = root.addOrReplaceChild("verdant_branch_crown", CubeListBuilder.create(), PartPose.ZERO);
		crown.addOrReplaceChild("left_branch", CubeListBuilder.create()
				.addBox("branch_base", -1.5F, -10.0F, -1.5F, 3, 11, 3, 0, 64)
				.addBox("outer_tine", 0.0F, -15.0F, -1.0F, 2, 8, 2, 14, 64)
				.addBox("inner_tine", -3.0F, -13.0F, -1.0F, 2, 7, 2, 24, 64), PartPose.offsetAndRotation(5.5F, -6.0F, -7.0F, -0.42F, 0.12F, 0.34F));
		crown.addOrReplaceChild("right_branch", CubeListBuilder.create().mirror()
				.addBox("branch_base", -1.5F, -10.0F, -1.5F, 3, 11, 3, 0, 64)
				.addBox("outer_tine", -2.0F, -15.0F, -1.0F, 2, 8, 2, 14, 64)
				.addBox("inner_tine", 1.0F, -13.0F, -1.0F, 2, 7, 2, 24, 64), PartPose.offsetAndRotation(-5.5F, -6.0F, -7.0F, -0.42F, -0.12F, -0.34F));
		crown.addOrReplaceChild("leaf_crest", CubeListBuilder.create()
				.addBox("crest_base", -1.0F, -8.0F, -2.0F, 2, 9, 4, 34, 64)
				.addBox("crest_tip", -0.5F, -13.0F, -1.0F, 1, 7, 2, 48, 64), PartPose.offsetAndRotation(0.0F, -7.0F, -5.0F, -0.72F, 0.0F, 0.0F));
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("verdant_branch_crown");
	}

	private static ModelPart createVerdantTailSpike() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Added straight to the mesh root with a zero pose, so the spike sits at the tail
		// segment's origin and points up along negative Y.
		root.addOrReplaceChild("verdant_tail_spike", CubeListBuilder.create()
				.addBox("spike_base", -2.0F, -9.0F, -2.0F, 4, 7, 4, 224, 224)
				.addBox("spike_tip", -1.0F, -15.0F, -1.0F, 2, 6, 2, 240, 224), PartPose.ZERO);
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("verdant_tail_spike");
	}

	private static ModelPart createFrostscaleIceCrown() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		PartDefinition crown = root.addOrReplaceChild("frostscale_ice_crown", CubeListBuilder.create(), PartPose.ZERO);
		// All three ice spikes read the same texture region.
		crown.addOrReplaceChild("left_ice_horn", CubeListBuilder.create()
				.addBox("horn_base", -2.0F, -10.0F, -2.0F, 4, 10, 4, 224, 224)
				.addBox("horn_tip", -1.0F, -18.0F, -1.0F, 2, 8, 2, 240, 224), PartPose.offsetAndRotation(5.5F, -7.0F, -7.0F, -0.50F, 0.12F, 0.32F));
		crown.addOrReplaceChild("right_ice_horn", CubeListBuilder.create().mirror()
				.addBox("horn_base", -2.0F, -10.0F, -2.0F, 4, 10, 4, 224, 224)
				.addBox("horn_tip", -1.0F, -18.0F, -1.0F, 2, 8, 2, 240, 224), PartPose.offsetAndRotation(-5.5F, -7.0F, -7.0F, -0.50F, -0.12F, -0.32F));
		crown.addOrReplaceChild("center_icicle", CubeListBuilder.create()
				.addBox("icicle_base", -2.0F, -9.0F, -2.0F, 4, 10, 4, 224, 224)
				.addBox("icicle_tip", -1.0F, -17.0F, -1.0F, 2, 8, 2, 240, 224), PartPose.offsetAndRotation(0.0F, -7.0F, -5.0F, -0.78F, 0.0F, 0.0F));
		return LayerDefinition.create(mesh, 256, 256).bakeRoot().getChild("frostscale_ice_crown");
	}

	/**
	 * Scales age into flap phase in extractRenderState. The default covers ASHFANG and FROSTSCALE,
	 * so those two flap at 0.09.
	 */
	static float flapSpeed(DragonVariant variant) {
		return switch (variant) {
			case BLACK_DREAD -> 0.08F;
			case STORMWING -> 0.13F;
			case VERDANT_WYRM -> 0.10F;
			default -> 0.09F;
		};
	}

	/**
	 * The three profile methods are per-axis multipliers applied on top of renderScale in submit,
	 * e.g. Verdant Wyrm becomes 0.88 wide, 0.92 tall and 1.22 long. Their defaults cover only
	 * ASHFANG, which keeps the plain proportions.
	 */
	static float profileWidth(DragonVariant variant) {
		return switch (variant) {
			case BLACK_DREAD -> 1.34F;
			case STORMWING -> 1.38F;
			case VERDANT_WYRM -> 0.88F;
			case FROSTSCALE -> 0.94F;
			default -> 1.0F;
		};
	}

	static float profileHeight(DragonVariant variant) {
		return switch (variant) {
			case BLACK_DREAD -> 1.12F;
			case STORMWING -> 0.90F;
			case VERDANT_WYRM -> 0.92F;
			case FROSTSCALE -> 1.08F;
			default -> 1.0F;
		};
	}

	static float profileLength(DragonVariant variant) {
		return switch (variant) {
			case BLACK_DREAD -> 1.08F;
			case STORMWING -> 0.92F;
			case VERDANT_WYRM -> 1.22F;
			case FROSTSCALE -> 1.08F;
			default -> 1.0F;
		};
	}
}
