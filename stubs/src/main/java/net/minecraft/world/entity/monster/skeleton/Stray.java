// Stand-in for the host's Stray: the frozen skeleton.
package net.minecraft.world.entity.monster.skeleton;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Stray extends AbstractSkeleton {
    public Stray(EntityType<? extends Stray> type, Level level) {
        super(type, level);
    }
}
