/*
 * Drives the world map, the waypoint statues, the biome tests and the overworld border through the
 * shared host, with commands, client packets delivered straight to the server, ticks and the
 * client's rendered screen. Private fields of the map screen and of WorldMapLoader are read or
 * swapped by reflection through field and getDeclaredField. Each test moves players back, closes
 * screens or undoes houses and map data before it ends.
 */
package com.brivibex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.client.screen.GameOfThronesMapScreen;
import com.brivibex.dungeon.DungeonService;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.HouseCrest;
import com.brivibex.house.HouseState;
import com.brivibex.minimap.MinimapData;
import com.brivibex.network.HouseClaimChunkC2SPacket;
import com.brivibex.network.HouseCreateC2SPacket;
import com.brivibex.network.HouseDeleteC2SPacket;
import com.brivibex.network.HouseUpdateCrestC2SPacket;
import com.brivibex.network.TeleportRequestC2SPacket;
import com.brivibex.network.WaypointStatueSyncRequestC2SPacket;
import com.brivibex.waypoint.WaypointCatalog;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The world map, the waypoint statues, the biome test and the border. */
class WorldJobsTest {
    private final Host host = TestHost.host();

    @Test
    void statuesStandSinceTheOverworldLoadedWithSafeZonesAndPlacestatueRebuildsOne() {
        ServerLevel overworld = host.server().overworld();
        // The statue bases come back keyed by waypoint name, in the catalog's own order.
        Map<String, BlockPos> bases = WaypointStatueResolver.snapshotStatueBases(overworld);
        assertEquals(WaypointCatalog.waypointNames(), bases.keySet().stream().toList());
        BlockPos spawnStatue = bases.get("Dothraki Sea");
        assertTrue(overworld.getBlockState(spawnStatue).is(BriviBexBlocks.WAYPOINT_STATUE), spawnStatue.toString());
        // Chunk (1, -1) is claimed for the world, one of the safe zones around the statues.
        assertTrue(HouseState.get(overworld).isWorldClaim(new ClaimedChunk(1, -1)));

        // The quoted name matches the catalog's Castle Black despite its lower case.
        String placed = host.run("/brivibex placestatue \"castle black\"");
        BlockPos castleBlack = WaypointCatalog.findByName("Castle Black").orElseThrow().position();
        assertTrue(placed.contains("[Player] chat: Placed the statue of Castle Black at " + castleBlack.toShortString() + "."), placed);
        assertTrue(overworld.getBlockState(castleBlack).is(BriviBexBlocks.WAYPOINT_STATUE));
        assertEquals(castleBlack, WaypointStatueResolver.resolveStatueBase(overworld, "Castle Black").orElseThrow());
        assertTrue(host.run("/brivibex placestatue Nowhere").contains("Unknown waypoint Nowhere."));
        host.join("StatueVisitor");
        // A freshly joined player gets Unknown command, so placestatue is not available to it.
        assertTrue(host.run("as StatueVisitor /brivibex placestatue \"castle black\"").contains("Unknown command"));

        // A statue whose platform lost a stair is rebuilt where it stands, not stacked on itself.
        overworld.setBlock(spawnStatue.offset(1, -1, 1), Blocks.AIR.defaultBlockState(), 3);
        // The sync request makes the server check the statues on the next tick, which rebuilds the
        // broken one.
        PayloadTransport.deliverToServer(host.player(), new WaypointStatueSyncRequestC2SPacket());
        host.run("tick 1");
        assertTrue(WaypointStatueWorldgenService.isValidStructureAt(overworld, spawnStatue));
        // Two above the base is still air, so no second statue was stacked there.
        assertTrue(overworld.getBlockState(spawnStatue.offset(0, 2, 0)).isAir());
    }

