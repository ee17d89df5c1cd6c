/*
 * Lets a map service decide overworld biomes. When this source uses the stable overworld parameter
 * list, each biome query is converted from quart to block coordinates and the expected biome key
 * is looked up. That biome replaces vanilla's choice whenever this source can produce it;
 * otherwise vanilla noise picks the biome as usual. A key-to-holder map, built once per source on
 * first use, keeps each lookup to a single hash get.
 */
package com.brivibex.mixin;

import com.brivibex.world.MapBiomeService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceMixin {
    @Unique
    private volatile Map<ResourceKey<Biome>, Holder<Biome>> brivibex$biomesByKey;

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
            at = @At("HEAD"), cancellable = true)
    private void brivibex$overrideBiomeFromMap(
            int biomeX,
            int biomeY,
            int biomeZ,
            Climate.Sampler noiseSampler,
            CallbackInfoReturnable<Holder<Biome>> cir) {
        MultiNoiseBiomeSource self = (MultiNoiseBiomeSource) (Object) this;
        // Other dimensions and custom parameter lists keep vanilla generation untouched.
        if (!self.stable(MultiNoiseBiomeSourceParameterLists.OVERWORLD)) {
            return;
        }

        // Quart positions are 4-block units, so biome X 10 becomes block X 40. The vertical
        // coordinate is not used, so an override applies at every height of that column.
        int blockX = QuartPos.toBlock(biomeX);
        int blockZ = QuartPos.toBlock(biomeZ);
        ResourceKey<Biome> expectedKey = MapBiomeService.expectedBiomeAtBlock(blockX, blockZ);
        Holder<Biome> override = brivibex$resolveBiomeEntry(expectedKey, self);

        // A key with no holder in this source's map gives null, and the query falls through to
        // vanilla's choice.
        if (override != null) {
            cir.setReturnValue(override);
        }
    }

    @Unique
    private Holder<Biome> brivibex$resolveBiomeEntry(ResourceKey<Biome> key, MultiNoiseBiomeSource self) {
        // Double-checked locking: the volatile field lets readers skip the lock once the map is
        // published, and the second read inside the lock stops two threads from both building it.
        Map<ResourceKey<Biome>, Holder<Biome>> cache = this.brivibex$biomesByKey;
        if (cache == null) {
            synchronized (this) {
                cache = this.brivibex$biomesByKey;
                if (cache == null) {
                    Map<ResourceKey<Biome>, Holder<Biome>> built = new HashMap<>();
                    for (Holder<Biome> entry : self.possibleBiomes()) {
                        // Holders without a registry key are left out, so they can never be
                        // returned as an override.
                        entry.unwrapKey().ifPresent(registryKey -> built.put(registryKey, entry));
                    }
                    cache = Collections.unmodifiableMap(built);
                    this.brivibex$biomesByKey = cache;
                }
            }
        }
        return cache.get(key);
    }
}
