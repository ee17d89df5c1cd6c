package com.brivibex.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DragonEggBlockEntityTest {
    @Test
    void cracksStartAtATwentiethOfTheHatchTimeAndStopAtStageNine() {
        assertEquals(-1, DragonEggBlockEntity.crackStageForTicks(599));
        assertEquals(0, DragonEggBlockEntity.crackStageForTicks(600));
        assertEquals(5, DragonEggBlockEntity.crackStageForTicks(6_300));
        assertEquals(9, DragonEggBlockEntity.crackStageForTicks(DragonEggBlockEntity.HATCH_TICKS));
        assertEquals(9, DragonEggBlockEntity.crackStageForTicks(Integer.MAX_VALUE));
    }
}
