// Stand-in for the host's AreaEffectCloud: a lingering cloud that gives its potion effects to
// living entities inside its radius, shrinking per tick and per use until its duration runs out.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private static final int REAPPLICATION_DELAY = 20;

    private final Map<Entity, Integer> victims = new HashMap<>();
    private PotionContents potionContents = PotionContents.EMPTY;
    private float potionDurationScale = 1.0F;
    private float radius = 3.0F;
    private float radiusOnUse;
    private float radiusPerTick;
    private int duration = 600;
    private int durationOnUse;
    private int waitTime = 20;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    /**
     * Defines no synched fields, unlike Minecraft's cloud, which syncs its radius, its waiting
     * flag and its particle.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDurationOnUse(int durationOnUse) {
        this.durationOnUse = durationOnUse;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setPotionDurationScale(float scale) {
        this.potionDurationScale = scale;
    }

    public void setPotionContents(PotionContents potionContents) {
        this.potionContents = potionContents;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) {
            return;
        }
        radius += radiusPerTick;
        if (radius < 0.5F) {
            discard();
            return;
        }
        victims.entrySet().removeIf(entry -> tickCount >= entry.getValue());
        if (tickCount % 5 != 0) {
            return;
        }
        for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.5, radius),
                living -> living.isAlive() && !victims.containsKey(living))) {
            double dx = entity.getX() - getX();
            double dz = entity.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            victims.put(entity, tickCount + REAPPLICATION_DELAY);
            // Only the custom effects are given. Minecraft's cloud also gives the base potion's
            // effects, and it applies instant effects at once rather than as a timed effect.
            for (MobEffectInstance effect : potionContents.customEffects()) {
                entity.addEffect(new MobEffectInstance(effect.getEffect(), Math.max(1, (int) (effect.getDuration() * potionDurationScale)),
                        effect.getAmplifier(), effect.isAmbient(), effect.isVisible()), this);
            }
            radius += radiusOnUse;
            duration += durationOnUse;
            if (radius <= 0.0F || duration <= 0) {
                discard();
                return;
            }
        }
    }
}
