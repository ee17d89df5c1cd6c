// Stand-in for the host's Biome: a biome entry; the stand-in keeps no climate data in it.
package net.minecraft.world.level.biome;

public final class Biome {
    @Override
    public String toString() {
        return "Biome";
    }
}
