// Stand-in for the host's fishing-rod-hooked advancement trigger, which the host fires when a player
// reels in a hook (with the rod, the hook and the caught items). It is only the target the mod's
// mixin joins; the stand-in applies no mixins and fires nothing.
package net.minecraft.advancements.criterion;

public class FishingRodHookedTrigger {
}
