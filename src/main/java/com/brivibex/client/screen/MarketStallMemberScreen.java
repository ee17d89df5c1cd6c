/*
 * Draws and handles input for a market stall container screen that switches between a member
 * layout and a buyer-style preview, chosen by the buyMode flag. In member mode, up to five listing
 * rows from MarketStallClientData.view() get a currency dropdown, minus and plus price controls
 * and a sell toggle, and each click is forwarded to the server as an inventory button id on this
 * menu. The back button sends MarketStallOpenC2SPacket and switches to buy mode, where listings
 * are drawn as slots that send MarketStallBuyC2SPacket, and the return button switches back on the
 * client alone. openCurrencyListing records which row's dropdown is open and is cleared by
 * member-mode clicks that land outside the dropdown. Buy mode centres a 176-wide layout, so its
 * mouse handlers move leftPos for the length of each base-class call.
 */
package com.brivibex.client.screen;

import com.brivibex.client.market.MarketStallClientData;
import com.brivibex.market.MarketCurrency;
import com.brivibex.market.MarketStallView;
import com.brivibex.menu.MarketStallBuyerMenu;
import com.brivibex.menu.MarketStallMenu;
import com.brivibex.network.MarketStallBuyC2SPacket;
import com.brivibex.network.MarketStallOpenC2SPacket;

