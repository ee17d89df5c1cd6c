// Stand-in for the host's FeatureFlagSet: a set of enabled experimental features (names only).
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
}
