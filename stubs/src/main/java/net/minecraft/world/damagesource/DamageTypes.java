// Stand-in for the host's DamageTypes: keys of the built-in damage types, and their definitions
// for a damage type registry that does not hold them yet.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FREEZE = key("freeze");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> THROWN = key("thrown");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    /** Adds the built-in damage types that the registry lacks. */
    static void bootstrap(Registry<DamageType> registry) {
        add(registry, GENERIC, new DamageType("generic", 0.0F));
        add(registry, GENERIC_KILL, new DamageType("genericKill", 0.0F));
        add(registry, EXPLOSION, new DamageType("explosion", 0.1F));
        add(registry, FALL, new DamageType("fall", 0.0F));
        add(registry, FREEZE, new DamageType("freeze", 0.0F));
        add(registry, MAGIC, new DamageType("magic", 0.0F));
        // Fire immunity is a flag on the type here; the host marks fire damage through a tag and
        // gives types scaling and effects too.
        add(registry, ON_FIRE, new DamageType("onFire", 0.0F, true));
        add(registry, MOB_ATTACK, new DamageType("mob", 0.1F));
        add(registry, PLAYER_ATTACK, new DamageType("player", 0.1F));
        add(registry, THROWN, new DamageType("thrown", 0.1F));
    }

    private static void add(Registry<DamageType> registry, ResourceKey<DamageType> key, DamageType type) {
        if (registry.get(key).isEmpty()) {
            Registry.register(registry, key, type);
        }
    }
}