import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketStallMemberScreen extends AbstractContainerScreen<MarketStallMenu> {
    /**
     * Supplies the top rows, the player-inventory half (from v 126) and the 18 px slot frame at u
     * 7, v 17.
     */
    private static final Identifier CONTAINER_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    /**
     * Blank panel that replaces the storage rows in buy mode.
     */
    private static final Identifier EMPTY_CONTAINER_BACKGROUND = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/guicontainer_empty.png");
    /**
     * Member-mode offsets are relative to the GUI origin; extractLabels draws with them as they
     * are, while the click handlers add left and top.
     */
    private static final int LISTING_PANEL_X = 180;
    /**
     * Negative, so the listings title sits four pixels above the GUI's top edge.
     */
    private static final int LISTING_TITLE_Y = -4;
    private static final int LISTING_PANEL_WIDTH = 110;
    private static final int LISTING_PANEL_HEIGHT = 166;
    /**
     * The 32 px dropdown button holds the currency icon at +1 and the "v" marker at +23.
     */
    private static final int CURRENCY_DROPDOWN_X = 214;
    private static final int CURRENCY_DROPDOWN_WIDTH = 32;
    private static final int CURRENCY_DROPDOWN_HEIGHT = 18;
    /**
     * Serves as both the width and the per-option height of the open column, so n currencies give
     * a column n*18+2 tall.
     */
    private static final int CURRENCY_OPTION_WIDTH = 18;
    /**
     * The minus sign sits at 254, the amount at 264, and the plus sign PRICE_UP_GAP past the
     * amount's rendered width (see priceUpX).
     */
    private static final int PRICE_DOWN_X = 254;
    private static final int PRICE_AMOUNT_X = 264;
    private static final int PRICE_UP_GAP = 5;
    /**
     * Vertical text offset inside a row; it also places the 8x8 price-control hit boxes.
     */
    private static final int PRICE_Y_OFFSET = 5;
    /**
     * Confirm spans x 188 to 244 and back spans 250 to 272, both at y 144 to 160, below the last
     * row, which ends at 138.
     */
    private static final int CONFIRM_BUTTON_X = 188;
    private static final int CONFIRM_BUTTON_Y = 144;
    private static final int CONFIRM_BUTTON_WIDTH = 56;
    private static final int CONFIRM_BUTTON_HEIGHT = 16;
    private static final int BACK_BUTTON_X = 250;
    private static final int BACK_BUTTON_Y = 144;
    private static final int BACK_BUTTON_WIDTH = 22;
    private static final int BACK_BUTTON_HEIGHT = 16;
    private static final int LABEL_COLOR = 0xFF404040;
    private static final int LISTING_TEXT_COLOR = 0xFFFFFFFF;
    private static final int INACTIVE_ICON_COLOR = 0xFF7A7A7A;
    /**
     * -1 means no dropdown is open; otherwise it is the row index (0 to 4) whose currency column
     * is shown and hit-tested.
     */
    private int openCurrencyListing = -1;
    /**
     * Set by the back button and cleared by the return button; every render and mouse handler
     * branches on it.
     */
    private boolean buyMode;

    public MarketStallMemberScreen(MarketStallMenu menu, Inventory playerInventory, Component title) {
        // 308 wide so the 110-wide listing panel at x 180 fits beside the 176-wide chest
        // background; buy mode ignores this width and centres on 176.
        super(menu, playerInventory, title, 308, 168);
        // 74 is the 71 px storage band plus 3, placing the inventory label just under the top
        // section.
        inventoryLabelY = 74;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        super.extractBackground(graphics, mouseX, mouseY, tickDelta);
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        // 71 px is the chest texture's 17 px header plus three 18 px rows; the 96 px inventory
        // section below it starts at v 126.
        int storageHeight = 71;
        if (buyMode) {
            // Buy mode centres on its own 176 px width instead of imageWidth, matching
            // buyModeLeft.
            int buyLeft = (width - 176) / 2;
            graphics.blit(RenderPipelines.GUI_TEXTURED, EMPTY_CONTAINER_BACKGROUND, buyLeft, top, 0.0F, 0.0F, 176, 71, 256, 256);
            graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, buyLeft, top + 71, 0.0F, 126.0F, 176, 96, 256, 256);
            return;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, left, top, 0.0F, 0.0F, 176, storageHeight, 256, 256);
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, left, top + storageHeight, 0.0F, 126.0F, 176, 96, 256, 256);
        if (!buyMode) {
            int panelX = left + LISTING_PANEL_X;
            int panelY = top;
            graphics.fill(panelX, panelY, panelX + LISTING_PANEL_WIDTH, panelY + LISTING_PANEL_HEIGHT, 0xFFC6C6C6);
            graphics.outline(panelX, panelY, LISTING_PANEL_WIDTH, LISTING_PANEL_HEIGHT, 0xFF555555);
            // One frame per listing row, offset by one pixel up and left so the 18 px frame
            // surrounds the 16 px area at (188, 8 + i*28).
            for (int i = 0; i < 5; i++) {
                int slotX = left + 188 - 1;
                int slotY = top + 8 + i * 28 - 1;
                graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, slotX, slotY, 7.0F, 17.0F, 18, 18, 256, 256);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Buy mode draws its labels itself in renderBuyModeScreen, at absolute positions.
        if (buyMode) {
            return;
        }
        super.extractLabels(graphics, mouseX, mouseY);
        graphics.text(font, Component.translatable("screen.brivibex.market.listings"), LISTING_PANEL_X, LISTING_TITLE_Y, LISTING_TEXT_COLOR);
        MarketStallView view = MarketStallClientData.view();
        // Without a member view only the titles appear; no rows, confirm button or back button are
        // drawn.
        if (view == null || !view.memberView()) {
            return;
        }
        if (view.adminTrader()) {
            graphics.text(font, Component.translatable("screen.brivibex.market.admin_trader"), 4, 4, 0xFFFFD36A);
        }
        // Capped at five rows to match the five frames; row i sits at y 8 + i*28, that is 8, 36,
        // 64, 92 and 120.
        for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
            MarketStallView.ListingView listing = view.listings().get(i);
            int y = 8 + i * 28;
            String amount = String.valueOf(listing.amount());
            renderCurrencyDropdown(graphics, listing.currency(), CURRENCY_DROPDOWN_X, y);
            graphics.text(font, Component.literal("-"), PRICE_DOWN_X, y + PRICE_Y_OFFSET, LISTING_TEXT_COLOR);
            graphics.text(font, Component.literal(amount), PRICE_AMOUNT_X, y + PRICE_Y_OFFSET, LISTING_TEXT_COLOR);
            graphics.text(font, Component.literal("+"), priceUpX(amount), y + PRICE_Y_OFFSET, LISTING_TEXT_COLOR);
        }
        // This call also draws the back button, so both buttons appear only on this member-view
        // path.
        renderConfirmButton(graphics, view.listingsConfirmed());
        // Drawn last so the open column overlays the rows and buttons beneath it.
        renderOpenCurrencyDropdown(graphics, view);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean buttonDown) {
        int mouseX = (int) click.x();
        int mouseY = (int) click.y();
        int left = (width - imageWidth) / 2;
        int top = (height - imageHeight) / 2;
        // Overlay clicks are tried first; anything else reaches the base class with leftPos moved
        // so slot hit tests match where buy mode draws the slots.
        if (buyMode) {
            left = buyModeLeft();
            return handleBuyModeClick(mouseX, mouseY, click.button(), left, top)
                    || withBuyModeOrigin(() -> super.mouseClicked(click, buttonDown));
        }
        // The open column can overlap lower rows' dropdown buttons and the confirm button, so
        // testing it first lets an option click win.
        if (handleCurrencyDropdownClick(mouseX, mouseY, left, top)) {
            return true;
        }
        if (clickBackButton(mouseX, mouseY, left, top)) {
            return true;
        }
        if (clickConfirmButton(mouseX, mouseY, left, top)) {
            return true;
        }
        MarketStallView view = MarketStallClientData.view();
        // With no view, all five rows are still hit-tested, using an empty amount string, so the
        // plus box sits at 264 plus that string's width plus 5.
        int listingCount = view == null ? 5 : Math.min(view.listings().size(), 5);
        for (int i = 0; i < listingCount; i++) {
            int y = top + 8 + i * 28;
            // Row i's minus control sends id i*4+2 and its plus control sends i*4+3; for row 1
            // those are 6 and 7.
            if (clickPriceControl(mouseX, mouseY, left + PRICE_DOWN_X, y + PRICE_Y_OFFSET, i * 4 + 2)) {
                openCurrencyListing = -1;
                return true;
            }
            // The plus position depends on the amount's width, so it is computed exactly as in
            // extractLabels to keep the hit box under the drawn sign.
            String amount = view == null ? "" : String.valueOf(view.listings().get(i).amount());
            if (clickPriceControl(mouseX, mouseY, left + priceUpX(amount), y + PRICE_Y_OFFSET, i * 4 + 3)) {
                openCurrencyListing = -1;
                return true;
            }
        }
        // Any click that reaches this point closes the dropdown before default container handling.
        openCurrencyListing = -1;
        return super.mouseClicked(click, buttonDown);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dragX, double dragY) {
        // Drags in buy mode use the shifted origin so slot dragging lines up with the centred
        // layout.
        if (buyMode) {
            return withBuyModeOrigin(() -> super.mouseDragged(click, dragX, dragY));
        }
        return super.mouseDragged(click, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (buyMode) {
            int mouseX = (int) click.x();
            int mouseY = (int) click.y();
            int left = buyModeLeft();
            int top = (height - imageHeight) / 2;
            // Releases in the upper 71 px band are consumed, as handleBuyModeClick consumes clicks
            // there, so the base class never sees them.
            if (isBuyModeOverlayArea(mouseX, mouseY, left, top)) {
                return true;
            }
            return withBuyModeOrigin(() -> super.mouseReleased(click));
        }
        return super.mouseReleased(click);
    }

    private void renderCurrencyDropdown(GuiGraphicsExtractor graphics, MarketCurrency currency, int x, int y) {
        graphics.fill(x, y, x + CURRENCY_DROPDOWN_WIDTH, y + CURRENCY_DROPDOWN_HEIGHT, 0xFFE0E0E0);
        graphics.outline(x, y, CURRENCY_DROPDOWN_WIDTH, CURRENCY_DROPDOWN_HEIGHT, 0xFF555555);
        // Shows the listing's current currency item at the button's left edge.
        graphics.item(new ItemStack(currency.item()), x + 1, y + 1);
        graphics.text(font, Component.literal("v"), x + CURRENCY_DROPDOWN_WIDTH - 9, y + PRICE_Y_OFFSET, LISTING_TEXT_COLOR);
    }

    private void renderConfirmButton(GuiGraphicsExtractor graphics, boolean confirmed) {
        // A confirmed state uses a green fill with lighter top and darker bottom edges and a check
        // icon; otherwise it is grey with a dimmed X icon.
        int fill = confirmed ? 0xFF74A45D : 0xFFE0E0E0;
        int topLine = confirmed ? 0xFFA8D38F : 0xFFFFFFFF;
        int bottomLine = confirmed ? 0xFF3F6E35 : 0xFF777777;
        renderBeveledButton(graphics, CONFIRM_BUTTON_X, CONFIRM_BUTTON_Y, CONFIRM_BUTTON_WIDTH, CONFIRM_BUTTON_HEIGHT, fill, topLine, bottomLine);
        if (confirmed) {
            drawCheckIcon(graphics, CONFIRM_BUTTON_X + 5, CONFIRM_BUTTON_Y + 4, LISTING_TEXT_COLOR);
            graphics.text(font, Component.translatable("screen.brivibex.market.sell"), CONFIRM_BUTTON_X + 20, CONFIRM_BUTTON_Y + 4, LISTING_TEXT_COLOR);
        } else {
            drawXIcon(graphics, CONFIRM_BUTTON_X + 5, CONFIRM_BUTTON_Y + 4, INACTIVE_ICON_COLOR);
            graphics.text(font, Component.translatable("screen.brivibex.market.sell"), CONFIRM_BUTTON_X + 20, CONFIRM_BUTTON_Y + 4, LISTING_TEXT_COLOR);
        }
        renderBackButton(graphics);
    }

    private void renderBackButton(GuiGraphicsExtractor graphics) {
        renderBeveledButton(graphics, BACK_BUTTON_X, BACK_BUTTON_Y, BACK_BUTTON_WIDTH, BACK_BUTTON_HEIGHT, 0xFFE0E0E0, 0xFFFFFFFF, 0xFF777777);
        graphics.text(font, Component.literal("<"), BACK_BUTTON_X + 8, BACK_BUTTON_Y + 4, LISTING_TEXT_COLOR);
    }

    private boolean clickBackButton(int mouseX, int mouseY, int left, int top) {
        int x = left + BACK_BUTTON_X;
        int y = top + BACK_BUTTON_Y;
        // Requires a player before acting; a click outside the box or with no player returns false
        // and the caller moves on to the confirm check.
        if (mouseX >= x && mouseX < x + BACK_BUTTON_WIDTH && mouseY >= y && mouseY < y + BACK_BUTTON_HEIGHT && minecraft != null && minecraft.player != null) {
            MarketStallView view = MarketStallClientData.view();
            // Without a view there is no stall position to send, so the click falls through to the
            // confirm and price checks.
            if (view == null) {
                return false;
            }
            openCurrencyListing = -1;
            playButtonClickSound();
            // The mode flips at once on the client, before any server response, and the dropdown
            // is cleared so it cannot reopen in member mode.
            buyMode = true;
            ClientPlayNetworking.send(new MarketStallOpenC2SPacket(view.pos(), true));
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        // Buy mode skips the base rendering entirely, so everything in that layout, including
        // inventory items and the carried stack, is drawn by renderBuyModeScreen.
        if (buyMode) {
            renderBuyModeScreen(graphics, mouseX, mouseY);
            return;
        }
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
    }

    private void renderBuyModeScreen(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int left = (width - 176) / 2;
        int top = (height - imageHeight) / 2;
        // extractLabels is skipped in buy mode, so titles are drawn here with left and top added.
        graphics.text(font, title, left + titleLabelX, top + titleLabelY, LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle, left + inventoryLabelX, top + inventoryLabelY, LABEL_COLOR, false);
        // A 26x18 box at (146, 4) from the buy-mode origin, the same box handleBuyModeClick tests.
        renderReturnButtonAbsolute(graphics, left + 146, top + 4);
        MarketStallView view = MarketStallClientData.view();
        if (view == null) {
            return;
        }
        if (view.adminTrader()) {
            graphics.text(font, Component.translatable("screen.brivibex.market.admin_trader"), left + 6, top + 5, 0xFFFFD36A, false);
        }
        for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
            MarketStallView.ListingView listing = view.listings().get(i);
            // Slot x comes from MarketStallBuyerMenu.listingSlotX(i); the frame sits one pixel up
            // and left of the item at top + 24.
            int slotX = left + MarketStallBuyerMenu.listingSlotX(i) - 1;
            int slotY = top + 24 - 1;
            graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, slotX, slotY, 7.0F, 17.0F, 18, 18, 256, 256);
            // Unlisted rows show only an empty frame.
            if (listing.listed()) {
                renderItemStack(graphics, listing.item(), slotX + 1, slotY + 1);
                renderBuyerPrice(graphics, listing, left + MarketStallBuyerMenu.listingSlotX(i), top + 48);
                // Sold out applies only to finite stock at or below zero; infinite listings never
                // show it.
                if (!listing.infiniteStock() && listing.stock() <= 0) {
                    renderSoldOut(graphics, left + MarketStallBuyerMenu.listingSlotX(i), top + 24);
                }
            }
        }
        // The base rendering is bypassed, so inventory items are drawn here from the menu's slots.
        renderPlayerInventoryItems(graphics, left, top);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            // The carried stack is offset by 8 so the 16 px item is centred on the cursor.
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
    }

    private void renderPlayerInventoryItems(GuiGraphicsExtractor graphics, int left, int top) {
        // Slots below index 32 are not drawn here; from 32 on, each non-empty slot is drawn at its
        // own x and y offset from the buy-mode origin.
        int firstPlayerSlot = 32;
        for (int i = firstPlayerSlot; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                graphics.item(stack, left + slot.x, top + slot.y);
                graphics.itemDecorations(font, stack, left + slot.x, top + slot.y);
            }
        }
    }

    private boolean handleBuyModeClick(int mouseX, int mouseY, int button, int left, int top) {
        // The left argument is replaced with the buy-mode origin, so callers' values do not
        // matter.
        left = (width - 176) / 2;
        if (inside(mouseX, mouseY, left + 146, top + 4, 26, 18)) {
            buyMode = false;
            playButtonClickSound();
            return true;
        }
        MarketStallView view = MarketStallClientData.view();
        // Only button 0 can buy; other buttons fall through to the overlay-band check.
        if (view != null && button == 0) {
            for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
                int slotX = left + MarketStallBuyerMenu.listingSlotX(i) - 1;
                int slotY = top + 24 - 1;
                if (inside(mouseX, mouseY, slotX, slotY, 18, 18)) {
                    MarketStallView.ListingView listing = view.listings().get(i);
                    // A buy is sent only for a listed row with stock (or infinite stock) whose
                    // listings are confirmed, but the click on the slot is consumed either way so
                    // the base class never handles it.
                    if (listing.listed() && (listing.infiniteStock() || listing.stock() > 0) && view.listingsConfirmed()) {
                        playButtonClickSound();
                        // Requests one unit of listing i at the stall's position.
                        ClientPlayNetworking.send(new MarketStallBuyC2SPacket(view.pos(), i, 1));
                    }
                    return true;
                }
            }
        }
        // Any other click in the upper band is swallowed, so nothing under the drawn listings
        // reaches the menu.
        return isBuyModeOverlayArea(mouseX, mouseY, left, top);
    }

    private boolean isBuyModeOverlayArea(int mouseX, int mouseY, int left, int top) {
        int storageHeight = 71;
        // Only the vertical range is tested, so a click at any x within the 71 px band counts.
        return mouseY >= top && mouseY < top + storageHeight;
    }

    private int buyModeLeft() {
        return (width - 176) / 2;
    }

    /**
     * Swaps leftPos to the centred buy-mode origin for one call; finally restores it even if the
     * action throws, so member-mode code always sees the normal origin.
     */
    private boolean withBuyModeOrigin(BooleanSupplier action) {
        int previousLeft = leftPos;
        try {
            leftPos = buyModeLeft();
            return action.getAsBoolean();
        } finally {
            leftPos = previousLeft;
        }
    }

    private void renderBuyerPrice(GuiGraphicsExtractor graphics, MarketStallView.ListingView listing, int slotX, int y) {
        String amount = String.valueOf(listing.amount());
        int textWidth = font.width(amount);
        // Centres the amount text plus an 18 px currency icon under the 18 px slot; for text 10 px
        // wide, priceWidth is 28 and x = slotX + 9 - 14 = slotX - 5, with the icon at x + 12.
        int priceWidth = textWidth + 18;
        int x = slotX + 9 - priceWidth / 2;
        graphics.text(font, Component.literal(amount), x, y + 4, LISTING_TEXT_COLOR);
        graphics.item(new ItemStack(listing.currency().item()), x + textWidth + 2, y);
        if (listing.infiniteStock()) {
            // With y = top + 48, the mark lands at top + 29, inside the slot frame (top + 23 to
            // top + 41) near its right edge.
            graphics.text(font, Component.literal("\u221e"), slotX + 14, y - 19, 0xFFFFD36A);
        }
    }

    private void renderSoldOut(GuiGraphicsExtractor graphics, int slotX, int slotY) {
        Component sold = Component.translatable("screen.brivibex.market.sold");
        // Centres the label on the slot's 18 px width.
        int x = slotX + 9 - font.width(sold) / 2;
        graphics.text(font, sold, x, slotY + 5, 0xFFFF7777);
    }

    private void renderItemStack(GuiGraphicsExtractor graphics, MarketStallView.ItemView item, int x, int y) {
        ItemStack stack = stackFromView(item);
        if (stack.isEmpty()) {
            return;
        }
        graphics.item(stack, x, y);
        graphics.itemDecorations(font, stack, x, y);
    }

    private ItemStack stackFromView(MarketStallView.ItemView item) {
        // Any of three cases gives an empty stack, which renderItemStack skips: the empty flag, an
        // id that fails to parse, or an item resolving to air.
        if (item.empty()) {
            return ItemStack.EMPTY;
        }
        Identifier id = Identifier.tryParse(item.itemId());
        if (id == null) {
            return ItemStack.EMPTY;
        }
        Item itemType = BuiltInRegistries.ITEM.getValue(id);
        // The item registry falls back to air for ids it does not hold, so this check also covers
        // unknown ids.
        if (itemType == Items.AIR) {
            return ItemStack.EMPTY;
        }
        // The count is raised to at least 1 so a zero or negative count still renders an item.
        return new ItemStack(itemType, Math.max(1, item.count()));
    }

    private void renderReturnButtonAbsolute(GuiGraphicsExtractor graphics, int x, int y) {
        // The same bevel as renderBeveledButton, written out for a fixed 26x18 size.
        graphics.fill(x, y, x + 26, y + 18, 0xFFE0E0E0);
        graphics.fill(x, y, x + 26, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y + 17, x + 26, y + 18, 0xFF777777);
        graphics.fill(x, y, x + 1, y + 18, 0xFFFFFFFF);
        graphics.fill(x + 25, y, x + 26, y + 18, 0xFF777777);
        graphics.text(font, Component.literal(">"), x + 10, y + 5, LISTING_TEXT_COLOR);
    }

    private boolean inside(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void renderBeveledButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int fill, int topLine, int bottomLine) {
        // Top and left edges take topLine and bottom and right edges take bottomLine; where they
        // meet at the corners, the later fill covers the earlier one.
        graphics.fill(x, y, x + width, y + height, fill);
        graphics.fill(x, y, x + width, y + 1, topLine);
        graphics.fill(x, y + height - 1, x + width, y + height, bottomLine);
        graphics.fill(x, y, x + 1, y + height, topLine);
        graphics.fill(x + width - 1, y, x + width, y + height, bottomLine);
    }

    private void drawCheckIcon(GuiGraphicsExtractor graphics, int x, int y, int color) {
        // Five 2x2 blocks form a check that dips to y + 9 and rises to y + 1, within a
        // 10-pixel-wide area.
        graphics.fill(x, y + 5, x + 2, y + 7, color);
        graphics.fill(x + 2, y + 7, x + 4, y + 9, color);
        graphics.fill(x + 4, y + 5, x + 6, y + 7, color);
        graphics.fill(x + 6, y + 3, x + 8, y + 5, color);
        graphics.fill(x + 8, y + 1, x + 10, y + 3, color);
    }

    private void drawXIcon(GuiGraphicsExtractor graphics, int x, int y, int color) {
        // Nine 2x2 blocks along both diagonals form an X inside a 10x10 area.
        drawPixel(graphics, x, y, color);
        drawPixel(graphics, x + 8, y, color);
        drawPixel(graphics, x + 2, y + 2, color);
        drawPixel(graphics, x + 6, y + 2, color);
        drawPixel(graphics, x + 4, y + 4, color);
        drawPixel(graphics, x + 2, y + 6, color);
        drawPixel(graphics, x + 6, y + 6, color);
        drawPixel(graphics, x, y + 8, color);
        drawPixel(graphics, x + 8, y + 8, color);
    }

    private void drawPixel(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x, y, x + 2, y + 2, color);
    }

    private boolean clickConfirmButton(int mouseX, int mouseY, int left, int top) {
        int x = left + CONFIRM_BUTTON_X;
        int y = top + CONFIRM_BUTTON_Y;
        if (mouseX >= x && mouseX < x + CONFIRM_BUTTON_WIDTH && mouseY >= y && mouseY < y + CONFIRM_BUTTON_HEIGHT
                && minecraft != null && minecraft.gameMode != null) {
            openCurrencyListing = -1;
            // Sends button id 90 and sets no local state; the confirmed look comes back through
            // view.listingsConfirmed().
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 90);
            playButtonClickSound();
            return true;
        }
        return false;
    }

    private void renderOpenCurrencyDropdown(GuiGraphicsExtractor graphics, MarketStallView view) {
        // Rejects an index that is no longer inside the drawn rows, for example when the listing
        // count has shrunk since the dropdown opened.
        if (openCurrencyListing < 0 || openCurrencyListing >= Math.min(view.listings().size(), 5)) {
            return;
        }
        int rowY = 8 + openCurrencyListing * 28;
        int x = CURRENCY_DROPDOWN_X;
        int y = rowY + 18;
        MarketCurrency[] currencies = MarketCurrency.values();
        // For n currencies, options start at y + 1 and are 18 px apart, so the box is n*18 + 2
        // tall.
        int height = currencies.length * CURRENCY_OPTION_WIDTH + 2;
        graphics.fill(x, y, x + CURRENCY_OPTION_WIDTH, y + height, 0xFFE0E0E0);
        graphics.outline(x, y, CURRENCY_OPTION_WIDTH, height, 0xFF555555);
        for (int i = 0; i < currencies.length; i++) {
            graphics.item(new ItemStack(currencies[i].item()), x + 1, y + 1 + i * CURRENCY_OPTION_WIDTH);
        }
    }

    private boolean handleCurrencyDropdownClick(int mouseX, int mouseY, int left, int top) {
        MarketStallView view = MarketStallClientData.view();
        // An unusable view or missing game mode also closes any open dropdown.
        if (view == null || !view.memberView() || minecraft == null || minecraft.gameMode == null) {
            openCurrencyListing = -1;
            return false;
        }
        if (openCurrencyListing >= 0) {
            int rowY = top + 8 + openCurrencyListing * 28;
            int optionsX = left + CURRENCY_DROPDOWN_X;
            int optionsY = rowY + 18;
            MarketCurrency[] currencies = MarketCurrency.values();
            for (int i = 0; i < currencies.length; i++) {
                // Option i spans optionsY + 1 + i*18 to the next 18 px step; with listing 2 open,
                // the second currency (index 1) sends 100 + 20 + 1 = 121.
                if (mouseX >= optionsX && mouseX < optionsX + CURRENCY_OPTION_WIDTH
                        && mouseY >= optionsY + 1 + i * CURRENCY_OPTION_WIDTH
                        && mouseY < optionsY + 1 + (i + 1) * CURRENCY_OPTION_WIDTH) {
                    // Currency choice button id: 100 + listing * 10 + currency index
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 100 + openCurrencyListing * 10 + i);
                    openCurrencyListing = -1;
                    playButtonClickSound();
                    return true;
                }
            }
            // Clicks on the column's 1 px margins are swallowed and leave the dropdown open.
            if (mouseX >= optionsX && mouseX < optionsX + CURRENCY_OPTION_WIDTH
                    && mouseY >= optionsY && mouseY < optionsY + currencies.length * CURRENCY_OPTION_WIDTH + 2) {
                return true;
            }
        }
        // Clicking a row's dropdown button opens it, or closes it if that row is already open, and
        // opening one row replaces any other open row.
        for (int i = 0; i < Math.min(view.listings().size(), 5); i++) {
            int x = left + CURRENCY_DROPDOWN_X;
            int y = top + 8 + i * 28;
            if (mouseX >= x && mouseX < x + CURRENCY_DROPDOWN_WIDTH && mouseY >= y && mouseY < y + CURRENCY_DROPDOWN_HEIGHT) {
                openCurrencyListing = openCurrencyListing == i ? -1 : i;
                playButtonClickSound();
                return true;
            }
        }
        return false;
    }

    private boolean clickPriceControl(int mouseX, int mouseY, int x, int y, int buttonId) {
        // Each price control is an 8x8 box starting at the sign's drawn position.
        if (mouseX >= x && mouseX < x + 8 && mouseY >= y && mouseY < y + 8 && minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
            playButtonClickSound();
            return true;
        }
        return false;
    }

    private int priceUpX(String amount) {
        // Places the plus sign PRICE_UP_GAP pixels after the amount's rendered width; a 12 px
        // amount puts it at 264 + 12 + 5 = 281.
        return PRICE_AMOUNT_X + font.width(amount) + PRICE_UP_GAP;
    }

    private void playButtonClickSound() {
        // Without a client instance the click sound is skipped.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }
}
