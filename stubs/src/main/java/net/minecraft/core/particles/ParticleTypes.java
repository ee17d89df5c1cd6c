// Stand-in for the host's ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

/**
 * These particle kinds are plain objects and are not put into any registry. Minecraft registers
 * each particle type under its id in the particle type registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType ASH = new SimpleParticleType("minecraft:ash");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("minecraft:campfire_cosy_smoke");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType("minecraft:damage_indicator");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("minecraft:electric_spark");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("minecraft:explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("minecraft:explosion_emitter");
    public static final SimpleParticleType FALLING_SPORE_BLOSSOM = new SimpleParticleType("minecraft:falling_spore_blossom");
    public static final SimpleParticleType FLAME = new SimpleParticleType("minecraft:flame");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("minecraft:happy_villager");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("minecraft:large_smoke");
    public static final SimpleParticleType LAVA = new SimpleParticleType("minecraft:lava");
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType("minecraft:small_flame");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType("minecraft:snowflake");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType("minecraft:spore_blossom_air");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("minecraft:white_ash");
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("minecraft:item");

    private ParticleTypes() {
    }
}
