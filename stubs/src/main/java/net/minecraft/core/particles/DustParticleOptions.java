// Stand-in for the host's DustParticleOptions: a coloured dust particle (RGB colour and size).
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("minecraft:dust");

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return DUST;
    }
}
