// Stand-in for the host's submission store: records every submission of a frame with its order
// bucket and where it stands from the camera, and runs custom geometry callbacks into a vertex
// counter, since nothing is drawn; the flames submitted are built by the flame feature renderer,
// as the frame's feature pass.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FlameFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * Nothing here ever removes entries, so submissions and flames build up across frames; the
     * game's storage is cleared between frames.
     */
    private final List<Submission> submissions = new ArrayList<>();
    private final List<FlameFeatureRenderer.Submit> flames = new ArrayList<>();

    public List<Submission> submissions() {
        return List.copyOf(submissions);
    }

    /** The feature pass: the flame renderer builds the flames submitted this frame as one group. */
    public void renderFeatures(FeatureFrameContext context) {
        if (flames.isEmpty()) {
            return;
        }
        VertexCounter counter = new VertexCounter();
        new FlameFeatureRenderer(counter).buildGroup(context, List.copyOf(flames));
        submissions.add(new Submission(0, "flame_group", null, "", counter.vertices, Vec3.ZERO));
    }

    /** A line of text that the frame itself submits where it stands from the camera (a sign's, for one). */
    public void submitText(Vec3 position, Component text) {
        submissions.add(new Submission(0, "text", null, text.getString(), 0, position));
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        // This stub makes a new bucket on each call, and every bucket writes to the same shared
        // lists; the game's storage keeps one collection per order and reuses it.
        return new Bucket(order);
    }

    @Override
    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
            int overlay, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        new Bucket(0).submitModel(model, state, poseStack, renderType, light, overlay, outlineColor, crumblingOverlay);
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay, TextureAtlasSprite sprite) {
        new Bucket(0).submitModelPart(part, poseStack, renderType, light, overlay, sprite);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        new Bucket(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitNameTag(PoseStack poseStack, Vec3 offset, int nameTagOffset, Component text, boolean seeThrough, int light, CameraRenderState cameraState) {
        new Bucket(0).submitNameTag(poseStack, offset, nameTagOffset, text, seeThrough, light, cameraState);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, int light, int overlay, int outlineColor) {
        new Bucket(0).submitItem(poseStack, stack, light, overlay, outlineColor);
    }

    @Override
    public void submitFlame(PoseStack poseStack, EntityRenderState state) {
        new Bucket(0).submitFlame(poseStack, state);
    }

    /**
     * One recorded submission: its bucket, its kind, its render type (if any), a label, its size
     * (vertices of custom geometry or of the flame group, visible parts of a model, boxes of a
     * model part) and where it stands from the camera (the origin of its pose, plus a name tag's
     * offset).
     */
    public record Submission(int order, String kind, RenderType renderType, String label, int size, Vec3 position) {
    }

    private static Vec3 position(PoseStack poseStack) {
        Vector3f translation = poseStack.last().translation();
        return new Vec3(translation.x(), translation.y(), translation.z());
    }

    private final class Bucket implements OrderedSubmitNodeCollector {
        private final int order;

        private Bucket(int order) {
            this.order = order;
        }

        @Override
        public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
                int overlay, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
            model.setupAnim(state);
            long parts = model.root().getAllParts().filter(part -> part.visible).count();
            submissions.add(new Submission(order, "model", renderType, model.getClass().getSimpleName(), (int) parts, position(poseStack)));
        }

        @Override
        public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay, TextureAtlasSprite sprite) {
            submissions.add(new Submission(order, "model_part", renderType, "", part.cubes().size(), position(poseStack)));
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            VertexCounter counter = new VertexCounter();
            // The callback runs at once into a vertex counter, so only its vertex count is kept;
            // the game stores the callback and runs it later, during the frame's feature
            // rendering, with a real vertex buffer.
            renderer.render(poseStack.last(), counter);
            submissions.add(new Submission(order, "custom_geometry", renderType, "", counter.vertices, position(poseStack)));
        }

        @Override
        public void submitNameTag(PoseStack poseStack, Vec3 offset, int nameTagOffset, Component text, boolean seeThrough, int light, CameraRenderState cameraState) {
            submissions.add(new Submission(order, "name_tag", null, text.getString(), 0, position(poseStack).add(offset)));
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStack stack, int light, int overlay, int outlineColor) {
            submissions.add(new Submission(order, "item", null, stack.toString(), 0, position(poseStack)));
        }

        @Override
        public void submitFlame(PoseStack poseStack, EntityRenderState state) {
            flames.add(new FlameFeatureRenderer.Submit(state));
            submissions.add(new Submission(order, "flame", null, String.valueOf(state.entityType), 0, position(poseStack)));
        }
    }

    private static final class VertexCounter implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
