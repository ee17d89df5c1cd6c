// Stand-in for the host's LootContextParamSets: the parameter sets rolls are made with.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    /** A chest roll needs its origin and may know the entity that opened it. */
    public static final LootContextParamSet CHEST = new LootContextParamSet(
            Set.of(LootContextParams.ORIGIN),
            Set.of(LootContextParams.THIS_ENTITY)
    );

    /** A fishing roll needs where the hook is and the rod; it may know the hook. */
    public static final LootContextParamSet FISHING = new LootContextParamSet(
            Set.of(LootContextParams.ORIGIN, LootContextParams.TOOL),
            Set.of(LootContextParams.THIS_ENTITY)
    );

    private LootContextParamSets() {
    }
}
