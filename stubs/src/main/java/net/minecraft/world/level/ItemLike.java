// Stand-in for the host's ItemLike: anything that names an item (items, blocks with an item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
