/*
 * Animates a five-slot roulette tray for the loot box roll held in LootBoxClientData, then tells
 * the server once the spin is over. containerTick advances a spin counter and plays a sound as
 * each new item reaches the center. When the roll's duration has passed, or on a right-click,
 * sendFinish sends the finish packet once and starts a separate close countdown. Rendering reads
 * the same counters: the tray eases toward the winning index, and after finishing the winner pops
 * larger and jackpot rolls show fireworks. Removing the screen clears the finished roll.
 */
package com.brivibex.client.screen;

import com.brivibex.BriviBexSounds;
import com.brivibex.client.lootbox.LootBoxClientData;
import com.brivibex.menu.LootBoxMenu;
import com.brivibex.network.LootBoxFinishC2SPacket;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LootBoxScreen extends AbstractContainerScreen<LootBoxMenu> {
    private static final Identifier CONTAINER_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier EMPTY_CONTAINER_BACKGROUND = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/guicontainer_empty.png");
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_SPACING = 24;
    private static final int TRAY_CENTER_X = 88;
    private static final int TRAY_Y = 30;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Ticks after finishing before the screen closes itself; closeTick also drives the pop and the
     * firework motion.
     */
    private static final int AUTO_CLOSE_TICKS = 40;
    private static final int WIN_POP_TICKS = 10;
    private static final float WIN_POP_SCALE = 1.22F;

    /**
     * tick counts spin ticks and closeTick counts ticks since finishing; neither is reset while
     * the screen is open.
     */
    private int tick;
    private int closeTick;
    /**
     * Highest tray index a pass sound has played for; it starts at 0, so the first item never
     * sounds.
     */
    private int lastSoundIndex;
    private boolean finishSent;
    /**
     * Set only in sendFinish, so closing mid-spin leaves this null and removed() clears nothing.
     */
    private UUID finishedRollId;

    public LootBoxScreen(LootBoxMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 168);
        // Puts the inventory label just below the 71-pixel tray strip drawn in extractBackground.
        this.inventoryLabelY = 75;
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // With no roll, neither counter moves, so the tray stays still until roll data is present.
        if (!LootBoxClientData.hasRoll()) {
            return;
        }
        if (finishSent) {
            closeTick++;
            if (closeTick >= AUTO_CLOSE_TICKS) {
                onClose();
            }
            return;
        }
        tick++;
        playPassSoundIfNeeded();
        // For example, a duration of 60 finishes on the 60th spin tick.
        if (tick >= LootBoxClientData.durationTicks()) {
            sendFinish();
        }
    }

    @Override
    public void removed() {
        if (finishedRollId != null) {
            LootBoxClientData.clear(finishedRollId);
        }
        super.removed();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractBackground(graphics, mouseX, mouseY, tickDelta);
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        // The top 71 rows come from the custom empty texture; below them, rows from 126 down of
        // generic_54 supply the player inventory section.
        graphics.blit(RenderPipelines.GUI_TEXTURED, EMPTY_CONTAINER_BACKGROUND, left, top, 0.0F, 0.0F, imageWidth, 71, 256, 256);
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, left, top + 71, 0.0F, 126.0F, imageWidth, 96, 256, 256);
        renderTraySlots(graphics, left, top);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT_COLOR);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT_COLOR);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        // Fireworks are drawn before the tray items, so the items stay on top.
        if (finishSent && LootBoxClientData.jackpot()) {
            renderJackpotFireworks(graphics);
        }
        renderTrayItems(graphics, tickDelta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Right button (1) skips the spin: the first click jumps to the end and finishes, a click
        // after finishing closes the screen.
        if (click.button() == 1 && LootBoxClientData.hasRoll()) {
            if (finishSent) {
                onClose();
                return true;
            }
            // Pinning tick to the duration keeps the spin looking complete even if sendFinish
            // returns early because there is no roll id.
            tick = LootBoxClientData.durationTicks();
            sendFinish();
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    private void renderTraySlots(GuiGraphicsExtractor graphics, int left, int top) {
        for (int i = 0; i < 5; i++) {
            // Offsets for i = 0..4 are -48, -24, 0, 24, 48, minus 9 to centre an 18-pixel slot;
            // for example, i = 2 gives left + 79.
            int x = left + TRAY_CENTER_X + (i - 2) * SLOT_SPACING - SLOT_SIZE / 2;
            int y = top + TRAY_Y;
            graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, x - 1, y - 1, 7.0F, 17.0F, SLOT_SIZE, SLOT_SIZE, 256, 256);
        }
        // Gold one-pixel frame two pixels outside the centre slot, 22 pixels square, built from
        // four thin fills: top, bottom, left and right.
        int centerX = left + TRAY_CENTER_X - SLOT_SIZE / 2 - 2;
        int centerY = top + TRAY_Y - 2;
        graphics.fill(centerX, centerY, centerX + SLOT_SIZE + 4, centerY + 1, 0xFFFFD36A);
        graphics.fill(centerX, centerY + SLOT_SIZE + 3, centerX + SLOT_SIZE + 4, centerY + SLOT_SIZE + 4, 0xFFFFD36A);
        graphics.fill(centerX, centerY, centerX + 1, centerY + SLOT_SIZE + 4, 0xFFFFD36A);
        graphics.fill(centerX + SLOT_SIZE + 3, centerY, centerX + SLOT_SIZE + 4, centerY + SLOT_SIZE + 4, 0xFFFFD36A);
    }

    private void renderTrayItems(GuiGraphicsExtractor graphics, float tickDelta) {
        List<ItemStack> tray = LootBoxClientData.tray();
        if (tray.isEmpty()) {
            return;
        }

        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        float offsetSlots = animatedOffset(tickDelta);

        for (int i = 0; i < tray.size(); i++) {
            float visual = i - offsetSlots;
            // Only items within three slots of the centre are drawn; at offset 5.4 that is indices
            // 3 to 8 (visual -2.4 to 2.6).
            if (visual < -3.0F || visual > 3.0F) {
                continue;
            }
            // Subtracting 8 centres the 16-pixel item on its slot.
            int x = Math.round(left + TRAY_CENTER_X + visual * SLOT_SPACING - 8.0F);
            int y = top + TRAY_Y + 1;
            renderTrayItem(graphics, tray.get(i), x, y, i == LootBoxClientData.winningIndex());
        }
    }

    private void renderTrayItem(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, boolean winningItem) {
        float scale = winningItem && finishSent ? winningScale() : 1.0F;
        if (scale <= 1.0F) {
            graphics.item(stack, x, y);
            return;
        }

        graphics.pose().pushMatrix();
        // Translating to the item's middle and drawing at -8,-8 makes it grow evenly about its
        // centre.
        graphics.pose().translate(x + 8, y + 8);
        graphics.pose().scale(scale, scale);
        graphics.item(stack, -8, -8);
        graphics.pose().popMatrix();
    }

    private float winningScale() {
        // Cubic ease-out over the first 10 close ticks: at closeTick 5, progress is 0.5, eased is
        // 0.875 and scale is about 1.19; from tick 10 on, it holds at 1.22.
        float progress = Math.min(1.0F, closeTick / (float) WIN_POP_TICKS);
        float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0);
        return 1.0F + (WIN_POP_SCALE - 1.0F) * eased;
    }

    private void sendFinish() {
        // Makes finishing one-shot, so the timer and a click cannot both send the packet.
        if (finishSent) {
            return;
        }
        UUID rollId = LootBoxClientData.rollId();
        // Without an id nothing is sent and finishSent stays false, so the next tick tries again.
        if (rollId == null) {
            return;
        }
        finishSent = true;
        closeTick = 0;
        finishedRollId = rollId;
        ClientPlayNetworking.send(new LootBoxFinishC2SPacket(rollId));
        if (LootBoxClientData.jackpot()) {
            playJackpotSound();
        }
    }

    private float animatedOffset(float tickDelta) {
        // tickDelta smooths motion between ticks, and after finishing progress is fixed at 1. For
        // example, with winning index 20 at half the duration, eased is 0.875 and the offset is
        // 17.5.
        float progress = finishSent ? 1.0F : Math.min(1.0F, (tick + tickDelta) / LootBoxClientData.durationTicks());
        float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0);
        return LootBoxClientData.winningIndex() * eased;
    }

    private void playPassSoundIfNeeded() {
        // Clamped to 0..winningIndex, the sound plays only when the rounded offset rises, so
        // skipping several items in one tick plays a single sound.
        int index = Math.min(LootBoxClientData.winningIndex(), Math.max(0, Math.round(animatedOffset(0.0F))));
        if (index <= lastSoundIndex) {
            return;
        }
        lastSoundIndex = index;
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(BriviBexSounds.LOOT_BOX_SLOT, 1.0F, 0.32F));
        }
    }

    private void playJackpotSound() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(BriviBexSounds.LOOT_BOX_JACKPOT, 1.0F, 0.80F));
        }
    }

    private void renderJackpotFireworks(GuiGraphicsExtractor graphics) {
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        int centerX = left + TRAY_CENTER_X;
        int centerY = top + TRAY_Y + SLOT_SIZE / 2;
        int[] colors = {0xFFFFD36A, 0xFFFF6A6A, 0xFF7AE7FF, 0xFF9DFF8A, 0xFFFFFFFF};

        // Fourteen evenly spaced rays turn 0.28 radians per close tick; each radius cycles through
        // 13 to 19, shifted by the ray index, and the vertical is squashed by 0.55 into an
        // ellipse.
        for (int ray = 0; ray < 14; ray++) {
            double angle = closeTick * 0.28 + ray * Math.PI * 2.0 / 14.0;
            int radius = 13 + ((closeTick + ray) % 7);
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius * 0.55);
            int color = colors[ray % colors.length];
            graphics.fill(x, y, x + 2, y + 2, color);
        }
    }
}
