package com.brivibex;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound events register while the class initializes. initialize() only triggers that.
 */
public final class BriviBexSounds {
    private BriviBexSounds() {}

    /**
     * Ids come out as "brivibex:market.kaching" and so on. Dots are part of the path, and the
     * sound definitions must use the same names.
     */
    public static final SoundEvent MARKET_KACHING = register("market.kaching");
    public static final SoundEvent PROGRESSION_LEVEL_UP = register("progression.level_up");
    public static final SoundEvent LOOT_BOX_SLOT = register("lootbox.slot");
    public static final SoundEvent LOOT_BOX_JACKPOT = register("lootbox.jackpot");
    public static final SoundEvent DRAGON_BREATH_KILL_HORN = register("dragon.breath_kill_horn");
    public static final SoundEvent DRAGON_DRACARYS_SHORT = register("dragon.dracarys_short");
    public static final SoundEvent DRAGON_DRACARYS_LONG = register("dragon.dracarys_long");

    private static SoundEvent register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("brivibex", path);
        ResourceKey<SoundEvent> key = ResourceKey.create(Registries.SOUND_EVENT, id);
        // A variable-range event scales how far the sound carries with the volume it is played at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, key, SoundEvent.createVariableRangeEvent(id));
    }

    public static void initialize() {
        // Class init registers the sound events.
    }
}
