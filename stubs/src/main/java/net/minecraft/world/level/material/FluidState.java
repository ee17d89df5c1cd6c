// Stand-in for the host's FluidState: the fluid in a block space (none, or water/lava, source or
// flowing).
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid, boolean isSource) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, false);

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }

    public enum Fluid {
        EMPTY,
        WATER,
        LAVA
    }
}
