// Stand-in for the host's FishingRodItem: used with no hook out it casts one; used again it reels
// the hook in.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player.fishing != null) {
            player.fishing.retrieve(player.getItemInHand(hand));
        } else {
            level.addFreshEntity(new FishingHook(player, level));
        }
        return InteractionResult.SUCCESS;
    }
}
