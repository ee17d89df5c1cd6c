// Stand-in for the host's combat events: AFTER_KILLED_OTHER_ENTITY is told when an entity kills
// another living entity in a server level.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ServerEntityCombatEvents {
    public static final Event<AfterKilledOtherEntity> AFTER_KILLED_OTHER_ENTITY = EventFactory.createArrayBacked(AfterKilledOtherEntity.class,
            listeners -> (level, entity, killedEntity, damageSource) -> {
                for (AfterKilledOtherEntity listener : listeners) {
                    listener.afterKilledOtherEntity(level, entity, killedEntity, damageSource);
                }
            });

    private ServerEntityCombatEvents() {
    }

    @FunctionalInterface
    public interface AfterKilledOtherEntity {
        void afterKilledOtherEntity(ServerLevel level, Entity entity, LivingEntity killedEntity, DamageSource damageSource);
    }
}
