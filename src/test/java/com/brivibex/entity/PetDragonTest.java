package com.brivibex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.block.DragonEggBlock;
import com.brivibex.block.entity.DragonEggBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 37, 38 and 40: hatching, the tiny spawn egg, taming, feeding, growth, sitting, breath and the admin level-up. */
class PetDragonTest {
    private static List<PetDragonEntity> dragonsNear(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(PetDragonEntity.class, new AABB(pos).inflate(4.0), dragon -> dragon.isAlive());
    }

    private static ServerPlayer player(Host host, String name, double x, double z) {
        ServerPlayer player = host.player(name) != null ? host.player(name) : host.join(name);
        player.setPos(x, 0.0, z);
        return player;
    }

    /**
     * Job 37: eggs placed beside their element hatch after the incubation time, a Stormwing egg once
     * lightning charged it; losing the element resets the count; a tiny spawn egg spawns a stage-1 pet.
     */
    @Test
    void eggsHatchOnTheirConditionAndTinySpawnEggSpawnsAPet() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        player(host, "DragonHatcher", 10000.5, 2.5);
        BlockPos fire = new BlockPos(10000, 0, 4);
        host.run("as DragonHatcher give brivibex:black_dread_egg");
        assertTrue(host.run("as DragonHatcher use 10000 -1 4 up").contains("use: Success"));
        assertEquals(DragonVariant.BLACK_DREAD, level.getBlockState(fire).getValue(DragonEggBlock.VARIANT));
        level.setBlockAndUpdate(fire.east(), Blocks.FIRE.defaultBlockState());
        BlockPos moss = egg(level, new BlockPos(10004, 0, 4), DragonVariant.VERDANT_WYRM, Blocks.MOSS_BLOCK);
        BlockPos charged = egg(level, new BlockPos(10008, 0, 4), DragonVariant.STORMWING, Blocks.FIRE);
        BlockPos uncharged = egg(level, new BlockPos(10012, 0, 4), DragonVariant.STORMWING, Blocks.FIRE);
        assertTrue(host.run("summon minecraft:lightning_bolt 10008 0 4").contains("with id"));

