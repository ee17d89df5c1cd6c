// Stand-in for the host's PotionContents: a potion's base potion, colour, custom effects and name.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Object> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects,
                             Optional<String> customName) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());

}
