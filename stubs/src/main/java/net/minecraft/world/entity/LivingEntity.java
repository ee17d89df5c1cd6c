// Stand-in for the host's LivingEntity: health, absorption, attributes, mob effects (ticked, with
// their attribute modifiers), hands and equipment, an item in use (finished when its use duration
// has ticked by), damage through hurtServer, healing and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private boolean dead;
    public int deathTime;
    public int hurtTime;
    protected float lastHurt;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private InteractionHand usedHand;
    private boolean usingItem;
    private float speed;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    public float yBodyRot;
    public float xxa;
    public float yya;
    public float zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /**
     * Applies damage on the server: within 10 ticks of a hit only what exceeds that hit lands,
     * resistance lowers it by 20% a level, absorption takes it first, then health; at zero health
     * the entity dies. Returns whether the hit landed.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // A hit within the hurt cooldown of the last one lands only for what it exceeds that one by.
        float hit = Math.max(0.0F, amount);
        if (invulnerableTime > 10) {
            if (hit <= lastHurt) {
                return false;
            }
            amount = hit - lastHurt;
        } else {
            this.invulnerableTime = 20;
        }
        this.lastHurt = hit;
        // Only resistance lowers the damage here; the host also takes off armor, armor toughness
        // and enchantment protection, and a raised shield can block the hit.
        MobEffectInstance resistance = getEffect(net.minecraft.world.effect.MobEffects.RESISTANCE);
        if (resistance != null) {
            amount = amount * Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        amount = Math.max(0.0F, amount);
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        setHealth(getHealth() - (amount - absorbed));
        this.hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (dead || isRemoved()) {
            return;
        }
        // Unlike the host, dying here drops no loot or experience and sets no pose; it only marks
        // the entity dead and fires the combat and death events.
        this.dead = true;
        Entity killer = source.getEntity();
        if (level() instanceof ServerLevel serverLevel) {
            if (killer != null) {
                ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(serverLevel, killer, this, source);
            }
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public boolean canAttack(LivingEntity target) {
        return target != null && target != this && target.isAlive();
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Adds an effect or upgrades the running one; its attribute modifiers follow the amplifier. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current != null) {
            int oldAmplifier = current.getAmplifier();
            if (!current.update(instance)) {
                return false;
            }
            instance.getEffect().value().removeAttributeModifiers(attributes);
            current.getEffect().value().addAttributeModifiers(attributes, current.getAmplifier());
            if (current.getAmplifier() > oldAmplifier) {
                current.getEffect().value().onEffectStarted(this, current.getAmplifier());
            }
            return true;
        }
        activeEffects.put(instance.getEffect(), instance);
        instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
        instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    protected void tickEffects() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (!instance.tickServer(serverLevel, this) && activeEffects.get(instance.getEffect()) == instance) {
                removeEffect(instance.getEffect());
            }
            if (isRemoved()) {
                return;
            }
        }
    }

    // ---- hands and equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean isBlocking() {
        return getItemBlockingWith() != null;
    }

    /** The held-up stack while it is a blocking item, else null. */
    public ItemStack getItemBlockingWith() {
        if (!usingItem || usedHand == null) {
            return null;
        }
        // Any non-empty stack in use counts as blocking here; the host counts only items that can
        // block, such as a shield.
        ItemStack stack = getItemInHand(usedHand);
        return stack.isEmpty() ? null : stack;
    }

    /** Starts using the item in the hand (raising a shield, eating) for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || usingItem) {
            return;
        }
        this.useItem = stack;
        this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
        this.usingItem = true;
        this.usedHand = hand;
    }

    public void stopUsingItem() {
        this.usingItem = false;
        this.usedHand = null;
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    /** One tick of the item in use: it stops when the hand no longer holds it, and is finished when its time is up. */
    private void updatingUsingItem() {
        if (!usingItem) {
            return;
        }
        ItemStack held = getItemInHand(usedHand);
        if (held != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining == 0) {
            setItemInHand(usedHand, useItem.getItem().finishUsingItem(useItem, level(), this));
            stopUsingItem();
        }
    }

    /** Gliding with an elytra; the stand-in's players never glide. */
    public boolean isFallFlying() {
        return false;
    }

    // ---- movement ----

    public double getEffectiveGravity() {
        return getGravity();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    /** The walking speed that travel uses, set by whoever drives the entity (a rider, for one). */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The rider steering this entity gets its turn each tick before the entity travels. */
    protected void tickRidden(Player rider, Vec3 input) {
    }

    /** The movement input a controlling rider gives; none by default. */
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return Vec3.ZERO;
    }

    protected float getRiddenSpeed(Player rider) {
        return getSpeed();
    }

    /** One tick of movement: ridden by a controlling player, the rider's input steers it. */
    protected void aiStep() {
        Vec3 input = new Vec3(xxa, yya, zza);
        if (getControllingPassenger() instanceof Player rider && isAlive()) {
            Vec3 riderInput = new Vec3(rider.xxa, 0.0, rider.zza);
            tickRidden(rider, riderInput);
            setSpeed(getRiddenSpeed(rider));
            travel(getRiddenInput(rider, riderInput));
        } else {
            travel(input);
        }
    }

    /**
     * Minimal motion: the input (sideways, up, forward) walks the entity by its speed along its
     * facing, on top of its movement; then gravity and drag apply to the movement.
     */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        Vec3 walk = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(getSpeed());
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        move(MoverType.SELF, motion.add(walk.x * cos - walk.z * sin, walk.y, walk.z * cos + walk.x * sin));
        double gravity = onGround() ? 0.0 : getEffectiveGravity();
        setDeltaMovement(motion.x * 0.91, (motion.y - gravity) * 0.98, motion.z * 0.91);
    }

    /**
     * Does nothing here; the host advances the walking animation from how far the entity moved.
     */
    public void calculateEntityAnimation(boolean flying) {
    }

    public boolean hasLineOfSight(Entity other) {
        // Only compares levels here; the host also traces a line between the two entities' eyes,
        // so blocks in between hide the other entity.
        return other.level() == level();
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        tickEffects();
        if (!isRemoved() && !isDeadOrDying()) {
            updatingUsingItem();
            aiStep();
        }
        if (isDeadOrDying()) {
            deathTime++;
            if (deathTime >= 20 && !(this instanceof Player)) {
                remove(RemovalReason.KILLED);
            }
        }
    }

    @Override
    public void saveWithoutId(ValueOutput output) {
        super.saveWithoutId(output);
        output.putFloat("Health", health);
        output.putFloat("AbsorptionAmount", absorptionAmount);
    }

    @Override
    public void load(ValueInput input) {
        super.load(input);
        this.health = input.getFloatOr("Health", getMaxHealth());
        this.absorptionAmount = input.getFloatOr("AbsorptionAmount", 0.0F);
    }
}