        host.run("tick " + (DragonEggBlockEntity.HATCH_TICKS - 10));
        level.setBlockAndUpdate(moss.below(), Blocks.STONE_BRICKS.defaultBlockState());
        host.run("tick 1");
        level.setBlockAndUpdate(moss.below(), Blocks.MOSS_BLOCK.defaultBlockState());
        host.run("tick 7");
        assertTrue(level.getBlockState(fire).is(BriviBexBlocks.DRAGON_EGG));
        host.run("tick 2");
        assertTrue(level.getBlockState(fire).isAir());
        PetDragonEntity hatched = dragonsNear(level, fire).getFirst();
        assertEquals(DragonVariant.BLACK_DREAD, hatched.variant());
        assertEquals(1, hatched.growthStage());
        host.run("tick 3");
        assertTrue(level.getBlockState(charged).isAir(), "the charged Stormwing egg hatched");
        assertEquals(DragonVariant.STORMWING, dragonsNear(level, charged).getFirst().variant());
        assertTrue(level.getBlockState(uncharged).is(BriviBexBlocks.DRAGON_EGG), "fire does not hatch a Stormwing egg");
        assertTrue(level.getBlockState(moss).is(BriviBexBlocks.DRAGON_EGG), "the moss egg started again from zero");
        for (BlockPos pos : List.of(fire, moss, charged, uncharged)) {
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

    private static BlockPos egg(ServerLevel level, BlockPos pos, DragonVariant variant, Block element) {
        level.setBlockAndUpdate(pos, BriviBexBlocks.DRAGON_EGG.defaultBlockState().setValue(DragonEggBlock.VARIANT, variant));
        level.setBlockAndUpdate(element == Blocks.FIRE ? pos.east() : pos.below(), element.defaultBlockState());
        return pos;
    }

    /** Job 38: taming by food, feeding to the gate, growing, sitting, and breath only from stage 2. */
    @Test
    void tameFeedGrowSitAndBreatheFromStageTwo() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        ServerPlayer owner = player(host, "DragonOwner", 10020.5, 20.5);
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(level, new BlockPos(10022, 0, 20), EntitySpawnReason.SPAWN_ITEM_USE);
        dragon.setVariant(DragonVariant.BLACK_DREAD);

        int tries = 0;
        while (!dragon.isTame() && tries++ < 60) {
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PORKCHOP, 1));
            dragon.interact(owner, InteractionHand.MAIN_HAND);
            assertTrue(owner.getMainHandItem().isEmpty(), "every taming try eats the food");
        }
        assertTrue(dragon.isTame() && dragon.isOwnedBy(owner));
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 1));
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        assertFalse(owner.getMainHandItem().isEmpty(), "other food is not eaten");

        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_PORKCHOP, 64));
        for (int feed = 0; feed < 5; feed++) {
            dragon.interact(owner, InteractionHand.MAIN_HAND);
        }
        assertEquals(25, dragon.growthXp());
        assertTrue(dragon.isHungryForGrowth());
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        assertFalse(dragon.isHungryForGrowth());
        assertEquals(1, dragon.hungerGate());
        assertEquals(24000, dragon.gateCooldownTicks());
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        assertEquals(30, dragon.growthXp());

        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        owner.setShiftKeyDown(true);
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        owner.setShiftKeyDown(false);
        assertTrue(dragon.isOrderedToSit());
        owner.setPos(10050.5, 0.0, 20.5);
        host.run("tick 5");
        assertTrue(dragon.distanceTo(owner) > 20.0, "a sitting dragon stays");
        owner.setShiftKeyDown(true);
        dragon.interact(owner, InteractionHand.MAIN_HAND);
        owner.setShiftKeyDown(false);
        assertFalse(dragon.isOrderedToSit());
        host.run("tick 5");
        assertTrue(dragon.distanceTo(owner) < 12.0, "a standing dragon follows its owner");

        Zombie zombie = EntityType.ZOMBIE.spawn(level, new BlockPos(10050, 0, 27), EntitySpawnReason.COMMAND);
        owner.hurtServer(level, zombie.damageSources().mobAttack(zombie), 1.0F);
        dragon.setPos(10050.5, 1.0, 21.5);
        host.run("tick 1");
        assertEquals(zombie, dragon.getTarget(), "the dragon defends its owner");
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "no breath at stage 1");
        dragon.setGrowthStage(2);
        host.run("tick 1");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive(), "breath from stage 2");
        zombie.discard();
        dragon.discard();
    }

    /** Job 40 and the per-stage attributes: the level-up command, its refusals and the stats it rebuilds. */
    @Test
    void adminLevelUpGrowsTheDragonAndItsAttributes() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(level, new BlockPos(10030, 0, 30), EntitySpawnReason.SPAWN_ITEM_USE);
        dragon.setVariant(DragonVariant.ASHFANG);
        assertEquals(Math.max(12.0, 220.0 * 0.20), dragon.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);
        dragon.setHealth(dragon.getMaxHealth() / 2);

        String reply = host.run("/brivibex dragon levelup " + dragon.getUUID() + " 2");
        assertTrue(reply.contains("grew from stage 1 to stage 3"), reply);
        assertEquals(3, dragon.growthStage());
        assertEquals(220.0 * 0.55, dragon.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);
        assertEquals(dragon.getMaxHealth() / 2, dragon.getHealth(), 1e-3, "the health ratio is kept");
        assertEquals(13.0 * 0.55 * 0.55, dragon.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(0.24 * 0.75, dragon.getAttributeValue(Attributes.FLYING_SPEED), 1e-6);

        assertTrue(host.run("/brivibex dragon levelup " + dragon.getUUID() + " 4").contains("stage 3 to stage 5"));
        assertTrue(host.run("/brivibex dragon levelup " + dragon.getUUID()).contains("stage 5 to stage 5"));
        assertFalse(host.run("/brivibex dragon levelup " + dragon.getUUID() + " 5").contains("grew"));
        assertTrue(host.run("/brivibex dragon levelup " + host.player().getUUID()).contains("not a pet dragon"));
        ServerPlayer stranger = player(host, "DragonStranger", 10030.5, 34.5);
        assertFalse(host.run("as DragonStranger /brivibex dragon levelup " + dragon.getUUID()).contains("grew"));
        assertEquals(5, dragon.growthStage());
        assertNotNull(stranger);
        dragon.discard();
    }
}