    @Test
    void mapItemOpensTheMapWithTheStatuesAndAClickOnAWaypointTeleportsThere() throws Exception {
        ServerPlayer player = host.player();
        host.client().setScreenAndShow(null);
        player.teleportTo(52 * 16 + 8, 0, 52 * 16 + 8);
        host.run("tick 2");
        // Emptying the selected slot makes the given map land in hand, where use reaches it.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        host.run("give brivibex:game_of_thrones_map");
        host.run("use");
        host.run("tick 2");
        GameOfThronesMapScreen screen = assertInstanceOf(GameOfThronesMapScreen.class, host.client().screen);
        BlockPos spawnStatue = WaypointStatueResolver.snapshotStatueBases(host.server().overworld()).get("Dothraki Sea");
        assertTrue(MinimapData.getWaypoints().contains(new MinimapData.Waypoint("Dothraki Sea", spawnStatue, MinimapData.WaypointType.DRAGON)));

        // Rendering once lays out the screen, so mapX, mapY and mapSize hold real values before
        // they are read.
        host.client().renderGui();
        MapCoordinateTransform transform = (MapCoordinateTransform) field(screen, "transform");
        int x = transform.worldToScreenX(spawnStatue.getX(), (int) field(screen, "mapX"), (int) field(screen, "mapSize"));
        int y = transform.worldToScreenZ(spawnStatue.getZ(), (int) field(screen, "mapY"), (int) field(screen, "mapSize"));
        host.client().clickAt(x, y, 0);
        host.run("tick 2");
        assertEquals(null, host.client().screen);
        // The click lands the player 1.5 east and 0.5 south of the statue base's corner.
        assertEquals(spawnStatue.getX() + 1.5, player.getX());
        assertEquals(spawnStatue.getZ() + 0.5, player.getZ());

        // From another level the request brings the player to the statue in the overworld.
        player.teleportTo(host.server().getLevel(DungeonService.DUNGEON_LEVEL), 8.5, 0.0, 8.5, Set.of(), 0.0F, 0.0F, false);
        PayloadTransport.deliverToServer(player, new TeleportRequestC2SPacket("Dothraki Sea"));
        host.run("tick 2");
        assertEquals(host.server().overworld(), player.level());
        assertEquals(spawnStatue.getX() + 1.5, player.getX());
        player.teleportTo(0.5, 0, 0.5);
    }

    @Test
    void mapOpenedWithTheMapItemShowsAHouseInItsColourAtItsClaim() throws Exception {
        // A house far from the spawn whose crest has one red pixel in its corner, so the house's
        // colour is red and the crest, drawn around the claim, leaves the claim's own pixel free.
        ServerPlayer owner = TestPlayers.player("HouseCartographer");
        PayloadTransport.deliverToServer(owner, new HouseCreateC2SPacket("House Mallister"));
        host.run("tick 1");
        // Chunk 20_000, 15_000 starts at block 320_000, 240_000, far from the spawn.
        PayloadTransport.deliverToServer(owner, new HouseClaimChunkC2SPacket(20_000, 15_000));
        byte[] crest = new byte[HouseCrest.PIXEL_COUNT];
        // Crest byte 3 is palette index 3, the house's red, in crest pixel 0.
        crest[0] = 3;
        PayloadTransport.deliverToServer(owner, new HouseUpdateCrestC2SPacket(crest));
        host.run("tick 1");

        ServerPlayer player = host.player();
        host.client().setScreenAndShow(null);
        player.teleportTo(0.5, 0, 0.5);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        host.run("give brivibex:game_of_thrones_map");
        host.run("use");
        host.run("tick 2");
        GameOfThronesMapScreen screen = assertInstanceOf(GameOfThronesMapScreen.class, host.client().screen);
        BufferedImage image = host.client().renderGui();

        // At the zoom the map opens with, the chunk is narrower than a pixel: both its corners
        // fall on the same pixel.
        MapCoordinateTransform transform = (MapCoordinateTransform) field(screen, "transform");
        int mapX = (int) field(screen, "mapX");
        int mapY = (int) field(screen, "mapY");
        int mapSize = (int) field(screen, "mapSize");
        int x = transform.worldToScreenX(20_000 * 16, mapX, mapSize);
        int y = transform.worldToScreenZ(15_000 * 16, mapY, mapSize);
        assertEquals(x, transform.worldToScreenX(20_000 * 16 + 16, mapX, mapSize));
        assertEquals(y, transform.worldToScreenZ(15_000 * 16 + 16, mapY, mapSize));
        assertTrue(x > mapX && x < mapX + mapSize && y > mapY && y < mapY + mapSize);

        // The pixel is the map's tile there with the house's red laid over it at alpha 0x66.
        int tile = ((int[]) field(screen, "cachedTileColors"))[(y - mapY) / 4 * (int) field(screen, "cachedTileColumns") + (x - mapX) / 4];
        int red = HouseCrest.PALETTE[3];
        int pixel = image.getRGB(x, y);
        for (int shift = 0; shift <= 16; shift += 8) {
            // Shifts 0, 8 and 16 cover blue, green and red; each channel is red × 0x66 plus tile ×
            // 0x99, over 0xFF, within 1 for rounding.
            int expected = (((red >> shift) & 0xFF) * 0x66 + ((tile >> shift) & 0xFF) * (0xFF - 0x66)) / 0xFF;
            assertTrue(Math.abs(((pixel >> shift) & 0xFF) - expected) <= 1,
                    "pixel " + Integer.toHexString(pixel) + " over tile " + Integer.toHexString(tile));
        }

        host.client().setScreenAndShow(null);
        // Deleting the house removes its claim from the shared world.
        PayloadTransport.deliverToServer(owner, new HouseDeleteC2SPacket());
        host.run("tick 1");
    }

