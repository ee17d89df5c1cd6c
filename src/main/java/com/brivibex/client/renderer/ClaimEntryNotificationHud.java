/*
 * Shows a short banner with a house crest and title when the player enters a chunk claimed by a
 * house other than the last one seen. applySnapshot is fed house snapshots and updates shared
 * static fields. render is attached after the vanilla overlay-message HUD element and reads those
 * fields each frame. It draws a panel until visibleUntilMs and fades it out over the last 650 ms.
 */
package com.brivibex.client.renderer;

import com.brivibex.house.HouseCrest;
import com.brivibex.network.HouseSnapshotS2CPacket;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ClaimEntryNotificationHud {
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("brivibex", "claim_entry_notification");
    private static final long DISPLAY_MS = 3500L;
    private static final long FADE_MS = 650L;
    private static final int CREST_SCALE = 2;
    private static final int CREST_SIZE = 16 * CREST_SCALE;

    /**
     * An empty value means the player was last seen outside any claim; it is reset there so
     * re-entering the same house shows the banner again.
     */
    private static String lastClaimHouseId = "";
    private static String title = "";
    private static byte[] crestPixels = HouseCrest.defaultCrest().pixels();
    private static int accentColor = 0xFF2F5DA8;
    private static long visibleUntilMs = 0L;

    private ClaimEntryNotificationHud() {
    }

    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.OVERLAY_MESSAGE, HUD_ID, ClaimEntryNotificationHud::render);
    }

    public static void applySnapshot(HouseSnapshotS2CPacket snapshot) {
        HouseSnapshotS2CPacket.MapHouseView claimHouse = houseOwningCurrentChunk(snapshot);
        if (claimHouse == null) {
            lastClaimHouseId = "";
            return;
        }
        // Moving between chunks of the same house does not restart the banner.
        if (claimHouse.houseId().equals(lastClaimHouseId)) {
            return;
        }
        lastClaimHouseId = claimHouse.houseId();
        title = claimHouse.title();
        crestPixels = claimHouse.crestPixels();
        // The house colour is forced opaque; render swaps in its own fading alpha anyway.
        accentColor = 0xFF000000 | claimHouse.dominantColor() & 0xFFFFFF;
        visibleUntilMs = System.currentTimeMillis() + DISPLAY_MS;
    }

    private static HouseSnapshotS2CPacket.MapHouseView houseOwningCurrentChunk(HouseSnapshotS2CPacket snapshot) {
        // The claimed flag is checked first; the chunk lookup then finds the first house listing
        // the current chunk.
        if (!snapshot.currentChunkClaimed()) {
            return null;
        }
        for (HouseSnapshotS2CPacket.MapHouseView house : snapshot.mapHouses()) {
            for (HouseSnapshotS2CPacket.ClaimView claim : house.claims()) {
                if (claim.chunkX() == snapshot.currentChunkX() && claim.chunkZ() == snapshot.currentChunkZ()) {
                    return house;
                }
            }
        }
        return null;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        long now = System.currentTimeMillis();
        // The title starts empty, so nothing is drawn before the first claim entry.
        if (now >= visibleUntilMs || title.isBlank()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        int alpha = alpha(now);
        // The panel is at least 156 wide; a title 100 wide gives 74+100 = 174.
        int panelWidth = Math.max(156, 74 + minecraft.font.width(title));
        int panelHeight = 46;
        // Centred horizontally at a fixed 30 units from the top.
        int x = (graphics.guiWidth() - panelWidth) / 2;
        int y = 30;

        // The background and muted text cap at 210/255 of the fade alpha, so at full opacity their
        // alpha is 210.
        int background = (alpha * 210 / 255) << 24 | 0x111827;
        int border = (alpha << 24) | (accentColor & 0xFFFFFF);
        int titleColor = (alpha << 24) | 0xFFFFFF;
        int mutedColor = (alpha * 210 / 255) << 24 | 0xD1D5DB;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, background);
        graphics.fill(x, y, x + panelWidth, y + 1, border);
        graphics.fill(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, border);
        graphics.fill(x, y, x + 1, y + panelHeight, border);
        graphics.fill(x + panelWidth - 1, y, x + panelWidth, y + panelHeight, border);

        // The crest is centred vertically: (46−32)/2 = 7. Both text lines start 8 units to the
        // right of it.
        CrestRenderer.draw(graphics, crestPixels, x + 8, y + (panelHeight - CREST_SIZE) / 2, CREST_SCALE, alpha);
        graphics.text(minecraft.font, Component.translatable("hud.brivibex.claim.entering"), x + 16 + CREST_SIZE, y + 9, mutedColor);
        graphics.text(minecraft.font, Component.literal(title), x + 16 + CREST_SIZE, y + 23, titleColor);
    }

    private static int alpha(long now) {
        long remaining = visibleUntilMs - now;
        if (remaining >= FADE_MS) {
            return 255;
        }
        // Linear fade: with 325 ms left, 255×325/650 = 127. The clamp covers values just past
        // expiry.
        return Math.max(0, Math.min(255, (int) (255L * remaining / FADE_MS)));
    }
}
