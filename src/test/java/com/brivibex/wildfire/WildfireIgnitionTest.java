package com.brivibex.wildfire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

class WildfireIgnitionTest {
    /** An entity that can carry wildfire, as the entity mixins make living entities and projectiles. */
    private static final class Ignitable extends ItemEntity implements WildfireIgnitable {
        private int ticks;

        Ignitable() {
            super(EntityType.ITEM, null);
        }

        @Override
        public void brivibex$wildigniteForTicks(int ticks) {
            this.ticks = Math.max(this.ticks, ticks);
        }

        @Override
        public void brivibex$setWildfireTicks(int ticks) {
            this.ticks = ticks;
        }

        @Override
        public int brivibex$getWildfireTicks() {
            return ticks;
        }

        @Override
        public void brivibex$clearWildfire() {
            ticks = 0;
        }
    }

    @Test
    void aSecondOfWildfireBurnsForTwentyTicks() {
        Ignitable entity = new Ignitable();
        WildfireIgnition.wildigniteForSeconds(entity, 1);
        assertEquals(20, entity.brivibex$getWildfireTicks());

        for (int tick = 0; tick < 19; tick++) {
            WildfireIgnition.tick(entity);
        }
        assertTrue(WildfireIgnition.isWildfireBurning(entity));
        WildfireIgnition.tick(entity);
        assertFalse(WildfireIgnition.isWildfireBurning(entity));
    }
}
