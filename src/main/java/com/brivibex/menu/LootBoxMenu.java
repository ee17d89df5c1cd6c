/*
 * A menu that has only the player's inventory slots and no container slots of its own. It stays
 * valid at all times, and shift-clicking moves nothing. When the menu closes on the server, it
 * calls LootBoxService.finishPending for that player.
 */
package com.brivibex.menu;

import com.brivibex.BriviBexMenus;
import com.brivibex.lootbox.LootBoxService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class LootBoxMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 176;
    public static final int IMAGE_HEIGHT = 168;
    public static final int TOP_HEIGHT = 71;
    public static final int PLAYER_INV_X = 8;
    /**
     * The inventory starts below the 71-pixel top area that has no slots.
     */
    public static final int PLAYER_INV_Y = 85;

    public LootBoxMenu(int containerId, Inventory playerInventory) {
        super(BriviBexMenus.LOOT_BOX, containerId);
        addStandardInventorySlots(playerInventory, PLAYER_INV_X, PLAYER_INV_Y);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server side finishes the pending loot box; a client-side close does nothing
        // extra.
        if (player instanceof ServerPlayer serverPlayer) {
            LootBoxService.finishPending(serverPlayer);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
