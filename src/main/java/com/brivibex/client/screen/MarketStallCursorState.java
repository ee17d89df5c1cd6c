/*
 * Stores the mouse position at capture and, on each of the next ten restoreIfPending calls, moves
 * the GLFW cursor back to it. The state is static, so all callers share one pending position, and
 * each capture restarts the ten-call countdown.
 */
package com.brivibex.client.screen;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class MarketStallCursorState {
    private static double pendingX;
    private static double pendingY;
    private static int restoreTicks;

    private MarketStallCursorState() {
    }

    public static void capture(Minecraft minecraft) {
        if (minecraft == null || minecraft.mouseHandler == null) {
            return;
        }
        pendingX = minecraft.mouseHandler.xpos();
        pendingY = minecraft.mouseHandler.ypos();
        restoreTicks = 10;
    }

    public static void restoreIfPending(Minecraft minecraft) {
        if (restoreTicks <= 0 || minecraft == null) {
            return;
        }
        GLFW.glfwSetCursorPos(minecraft.getWindow().handle(), pendingX, pendingY);
        restoreTicks--;
    }
}
