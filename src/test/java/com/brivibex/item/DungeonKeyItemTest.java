package com.brivibex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivibex.BriviBexItems;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DungeonKeyItemTest {
    @Test
    void keysAreNeverEmptyAndAreNamedAfterTheirDungeonType() {
        Identifier crypts = Identifier.fromNamespaceAndPath("brivibex", "winterfell_crypts");
        ItemStack key = DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, crypts, 0);

        assertEquals(1, key.getCount());
        assertEquals(Optional.of(crypts), DungeonKeyItem.dungeonType(key));
        assertEquals(Component.translatable("item.brivibex.dungeon_key.brivibex.winterfell_crypts").getString(),
                key.getHoverName().getString());
        assertEquals(Optional.empty(), DungeonKeyItem.dungeonType(new ItemStack(BriviBexItems.DUNGEON_KEY)));
    }
}
