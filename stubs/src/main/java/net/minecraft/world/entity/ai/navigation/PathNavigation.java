// Stand-in for the host's PathNavigation: moves the mob in a straight line toward a position or an
// entity at its movement speed times the modifier (no path finding); done on arrival or stop.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 destination;
    private Entity targetEntity;
    private double speedModifier;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.destination = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speedModifier;
        // Always true, unlike Minecraft, which returns false when no path can be made.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.targetEntity = entity;
        this.destination = entity.position();
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean isDone() {
        return destination == null;
    }

    public void stop() {
        this.destination = null;
        this.targetEntity = null;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public void tick() {
        if (destination == null) {
            return;
        }
        if (targetEntity != null) {
            destination = targetEntity.position();
        }
        Vec3 offset = destination.subtract(mob.position());
        double distance = offset.length();
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (distance <= Math.max(speed, 0.5)) {
            stop();
            return;
        }
        Vec3 step = offset.scale(Math.min(speed, distance) / distance);
        // Moves by setting the position, ignoring blocks and the move control, unlike Minecraft,
        // which follows a computed path.
        mob.setPos(mob.getX() + step.x, mob.getY() + (canFly() ? step.y : 0.0), mob.getZ() + step.z);
    }

    protected boolean canFly() {
        return false;
    }
}
