// Stand-in for the host's FluidTags: keys of the fluid tags the mod tests. Membership follows a
// rule over the fluid id (see TagRules): a tag holds its fluid, source and flowing.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

public final class FluidTags {
    public static final TagKey<FluidState.Fluid> LAVA = create("lava");

    private FluidTags() {
    }

    private static TagKey<FluidState.Fluid> create(String name) {
        return TagRules.define(TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name)),
                id -> id.getNamespace().equals("minecraft") && (id.getPath().equals(name) || id.getPath().equals("flowing_" + name)));
    }
}
