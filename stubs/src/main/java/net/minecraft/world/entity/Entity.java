// Stand-in for the host's Entity: a thing in a level with position, rotation, motion, riding,
// synched data, tags and save/load through ValueOutput/ValueInput. Physics stays minimal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    public int tickCount;
    public int invulnerableTime;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean noGravity;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private int ticksFrozen;
    private int remainingFireTicks;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private EntityDimensions dimensions;
    private AABB bb;
    public double fallDistance;
    public double xOld;
    public double yOld;
    public double zOld;
    public double xo;
    public double yo;
    public double zo;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
        this.bb = this.dimensions.makeBoundingBox(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public int getId() {
        return id;
    }

    /** Takes the id the server gave the entity, as a client's copy of it does. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- position, rotation, motion ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return dimensions.height() * 0.85F;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        for (Entity passenger : passengers) {
            positionRider(passenger, Entity::setPos);
        }
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    /** The first block on the line of sight within range (the level's clip treats fluids alike either way). */
    public HitResult pick(double range, float partialTick, boolean includeFluids) {
        Vec3 eye = getEyePosition();
        return level().clip(new ClipContext(eye, eye.add(getLookAngle().scale(range)), ClipContext.Block.OUTLINE,
                includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 delta) {
        this.deltaMovement = this.deltaMovement.add(delta);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.add(x, y, z);
    }

    /**
     * Minimal collision: moves by the vector; the feet stop on top of a block that blocks motion,
     * which makes the entity stand on the ground. A drop while off the ground adds to the fall
     * distance, and landing ends the fall.
     */
    public void move(MoverType type, Vec3 movement) {
        // The move type is ignored. Sideways and upward motion pass through blocks, and only the
        // block at the new feet position is tested, on the way down. Minecraft's move collides on
        // every axis.
        double newX = x + movement.x;
        double newY = y + movement.y;
        double newZ = z + movement.z;
        BlockPos feet = BlockPos.containing(newX, newY, newZ);
        if (movement.y <= 0.0 && level.getBlockState(feet).blocksMotion()) {
            newY = feet.getY() + 1.0;
            deltaMovement = new Vec3(deltaMovement.x, 0.0, deltaMovement.z);
        }
        double drop = y - newY;
        setPos(newX, newY, newZ);
        onGround = level.getBlockState(BlockPos.containing(newX, newY - 1.0E-3, newZ)).blocksMotion();
        fallDistance = onGround ? 0.0 : fallDistance + Math.max(drop, 0.0);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public double getGravity() {
        return noGravity ? 0.0 : getDefaultGravity();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return type == null ? dimensions : type.getDimensions();
    }

    public Pose getPose() {
        // Always standing, since this stub keeps no pose. Minecraft reads the pose from synched
        // data, so crouching or swimming poses never change the dimensions here.
        return Pose.STANDING;
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    // ---- state ----

    public boolean isAlive() {
        return removalReason == null;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> entityTags() {
        return tags;
    }

    /** In water while the block space at the entity's feet holds water. */
    public boolean isInWater() {
        return level().getBlockState(blockPosition()).getFluidState().fluid() == net.minecraft.world.level.material.FluidState.Fluid.WATER;
    }

    /**
     * Sprinting and swimming have no setters here, so both stay false. Minecraft reads them from
     * the shared flags in synched data.
     */
    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean fireImmune() {
        return type != null && type.fireImmune();
    }

    public boolean canFreeze() {
        return true;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public void igniteForSeconds(float seconds) {
        if (!fireImmune()) {
            remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
        }
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    /** Whether flames are drawn on the entity: while it burns. */
    public boolean displayFireAnimation() {
        return remainingFireTicks > 0 && !isSpectator();
    }

    public boolean isPlayer() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public Component getName() {
        return type == null ? Component.literal(getClass().getSimpleName()) : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    /** Plays a sound at the entity to everyone nearby. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Plays even for a silent entity. Minecraft skips the sound when the entity is silent.
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /** Drops the stack as an item entity at the entity's position; null when empty. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public DamageSources damageSources() {
        return new DamageSources(level.registryAccess());
    }

    /** Damage for entities without health: fire and void only discard. Living entities override. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Fire only counts down, with no burn damage, and there is no water, lava, freezing or portal
     * handling as in Minecraft's base tick.
     */
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public void rideTick() {
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this, Entity::setPos);
        }
    }

    // ---- riding ----

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        // The force and sendEventAndTriggers flags are ignored. No canRide, canAddPassenger or
        // riding-loop check runs, unlike Minecraft, where those checks can refuse the ride.
        if (vehicle == this || vehicle == null || this.vehicle == vehicle) {
            return false;
        }
        if (this.vehicle != null) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        Entity old = this.vehicle;
        if (old != null) {
            this.vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        if (!passengers.contains(passenger)) {
            passengers.add(passenger);
        }
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        // Puts the rider's feet at the top of the vehicle's box. Minecraft uses per-type passenger
        // attachment points.
        moveFunction.accept(passenger, x, y + dimensions.height(), z);
    }

    public boolean isClientAuthoritative() {
        return false;
    }

    // ---- save / load ----

    public void saveWithoutId(ValueOutput output) {
        // The layout is not Minecraft's. Position and rotation go under separate keys rather than
        // lists, and tags are one comma-joined string. Motion, air, on-ground state and fall
        // distance are not saved.
        output.putString("UUID", uuid.toString());
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putBoolean("NoGravity", noGravity);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("TicksFrozen", ticksFrozen);
        output.putString("Tags", String.join(",", tags));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.getString("UUID").ifPresent(value -> this.uuid = UUID.fromString(value));
        setPos(input.getDoubleOr("X", x), input.getDoubleOr("Y", y), input.getDoubleOr("Z", z));
        setYRot(input.getFloatOr("YRot", yRot));
        setXRot(input.getFloatOr("XRot", xRot));
        this.noGravity = input.getBooleanOr("NoGravity", false);
        this.remainingFireTicks = input.getIntOr("Fire", 0);
        this.ticksFrozen = input.getIntOr("TicksFrozen", 0);
        input.getString("Tags").ifPresent(value -> {
            tags.clear();
            for (String tag : value.split(",")) {
                if (!tag.isEmpty()) {
                    tags.add(tag);
                }
            }
        });
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED;

        /** Both reasons here end the entity for good (the host's unload reasons are not modelled). */
        public boolean shouldDestroy() {
            return true;
        }
    }
}
