/*
 * Draws the fishing contest countdown and leaderboard as text floating above the contest centre.
 * register hooks render into the level render event; each frame render reads the latest snapshot
 * from FishingContestDisplayClientData and skips drawing unless a configured contest is in the
 * viewer's dimension and within range. lines builds a fixed six-line layout, and render stacks
 * those lines below an anchor placed relative to the camera.
 */
package com.brivibex.client.renderer;

import com.brivibex.client.fishing.FishingContestDisplayClientData;
import com.brivibex.network.FishingContestDisplayS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * In-world billboard above the fishing contest center showing the countdown and the top three leaders.
 */
public final class FishingContestBillboardRenderer {
    /**
     * Vertical offset in blocks from the centre of the contest block to the top line.
     */
    private static final double HEIGHT_ABOVE_CENTER = 3.75D;
    /**
     * Stored squared so it can be compared with distanceToSqr without a square root; the radius is
     * 96 blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQUARED = 96D * 96D;
    private static final float LINE_SPACING = 0.30F;
    /**
     * Packed light value with maximum block and sky light, so the text stays readable at night.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private FishingContestBillboardRenderer() {
    }

    public static void register() {
        LevelRenderEvents.BEFORE_GIZMOS.register(FishingContestBillboardRenderer::render);
    }

    private static void render(LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        FishingContestDisplayS2CPacket display = FishingContestDisplayClientData.snapshot();
        if (client.level == null
                || client.player == null
                || display == null
                || !display.configured()
                || !display.dimension().equals(client.level.dimension().identifier())) {
            return;
        }

        Vec3 anchor = Vec3.atCenterOf(display.center()).add(0D, HEIGHT_ABOVE_CENTER, 0D);
        Vec3 camera = client.gameRenderer.mainCamera().position();
        if (anchor.distanceToSqr(camera) > MAX_RENDER_DISTANCE_SQUARED) {
            return;
        }
        List<Component> lines = lines(display);
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        // The pose stack is camera-relative, so the anchor is shifted by the camera position
        // rather than placed at world coordinates.
        poseStack.translate(
                (float) (anchor.x() - camera.x()),
                (float) (anchor.y() - camera.y()),
                (float) (anchor.z() - camera.z())
        );
        for (int index = 0; index < lines.size(); index++) {
            poseStack.pushPose();
            poseStack.translate(0F, -index * LINE_SPACING, 0F);
            // Each line is drawn as a full-bright name tag, stacked downward from the anchor.
            context.submitNodeCollector().order(100 + index).submitNameTag(
                    poseStack,
                    Vec3.ZERO,
                    0,
                    lines.get(index),
                    true,
                    FULL_BRIGHT,
                    context.levelState().cameraRenderState
            );
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    static List<Component> lines(FishingContestDisplayS2CPacket display) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("billboard.brivibex.fishing_contest.title")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        String duration = formatDuration(FishingContestDisplayClientData.remainingMillis());
        lines.add(Component.translatable(
                        display.active() ? "billboard.brivibex.fishing_contest.active" : "billboard.brivibex.fishing_contest.next",
                        duration
                )
                .withStyle(display.active() ? ChatFormatting.GREEN : ChatFormatting.AQUA));
        lines.add(Component.translatable("billboard.brivibex.fishing_contest.leaderboard")
                .withStyle(ChatFormatting.YELLOW));

        // Always emits exactly three rank rows, filling missing leaders with grey placeholders, so
        // the billboard height does not change with leaderboard size.
        for (int rank = 1; rank <= 3; rank++) {
            if (display.leaders().size() >= rank) {
                FishingContestDisplayS2CPacket.Leader leader = display.leaders().get(rank - 1);
                lines.add(Component.translatable(
                        "billboard.brivibex.fishing_contest.leader",
                        rank,
                        leader.playerName(),
                        leader.wins()
                ));
            } else {
                lines.add(Component.translatable("billboard.brivibex.fishing_contest.empty", rank)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        return List.copyOf(lines);
    }

    static String formatDuration(long millis) {
        // Rounds up to whole seconds so the display shows 0:00 only once time is fully up, e.g.
        // 61,001 ms becomes 62 s and "1:02"; negative input clamps to 0.
        long seconds = Math.max(0L, (millis + 999L) / 1000L);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long remainingSeconds = seconds % 60L;
        // Hours appear only when nonzero, e.g. 3,725 s formats as "1:02:05" while 125 s formats as
        // "2:05".
        return hours > 0L
                ? "%d:%02d:%02d".formatted(hours, minutes, remainingSeconds)
                : "%d:%02d".formatted(minutes, remainingSeconds);
    }
}
