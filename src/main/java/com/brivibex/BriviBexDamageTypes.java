package com.brivibex;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * These are only keys. Each damage type must also exist in data under the same brivibex id, or
 * it cannot be looked up.
 */
public final class BriviBexDamageTypes {
    public static final ResourceKey<DamageType> BLEEDING = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        Identifier.fromNamespaceAndPath("brivibex", "bleeding")
    );
    public static final ResourceKey<DamageType> WILDFIRE = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        Identifier.fromNamespaceAndPath("brivibex", "wildfire")
    );
    public static final ResourceKey<DamageType> SHOCKED = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        Identifier.fromNamespaceAndPath("brivibex", "shocked")
    );

    private BriviBexDamageTypes() {
    }
}
