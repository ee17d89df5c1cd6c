// Stand-in for the host's ParticleOptions: a particle kind plus its parameters, as passed to the level.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
