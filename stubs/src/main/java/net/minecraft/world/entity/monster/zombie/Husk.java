// Stand-in for the host's Husk: a desert zombie.
package net.minecraft.world.entity.monster.zombie;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Husk extends Zombie {
    public Husk(EntityType<? extends Husk> type, Level level) {
        super(type, level);
    }
}
