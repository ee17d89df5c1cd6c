// Stand-in for the host's Projectile: a flying entity with an owner; each tick it moves by its
// motion, applies drag and gravity, and reports the first entity or non-air block it hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null && level() instanceof ServerLevel serverLevel) {
            cachedOwner = serverLevel.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** Sets the motion toward (x, y, z) at the given speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(direction);
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        setYRot((float) Math.toDegrees(Math.atan2(direction.x, direction.z)));
        setXRot((float) Math.toDegrees(Math.atan2(direction.y, horizontal)));
    }

    /** Shoots along the shooter's look given as pitch and yaw, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        // zRot is ignored here; the game adds it to the pitch for the vertical part of the
        // direction.
        Vec3 look = Vec3.directionFromRotation(xRot, yRot);
        shoot(look.x, look.y, look.z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    public void setOldPosAndRot() {
        xOld = getX();
        yOld = getY();
        zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    protected boolean canHitEntity(Entity target) {
        // Projectiles fly through one another.
        if (target == this || !target.isAlive() || target.isSpectator() || target instanceof Projectile) {
            return false;
        }
        Entity owner = getOwner();
        // Unlike the game, the owner is never hit, even after the projectile has left it.
        return owner == null || (target != owner && !owner.hasPassenger(target) && target.getVehicle() != owner);
    }

    @Override
    public void tick() {
        // The game's base projectile does not move itself; each kind moves on its own, while this
        // stub moves every projectile here.
        super.tick();
        Vec3 start = position();
        Vec3 motion = getDeltaMovement();
        Vec3 end = start.add(motion);
        HitResult hit = findHit(start, end, motion);
        if (hit != null) {
            setPos(hit.getLocation());
            if (!level().isClientSide()) {
                onHit(hit);
            }
            if (isRemoved()) {
                return;
            }
        } else {
            setPos(end);
        }
        // The game slows thrown projectiles more in water; here the drag is 0.99 everywhere.
        setDeltaMovement(getDeltaMovement().scale(0.99).subtract(0.0, getGravity(), 0.0));
    }

    private HitResult findHit(Vec3 start, Vec3 end, Vec3 motion) {
        double length = motion.length();
        int steps = Math.max(1, (int) Math.ceil(length * 4.0));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = start.add(motion.scale((double) i / steps));
            AABB box = getBoundingBox().move(point.subtract(position())).inflate(0.3);
            for (Entity entity : level().getEntities(this, box, this::canHitEntity)) {
                return new EntityHitResult(entity, point);
            }
            BlockPos pos = BlockPos.containing(point);
            if (!level().getBlockState(pos).isAir()) {
                // The struck surface and its face come from a clip along this tick's path.
                BlockHitResult surface = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (surface.getType() == HitResult.Type.BLOCK) {
                    return surface;
                }
                Direction face = Direction.getApproximateNearest(-motion.x, -motion.y, -motion.z);
                return new BlockHitResult(point, face, pos, false);
            }
        }
        return null;
    }

    protected void onHit(HitResult hitResult) {
        if (hitResult.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) hitResult);
        } else if (hitResult.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) hitResult);
        }
    }

    protected void onHitEntity(EntityHitResult hitResult) {
    }

    protected void onHitBlock(BlockHitResult hitResult) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUUID != null) {
            // The game stores the owner as a UUID int array, with left-owner and shot flags as
            // well; this string form differs.
            output.putString("Owner", ownerUUID.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.ownerUUID = input.getString("Owner").map(UUID::fromString).orElse(null);
        this.cachedOwner = null;
    }
}
