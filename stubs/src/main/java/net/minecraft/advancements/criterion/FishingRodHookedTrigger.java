// Stand-in for the host's fishing-rod-hooked advancement trigger, which a fishing hook fires when a
// player reels it in (with the rod, the hook and the caught items). The stand-in grants no
// advancements, so the trigger itself does nothing; the mod's mixin joins it here.
package net.minecraft.advancements.criterion;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public class FishingRodHookedTrigger {
    /** The method the mod's mixin injects into; it has no advancements to grant here. */
    public void trigger(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items) {
    }
}
