/*
 * Shows up to five listed items floating above a market stall block, placed on a circle that turns
 * with the block's facing. extractRenderState resolves an item model into each of five reusable
 * ItemStackRenderState slots, leaving a slot empty when the block entity says that listing should
 * not be displayed. submit then skips the empty slots and places each remaining item under its own
 * pushed transform.
 */
package com.brivibex.client.renderer;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.block.MarketStallBlock;
import com.brivibex.block.entity.MarketStallBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class MarketStallBlockEntityRenderer implements BlockEntityRenderer<MarketStallBlockEntity, MarketStallBlockEntityRenderer.State> {

    /**
     * Items float 1.05 blocks up, at 35% size, on a circle of radius 0.28 blocks whose five
     * positions are 72 degrees (2π/5) apart.
     */
    private static final float DISPLAY_Y = 1.05F;
    private static final float DISPLAY_SCALE = 0.35F;
    private static final double DISPLAY_RADIUS = 0.28D;
    private static final double DISPLAY_ANGLE_STEP = Math.PI * 2.0D / 5.0D;

    private final ItemModelResolver itemModelResolver;

    public MarketStallBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    public static void register() {
        BlockEntityRenderers.register(BriviBexBlockEntities.MARKET_STALL, MarketStallBlockEntityRenderer::new);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
        MarketStallBlockEntity blockEntity,
        State state,
        float tickDelta,
        Vec3 cameraPos,
        ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderState.extractBase(blockEntity, state, crumblingOverlay);
        state.facing = blockEntity.getBlockState().getValue(MarketStallBlock.FACING);
        // The block position, packed as a long and truncated to int, gives a per-block seed;
        // adding the slot index keeps the five slots' seeds distinct.
        int seed = (int)blockEntity.getBlockPos().asLong();
        for (int i = 0; i < 5; i++) {
            ItemStack stack = blockEntity.listingStack(i);
            // Clearing first means a slot whose listing is not displayed renders nothing, rather
            // than keeping a model from an earlier extraction into the same state.
            state.items[i].clear();
            if (blockEntity.shouldDisplayListing(i)) {
                this.itemModelResolver.updateForTopItem(
                    state.items[i],
                    stack,
                    ItemDisplayContext.GROUND,
                    blockEntity.getLevel(),
                    null,
                    seed + i
                );
            }
        }
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        Direction right = state.facing.getClockWise();
        double rightX = right.getStepX();
        double rightZ = right.getStepZ();
        double normalX = state.facing.getStepX();
        double normalZ = state.facing.getStepZ();
        double centerX = 0.5D;
        double centerZ = 0.5D;

        for (int i = 0; i < state.items.length; i++) {
            ItemStackRenderState item = state.items[i];
            if (item.isEmpty()) {
                continue;
            }

            // Slot 0 starts at π/2, so with cos ≈ 0 and sin = 1 it sits 0.28 blocks from the
            // centre toward the facing. Slot 1, at 162 degrees, lands about 0.266 toward the left
            // and 0.087 forward, and so on around the circle.
            double angle = Math.PI / 2.0D + i * DISPLAY_ANGLE_STEP;
            double rightOffset = Math.cos(angle) * DISPLAY_RADIUS;
            double normalOffset = Math.sin(angle) * DISPLAY_RADIUS;
            double x = centerX + rightX * rightOffset + normalX * normalOffset;
            double z = centerZ + rightZ * rightOffset + normalZ * normalOffset;

            // Each item gets its own push and pop so that translation, rotation and scale do not
            // build up across slots.
            matrices.pushPose();
            matrices.translate((float)x, DISPLAY_Y, (float)z);
            // Turning by the negated facing yaw gives every item the same orientation relative to
            // the stall's front, whichever way the stall faces.
            matrices.mulPose(Axis.YP.rotationDegrees(-state.facing.toYRot()));
            matrices.scale(DISPLAY_SCALE, DISPLAY_SCALE, DISPLAY_SCALE);
            item.submit(matrices, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            matrices.popPose();
        }
    }

    public static class State extends BlockEntityRenderState {
        private Direction facing = Direction.NORTH;
        /**
         * There are exactly five slots, matching the fixed 0-4 loop in extractRenderState. The
         * slots are created once per State and then refilled, not replaced.
         */
        private final ItemStackRenderState[] items = createItems();

        private static ItemStackRenderState[] createItems() {
            ItemStackRenderState[] items = new ItemStackRenderState[5];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ItemStackRenderState();
            }
            return items;
        }
    }
}
