// Stand-in for the host's AbstractSkeleton: the common kind of skeletons.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    /** Picks the attack for the weapon in the main hand; the stand-in has no ranged goal to swap. */
    public void reassessWeaponGoal() {
    }
}
