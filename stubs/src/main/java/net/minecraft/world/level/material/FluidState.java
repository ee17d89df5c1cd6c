// Stand-in for the host's FluidState: the fluid in a block space (none, or water/lava, source or
// flowing).
package net.minecraft.world.level.material;

import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagRules;

public record FluidState(Fluid fluid, boolean isSource) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, false);

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }

    /** Whether the fluid's id (minecraft:lava, minecraft:flowing_lava, ...) is in the tag. */
    public boolean is(TagKey<Fluid> tag) {
        String name = fluid.name().toLowerCase(Locale.ROOT);
        return TagRules.test(tag, Identifier.withDefaultNamespace(isSource || isEmpty() ? name : "flowing_" + name));
    }

    public enum Fluid {
        EMPTY,
        WATER,
        LAVA
    }
}
