// Stand-in for the host's Animal: an ageable mob with food and mating checks.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private net.minecraft.server.level.ServerPlayer loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public abstract boolean isFood(ItemStack stack);

    /** The player who last fed this animal into love mode, or null. */
    public net.minecraft.server.level.ServerPlayer getLoveCause() {
        return loveCause;
    }

    /** After a child of the two is born: their love ends. */
    public void finalizeSpawnChildFromBreeding(net.minecraft.server.level.ServerLevel level, Animal partner, AgeableMob child) {
        loveCause = null;
        partner.loveCause = null;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass();
    }
}
