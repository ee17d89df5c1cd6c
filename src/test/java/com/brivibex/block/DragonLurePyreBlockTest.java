/*
 * Tests the dragon lure pyre. A player places the pyre, is refused without a lure, arms it with a
 * Frostscale lure and is refused a second lighting. The test then waits until a wild Frostscale
 * appears at the right distance and height and flies toward the pyre, and checks that the pyre can
 * be lit again.
 */
package com.brivibex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEntities;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.WildDragonEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The lure on the pyre. */
class DragonLurePyreBlockTest {
    /** A lure on the pyre summons its dragon 80 to 140 blocks away after 30 seconds. */
    @Test
    void aLureOnThePyreSummonsAWildDragon() {
        Host host = TestHost.host();
        ServerLevel level = host.server().overworld();
        // The player stands two blocks north of where the pyre will go, at z 1000.5 against the
        // pyre's 1002.
        TestPlayers.playerAt("DragonLurer", 11000.5, 1000.5);
        BlockPos pyre = new BlockPos(11000, 0, 1002);
        host.run("as DragonLurer give brivibex:dragon_lure_pyre");
        // Using the top face of the floor block at y -1 places the pyre at y 0.
        host.run("as DragonLurer use 11000 -1 1002 up");
        assertTrue(level.getBlockState(pyre).is(BriviBexBlocks.DRAGON_LURE_PYRE));
        assertTrue(host.run("as DragonLurer use 11000 0 1002").contains("[DragonLurer] action bar: Use a dragon lure on the pyre."));
        host.run("as DragonLurer give brivibex:frostscale_lure 2");
        String armed = host.run("as DragonLurer use 11000 0 1002");
        assertTrue(armed.contains("[DragonLurer] action bar: The pyre is lit. A Frostscale may answer its call."), armed);
        assertTrue(host.run("as DragonLurer use 11000 0 1002").contains("The pyre is already burning."));
        // Two lures were given and one remains, so the refused second use consumed nothing.
        assertEquals(1, host.player("DragonLurer").getMainHandItem().getCount(), "only the arming lure is used");
        // The LURE property stores the variant's ordinal plus one.
        assertEquals(DragonVariant.FROSTSCALE.ordinal() + 1, level.getBlockState(pyre).getValue(DragonLurePyreBlock.LURE));

        // 30 seconds is 600 ticks; after 597 nothing has come, and 2 more ticks bring the dragon.
        host.run("tick 597");
        assertTrue(summoned(level, pyre).isEmpty());
        host.run("tick 2");
        List<WildDragonEntity> dragons = summoned(level, pyre);
        assertEquals(1, dragons.size());
        WildDragonEntity dragon = dragons.getFirst();
        assertEquals(BriviBexEntities.FROSTSCALE, dragon.getType());
        // The distance is measured flat, from the centre of the pyre block at x 11000.5, z 1002.5.
        double distance = Math.hypot(dragon.getX() - 11000.5, dragon.getZ() - 1002.5);
        // One block of slack on each side of the 80 to 140 range.
        assertTrue(distance >= 79.0 && distance <= 141.0, "summoned " + distance + " blocks away");
        assertEquals(18.0, dragon.getY(), 0.1);
        assertFalse(level.getBlockState(pyre).getValue(DragonLurePyreBlock.ACTIVE), "the pyre can be lit again");
        host.run("tick 20");
        // Another 20 ticks must bring the dragon closer to the pyre than where it was summoned.
        assertTrue(Math.hypot(dragon.getX() - 11000.5, dragon.getZ() - 1002.5) < distance, "it flies toward the pyre");
        dragon.discard();
        level.removeBlock(pyre, false);
    }

    private static List<WildDragonEntity> summoned(ServerLevel level, BlockPos pyre) {
        // The search box reaches 150 blocks sideways and 40 up and down, wider than the 140-block
        // range and the height of 18.
        return level.getEntitiesOfClass(WildDragonEntity.class, new AABB(pyre).inflate(150.0, 40.0, 150.0), WildDragonEntity::isAlive);
    }

}
