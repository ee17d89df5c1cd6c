/*
 * Drives houses through the House screen of the host's client, with key presses, typing and clicks
 * issued as host commands, and checks the server's House records and the client's snapshot after
 * each step. Other players act by packets or by commands run as them. Click positions come from
 * HouseScreen's private fields and methods, read by reflection through field and call, so they
 * follow the screen's own layout. Each test starts at playerAt, which clears the house, screen and
 * inventory of the player named "Player" and moves it to a chunk centre. The AfterEach hook leaves
 * that player at the origin.
 */
package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.client.house.HouseClientData;
import com.brivibex.client.screen.HouseScreen;
import com.brivibex.network.HouseDeleteC2SPacket;
import com.brivibex.network.HouseInviteC2SPacket;
import com.brivibex.network.HouseInviteResponseC2SPacket;
import com.brivibex.network.HouseMemberActionC2SPacket;
import com.brivibex.network.HouseMemberActionC2SPacket.Action;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.brivibex.world.MapCoordinateTransform;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Houses, claims, flags and the teleport home through the House screen of the host's client, as "Player" uses it. */
class HouseScreenJobsTest {
    private final Host host = TestHost.host();

    @Test
    void keyHOpensTheScreenThatCreatesRenamesPaintsTheCrestAndFollowsThePlayer() throws Exception {
        ServerPlayer player = playerAt(20, 20);
        host.run("key h");
        host.run("tick 2");
        HouseScreen screen = assertInstanceOf(HouseScreen.class, host.client().screen);
        assertFalse(HouseClientData.snapshot().hasHouse());
        House house = create("House Tully");

        // A double-click on the title opens its editor; typing appends to the title.
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        // call finds titleTextX by name and argument count, so the snapshot is passed where the
        // method takes one; +4 and +2 land just inside the title's text.
        doubleClick((int) call(screen, "titleTextX", snapshot) + 4, (int) call(screen, "titleTextY") + 2);
        // The text after "type 0 " is " Reborn" with its leading space, typed into input field 0,
        // so the title becomes "House Tully Reborn".
        host.run("type 0  Reborn");
        host.run("click Save");
        assertEquals("House Tully Reborn", house.title());

        // A double-click on the crest opens the crest editor: pick colour 1, paint cell 0, save.
        doubleClick((int) call(screen, "crestPreviewX", snapshot) + 2, (int) call(screen, "crestPreviewY") + 2);
        int x = (int) field(screen, "crestX");
        int y = (int) field(screen, "crestY");
        // The grid is 16 cells of crestScale pixels, so this click lands 21 pixels right of the
        // grid, where colour 1 is picked; the next click, one pixel into the grid's top-left
        // corner, paints cell 0.
        host.client().clickAt(x + 16 * (int) field(screen, "crestScale") + 21, y + 1, 0);
        host.client().clickAt(x + 1, y + 1, 0);
        host.run("click Save Crest");
        assertEquals(1, house.crest().pixels()[0]);

        // Walking into another chunk brings a fresh snapshot.
        player.teleportTo(21 * 16 + 8, 0, 20 * 16 + 8);
        host.run("tick 2");
        assertEquals(21, HouseClientData.snapshot().currentChunkX());
        host.run("key escape");
        assertEquals(null, host.client().screen);
    }

