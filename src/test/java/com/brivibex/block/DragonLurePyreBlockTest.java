package com.brivibex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.entity.DragonVariant;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DragonLurePyreBlockTest {
    @TempDir
    Path folder;

    @Test
    void armingStoresTheLureAsOrdinalPlusOneAndAnArmedPyreRefusesASecondLure() {
        ServerLevel level = new MinecraftServer(folder).createLevel(Level.OVERWORLD);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, BriviBexBlocks.DRAGON_LURE_PYRE.defaultBlockState());

        assertTrue(DragonLurePyreBlock.tryArm(level, pos, level.getBlockState(pos), DragonVariant.FROSTSCALE));
        BlockState armed = level.getBlockState(pos);
        assertTrue(armed.getValue(DragonLurePyreBlock.ACTIVE));
        assertEquals(DragonVariant.FROSTSCALE.ordinal() + 1, armed.getValue(DragonLurePyreBlock.LURE));

        assertFalse(DragonLurePyreBlock.tryArm(level, pos, armed, DragonVariant.BLACK_DREAD));
        assertEquals(DragonVariant.FROSTSCALE.ordinal() + 1, level.getBlockState(pos).getValue(DragonLurePyreBlock.LURE));
        assertFalse(DragonLurePyreBlock.tryArm(level, pos.above(), Blocks.STONE_BRICKS.defaultBlockState(), DragonVariant.ASHFANG));
    }
}
