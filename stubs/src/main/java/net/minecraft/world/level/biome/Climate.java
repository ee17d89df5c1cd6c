// Stand-in for the host's Climate: the noise sampler a biome source is asked with.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public interface Sampler {
    }
}
