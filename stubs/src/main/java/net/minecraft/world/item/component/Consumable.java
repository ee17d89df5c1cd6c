// Stand-in for the host's Consumable component: an item that is used up and what happens then.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

public record Consumable(float consumeSeconds, List<ConsumeEffect> onConsumeEffects) {
    public static Builder builder() {
        return new Builder();
    }

    /** Runs each consume effect on the entity that used the stack. */
    public void applyEffects(Level level, ItemStack stack, LivingEntity entity) {
        for (ConsumeEffect effect : onConsumeEffects) {
            effect.apply(level, stack, entity);
        }
    }

    public static class Builder {
        private float consumeSeconds = 1.6F;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, List.copyOf(effects));
        }
    }
}
