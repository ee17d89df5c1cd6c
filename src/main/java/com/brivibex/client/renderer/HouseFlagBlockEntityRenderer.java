/*
 * Draws a house's 16×16 crest as small raised blocks on a flag block, using crest data that the
 * client received in a house snapshot. During extraction, the renderer reads the block's facing
 * and finds the crest whose flag position equals this block's position, storing both in a State.
 * submit then queues custom geometry only when a full 256-entry crest was found. renderCrest turns
 * each coloured palette index into a thin box through pixelFaces, which builds the faces through
 * quad and addVertex. Side faces are emitted only where the neighbouring pixel is empty or off the
 * grid, so touching pixels never emit faces between them.
 */
package com.brivibex.client.renderer;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.block.HouseFlagBlock;
import com.brivibex.block.entity.HouseFlagBlockEntity;
import com.brivibex.client.house.HouseClientData;
import com.brivibex.house.HouseCrest;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.CrashReportCategory;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class HouseFlagBlockEntityRenderer implements BlockEntityRenderer<HouseFlagBlockEntity, HouseFlagBlockEntityRenderer.State> {

    /**
     * Sizes are in blocks: the crest is 14/16 = 0.875 wide and 20/16 = 1.25 tall, so each of its
     * 16 columns is 0.0546875 wide and each of its 16 rows is 0.078125 tall.
     */
    private static final double FLAG_WIDTH = 14.0D / 16.0D;
    private static final double FLAG_HEIGHT = 20.0D / 16.0D;
    /**
     * This is the bottom edge of the crest; with the 1.25 height, its top sits at 2.1, above the
     * block's own top.
     */
    private static final double FLAG_Y = 0.85D;
    /**
     * This is the full depth of each pixel box; pixelFaces puts the front and back faces half of
     * it, 1/32 block, on either side of the crest plane.
     */
    private static final double FLAG_THICKNESS = 1.0D / 16.0D;
    private static final double POLE_HALF_WIDTH = 3.0D / 32.0D;
    /**
     * This is how far the crest plane is pushed from the block centre along the facing direction.
     */
    private static final double NORMAL_OFFSET = 0.135D;
    /**
     * Every vertex samples UV (0, 0) of this texture, so the visible colour is driven by the
     * per-vertex palette colour.
     */
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/misc/white.png");

    public HouseFlagBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void register() {
        BlockEntityRenderers.register(BriviBexBlockEntities.HOUSE_FLAG, HouseFlagBlockEntityRenderer::new);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
        HouseFlagBlockEntity blockEntity,
        State state,
        float tickDelta,
        Vec3 cameraPos,
        ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        // This fills the shared base fields, including lightCoords, which renderCrest later passes
        // to every vertex.
        BlockEntityRenderState.extractBase(blockEntity, state, crumblingOverlay);
        state.facing = blockEntity.getBlockState().getValue(HouseFlagBlock.FACING);
        // The lookup runs on every extraction, so a crest that changes in a newer snapshot is
        // picked up without reading anything crest-related from the block entity.
        state.crestPixels = crestAt(
            blockEntity.getBlockPos().getX(),
            blockEntity.getBlockPos().getY(),
            blockEntity.getBlockPos().getZ()
        );
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // Null means there was no snapshot or no house flag at this position. The 256 minimum
        // guarantees that every py * 16 + px index used by renderCrest and isSolidCrestPixel is in
        // bounds; extra bytes in longer arrays are ignored.
        if (state.crestPixels != null && state.crestPixels.length >= 256) {
            submitNodeCollector.submitCustomGeometry(
                matrices,
                RenderTypes.entitySolid(WHITE_TEXTURE),
                (pose, quads) -> renderCrest(pose, quads, state)
            );
        }
    }

    /**
     * Scans the latest client snapshot in order and returns the crest of the first house whose
     * flag sits at exactly this block position. Houses with hasFlag false are skipped even if
     * their stored coordinates match. Returns null when no snapshot exists yet or nothing matches.
     */
    private static byte[] crestAt(int x, int y, int z) {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if (snapshot == null) {
            return null;
        }
        for (HouseSnapshotS2CPacket.MapHouseView house : snapshot.mapHouses()) {
            if (house.hasFlag() && house.flagX() == x && house.flagY() == y && house.flagZ() == z) {
                return house.crestPixels();
            }
        }
        return null;
    }

    /**
     * Lays the crest on a vertical plane perpendicular to the facing, stepping from the left edge
     * along the clockwise "right" axis. Example for facing north: the normal is (0, -1) and right
     * is east (1, 0), so the origin is (0.5, 0.85, 0.365), leftX is 0.5 - 0.4375 = 0.0625, and
     * column 0 spans x 0.0625 to 0.1171875.
     */
    private static void renderCrest(PoseStack.Pose pose, VertexConsumer quads, State state) {
        double normalX = state.facing.getStepX();
        double normalZ = state.facing.getStepZ();
        Direction right = state.facing.getClockWise();
        double rightX = right.getStepX();
        double rightZ = right.getStepZ();
        double originX = 0.5D + normalX * NORMAL_OFFSET;
        double originY = FLAG_Y;
        double originZ = 0.5D + normalZ * NORMAL_OFFSET;
        double leftX = originX - rightX * FLAG_WIDTH / 2.0D;
        double leftZ = originZ - rightZ * FLAG_WIDTH / 2.0D;
        double pixelW = FLAG_WIDTH / 16.0D;
        double pixelH = FLAG_HEIGHT / 16.0D;

        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 16; px++) {
                // Bytes are read unsigned, so stored values above 127 become indices 128 to 255
                // rather than negatives. Index 0 and any index past the palette count as empty and
                // draw nothing.
                int palette = Byte.toUnsignedInt(state.crestPixels[py * 16 + px]);
                if (palette == 0 || palette >= HouseCrest.PALETTE.length) {
                    continue;
                }

                int color = HouseCrest.PALETTE[palette];
                // Palette entries are packed ARGB ints, split here into 0-255 channels.
                int alpha = (color >>> 24) & 0xFF;
                int red = (color >>> 16) & 0xFF;
                int green = (color >>> 8) & 0xFF;
                int blue = color & 0xFF;

                double x1 = leftX + rightX * px * pixelW;
                double z1 = leftZ + rightZ * px * pixelW;
                double x2 = leftX + rightX * (px + 1) * pixelW;
                double z2 = leftZ + rightZ * (px + 1) * pixelW;
                // Row 0 is the top of the crest: py = 0 gives y1 = 0.85 + 15 * 0.078125 = 2.021875
                // and y2 = 2.1, while py = 15 sits on the 0.85 base.
                double y1 = originY + (16 - py - 1) * pixelH;
                double y2 = originY + (16 - py) * pixelH;

                // A side face is requested only when the neighbour on that side is not solid. The
                // top check looks at py - 1 because a lower py is higher up on the flag.
                pixelFaces(
                    pose,
                    quads,
                    state.lightCoords,
                    x1, y1, z1,
                    x2, y2, z2,
                    normalX,
                    normalZ,
                    rightX,
                    rightZ,
                    !isSolidCrestPixel(state.crestPixels, px - 1, py),
                    !isSolidCrestPixel(state.crestPixels, px + 1, py),
                    !isSolidCrestPixel(state.crestPixels, px, py - 1),
                    !isSolidCrestPixel(state.crestPixels, px, py + 1),
                    red,
                    green,
                    blue,
                    alpha
                );
            }
        }
    }

    /**
     * Coordinates outside the grid count as empty, so border pixels always get their outer side
     * faces. The empty rule matches the one in renderCrest, so side faces line up with the pixels
     * that are actually drawn.
     */
    private static boolean isSolidCrestPixel(byte[] crestPixels, int px, int py) {
        if (px < 0 || py < 0 || px >= 16 || py >= 16) {
            return false;
        }

        int palette = Byte.toUnsignedInt(crestPixels[py * 16 + px]);
        return palette != 0 && palette < HouseCrest.PALETTE.length;
    }

    private static void pixelFaces(
        PoseStack.Pose pose,
        VertexConsumer quads,
        int light,
        double x1,
        double y1,
        double z1,
        double x2,
        double y2,
        double z2,
        double normalX,
        double normalZ,
        double rightX,
        double rightZ,
        boolean drawLeft,
        boolean drawRight,
        boolean drawTop,
        boolean drawBottom,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        // This is half the thickness along the facing normal. The f* corners are the front face
        // shifted toward the facing, and the b* corners are the back face shifted away; y is
        // unchanged.
        double halfThicknessX = normalX * FLAG_THICKNESS / 2.0D;
        double halfThicknessZ = normalZ * FLAG_THICKNESS / 2.0D;
        double fx1 = x1 + halfThicknessX;
        double fz1 = z1 + halfThicknessZ;
        double fx2 = x2 + halfThicknessX;
        double fz2 = z2 + halfThicknessZ;
        double bx1 = x1 - halfThicknessX;
        double bz1 = z1 - halfThicknessZ;
        double bx2 = x2 - halfThicknessX;
        double bz2 = z2 - halfThicknessZ;

        // Front and back faces are always emitted; the back lists its corners in mirrored order so
        // that it faces the opposite normal.
        quad(pose, quads, light, normalX, 0.0D, normalZ, fx1, y1, fz1, fx2, y1, fz2, fx2, y2, fz2, fx1, y2, fz1, red, green, blue, alpha);
        quad(pose, quads, light, -normalX, 0.0D, -normalZ, bx2, y1, bz2, bx1, y1, bz1, bx1, y2, bz1, bx2, y2, bz2, red, green, blue, alpha);
        // Each side face joins back and front corners on one edge and is emitted only when the
        // caller found no solid neighbour there.
        if (drawLeft) {
            quad(pose, quads, light, -rightX, 0.0D, -rightZ, bx1, y1, bz1, fx1, y1, fz1, fx1, y2, fz1, bx1, y2, bz1, red, green, blue, alpha);
        }
        if (drawRight) {
            quad(pose, quads, light, rightX, 0.0D, rightZ, fx2, y1, fz2, bx2, y1, bz2, bx2, y2, bz2, fx2, y2, fz2, red, green, blue, alpha);
        }
        if (drawTop) {
            quad(pose, quads, light, 0.0D, 1.0D, 0.0D, bx1, y2, bz1, fx1, y2, fz1, fx2, y2, fz2, bx2, y2, bz2, red, green, blue, alpha);
        }
        if (drawBottom) {
            quad(pose, quads, light, 0.0D, -1.0D, 0.0D, bx2, y1, bz2, fx2, y1, fz2, fx1, y1, fz1, bx1, y1, bz1, red, green, blue, alpha);
        }
    }

    private static void quad(
        PoseStack.Pose pose,
        VertexConsumer quads,
        int light,
        double normalX,
        double normalY,
        double normalZ,
        double x1,
        double y1,
        double z1,
        double x2,
        double y2,
        double z2,
        double x3,
        double y3,
        double z3,
        double x4,
        double y4,
        double z4,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        // Vertices are emitted from the fourth argument back to the first. The argument order in
        // pixelFaces is paired with this reversal to set each face's winding, so changing one
        // without the other turns faces around.
        addVertex(pose, quads, light, normalX, normalY, normalZ, x4, y4, z4, red, green, blue, alpha);
        addVertex(pose, quads, light, normalX, normalY, normalZ, x3, y3, z3, red, green, blue, alpha);
        addVertex(pose, quads, light, normalX, normalY, normalZ, x2, y2, z2, red, green, blue, alpha);
        addVertex(pose, quads, light, normalX, normalY, normalZ, x1, y1, z1, red, green, blue, alpha);
    }

    private static void addVertex(
        PoseStack.Pose pose,
        VertexConsumer quads,
        int light,
        double normalX,
        double normalY,
        double normalZ,
        double x,
        double y,
        double z,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        // Positions are narrowed to float and transformed by the pose, and the normal is also
        // passed through the pose so that lighting follows the matrix rotation.
        quads.addVertex(pose, (float)x, (float)y, (float)z)
            .setColor(red, green, blue, alpha)
            .setUv(0.0F, 0.0F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, (float)normalX, (float)normalY, (float)normalZ);
    }

    /**
     * Holds only what submit needs, copied from the block entity during extraction. facing
     * defaults to NORTH, and crestPixels is null whenever the last extraction found no matching
     * crest.
     */
    public static class State extends BlockEntityRenderState {
        private Direction facing = Direction.NORTH;
        private byte[] crestPixels;

        @Override
        public void fillCrashReportCategory(CrashReportCategory category) {
            super.fillCrashReportCategory(category);
            category.setDetail("facing", facing);
            category.setDetail("hasCrestPixels", crestPixels != null);
        }
    }
}