    @Test
    void biomeTestsFindTheMapsBiomeInTheOverworldAtEachPointAndReturnThePlayer() throws Exception {
        // The shipped map is plains everywhere, as the overworld's own noise is: a desert map
        // shows that the map decides.
        Field map = WorldMapLoader.class.getDeclaredField("worldMapData");
        map.setAccessible(true);
        Object shipped = map.get(null);
        // A 1 × 1 map holding a single desert colour, so every checked point should expect desert.
        map.set(null, new WorldMapData(1, 1, new int[] {0xFFF4E1A1}));
        ServerPlayer player = host.player();
        // 56 × 16 + 3.5 is 899.5, so the player's column is 899, 899.
        player.teleportTo(56 * 16 + 3.5, 0, 56 * 16 + 3.5);
        try {
            String printed = host.run("/brivibex biometest") + host.run("/brivibex biometest_server");
            // 16 passes: 8 from the player's test and 8 from the server's.
            assertEquals(16, printed.split("PASS at -?\\d+, -?\\d+: expected minecraft:desert, found minecraft:desert", -1).length - 1, printed);
            // The player's own column comes first in the player's test.
            assertTrue(printed.contains("PASS at 899, 899: expected "), printed);
            assertTrue(printed.contains("Biome test complete: 8 passed, 0 failed")
                    && printed.contains("Server biome test complete: 8 passed, 0 failed"), printed);
            assertEquals(56 * 16 + 3.5, player.getX());
        } finally {
            // The shipped map is put back even when an assertion fails.
            map.set(null, shipped);
            player.teleportTo(0.5, 0, 0.5);
        }
    }

    @Test
    void overworldBorderPutsAPlayerBackInsideWithAMessage() {
        ServerPlayer wanderer = TestPlayers.player("HouseWanderer");
        // Both coordinates lie beyond the world, which runs from -2,400,000 to 2,399,999; each is
        // pulled back to its nearest edge.
        wanderer.teleportTo(2_500_000.0, 0, -2_450_000.0);
        String printed = host.run("tick 1");
        assertEquals(2_399_999.0, wanderer.getX());
        assertEquals(-2_400_000.0, wanderer.getZ());
        assertTrue(printed.contains("[HouseWanderer] action bar: You reached the edge of the world (4800000 blocks across)."), printed);
        // A position inside the world is left alone on the next tick.
        wanderer.teleportTo(58 * 16 + 0.5, 0, 58 * 16 + 0.5);
        host.run("tick 1");
        assertEquals(58 * 16 + 0.5, wanderer.getX());
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
