// Stand-in for the host's AbstractCow: the common kind of cows. An adult cow used with an empty
// bucket fills it with milk.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class AbstractCow extends Animal {
    protected AbstractCow(EntityType<? extends AbstractCow> type, Level level) {
        super(type, level);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.BUCKET) || isBaby()) {
            return super.mobInteract(player, hand);
        }
        // Unlike the game, no milking sound plays, creative players still lose the bucket, and
        // milk that does not fit is lost.
        ItemStack milk = new ItemStack(Items.MILK_BUCKET);
        if (held.getCount() == 1) {
            player.setItemInHand(hand, milk);
        } else {
            held.shrink(1);
            player.getInventory().add(milk);
        }
        return InteractionResult.SUCCESS;
    }
}
