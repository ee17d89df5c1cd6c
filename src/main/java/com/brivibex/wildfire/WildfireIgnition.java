/*
 * Drives the green wildfire status on entities that implement WildfireIgnitable. Ignition stores
 * the tick count through that interface and, on the server, sends the stored count to every player
 * in the level and gives living targets the WILDFIRE effect. tick is meant to run once per game
 * tick for each entity: it counts the fire down, tells clients when the last tick runs, spawns
 * dust particles on each burning server tick, and hurts living entities when their tick count is a
 * multiple of 20 and the fire-damage game rule is on.
 */
package com.brivibex.wildfire;

import com.brivibex.BriviBexDamageTypes;
import com.brivibex.BriviBexEffects;
import com.brivibex.network.WildfireVisualS2CPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.gamerules.GameRules;

public final class WildfireIgnition {
    private static final int TICKS_PER_SECOND = 20;
    private static final int PARTICLE_COLOR = 0x42FF6A;
    private static final DustParticleOptions WILDFIRE_PARTICLE = new DustParticleOptions(PARTICLE_COLOR, 1.15f);

    private WildfireIgnition() {
    }

    public static void wildigniteForSeconds(Entity entity, int seconds) {
        // Converts at 20 ticks per second, so 3 seconds becomes 60 ticks.
        wildigniteForTicks(entity, seconds * TICKS_PER_SECOND);
    }

    public static void wildigniteForTicks(Entity entity, int ticks) {
        if (entity instanceof WildfireIgnitable ignitable) {
            ignitable.brivibex$wildigniteForTicks(ticks);
            if (entity.level() instanceof ServerLevel serverLevel) {
                // Sends the count read back from the entity after ignition, which may differ from
                // the ticks argument if the implementation combines it with an existing count.
                sendVisual(serverLevel, entity, ignitable.brivibex$getWildfireTicks());
                if (entity instanceof LivingEntity livingEntity) {
                    // The mob effect gets the requested duration, not the stored count.
                    livingEntity.addEffect(new MobEffectInstance(BriviBexEffects.WILDFIRE, ticks));
                }
            }
        }
    }

    /**
     * Tells the players in the level how long the entity's green flames last; 0 ends them.
     */
    private static void sendVisual(ServerLevel level, Entity entity, int ticks) {
        WildfireVisualS2CPacket packet = new WildfireVisualS2CPacket(entity.getId(), ticks);
        for (ServerPlayer player : level.players()) {
            ServerPlayNetworking.send(player, packet);
        }
    }

    public static boolean isWildfireBurning(Entity entity) {
        return entity instanceof WildfireIgnitable ignitable && ignitable.brivibex$getWildfireTicks() > 0;
    }

    public static void tick(Entity entity) {
        if (!(entity instanceof WildfireIgnitable ignitable)) {
            return;
        }

        int ticks = ignitable.brivibex$getWildfireTicks();
        if (ticks <= 0) {
            return;
        }

        // The count drops on both client and server, before the server check, so a client-side
        // copy also runs down.
        ignitable.brivibex$setWildfireTicks(ticks - 1);
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The last burning tick ends the flames on the clients.
        if (ticks == 1) {
            sendVisual(serverLevel, entity, 0);
        }
        // Particles spawn on every burning server tick, the final one included.
        spawnParticles(serverLevel, entity);
        if (!(entity instanceof LivingEntity livingEntity)) {
            return;
        }

        // Uses the entity's own tickCount, so when the first 1.25 hit lands depends on the
        // entity's age rather than on the moment of ignition.
        if (entity.tickCount % TICKS_PER_SECOND == 0 && serverLevel.getGameRules().get(GameRules.FIRE_DAMAGE)) {
            livingEntity.hurtServer(serverLevel, wildfireDamageSource(serverLevel), 1.25f);
        }
    }

    public static void spawnParticles(ServerLevel level, Entity entity) {
        // Three particles appear at mid-body height, spread over 35% of the width on X and Z and
        // 30% of the height on Y, with speed 0.01.
        level.sendParticles(
            WILDFIRE_PARTICLE,
            entity.getX(),
            entity.getY() + entity.getBbHeight() * 0.5,
            entity.getZ(),
            3,
            entity.getBbWidth() * 0.35,
            entity.getBbHeight() * 0.3,
            entity.getBbWidth() * 0.35,
            0.01
        );
    }

    /**
     * Looks the damage type up in the level's registry on every call; getOrThrow throws if the key
     * is not registered.
     */
    public static DamageSource wildfireDamageSource(ServerLevel level) {
        return new DamageSource(level.registryAccess()
            .lookupOrThrow(Registries.DAMAGE_TYPE)
            .getOrThrow(BriviBexDamageTypes.WILDFIRE));
    }
}
