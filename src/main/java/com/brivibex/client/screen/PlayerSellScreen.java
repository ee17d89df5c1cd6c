/*
 * Client screen for a three-row sell menu. The background is the top of the vanilla 54-slot chest
 * texture cut off after three slot rows, with the player-inventory band placed directly below it.
 * The title row shows the menu's stored remainder, right-aligned. Under the grid, a preview line
 * gives the payout that the 27 sell slots plus that remainder would produce, re-summed on every
 * label draw by previewPayout and worded by previewLine. Item tooltips gain per-item and per-stack
 * prices from SellPriceClientData, or an unsellable note.
 */
package com.brivibex.client.screen;

import com.brivibex.client.sell.SellPriceClientData;
import com.brivibex.menu.PlayerSellMenu;
import com.brivibex.sell.CurrencyPayout;
import com.brivibex.sell.SellValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class PlayerSellScreen extends AbstractContainerScreen<PlayerSellMenu> {
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");

    /**
     * Each slot row is 18 pixels and the title header is 17, so the top piece is 3 * 18 + 17 = 71
     * pixels tall; this sum recurs below.
     */
    private static final int ROWS = 3;

    public PlayerSellScreen(PlayerSellMenu menu, Inventory inventory, Component title) {
        // A height of 168 leaves room for the 71-pixel top piece plus the 96-pixel inventory band
        // drawn under it.
        super(menu, inventory, title, 176, 168);
        // Pushes the vanilla inventory label far out of view, since the preview line is drawn in
        // that area instead.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractBackground(graphics, mouseX, mouseY, tickDelta);
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        // Copies texture rows 0 to 70 (the header and three slot rows), then takes the inventory
        // band from texture y 126 and places it flush under the cropped grid.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, left, top, 0, 0, imageWidth, ROWS * 18 + 17, 256, 256);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, left, top + ROWS * 18 + 17,
                0, 126, imageWidth, 96, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        String stored = Component.translatable(
                "screen.brivibex.sell.remainder_short",
                SellValue.formatMicroStags(menu.remainderMicroStags())).getString();
        // The x position is imageWidth - 8 - textWidth, so the text's right edge sits 8 pixels in
        // from the panel edge.
        graphics.text(font, stored,
                imageWidth - 8 - font.width(stored), titleLabelY, 0xFF606060, false);
        CurrencyPayout preview = previewPayout();
        var line = previewLine(preview);
        // y = 71 + 3 = 74, just below the third slot row.
        graphics.text(font, line, 8, ROWS * 18 + 17 + 3, 0xFF606060, false);
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        SellPriceClientData.Entry entry = SellPriceClientData.entry(stack);
        // The unit price is already scaled by durability, so an item can have a price entry and
        // still come back as 0; that case also falls to the unsellable line.
        long each = SellPriceClientData.adjustedUnitMicroStags(stack);
        if (entry != null && each > 0L) {
            tooltip.add(Component.translatable(
                    "tooltip.brivibex.sell.each", SellValue.formatMicroStags(each)));
            // The stack value is the unit price times the count: for example, 2000 micro-stags
            // times 16 items gives 32000.
            tooltip.add(Component.translatable(
                    "tooltip.brivibex.sell.stack",
                    SellValue.formatMicroStags(each * stack.getCount())));
        } else {
            tooltip.add(Component.translatable("tooltip.brivibex.sell.unsellable"));
        }
        return tooltip;
    }

    private CurrencyPayout previewPayout() {
        long total = menu.remainderMicroStags();
        // Scans menu slots 0 through 26 (ROWS * 9). Unpriced stacks add 0 because
        // adjustedUnitMicroStags returns 0 for them.
        for (int index = 0; index < ROWS * 9; index++) {
            ItemStack stack = menu.slots.get(index).getItem();
            total += SellPriceClientData.adjustedUnitMicroStags(stack) * stack.getCount();
        }
        return CurrencyPayout.fromMicroStags(total);
    }

    /**
     * There are four cases. With no whole coins, the line shows either the fraction alone or
     * "none". With coins, it shows the coins with or without the leftover fraction.
     */
    private static Component previewLine(CurrencyPayout payout) {
        boolean hasRemainder = payout.remainderMicroStags() > 0L;
        if (!payout.hasCoins()) {
            return hasRemainder
                    ? Component.translatable("screen.brivibex.sell.preview_fraction_only",
                    SellValue.formatMicroStags(payout.remainderMicroStags()))
                    : Component.translatable("screen.brivibex.sell.preview_none");
        }
        return hasRemainder
                ? Component.translatable("screen.brivibex.sell.preview_with_remainder",
                payout.displayShort(), SellValue.formatMicroStags(payout.remainderMicroStags()))
                : Component.translatable("screen.brivibex.sell.preview", payout.displayShort());
    }
}
