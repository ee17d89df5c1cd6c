/*
 * Client screen for the sell-chest menu. It draws a custom four-row top texture, with the vanilla
 * inventory band copied under it. Labels show the title, the stored remainder aligned right and a
 * fixed output caption. Price tooltips appear only on slots that the menu reports as sale inputs,
 * and prices come from SellPriceClientData with durability scaling.
 */
package com.brivibex.client.screen;

import com.brivibex.client.sell.SellPriceClientData;
import com.brivibex.menu.SellChestMenu;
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

public final class SellChestScreen extends AbstractContainerScreen<SellChestMenu> {
    private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath(
            "brivibex", "textures/gui/container/sell_chest.png");
    private static final Identifier CHEST_BACKGROUND = Identifier.withDefaultNamespace(
            "textures/gui/container/generic_54.png");

    /**
     * The four rows make the custom top piece 4 * 18 + 17 = 89 pixels tall.
     */
    private static final int TOP_ROWS = 4;

    public SellChestScreen(SellChestMenu menu, Inventory inventory, Component title) {
        // A height of 186 fits the 89-pixel top piece plus the 96-pixel inventory band.
        super(menu, inventory, title, 176, 186);
        // Hides the vanilla inventory label by moving it far off-panel.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractBackground(graphics, mouseX, mouseY, tickDelta);
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        int topHeight = TOP_ROWS * 18 + 17;
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, left, top, 0, 0, imageWidth, topHeight, 256, 256);
        // The inventory band comes from the vanilla 54-slot texture at y 126, not from the custom
        // texture, and starts right where the 89-pixel top ends.
        graphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_BACKGROUND, left, top + topHeight,
                0, 126, imageWidth, 96, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        String remainder = Component.translatable(
                "screen.brivibex.sell.remainder_short",
                SellValue.formatMicroStags(menu.remainderMicroStags())).getString();
        graphics.text(font, remainder,
                imageWidth - 8 - font.width(remainder), titleLabelY, 0xFF606060, false);
        // Fixed at y 78, which lies inside the 89-pixel custom top piece.
        graphics.text(font, Component.translatable("screen.brivibex.sell.output"),
                8, 78, 0xFF606060, false);
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        // The index is -1 when nothing is hovered, and indexOf also yields -1 for a slot not in
        // the list. menu.isSaleInputSlot decides whether the price lines are added.
        int menuIndex = hoveredSlot == null ? -1 : menu.slots.indexOf(hoveredSlot);
        if (!menu.isSaleInputSlot(menuIndex)) {
            // Slots that are not sale inputs keep only the vanilla tooltip.
            return tooltip;
        }
        SellPriceClientData.Entry entry = SellPriceClientData.entry(stack);
        long each = SellPriceClientData.adjustedUnitMicroStags(stack);
        // An entry can exist while the adjusted price is 0 (a fully worn item), so both checks are
        // needed before prices are shown.
        if (entry != null && each > 0L) {
            tooltip.add(Component.translatable(
                    "tooltip.brivibex.sell.each", SellValue.formatMicroStags(each)));
            tooltip.add(Component.translatable(
                    "tooltip.brivibex.sell.stack",
                    SellValue.formatMicroStags(each * stack.getCount())));
        } else {
            tooltip.add(Component.translatable("tooltip.brivibex.sell.unsellable"));
        }
        return tooltip;
    }
}
