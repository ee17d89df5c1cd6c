package com.brivibex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.HouseState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Wild dragons spawn naturally near players through their spawn rules. */
class WildDragonNaturalSpawnTest {
    private static final int CENTER_X = 13000;
    private static final int CENTER_Z = 1000;
    private static final AABB AREA = new AABB(CENTER_X - 130, 60, CENTER_Z - 130, CENTER_X + 130, 400, CENTER_Z + 130);

    /** Ticks the host until a wild dragon stands in the area (or the ticks run out) and removes those found. */
    private static List<WildDragonEntity> tickForDragons(Host host, ServerLevel level, int maxTicks) {
        List<WildDragonEntity> dragons = List.of();
        for (int ticks = 0; ticks < maxTicks && dragons.isEmpty(); ticks += 10) {
            host.run("tick 10");
            dragons = level.getEntitiesOfClass(WildDragonEntity.class, AREA, WildDragonEntity::isAlive);
        }
        dragons.forEach(WildDragonEntity::discard);
        return dragons;
    }

    /**
     * A platform at y 61 in the plains under every spot 24..128 blocks from four players: nothing
     * comes while its chunks are claimed, then a Black Dread or Stormwing spawns
     * naturally (one try in 60 per player every second).
     */
    @Test
    void wildDragonsSpawnNaturallyOnHighGround() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        for (int x = CENTER_X - 128; x <= CENTER_X + 128; x++) {
            for (int z = CENTER_Z - 128; z <= CENTER_Z + 128; z++) {
                level.setBlock(new BlockPos(x, 61, z), Blocks.STONE_BRICKS.defaultBlockState(), 2);
            }
        }
        List<String> names = List.of("SpawnTester1", "SpawnTester2", "SpawnTester3", "SpawnTester4");
        for (String name : names) {
            host.run("join " + name);
            host.player(name).setPos(CENTER_X + 0.5, 62.0, CENTER_Z + 0.5);
        }
        HouseState houses = HouseState.get(level);
        for (int chunkX = (CENTER_X - 128) >> 4; chunkX <= (CENTER_X + 128) >> 4; chunkX++) {
            for (int chunkZ = (CENTER_Z - 128) >> 4; chunkZ <= (CENTER_Z + 128) >> 4; chunkZ++) {
                assertTrue(houses.adminClaimChunk(HouseState.ADMIN_HOUSE_ID, new ClaimedChunk(chunkX, chunkZ)).ok());
            }
        }
        assertEquals(List.of(), tickForDragons(host, level, 4_000), "no natural spawn in claimed chunks");
        for (int chunkX = (CENTER_X - 128) >> 4; chunkX <= (CENTER_X + 128) >> 4; chunkX++) {
            for (int chunkZ = (CENTER_Z - 128) >> 4; chunkZ <= (CENTER_Z + 128) >> 4; chunkZ++) {
                houses.adminUnclaimChunk(new ClaimedChunk(chunkX, chunkZ));
            }
        }
        List<WildDragonEntity> dragons = tickForDragons(host, level, 20_000);
        names.forEach(name -> host.run("leave " + name));
        assertFalse(dragons.isEmpty(), "a wild dragon spawns on the platform");
        for (WildDragonEntity dragon : dragons) {
            assertTrue(dragon.getType() == BriviBexEntities.BLACK_DREAD || dragon.getType() == BriviBexEntities.STORMWING, "only these take the plains");
        }
    }
}
