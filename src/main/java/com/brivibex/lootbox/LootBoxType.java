/*
 * Enumerates the loot box kinds, each tying a string id, used for reward table paths and the roll
 * packet, to its item. The item is fetched through the supplier on each item() call rather than
 * stored in the constant. byId returns the type whose id matches exactly, or empty.
 */
package com.brivibex.lootbox;

import com.brivibex.BriviBexItems;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.world.item.Item;

public enum LootBoxType {
    COMMON("common_loot_box", () -> BriviBexItems.COMMON_LOOT_BOX),
    RARE("rare_loot_box", () -> BriviBexItems.RARE_LOOT_BOX),
    BOSS("boss_loot_box", () -> BriviBexItems.BOSS_LOOT_BOX),
    VOTE("vote_loot_box", () -> BriviBexItems.VOTE_LOOT_BOX);

    private final String id;
    private final ItemSupplier itemSupplier;

    LootBoxType(String id, ItemSupplier itemSupplier) {
        this.id = id;
        this.itemSupplier = itemSupplier;
    }

    public String id() {
        return id;
    }

    public Item item() {
        return itemSupplier.get();
    }

    public static Optional<LootBoxType> byId(String id) {
        return Arrays.stream(values())
                .filter(type -> type.id.equals(id))
                .findFirst();
    }

    private interface ItemSupplier {
        Item get();
    }
}
