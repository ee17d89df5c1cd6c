/*
 * Implements a meteor projectile that drops straight down at a fixed speed and explodes where it
 * hits. spawnAbove places it 48 blocks above the higher of the target and the surface, capped two
 * blocks under the world's max Y. It shows warning particles and a sound at the target, then adds
 * the meteor to the world. tick resets the velocity every tick, draws a fire trail, and removes
 * the meteor if it lives too long or falls below the world. onHit on the server shows an explosion
 * effect, explodes and discards.
 */
package com.brivibex.entity;

import com.brivibex.BriviBexEntities;
import com.brivibex.BriviBexItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;

public class MeteoroidEntity extends ThrowableItemProjectile {
    /**
     * Blocks per tick, negative for downward. With zero gravity and the reset in tick, this speed
     * stays constant.
     */
    private static final double FALL_SPEED = -2.35;
    private static final double GRAVITY = 0.0;
    private static final int MAX_LIFETIME_TICKS = 220;
    private static final float EXPLOSION_POWER = 3.0F;
    private static final int SPAWN_HEIGHT_ABOVE_GROUND = 48;

    public MeteoroidEntity(EntityType<? extends MeteoroidEntity> entityType, Level level) {
        super(entityType, level);
    }

    public MeteoroidEntity(Level level, double x, double y, double z) {
        super(BriviBexEntities.METEOROID, x, y, z, level, new ItemStack(BriviBexItems.METEOROID));
    }

    public static MeteoroidEntity spawnAbove(ServerLevel level, BlockPos targetPos) {
        // The +0.5 centers the meteor on the target block column.
        double x = targetPos.getX() + 0.5;
        double z = targetPos.getZ() + 0.5;
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetPos.getX(), targetPos.getZ());
        // For example, target y 64 with surface 70 gives 70 + 48 = 118. If getMaxY is 110, this is
        // capped to 108.
        double y = Math.min(level.getMaxY() - 2.0, Math.max(targetPos.getY(), surfaceY) + SPAWN_HEIGHT_ABOVE_GROUND);
        MeteoroidEntity meteoroid = new MeteoroidEntity(level, x, y, z);
        meteoroid.setDeltaMovement(0.0, FALL_SPEED, 0.0);
        level.addFreshEntity(meteoroid);
        // These warning particles and the sound mark the landing spot, not the meteor itself.
        level.sendParticles(ParticleTypes.FLAME, x, targetPos.getY() + 0.15, z, 24, 0.65, 0.08, 0.65, 0.025);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, targetPos.getY() + 0.15, z, 12, 0.55, 0.08, 0.55, 0.015);
        level.playSound(null, targetPos, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.5F, 0.4F);
        return meteoroid;
    }

    @Override
    protected Item getDefaultItem() {
        return BriviBexItems.METEOROID;
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    public void tick() {
        super.tick();
        // Overwriting motion after super.tick keeps the fall straight and at full speed, even if
        // the base tick changed velocity, for example through drag.
        setDeltaMovement(0.0, FALL_SPEED, 0.0);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.15, getZ(), 7, 0.35, 0.35, 0.35, 0.08);
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.15, getZ(), 4, 0.45, 0.45, 0.45, 0.04);
            serverLevel.sendParticles(ParticleTypes.LAVA, getX(), getY(), getZ(), 1, 0.2, 0.2, 0.2, 0.02);
        }

        // Removes the meteor after 220 ticks, or once it is 8 blocks under the world's minimum Y,
        // in case it never hits anything.
        if (tickCount > MAX_LIFETIME_TICKS || getY() < level().getMinY() - 8.0) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        // Only the server creates the explosion. Client copies do nothing further.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY(), getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        // Power 3 with MOB interaction, so whether blocks break follows the mobGriefing game rule.
        serverLevel.explode(this, getX(), getY(), getZ(), EXPLOSION_POWER, Level.ExplosionInteraction.MOB);
        discard();
    }
}
