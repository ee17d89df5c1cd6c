/*
 * Implements a slow-falling thrown projectile that trails ash and spore particles and bursts when
 * it hits something on the server. In the burst, every living entity except the owner inside a box
 * reaching 2.75 blocks each way takes thrown damage and is pushed outward. tick draws the trail
 * and limits the lifetime. onHit runs the base hit logic, then on the server calls explode and
 * discards the projectile so the burst happens once. The three constructors serve the entity-type
 * factory, a general spawn with an item stack, and a shortcut that fills in the mod's type and
 * item.
 */
package com.brivibex.entity;

import com.brivibex.BriviBexEntities;
import com.brivibex.BriviBexItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class AshfangBreathProjectileEntity extends ThrowableItemProjectile {
    /**
     * A small downward pull each tick gives the breath a shallow arc.
     */
    private static final double GRAVITY = 0.01D;
    /**
     * After 120 ticks (6 seconds) without a hit the projectile vanishes without exploding.
     */
    private static final int MAX_LIFETIME_TICKS = 120;
    private static final double IMPACT_RADIUS = 2.75D;
    private static final float IMPACT_DAMAGE = 6.0F;
    private static final double KNOCKBACK = 1.25D;

    public AshfangBreathProjectileEntity(EntityType<? extends AshfangBreathProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    public AshfangBreathProjectileEntity(EntityType<? extends AshfangBreathProjectileEntity> entityType, LivingEntity owner, Level level, ItemStack itemStack) {
        super(entityType, owner, level, itemStack);
    }

    public AshfangBreathProjectileEntity(Level level, LivingEntity owner) {
        this(BriviBexEntities.ASHFANG_BREATH_PROJECTILE, owner, level, new ItemStack(BriviBexItems.ASHFANG_BREATH_PROJECTILE));
    }

    @Override
    protected Item getDefaultItem() {
        return BriviBexItems.ASHFANG_BREATH_PROJECTILE;
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    public void tick() {
        super.tick();

        // Particles are sent only from the server, which broadcasts them to nearby clients.
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ASH, getX(), getY(), getZ(), 4, 0.16D, 0.16D, 0.16D, 0.01D);
            serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, getX(), getY(), getZ(), 2, 0.12D, 0.12D, 0.12D, 0.004D);
        }

        if (tickCount > MAX_LIFETIME_TICKS) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);

        // Client copies stop here, so damage, knockback and sound happen once, on the server.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        explode(serverLevel);
        discard();
    }

    private void explode(ServerLevel serverLevel) {
        Vec3 center = position();
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 3, 0.3D, 0.3D, 0.3D, 0.01D);
        serverLevel.sendParticles(ParticleTypes.ASH, center.x, center.y, center.z, 45, IMPACT_RADIUS * 0.35D, IMPACT_RADIUS * 0.25D, IMPACT_RADIUS * 0.35D, 0.08D);
        serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, center.x, center.y, center.z, 22, IMPACT_RADIUS * 0.3D, IMPACT_RADIUS * 0.2D, IMPACT_RADIUS * 0.3D, 0.04D);

        // A zero-size box at the center, grown by 2.75 in every direction. Its corners reach
        // farther than 2.75 blocks from the center.
        AABB area = new AABB(center, center).inflate(IMPACT_RADIUS);
        Entity owner = getOwner();
        // If there is no owner, nothing is excluded, because candidates are never null.
        for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate.isAlive() && candidate != owner)) {
            entity.hurtServer(serverLevel, damageSources().thrown(this, owner), IMPACT_DAMAGE);

            Vec3 push = entity.position().subtract(center);
            // An entity sitting almost exactly at the center has no usable direction to normalize,
            // so it takes damage but no push.
            if (push.lengthSqr() > 0.001D) {
                Vec3 knockback = push.normalize().scale(KNOCKBACK);
                // The push is 1.25 horizontally away from the center plus a fixed 0.35 upward.
                // hurtMarked makes the server send the new velocity to clients.
                entity.push(knockback.x, 0.35D, knockback.z);
                entity.hurtMarked = true;
            }
        }

        // A null player means every nearby player hears the sound.
        serverLevel.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.55F, 1.45F);
        // level event 2004: spawner-style smoke and flame burst
        serverLevel.levelEvent(null, 2004, blockPosition(), 0);
    }
}
