// Stand-in for the host's BucketItem: an item that carries a fluid (only its type is used).
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) {
        super(properties);
    }
}