    @Test
    void membersAreInvitedAnsweredRankedKickedLeaveAndTheHouseIsDeleted() {
        ServerPlayer player = playerAt(24, 20);
        ServerPlayer squire = join("HouseSquire");
        ServerPlayer knight = join("HouseKnight");
        host.run("key h");
        House house = create("House Mallister");
        // Input field 1 holds the name of the player to invite.
        host.run("type 1 HouseSquire");
        String invited = host.run("click Invite");
        assertTrue(invited.contains("[HouseSquire] action bar: Player invited you to join House Mallister."), invited);
        // The knight's invite goes straight from the player's client as a packet, without using
        // the screen.
        send(player, new HouseInviteC2SPacket("HouseKnight"));
        // The other players answer: the squire's client declines; the knight, given the client,
        // opens his House screen and accepts there.
        send(squire, new HouseInviteResponseC2SPacket(house.id(), false));
        host.run("as HouseKnight key h");
        host.run("tick 2");
        host.run("as HouseKnight click Accept");
        // The declined invite leaves the pending list, and the accepted one makes the knight a
        // member.
        assertFalse(house.pendingInvites().contains(squire.getUUID()));
        assertTrue(house.isMember(knight.getUUID()));

        // Reopened, the screen lists the knight; its member menu promotes, demotes, hands over.
        host.run("key escape");
        host.run("key h");
        host.run("tick 2");
        // The same row 1 promotes a plain member and demotes a captain, as the asserts after each
        // call show.
        memberMenu(knight.getUUID(), 1);
        assertTrue(house.isCaptain(knight.getUUID()));
        memberMenu(knight.getUUID(), 1);
        assertFalse(house.isCaptain(knight.getUUID()));
        memberMenu(knight.getUUID(), 2);
        assertTrue(house.isOwner(knight.getUUID()));
        send(knight, new HouseMemberActionC2SPacket(player.getUUID(), Action.KICK));
        assertFalse(house.isMember(player.getUUID()));

        send(knight, new HouseInviteC2SPacket("HouseSquire"));
        send(squire, new HouseInviteResponseC2SPacket(house.id(), true));
        send(squire, new HouseMemberActionC2SPacket(squire.getUUID(), Action.LEAVE));
        assertFalse(house.isMember(squire.getUUID()));
        send(knight, new HouseDeleteC2SPacket());
        assertTrue(houses().findHouse(house.id()).isEmpty());
    }

    @Test
    void claimOnTheMapBuySlotPlaceTheFlagShowingTheCrestTeleportHomeAndUnclaim() throws Exception {
        ServerPlayer player = playerAt(30, 20);
        host.run("key h");
        House house = create("House Frey");
        // 21 stags: 20 pay for the first extra slot and 1 pays for the teleport home, which is why
        // none remain at the end.
        host.run("give brivibex:silver_stag 21");
        host.run("give brivibex:house_flag");

        // Right-click on the player's chunk on the claims map, then the menu's row: claim.
        mapMenu(30, 20);
        assertEquals(Set.of(new ClaimedChunk(30, 20)), house.claimedChunks());
        host.run("click Buy an extra claim slot for 20 silver stags");
        assertEquals(1, house.extraClaimSlots());
        host.run("key escape");

        // x 552 lies in chunk 34, outside the claim, so the flag is refused; 484, 324 lies in
        // chunk 30, 20, and the flag goes on top at y 0.
        assertTrue(host.run("use 552 -1 328 up").contains("The house flag must be placed inside your claim."));
        host.run("use 484 -1 324 up");
        BlockPos flag = new BlockPos(484, 0, 324);
        assertTrue(host.server().overworld().getBlockState(flag).is(BriviBexBlocks.HOUSE_FLAG));
        assertEquals(flag, house.flagPos().orElseThrow());
        // The flag renderer finds the crest once the periodic snapshot (every 101 ticks) came.
        host.run("tick 102");
        assertEquals(1, renderFlag(flag).size());

        player.teleportTo(40 * 16 + 8, 0, 20 * 16 + 8);
        host.run("key h");
        host.run("tick 2");
        host.run("click Teleport Home");
        // From chunk 40 the teleport must bring the player within one block of the flag column's
        // centre, 484.5 and 324.5.
        assertTrue(Math.abs(player.getX() - 484.5) <= 1.0 && Math.abs(player.getZ() - 324.5) <= 1.0, player.position().toString());
        assertTrue(IntStream.range(0, 36).noneMatch(slot -> player.getInventory().getItem(slot).is(BriviBexItems.SILVER_STAG)));

        // Unclaiming costs a respec point.
        host.run("key h");
        host.run("tick 2");
        int points = house.respec().points();
        // On a chunk that is already claimed, the menu's first row unclaims it.
        mapMenu(30, 20);
        assertTrue(house.claimedChunks().isEmpty());
        assertEquals(points - 1, house.respec().points());
    }

    /** The player leaves each test as found: no house, no screen, at the spawn. */
    @AfterEach
    void leaveNoHouseBehind() {
        // playerAt clears the house and the screen; the extra teleport moves the player from the
        // chunk centre 8, 0, 8 to the origin.
        playerAt(0, 0).teleportTo(0.0, 0.0, 0.0);
    }

    private House create(String title) {
        host.run("type 0 " + title);
        host.run("click Create");
        host.run("tick 2");
        // orElseThrow fails the test here when the Create click made no house.
        return houses().findHouseForPlayer(host.player().getUUID()).orElseThrow();
    }

