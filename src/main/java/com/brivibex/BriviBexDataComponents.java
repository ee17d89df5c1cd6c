/*
 * Registers two item data components in the built-in data component registry when the class is
 * first loaded: one holds a long and one holds an identifier, and both are saved with the item and
 * synced to clients.
 */
package com.brivibex;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

public final class BriviBexDataComponents {
    /**
     * Saved through Codec.LONG and sent over the network as a variable-length long.
     */
    public static final DataComponentType<Long> SELL_REMAINDER = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("brivibex", "sell_remainder_micro_stags"),
            DataComponentType.<Long>builder()
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG.cast())
                    .build()
    );

    /**
     * Saved and synced with the identifier's own codec and stream codec.
     */
    public static final DataComponentType<Identifier> DUNGEON_TYPE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("brivibex", "dungeon_type"),
            DataComponentType.<Identifier>builder()
                    .persistent(Identifier.CODEC)
                    .networkSynchronized(Identifier.STREAM_CODEC)
                    .build()
    );

    private BriviBexDataComponents() {
    }

    /**
     * Calling this forces class initialization, which runs both static register calls above; the
     * method does nothing else.
     */
    public static void initialize() {
    }
}
