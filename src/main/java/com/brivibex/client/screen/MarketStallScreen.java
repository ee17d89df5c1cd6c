/*
 * Draws the buyer view of a market stall and turns clicks into buy or return requests to the
 * server. The panel is built from two textures plus five slot frames. Listing data is read on
 * every frame and every click from MarketStallClientData.view(), so when that is null only the two
 * titles are drawn and clicks go to the base container screen. Prices and the return button are
 * drawn as labels in panel-relative coordinates, while sold-out text and all hit tests use
 * absolute screen coordinates offset by the centered panel origin. A static flag follows whether a
 * stall screen is currently shown.
 */
package com.brivibex.client.screen;

import com.brivibex.client.market.MarketStallClientData;
import com.brivibex.market.MarketStallView;
import com.brivibex.menu.MarketStallBuyerMenu;
import com.brivibex.network.MarketStallBuyC2SPacket;
import com.brivibex.network.MarketStallOpenC2SPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MarketStallScreen extends AbstractContainerScreen<MarketStallBuyerMenu> {
    private static final Identifier CONTAINER_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final Identifier EMPTY_CONTAINER_BACKGROUND = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/guicontainer_empty.png");
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Static, so it reports whether any stall screen is shown, not this instance; it is set in
     * added() and cleared in removed().
     */
    private static boolean open;

    public MarketStallScreen(MarketStallBuyerMenu menu, Inventory playerInventory, Component title) {
        // The panel is 176 by 168; the player-inventory label at y 75 sits just below the 71-pixel
        // top section drawn in extractBackground.
        super(menu, playerInventory, title, 176, 168);
        this.inventoryLabelY = 75;
    }

    public static boolean isOpen() {
        return open;
    }

    @Override
    public void added() {
        open = true;
        super.added();
    }

    @Override
    public void removed() {
        open = false;
        super.removed();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractBackground(graphics, mouseX, mouseY, tickDelta);
        // The panel is centered, and the background is stacked from two sources: rows 0 to 70 of
        // the empty container texture, then 96 rows of generic_54 taken from v 126 and placed at
        // top + 71, giving 167 drawn rows.
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                EMPTY_CONTAINER_BACKGROUND,
                left,
                top,
                0.0F,
                0.0F,
                this.imageWidth,
                71,
                256,
                256
        );
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                CONTAINER_BACKGROUND,
                left,
                top + 71,
                0.0F,
                126.0F,
                this.imageWidth,
                96,
                256,
                256
        );

        // Each listing gets an 18 by 18 slot frame cut from generic_54 at (7, 17), shifted one
        // pixel up and left of the slot position so the 16-pixel item sits inside its border; row
        // y 24 must match the hit test in mouseClicked.
        for (int i = 0; i < 5; i++) {
            int slotX = left + MarketStallBuyerMenu.listingSlotX(i) - 1;
            int slotY = top + 24 - 1;
            graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, slotX, slotY, 7.0F, 17.0F, 18, 18, 256, 256);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT_COLOR);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT_COLOR);

        // Everything after the titles depends on the synced stall view; with no view yet, neither
        // the return button nor the prices are drawn.
        MarketStallView view = MarketStallClientData.view();
        if (view == null) {
            return;
        }
        if (view.memberView()) {
            renderReturnButton(graphics);
        }
        if (view.adminTrader()) {
            graphics.text(this.font, Component.translatable("screen.brivibex.market.admin_trader"), 6, 5, 0xFFFFD36A);
        }
        // At most five listings are shown, even if the view holds more; unlisted entries leave
        // their slot without a price.
        for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
            MarketStallView.ListingView listing = view.listings().get(i);
            if (!listing.listed()) {
                continue;
            }
            int slotX = MarketStallBuyerMenu.listingSlotX(i);
            renderPrice(graphics, listing, slotX, 48);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        // Sold-out text is drawn after the base screen so it lies over the slot contents rather
        // than under them.
        renderSoldOutOverlays(graphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean buttonDown) {
        int mouseX = (int) click.x();
        int mouseY = (int) click.y();

        MarketStallView view = MarketStallClientData.view();
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;
        // The return button is tested first, and only for member views, so a click on it never
        // reaches the listing or slot handling.
        if (view != null && view.memberView() && handleReturnClick(mouseX, mouseY, left, top)) {
            return true;
        }

        // Only the left button (0) buys. A click inside a listing frame is always consumed and
        // returns true, even when nothing is bought, so the base screen never handles that slot.
        if (view != null && click.button() == 0) {
            for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
                int slotX = left + MarketStallBuyerMenu.listingSlotX(i) - 1;
                int slotY = top + 24 - 1;
                if (inside(mouseX, mouseY, slotX, slotY, 18, 18)) {
                    MarketStallView.ListingView listing = view.listings().get(i);
                    // A purchase is sent only for a listed entry with stock (or infinite stock)
                    // once the view reports its listings as confirmed; the packet carries the
                    // stall position, the listing index i and 1.
                    if (listing.listed() && (listing.infiniteStock() || listing.stock() > 0) && view.listingsConfirmed()) {
                        playButtonClickSound();
                        ClientPlayNetworking.send(new MarketStallBuyC2SPacket(view.pos(), i, 1));
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(click, buttonDown);
    }

    /**
     * Centers the amount text and the 16-pixel currency icon together under the slot: the total
     * width is the text width plus 18 (2-pixel gap plus icon). For a text width of 12, priceWidth
     * is 30 and x = slotX + 9 - 15 = slotX - 6, so the icon starts at slotX + 8.
     */
    private void renderPrice(GuiGraphicsExtractor graphics, MarketStallView.ListingView listing, int slotX, int y) {
        String amount = String.valueOf(listing.amount());
        int textWidth = this.font.width(amount);
        int priceWidth = textWidth + 18;
        int x = slotX + 9 - priceWidth / 2;
        graphics.text(this.font, Component.literal(amount), x, y + 4, TEXT_COLOR);
        graphics.item(new ItemStack(listing.currency().item()), x + textWidth + 2, y);
        if (listing.infiniteStock()) {
            // With y at 48 the infinity mark lands at y 29, inside the slot frame near its right
            // edge, not beside the price.
            graphics.text(this.font, Component.literal("∞"), slotX + 14, y - 19, 0xFFFFD36A);
        }
    }

    private void renderSoldOutOverlays(GuiGraphicsExtractor graphics) {
        MarketStallView view = MarketStallClientData.view();
        if (view == null) {
            return;
        }
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;
        for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
            MarketStallView.ListingView listing = view.listings().get(i);
            // Only listed, finite entries whose stock is zero or below get the sold-out mark.
            if (!listing.listed() || listing.infiniteStock() || listing.stock() > 0) {
                continue;
            }
            renderSoldOut(graphics, left + MarketStallBuyerMenu.listingSlotX(i), top + 24);
        }
    }

    private void renderSoldOut(GuiGraphicsExtractor graphics, int slotX, int slotY) {
        Component sold = Component.translatable("screen.brivibex.market.sold");
        // Centers the translated text on the 18-pixel slot by subtracting half its width from the
        // slot center at slotX + 9.
        int x = slotX + 9 - this.font.width(sold) / 2;
        graphics.text(this.font, sold, x, slotY + 5, 0xFFFF7777);
    }

    private void renderReturnButton(GuiGraphicsExtractor graphics) {
        // A 26 by 18 button at the panel's top-right corner, 30 pixels from the right edge;
        // handleReturnClick must test the same rectangle plus the panel origin.
        int x = this.imageWidth - 30;
        int y = 4;
        graphics.fill(x, y, x + 26, y + 18, 0xFFE0E0E0);
        graphics.fill(x, y, x + 26, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y + 17, x + 26, y + 18, 0xFF777777);
        graphics.fill(x, y, x + 1, y + 18, 0xFFFFFFFF);
        graphics.fill(x + 25, y, x + 26, y + 18, 0xFF777777);
        // The light top and left edges with dark bottom and right edges give a raised look behind
        // the ">" glyph.
        graphics.text(this.font, Component.literal(">"), x + 10, y + 5, 0xFFFFFFFF);
    }

    private boolean handleReturnClick(int mouseX, int mouseY, int left, int top) {
        int x = left + this.imageWidth - 30;
        int y = top + 4;
        if (!inside(mouseX, mouseY, x, y, 26, 18)) {
            return false;
        }

        // The view is read again here because the button is drawn and clicked on different passes,
        // and its position is needed for the packet.
        MarketStallView view = MarketStallClientData.view();
        if (view == null) {
            return false;
        }
        playButtonClickSound();
        // The cursor state is captured before the open request is sent, so it is recorded before
        // the server sends a new screen.
        MarketStallCursorState.capture(this.minecraft);
        ClientPlayNetworking.send(new MarketStallOpenC2SPacket(view.pos(), true));
        return true;
    }

    private boolean inside(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Half-open on both axes: with x 10 and w 18, mouse x 10 through 27 counts as inside, 28
        // does not.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void playButtonClickSound() {
        // The client instance can be null before the screen is initialised, so the sound is
        // skipped instead of failing.
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }
}
