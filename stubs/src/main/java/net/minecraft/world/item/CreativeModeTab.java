// Stand-in for the host's CreativeModeTab: a creative inventory tab and the context its contents
// are built in.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }

    /** The enabled features, whether operator items show, and the registries to look up. */
    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
    }
}
