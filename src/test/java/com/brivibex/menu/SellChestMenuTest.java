package com.brivibex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.block.entity.SellChestBlockEntity;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SellChestMenuTest {
    @TempDir
    Path folder;

    @Test
    void shiftClickFromTheInventoryFillsOnlyTheSaleInputNeverTheCoinSlots() {
        MinecraftServer server = new MinecraftServer(folder);
        server.createLevel(Level.OVERWORLD);
        ServerPlayer player = server.addPlayer("Seller", UUID.randomUUID());
        SellChestMenu menu = new SellChestMenu(1, player.getInventory());
        // Every input slot holds a full stack of paper, so nothing more fits in the input.
        for (int slot = 0; slot < SellChestBlockEntity.INPUT_SIZE; slot++) {
            menu.slots.get(slot).set(new ItemStack(Items.PAPER, 64));
        }
        int firstInventorySlot = SellChestBlockEntity.TOTAL_SIZE;
        menu.slots.get(firstInventorySlot).set(new ItemStack(Items.BREAD, 5));

        menu.clicked(firstInventorySlot, 0, ContainerInput.QUICK_MOVE, player);

        assertEquals(5, menu.slots.get(firstInventorySlot).getItem().getCount());
        for (int slot = SellChestBlockEntity.INPUT_SIZE; slot < SellChestBlockEntity.TOTAL_SIZE; slot++) {
            assertTrue(menu.slots.get(slot).getItem().isEmpty());
        }
        assertTrue(menu.isSaleInputSlot(0));
        assertTrue(!menu.isSaleInputSlot(SellChestBlockEntity.INPUT_SIZE));
    }
}
