/*
 * Puts wildfire into a shared world, either with a thrown or dropped fire bomb or with
 * WildfireBlock.place, then runs ticks and checks blocks, entity health, effects and what the
 * client draws. Each test works at its own coordinates beyond x 10500 and clears every wildfire
 * block and resets every moved player before it ends. The zombie helper spawns a target at floor
 * height, and wildfireAround counts wildfire blocks in a box around a point.
 */
package com.brivibex.wildfire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEffects;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.block.WildfireBlock;
import com.brivibex.client.wildfire.WildfireClientData;
import com.brivibex.entity.FireBombEntity;
import com.brivibex.house.HouseState;

import java.awt.image.BufferedImage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The fire bomb, wildfire spread, heated water, burning entities, punching it out and the green flames. */
class WildfireIgnitionTest {
    /**
     * The four horizontal neighbours, used to ring a block with wheat and to count what is left of
     * it.
     */
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    private static Zombie zombie(ServerLevel level, double x, double z) {
        // Zombies are placed at y 0, on the same floor the fire is placed on.
        Zombie zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIGGERED);
        zombie.setPos(x, 0.0, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static int wildfireAround(ServerLevel level, BlockPos center, int radius) {
        int count = 0;
        // The box spans the radius in x and z and from one below to two above the centre; radius 3
        // checks 7 × 4 × 7 = 196 positions.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -1, -radius), center.offset(radius, 2, radius))) {
            count += level.getBlockState(pos).is(BriviBexBlocks.WILDFIRE) ? 1 : 0;
        }
        return count;
    }

    /** A thrown fire bomb bursts into wildfire on the floor and sets what stands there alight. */
    @Test
    void aThrownFireBombBurstsIntoWildfire() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        ServerPlayer bomber = TestPlayers.player("DragonBomber");
        bomber.setPos(10500.5, 0.0, 500.5);
        // Yaw 0 faces south and pitch 40 looks down, so the bomb lands a short way ahead of the
        // thrower.
        bomber.setYRot(0.0F);
        bomber.setXRot(40.0F);
        host.run("as DragonBomber give brivibex:fire_bomb 2");
        host.run("as DragonBomber use");
        // Two bombs were given, so one left in hand shows that the throw used one up.
        assertEquals(1, bomber.getMainHandItem().getCount());
        FireBombEntity bomb = level.getEntitiesOfClass(FireBombEntity.class, new AABB(bomber.blockPosition()).inflate(4.0), FireBombEntity::isAlive).getFirst();
        BlockPos landing = null;
        // The position is read before each tick, so landing holds the bomb's block on its last
        // tick before the burst; 40 ticks bound the wait.
        for (int tick = 0; tick < 40 && bomb.isAlive(); tick++) {
            landing = bomb.blockPosition();
            host.tick(1);
        }
        assertFalse(bomb.isAlive(), "the bomb burst");
        assertTrue(wildfireAround(level, landing, 3) >= 3, "wildfire on the floor around " + landing);
        for (BlockPos pos : BlockPos.betweenClosed(landing.offset(-3, -1, -3), landing.offset(3, 2, 3))) {
            if (level.getBlockState(pos).is(BriviBexBlocks.WILDFIRE)) {
                assertEquals(0, pos.getY(), "wildfire only fills air on the floor");
            }
        }

