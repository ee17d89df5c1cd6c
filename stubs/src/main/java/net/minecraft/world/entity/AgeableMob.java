// Stand-in for the host's AgeableMob: a mob with an age; negative age is a baby (growing up as it
// ticks to 0), positive age is a parent's wait before it can breed again.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isBaby() {
        return age < 0;
    }

    /** A baby starts 24000 ticks from growing up. */
    public void setBaby(boolean baby) {
        setAge(baby ? -24000 : 0);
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
