// Stand-in for the host's Enemy: marks hostile entities.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
