// Stand-in for the host's CriteriaTriggers: the advancement triggers the game fires; only the one a
// reeled-in fishing hook fires is here.
package net.minecraft.advancements;

import net.minecraft.advancements.criterion.FishingRodHookedTrigger;

public final class CriteriaTriggers {
    public static final FishingRodHookedTrigger FISHING_ROD_HOOKED = new FishingRodHookedTrigger();

    private CriteriaTriggers() {
    }
}
