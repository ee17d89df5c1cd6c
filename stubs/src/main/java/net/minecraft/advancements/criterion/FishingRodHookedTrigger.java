// Stand-in for the host's fishing-rod-hooked advancement trigger, which the host fires when a player
// reels in a hook (with the rod, the hook and the caught items). It is only the target the mod's
// mixin joins; the stand-in applies no mixins, and nothing here fishes, so nothing fires it.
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
