// Stand-in for the host's Pillager: the crossbow illager.
package net.minecraft.world.entity.monster.illager;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }
}
