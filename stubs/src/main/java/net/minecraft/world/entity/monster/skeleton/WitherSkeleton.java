// Stand-in for the host's WitherSkeleton: the nether skeleton.
package net.minecraft.world.entity.monster.skeleton;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherSkeleton extends AbstractSkeleton {
    public WitherSkeleton(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
    }
}