    /** A frame follows, as in the game, before the next input. */
    private void doubleClick(int x, int y) {
        host.client().clickAt(x, y, 0);
        host.client().clickAt(x, y, 0);
        host.run("tick 1");
    }

    /** A payload from the player's own client, handled on the next server tick. */
    private void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTransport.deliverToServer(player, payload);
        host.run("tick 1");
    }

    private ServerPlayer join(String name) {
        ServerPlayer player = TestPlayers.player(name);
        houses().findHouseForPlayer(player.getUUID()).ifPresent(house -> {
            // A member who does not own the house cannot delete it, so a failed delete falls back
            // to leaving.
            if (!houses().deleteOwnedHouse(player.getUUID()).ok()) {
                houses().leaveHouse(player.getUUID());
            }
        });
        return player;
    }

    /** The client's player without a house, standing in the chunk, no screen open. */
    private ServerPlayer playerAt(int chunkX, int chunkZ) {
        ServerPlayer player = join("Player");
        host.client().setScreenAndShow(null);
        // Empties the inventory so the item counts the tests check start from zero.
        player.getInventory().clearContent();
        player.teleportTo(chunkX * 16 + 8, 0, chunkZ * 16 + 8);
        host.run("tick 2");
        return player;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<SubmitNodeStorage.Submission> renderFlag(BlockPos pos) {
        BlockEntityRenderer renderer = BlockEntityRenderers.createBlockEntityRenderers(new BlockEntityRendererProvider.Context(null))
                .get(BriviBexBlockEntities.HOUSE_FLAG);
        var state = renderer.createRenderState();
        renderer.extractRenderState(host.server().overworld().getBlockEntity(pos), state, 0.0F, Vec3.ZERO, null);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), storage, new CameraRenderState());
        return storage.submissions();
    }

    /** Right-clicks the chunk on the claims map, then the first row of its menu. */
    private void mapMenu(int chunkX, int chunkZ) throws ReflectiveOperationException {
        HouseScreen screen = (HouseScreen) host.client().screen;
        // A frame is rendered first so the map fields read below hold the layout of the screen as
        // shown.
        host.client().renderGui();
        MapCoordinateTransform transform = (MapCoordinateTransform) field(screen, "mapTransform");
        // The chunk's centre block, chunkX * 16 + 8, goes through the screen's own transform, with
        // the map's position and size, to give the pixel to click.
        int x = transform.worldToScreenX(chunkX * 16 + 8, (int) field(screen, "mapX"), (int) field(screen, "mapWidth"));
        int y = transform.worldToScreenZ(chunkZ * 16 + 8, (int) field(screen, "mapY"), (int) field(screen, "mapHeight"));
        assertTrue(host.client().clickAt(x, y, 1));
        // The first menu row sits 8 pixels right of and below the right-click point.
        host.client().clickAt(x + 8, y + 8, 0);
        host.run("tick 2");
    }

    /** Right-clicks the member's row, then the row of its menu, and confirms. */
    private void memberMenu(UUID member, int row) {
        HouseScreen screen = (HouseScreen) host.client().screen;
        // The row index is the member's place in the order sortedMembers returns; the loop throws
        // past the end if the member is not listed.
        List<?> rows = (List<?>) call(screen, "sortedMembers", HouseClientData.snapshot());
        int index = 0;
        while (!((HouseSnapshotS2CPacket.MemberView) rows.get(index)).uuid().equals(member)) {
            index++;
        }
        int x = (int) call(screen, "contentTextX") + 4;
        // Rows are 11 pixels apart and the click goes 5 pixels into a row, so index 2 is clicked
        // at memberListY + 27; menu rows are 18 apart, so row 1 is clicked at y + 23.
        int y = (int) call(screen, "memberListY", HouseClientData.snapshot()) + index * 11 + 5;
        assertTrue(host.client().clickAt(x, y, 1));
        host.client().clickAt(x + 8, y + 5 + row * 18, 0);
        // The member action waits for confirmation, which the Yes click gives.
        host.run("click Yes");
    }

    private HouseState houses() {
        return HouseState.get(host.server().overworld());
    }

    private static Object call(Object target, String name, Object... args) {
        // Only methods declared on the target's own class are searched, and the first match on
        // name and argument count wins, so overloads with the same count cannot be told apart.
        try {
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflective failures are rethrown unchecked; a name with no match ends in
            // IllegalArgumentException.
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(name);
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
