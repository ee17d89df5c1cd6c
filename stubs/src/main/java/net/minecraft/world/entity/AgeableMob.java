// Stand-in for the host's AgeableMob: a mob with an age; negative age is a baby.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public boolean isBaby() {
        return age < 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (age < 0) {
            age++;
        } else if (age > 0) {
            age--;
        }
    }
}
