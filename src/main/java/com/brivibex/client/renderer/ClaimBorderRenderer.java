/*
 * Draws house claim borders on the ground near the player each frame. render runs at the
 * before-gizmos level event and reads the latest snapshot from HouseClientData. For each claim
 * within two chunks of the player, it submits custom line geometry. renderClaimEdges draws only
 * the chunk edges whose neighbouring chunk is not claimed by the same house, so adjoining claims
 * merge into one outline. Each drawn edge becomes six parallel lines that step inward and fade,
 * and each line is split into 16 one-block segments whose heights follow the terrain through
 * groundY.
 */
package com.brivibex.client.renderer;

import com.brivibex.client.house.HouseClientData;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class ClaimBorderRenderer {
    private static final int CHUNK_SIZE = 16;
    /**
     * Chebyshev radius in chunks, so claims within a 5×5 chunk square around the player are drawn.
     */
    private static final int RENDER_RADIUS_CHUNKS = 2;
    private static final int GROUND_FADE_LINES = 6;
    /**
     * Inward gap between successive fade lines, in blocks.
     */
    private static final double GROUND_LINE_SPACING = 0.32D;
    /**
     * Lift above the surface so the lines are not hidden inside the top face.
     */
    private static final double GROUND_Y_OFFSET = 0.04D;
    private static final int BORDER_MAX_ALPHA = 235;

    private ClaimBorderRenderer() {
    }

    public static void register() {
        // The cast picks the BeforeGizmos functional interface for the method reference.
        LevelRenderEvents.BEFORE_GIZMOS.register((LevelRenderEvents.BeforeGizmos) ClaimBorderRenderer::render);
    }

    private static void render(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        // Nothing to draw until a snapshot has arrived and it lists at least one house.
        if (player == null || level == null || snapshot == null || snapshot.mapHouses().isEmpty()) {
            return;
        }
        ChunkPos playerChunk = ((Player) player).chunkPosition();
        PoseStack poseStack = context.poseStack();
        // The camera position is captured once; every vertex is made relative to it, because the
        // geometry is submitted without a camera translation.
        Vec3 camera = minecraft.gameRenderer.mainCamera().position();

        for (HouseSnapshotS2CPacket.MapHouseView house : snapshot.mapHouses()) {
            int rgb = house.dominantColor();
            // Unpacks the 0xRRGGBB house colour into channels, shared by all of that house's
            // claims.
            int red = rgb >> 16 & 0xFF;
            int green = rgb >> 8 & 0xFF;
            int blue = rgb & 0xFF;
            for (HouseSnapshotS2CPacket.ClaimView claim : house.claims()) {
                if (!isNear(playerChunk, claim)) {
                    continue;
                }
                // One submission per nearby claim; the lambda captures level, camera and colour
                // and builds the vertices when the collector runs it.
                context.submitNodeCollector().submitCustomGeometry(
                        poseStack,
                        RenderTypes.linesTranslucent(),
                        (matrices, lines) -> renderClaimEdges(level, lines, camera, house, claim, red, green, blue)
                );
            }
        }
    }

    /**
     * Example: with the player in chunk (0,0), a claim at (2,-2) is near, but one at (3,0) is not.
     */
    private static boolean isNear(ChunkPos playerChunk, HouseSnapshotS2CPacket.ClaimView claim) {
        return Math.abs(claim.chunkX() - playerChunk.x()) <= RENDER_RADIUS_CHUNKS
                && Math.abs(claim.chunkZ() - playerChunk.z()) <= RENDER_RADIUS_CHUNKS;
    }

    private static void renderClaimEdges(
            ClientLevel level,
            VertexConsumer lines,
            Vec3 camera,
            HouseSnapshotS2CPacket.MapHouseView house,
            HouseSnapshotS2CPacket.ClaimView claim,
            int red,
            int green,
            int blue
    ) {
        // Chunk coordinates become block bounds; chunk -1 spans x from -16 to 0.
        double minX = claim.chunkX() * CHUNK_SIZE;
        double minZ = claim.chunkZ() * CHUNK_SIZE;
        double maxX = minX + CHUNK_SIZE;
        double maxZ = minZ + CHUNK_SIZE;

        // Each edge is drawn only when the neighbour across it is not the same house's claim. The
        // inward vector points into this chunk (here +Z for the low-Z edge), so the fade lines
        // stack inside the claim.
        if (!owns(house, claim.chunkX(), claim.chunkZ() - 1)) {
            renderGroundEdge(level, lines, camera, minX, minZ, maxX, minZ, 0.0D, 1.0D, red, green, blue);
        }
        if (!owns(house, claim.chunkX(), claim.chunkZ() + 1)) {
            renderGroundEdge(level, lines, camera, minX, maxZ, maxX, maxZ, 0.0D, -1.0D, red, green, blue);
        }
        if (!owns(house, claim.chunkX() - 1, claim.chunkZ())) {
            renderGroundEdge(level, lines, camera, minX, minZ, minX, maxZ, 1.0D, 0.0D, red, green, blue);
        }
        if (!owns(house, claim.chunkX() + 1, claim.chunkZ())) {
            renderGroundEdge(level, lines, camera, maxX, minZ, maxX, maxZ, -1.0D, 0.0D, red, green, blue);
        }
    }

    private static void renderGroundEdge(
            ClientLevel level,
            VertexConsumer lines,
            Vec3 camera,
            double startX,
            double startZ,
            double endX,
            double endZ,
            double inwardX,
            double inwardZ,
            int red,
            int green,
            int blue
    ) {
        // Every edge is exactly one chunk long, so dx and dz are 0 or ±1 per block step.
        double dx = (endX - startX) / CHUNK_SIZE;
        double dz = (endZ - startZ) / CHUNK_SIZE;
        for (int fadeLine = 0; fadeLine < GROUND_FADE_LINES; fadeLine++) {
            // Offsets run 0.08, 0.40, 0.72 … up to 1.68 blocks inward.
            double offset = 0.08D + fadeLine * GROUND_LINE_SPACING;
            // Alpha falls linearly from the outer line inward: 235×6/6 = 235, 235×5/6 ≈ 196, …
            // 235×1/6 ≈ 39.
            int alpha = (int) Math.round(BORDER_MAX_ALPHA * (GROUND_FADE_LINES - fadeLine) / (double) GROUND_FADE_LINES);
            // Splitting the edge per block lets each segment end at that block's own ground
            // height.
            for (int i = 0; i < CHUNK_SIZE; i++) {
                double x1 = startX + dx * i + inwardX * offset;
                double z1 = startZ + dz * i + inwardZ * offset;
                double x2 = startX + dx * (i + 1) + inwardX * offset;
                double z2 = startZ + dz * (i + 1) + inwardZ * offset;
                double y1 = groundY(level, x1, z1, inwardX, inwardZ) - camera.y();
                double y2 = groundY(level, x2, z2, inwardX, inwardZ) - camera.y();
                line(lines, x1 - camera.x(), y1, z1 - camera.z(), x2 - camera.x(), y2, z2 - camera.z(), red, green, blue, alpha);
            }
        }
    }

    private static double groundY(ClientLevel level, double x, double z, double inwardX, double inwardZ) {
        // The sample point is pushed 0.35 further inward before flooring. Example: at offset 1.68
        // from minX, the point sits at minX+1.68 and the sample at minX+2.03, so column minX+2 is
        // read.
        int sampleX = (int) Math.floor(x + inwardX * 0.35D);
        int sampleZ = (int) Math.floor(z + inwardZ * 0.35D);
        // MOTION_BLOCKING gives the first Y above the topmost motion-blocking block (leaves
        // included), so the scan starts one block below it.
        int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, sampleX, sampleZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(sampleX, topY - 1, sampleZ);
        // Walk down past air, leaves and non-solid blocks to the surface the border should sit on
        for (int y = topY - 1; y >= level.getMinY(); y--) {
            pos.setY(y);
            BlockState state = level.getBlockState(pos);
            // Only a solid, non-leaf block counts as ground, so borders run under tree canopies
            // instead of across them.
            if (!state.isAir() && !state.is(BlockTags.LEAVES) && state.blocksMotion()) {
                // Top face of the found block, plus the small lift.
                return y + 1.0D + GROUND_Y_OFFSET;
            }
        }
        // Fallback when the scan reaches the bottom of the world without finding ground.
        return topY + GROUND_Y_OFFSET;
    }

    private static void line(
            VertexConsumer lines,
            double x1,
            double y1,
            double z1,
            double x2,
            double y2,
            double z2,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        // The normalised segment direction is written as each vertex's normal, which line
        // rendering uses as the line direction.
        float normalX = (float) (x2 - x1);
        float normalY = (float) (y2 - y1);
        float normalZ = (float) (z2 - z1);
        float length = (float) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
        // Coincident endpoints give zero length; skipping the division avoids NaN normals.
        if (length > 0.0F) {
            normalX /= length;
            normalY /= length;
            normalZ /= length;
        }
        // Each segment is two vertices of width 2, both with the same colour and alpha.
        lines.addVertex((float) x1, (float) y1, (float) z1).setColor(red, green, blue, alpha)
                .setNormal(normalX, normalY, normalZ).setLineWidth(2.0F);
        lines.addVertex((float) x2, (float) y2, (float) z2).setColor(red, green, blue, alpha)
                .setNormal(normalX, normalY, normalZ).setLineWidth(2.0F);
    }

    /**
     * Linear scan over the house's claims. It is called up to four times per drawn claim, so the
     * cost grows with the square of the claim count.
     */
    private static boolean owns(HouseSnapshotS2CPacket.MapHouseView house, int chunkX, int chunkZ) {
        for (HouseSnapshotS2CPacket.ClaimView claim : house.claims()) {
            if (claim.chunkX() == chunkX && claim.chunkZ() == chunkZ) {
                return true;
            }
        }
        return false;
    }
}
