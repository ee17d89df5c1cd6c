// Stand-in for the host's LightningBolt: a strike that burns and hurts living entities within three
// blocks on its first tick and is gone after a few ticks.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && level() instanceof ServerLevel serverLevel) {
            for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0, 6.0, 3.0),
                    LivingEntity::isAlive)) {
                entity.igniteForSeconds(8.0F);
                entity.hurtServer(serverLevel, damageSources().onFire(), 5.0F);
            }
        }
        if (--life < 0) {
            discard();
        }
    }
}
