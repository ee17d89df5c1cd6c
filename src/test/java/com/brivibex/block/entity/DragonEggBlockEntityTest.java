package com.brivibex.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.block.DragonEggBlock;
import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.PetDragonEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Dragon eggs hatch on their condition; a tiny spawn egg spawns a pet. */
class DragonEggBlockEntityTest {
    private static List<PetDragonEntity> dragonsNear(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(PetDragonEntity.class, new AABB(pos).inflate(4.0), dragon -> dragon.isAlive());
    }

    /**
     * Eggs placed beside their element hatch after the incubation time, a Stormwing egg once
     * lightning charged it; losing the element resets the count; a tiny spawn egg spawns a stage-1 pet.
     */
    @Test
    void eggsHatchOnTheirConditionAndTinySpawnEggSpawnsAPet() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        TestPlayers.playerAt("DragonHatcher", 10000.5, 2.5);
        BlockPos fire = new BlockPos(10000, 0, 4);
        host.run("as DragonHatcher give brivibex:black_dread_egg");
        assertTrue(host.run("as DragonHatcher use 10000 -1 4 up").contains("use: Success"));
        assertEquals(DragonVariant.BLACK_DREAD, level.getBlockState(fire).getValue(DragonEggBlock.VARIANT));
        // Each element is placed from the console beside its egg: fire from flint and steel, moss and blue ice as blocks.
        element(host, fire, "minecraft:flint_and_steel");
        assertTrue(level.getBlockState(fire.east()).is(Blocks.FIRE));
        BlockPos moss = egg(host, level, new BlockPos(10004, 0, 4), DragonVariant.VERDANT_WYRM, "minecraft:moss_block");
        BlockPos frost = egg(host, level, new BlockPos(10016, 0, 4), DragonVariant.FROSTSCALE, "minecraft:blue_ice");
        BlockPos charged = egg(host, level, new BlockPos(10008, 0, 4), DragonVariant.STORMWING, "minecraft:flint_and_steel");
        BlockPos uncharged = egg(host, level, new BlockPos(10012, 0, 4), DragonVariant.STORMWING, "minecraft:flint_and_steel");
        assertTrue(host.run("summon minecraft:lightning_bolt 10008 0 4").contains("with id"));

        // The black dread egg has had its fire for five ticks so far.
        host.run("tick " + (DragonEggBlockEntity.HATCH_TICKS - 15));
        host.run("as DragonHatcher break 10005 0 4");
        element(host, moss, "minecraft:moss_block");
        host.run("tick 6");
        assertTrue(level.getBlockState(fire).is(BriviBexBlocks.DRAGON_EGG));
        host.run("tick 2");
        assertTrue(level.getBlockState(fire).isAir());
        PetDragonEntity hatched = dragonsNear(level, fire).getFirst();
        assertEquals(DragonVariant.BLACK_DREAD, hatched.variant());
        assertEquals(1, hatched.growthStage());
        host.run("tick 8");
        assertEquals(DragonVariant.FROSTSCALE, dragonsNear(level, frost).getFirst().variant());
        assertTrue(level.getBlockState(charged).isAir(), "the charged Stormwing egg hatched");
        assertEquals(DragonVariant.STORMWING, dragonsNear(level, charged).getFirst().variant());
        assertTrue(level.getBlockState(uncharged).is(BriviBexBlocks.DRAGON_EGG), "fire does not hatch a Stormwing egg");
        assertTrue(level.getBlockState(moss).is(BriviBexBlocks.DRAGON_EGG), "the moss egg started again from zero");
        for (BlockPos pos : List.of(fire, moss, frost, charged, uncharged)) {
            level.removeBlock(pos, false);
            dragonsNear(level, pos).forEach(PetDragonEntity::discard);
        }

        BlockPos floor = new BlockPos(10003, -1, 8);
        host.run("as DragonHatcher give brivibex:tiny_frostscale_spawn_egg");
        host.run("as DragonHatcher use 10003 -1 8 up");
        PetDragonEntity spawned = dragonsNear(level, floor.above()).getFirst();
        assertEquals(DragonVariant.FROSTSCALE, spawned.variant());
        assertEquals(1, spawned.growthStage());
        assertFalse(spawned.isTame());
        assertTrue(host.player("DragonHatcher").getMainHandItem().isEmpty());
        spawned.discard();
    }

    /** An egg of the variant at pos, with its element placed east of it. */
    private static BlockPos egg(Host host, ServerLevel level, BlockPos pos, DragonVariant variant, String elementItem) {
        level.setBlockAndUpdate(pos, BriviBexBlocks.DRAGON_EGG.defaultBlockState().setValue(DragonEggBlock.VARIANT, variant));
        element(host, pos, elementItem);
        return pos;
    }

    /** The hatcher uses the item on the floor east of the egg, which puts its block there (one tick). */
    private static void element(Host host, BlockPos egg, String item) {
        host.run("as DragonHatcher give " + item);
        assertTrue(host.run("as DragonHatcher use " + (egg.getX() + 1) + " -1 " + egg.getZ() + " up").contains("use: Success"), item);
    }

}
