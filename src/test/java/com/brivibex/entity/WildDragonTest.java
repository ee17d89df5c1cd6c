/*
 * Checks wild dragons on the test host: the static spawn rule against fixed random seeds, prey
 * choice and attacks over real ticks, drops over 150 scripted kills, and the Burned Man from its
 * spawn egg. Each scenario uses its own far coordinates and discards what it spawns.
 */
package com.brivibex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Wild dragon spawn rules, prey, attacks and drops, and the Burned Man. */
class WildDragonTest {
    /** Natural spawns: refused on Peaceful, below y 62 and outside the variant's biomes, then one roll in 24 in a preferred biome. */
    @Test
    void wildDragonSpawnRules() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        // The high spot stands on a placed stone brick at y 70; the floor spot is at y 0, under
        // the y 62 limit.
        BlockPos high = new BlockPos(11800, 70, 1800);
        level.setBlockAndUpdate(high.below(), Blocks.STONE_BRICKS.defaultBlockState());
        BlockPos floor = new BlockPos(11800, 0, 1800);

        int spawned = 0;
        // For every seed the rule must match a fresh RandomSource of that seed rolling nextInt(24)
        // == 0, so the one-in-24 rarity is the only random outcome seen here.
        for (long seed = 0; seed < 200; seed++) {
            boolean allowed = WildDragonEntity.checkSpawnRules(BriviBexEntities.BLACK_DREAD, level, EntitySpawnReason.NATURAL, high, RandomSource.create(seed));
            assertEquals(RandomSource.create(seed).nextInt(24) == 0, allowed, "seed " + seed);
            spawned += allowed ? 1 : 0;
        }
        // About 8 of the 200 seeds are expected to pass, and at least one must.
        assertTrue(spawned > 0);
        assertFalse(WildDragonEntity.checkSpawnRules(BriviBexEntities.BLACK_DREAD, level, EntitySpawnReason.NATURAL, floor, RandomSource.create(0)));
        for (long seed = 0; seed < 50; seed++) {
            assertFalse(WildDragonEntity.checkSpawnRules(BriviBexEntities.FROSTSCALE, level, EntitySpawnReason.NATURAL, high, RandomSource.create(seed)),
                    "no Frostscale in the plains");
        }
        // A spawn-egg reason passes even for a Frostscale on the low floor.
        assertTrue(WildDragonEntity.checkSpawnRules(BriviBexEntities.FROSTSCALE, level, EntitySpawnReason.SPAWN_ITEM_USE, floor, RandomSource.create(0)),
                "other reasons skip height, biome and rarity");
        // Peaceful refuses even that reason; the finally block puts Normal back so later tests
        // keep it even if the assertion fails.
        level.setDifficulty(Difficulty.PEACEFUL);
        try {
            assertFalse(WildDragonEntity.checkSpawnRules(BriviBexEntities.FROSTSCALE, level, EntitySpawnReason.SPAWN_ITEM_USE, floor, RandomSource.create(0)));
        } finally {
            level.setDifficulty(Difficulty.NORMAL);
        }
        level.removeBlock(high.below(), false);
    }

    /** Wild dragons hunt their prey and villagers, and drop loot boxes, and an egg one time in ten for a player kill. */
    @Test
    void wildDragonsHuntAttackAndDropLoot() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        // The Black Dread starts 10 blocks from the pig; up to 200 single ticks pass until it
        // picks a target, which must be the pig.
        WildDragonEntity hunter = BriviBexEntities.BLACK_DREAD.spawn(level, new BlockPos(11500, 4, 1500), EntitySpawnReason.COMMAND);
        Pig pig = EntityType.PIG.spawn(level, new BlockPos(11510, 0, 1500), EntitySpawnReason.COMMAND);
        for (int tick = 0; tick < 200 && hunter.getTarget() == null; tick++) {
            host.tick(1);
        }
        assertEquals(pig, hunter.getTarget(), "a Black Dread hunts pigs");
        pig.discard();
        hunter.discard();

        // The Ashfang starts 8 blocks from the villager and has up to 400 ticks to hurt it.
        WildDragonEntity attacker = BriviBexEntities.ASHFANG.spawn(level, new BlockPos(11600, 6, 1500), EntitySpawnReason.COMMAND);
        Villager villager = EntityType.VILLAGER.spawn(level, new BlockPos(11608, 0, 1500), EntitySpawnReason.COMMAND);
        for (int tick = 0; tick < 400 && villager.getHealth() == villager.getMaxHealth(); tick++) {
            host.tick(1);
        }
        assertTrue(villager.getHealth() < villager.getMaxHealth(), "the wild dragon attacks");
        villager.discard();
        attacker.discard();

        ServerPlayer slayer = TestPlayers.playerAt("DragonSlayer", 11700.5, 1500.5);
        int eggs = 0;
        // Every third kill, counting from 0, is generic damage and the other 100 are player
        // attacks; 10000 damage kills outright.
        for (int kill = 0; kill < 150; kill++) {
            WildDragonEntity dragon = BriviBexEntities.STORMWING.spawn(level, new BlockPos(11700, 0, 1503), EntitySpawnReason.COMMAND);
            boolean byPlayer = kill % 3 != 0;
            dragon.hurtServer(level, byPlayer ? slayer.damageSources().playerAttack(slayer) : dragon.damageSources().generic(), 10_000.0F);
            assertFalse(dragon.isAlive());
            int boxes = 0;
            // Every kill happens at the same spot, so drops within 4 blocks are counted and then
            // discarded, keeping the next kill from counting them again; anything other than a
            // loot box must be a Stormwing egg from a player kill.
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(dragon.blockPosition()).inflate(4.0), ItemEntity::isAlive)) {
                if (drop.getItem().is(BriviBexItems.BOSS_LOOT_BOX)) {
                    boxes++;
                } else {
                    assertTrue(byPlayer, "no egg without a player kill");
                    assertEquals(BriviBexItems.STORMWING_EGG, drop.getItem().getItem());
                    eggs++;
                }
                drop.discard();
            }
            assertTrue(boxes >= 1 && boxes <= 3, boxes + " loot boxes");
            dragon.discard();
        }
        // With one egg in ten, about 10 of the 100 player kills give one; any count from 1 to 29
        // passes.
        assertTrue(eggs > 0 && eggs < 30, eggs + " eggs from 100 player kills");
    }

    /** The Burned Man comes from its spawn egg and goes for the nearest player. */
    @Test
    void burnedManSpawnsFromItsEggAndAttacksPlayers() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        ServerPlayer victim = TestPlayers.playerAt("DragonBurnVictim", 11900.5, 1900.5);
        host.run("as DragonBurnVictim give brivibex:burned_man_spawn_egg");
        // Using the egg on top of the block at y -1 puts one Burned Man at y 0.
        host.run("as DragonBurnVictim use 11904 -1 1900 up");
        List<BurnedManEntity> men = level.getEntitiesOfClass(BurnedManEntity.class, new AABB(new BlockPos(11904, 0, 1900)).inflate(2.0), BurnedManEntity::isAlive);
        assertEquals(1, men.size());
        BurnedManEntity man = men.getFirst();
        assertInstanceOf(net.minecraft.world.entity.monster.Enemy.class, man);
        float health = victim.getHealth();
        // Up to 200 ticks pass until the victim loses health; the man's target must then be the
        // victim.
        for (int tick = 0; tick < 200 && victim.getHealth() == health; tick++) {
            host.tick(1);
        }
        assertEquals(victim, man.getTarget());
        assertTrue(victim.getHealth() < health, "the Burned Man strikes");
        man.discard();
        victim.setHealth(victim.getMaxHealth());
    }
}