        // The burst hurts and ignites everything within 2.25 blocks but the thrower; the client's
        // player in it gets the wildfire effect, and its HUD draws the first-person flames.
        ServerPlayer watcher = host.player();
        Vec3 home = watcher.position();
        // The watcher stands 2 blocks south of where the bomb drops, inside the 2.25 radius; near
        // is 1 block west, and far is 3 blocks east, outside it.
        watcher.teleportTo(10521.5, 0.0, 522.5);
        host.tick(1);
        // Frame captured before the burst, for the pixel comparison further down.
        BufferedImage before = host.client().renderGui();
        Zombie near = zombie(level, 10520.5, 520.5);
        Zombie far = zombie(level, 10524.5, 520.5);
        // The bomber is the thrower of this bomb too, so the watcher is not exempt from the burst.
        FireBombEntity dropped = new FireBombEntity(level, bomber, new ItemStack(com.brivibex.BriviBexItems.FIRE_BOMB));
        dropped.setPos(10521.5, 0.5, 520.5);
        // Falling 0.5 a tick from y 0.5, the bomb reaches the floor within the two ticks run next.
        dropped.setDeltaMovement(0.0, -0.5, 0.0);
        level.addFreshEntity(dropped);
        host.tick(2);
        assertFalse(dropped.isAlive());
        assertEquals(near.getMaxHealth() - 1.5F, near.getHealth(), 1e-3);
        assertTrue(WildfireIgnition.isWildfireBurning(near));
        assertTrue(near.hasEffect(BriviBexEffects.WILDFIRE), "the wildfire effect lasts as long as the burn");
        assertTrue(watcher.hasEffect(BriviBexEffects.WILDFIRE));
        BufferedImage burning = host.client().renderGui();
        // The compared pixel sits 2 from the left and 4 from the bottom edge of the GUI frame.
        int corner = burning.getHeight() - 4;
        assertNotEquals(before.getRGB(2, corner), burning.getRGB(2, corner), "the flames in the frame's lower corner");
        ((WildfireIgnitable) watcher).brivibex$clearWildfire();
        watcher.removeEffect(BriviBexEffects.WILDFIRE);
        watcher.setHealth(watcher.getMaxHealth());
        HouseState.get(level).clearHouseTeleportHomeDisable(watcher.getUUID());
        watcher.teleportTo(home.x, home.y, home.z);
        assertFalse(WildfireIgnition.isWildfireBurning(far));
        assertEquals(far.getMaxHealth(), far.getHealth());
        near.discard();
        far.discard();
        // The box covers the thrown bomb's landing area and the dropped bomb's site.
        clearWildfire(level, new BlockPos(10495, 0, 495), new BlockPos(10530, 1, 530));
    }

    /** Wildfire never burns out by itself, so each test puts its own out. */
    private static void clearWildfire(ServerLevel level, BlockPos from, BlockPos to) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (level.getBlockState(pos).is(BriviBexBlocks.WILDFIRE)) {
                level.removeBlock(pos, false);
            }
        }
    }

    /** An entity in wildfire burns for five seconds, takes 1.25 a second, and its green flames reach the client and end with it. */
    @Test
    void wildfireBurnsEntitiesAndTheClientSeesTheGreenFlames() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        BlockPos fire = new BlockPos(10540, 0, 540);
        Vec3 home = host.player().position();
        // The host player is moved near the zombie so the client tracks it and holds a copy of it
        // after the next tick.
        host.player().teleportTo(10536.5, 0.0, 540.5);
        Zombie zombie = zombie(level, 10540.5, 540.5);
        host.tick(1);
        Entity copy = host.client().level.getEntity(zombie.getId());
        // The fire is placed on the zombie's own block.
        WildfireBlock.place(level, fire);
        host.tick(1);
        assertTrue(WildfireIgnition.isWildfireBurning(zombie));
        assertTrue(WildfireClientData.isBurning(zombie.getId()), "the client shows the green flames");
        assertTrue(copy.displayFireAnimation(), "on the client's copy of the zombie");
        // Removing the fire and moving the zombie 5 blocks off means the loop times only the burn
        // left behind.
        level.removeBlock(fire, false);
        zombie.setPos(10545.5, 0.0, 540.5);
        int burned = 0;
        while (WildfireIgnition.isWildfireBurning(zombie) && burned < 200) {
            host.tick(1);
            burned++;
        }
        // Five seconds is 100 ticks; the lower bound allows for ticks already spent before the
        // loop began.
        assertTrue(burned >= 95 && burned <= 100, burned + " ticks");
        assertFalse(WildfireClientData.isBurning(zombie.getId()), "the end of the burn reaches the client at once");
        assertFalse(copy.displayFireAnimation());
        // Five seconds at 1.25 a second is 6.25; the 1.3 tolerance allows about one second's
        // damage either way.
        assertEquals(zombie.getMaxHealth() - 5 * 1.25F, zombie.getHealth(), 1.3F);
        zombie.discard();
        host.player().teleportTo(home.x, home.y, home.z);
    }

    /** Wildfire needs support or fuel, spreads into crops, heats water it touches, and a punch puts it out (or sets the puncher alight). */
    @Test
    void wildfireSpreadsHeatsWaterAndIsPunchedOut() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        // At y 5 nothing lies below or beside it to hold the fire up.
        BlockPos floating = new BlockPos(10560, 5, 560);
        WildfireBlock.place(level, floating);
        assertTrue(level.getBlockState(floating).isAir(), "no wildfire in the open air");
        // Water poured from a bucket next to wildfire is heated.
        BlockPos fire = new BlockPos(10560, 0, 561);
        WildfireBlock.place(level, fire);
        // The water spot is the block just south of the fire, at 10560, 0, 562.
        BlockPos water = fire.south();
        ServerPlayer puncher = TestPlayers.playerAt("DragonPuncher", 10560.5, 558.5);
        host.run("as DragonPuncher give minecraft:water_bucket");
        // Using the top face of the floor block at y -1 pours the water into the air block above
        // it, the water spot.
        assertTrue(host.run("as DragonPuncher use 10560 -1 562 up").contains("use: Success"));
        assertTrue(level.getBlockState(water).is(BriviBexBlocks.HEATED_WATER));
        // The bucket is emptied by the pour, which shows the water came from it.
        assertTrue(puncher.getMainHandItem().is(Items.BUCKET));

        BlockPos fuelled = new BlockPos(10566, 0, 566);
        for (Direction side : SIDES) {
            level.setBlockAndUpdate(fuelled.relative(side), Blocks.WHEAT.defaultBlockState());
        }
        // This spot is at y 1 over the eastern wheat, unlike the floating spot above that held
        // nothing.
        WildfireBlock.place(level, fuelled.east().above());
        assertTrue(level.getBlockState(fuelled.east().above()).is(BriviBexBlocks.WILDFIRE), "fuel beside it holds wildfire up");
        // The test fire is removed so only the centre fire spreads during the wait.
        level.removeBlock(fuelled.east().above(), false);
        WildfireBlock.place(level, fuelled);
        // 200 ticks give the centre fire time to spread into the ring.
        host.tick(200);
        int wheat = 0;
        for (Direction side : SIDES) {
            wheat += level.getBlockState(fuelled.relative(side)).is(Blocks.WHEAT) ? 1 : 0;
        }
        assertTrue(wheat < 4, "the fire ate into the wheat");

        // Breaks repeat until the block is air, at most 40 times, since one punch is not assumed
        // to put it out.
        for (int punch = 0; punch < 40 && level.getBlockState(fire).is(BriviBexBlocks.WILDFIRE); punch++) {
            host.run("as DragonPuncher break 10560 0 561");
        }
        assertTrue(level.getBlockState(fire).isAir(), "punched out");
        // 21 ticks, about a second, are given for the water to turn back.
        host.tick(21);
        assertTrue(level.getBlockState(water).is(Blocks.WATER), "the water cools once no wildfire touches it");
        clearWildfire(level, new BlockPos(10555, 0, 555), new BlockPos(10575, 4, 575));
    }
}
