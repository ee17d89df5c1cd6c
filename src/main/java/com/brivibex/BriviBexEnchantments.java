package com.brivibex;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Resource keys for Iron Throne custom enchantments (data-driven).
 */
public final class BriviBexEnchantments {

    /**
     * This is only a key. The enchantment must be defined in data as brivibex:crippling and
     * looked up through the registry at runtime.
     */
    public static final ResourceKey<Enchantment> CRIPPLING = ResourceKey.create(
        Registries.ENCHANTMENT,
        Identifier.fromNamespaceAndPath("brivibex", "crippling")
    );

    private BriviBexEnchantments() {}
}
