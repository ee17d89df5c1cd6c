// Stand-in for the host's AbstractArrow: a shot arrow with its pickup rule; it hurts what it hits and sticks in blocks.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    /**
     * Fixed here; Minecraft's arrow lets setBaseDamage change it.
     */
    private final double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, level);
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItem, firedFromWeapon);
        setOwner(owner);
        // Any owner allows pickup here; Minecraft allows it only for players.
        this.pickup = Pickup.ALLOWED;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /** Hurts the entity hit by base damage times the arrow's speed, then the arrow is gone. */
    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            float damage = (float) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
            hitResult.getEntity().hurtServer(serverLevel, damageSources().thrown(this, getOwner()), damage);
        }
        // Always discarded here; Minecraft bounces the arrow when the hurt fails.
        discard();
    }

    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult hitResult) {
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        setNoGravity(true);
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
