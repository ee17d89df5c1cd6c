package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexBlocks;
import com.brivibex.TestHost;
import com.brivibex.client.house.HouseClientData;
import com.brivibex.client.screen.HouseScreen;
import com.brivibex.network.HouseInviteResponseC2SPacket;
import com.brivibex.network.HouseMemberActionC2SPacket;
import com.brivibex.network.HouseSnapshotS2CPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.BriviBexItems;
import com.brivibex.world.MapCoordinateTransform;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 4 to 8: the House screen of the host's client, as the player "Player" uses it. */
class HouseScreenJobsTest {
    private final Host host = TestHost.host();

    @Test
    void keyHOpensTheScreenWhichCreatesRenamesAndPaintsTheCrest() throws Exception {
        ServerPlayer player = freshPlayerAt(20, 20);
        host.run("key h");
        host.run("tick 2");
        HouseScreen screen = assertInstanceOf(HouseScreen.class, host.client().screen);
        assertFalse(HouseClientData.snapshot().hasHouse());

        host.run("type 0 House Tully");
        host.run("click Create");
        host.run("tick 2");
        House house = houses().findHouseForPlayer(player.getUUID()).orElseThrow();
        assertEquals("House Tully", house.title());
        assertTrue(HouseClientData.snapshot().hasHouse());

        // Double-click on the title opens the title editor; the typed text is appended to the draft.
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        int titleX = (int) call(screen, "titleTextX", snapshot) + 4;
        int titleY = (int) call(screen, "titleTextY") + 2;
        host.client().clickAt(titleX, titleY, 0);
        host.client().clickAt(titleX, titleY, 0);
        System.out.println("DBG " + titleX + "," + titleY + " " + host.client().widgetLabels() + field(screen, "titleEditorOpen") + (host.client().screen == screen));
        host.run("type 0  Reborn");
        System.out.println("DBG3 " + field(screen, "titleDraft") + "|" + field(screen, "titleEdited"));
        assertEquals("House Tully Reborn", house.title());

        // Double-click on the crest opens the crest editor: pick the first colour, paint the top
        // left cell and save.
        int crestX = (int) call(screen, "crestPreviewX", snapshot) + 2;
        int crestY = (int) call(screen, "crestPreviewY") + 2;
        host.client().clickAt(crestX, crestY, 0);
        host.client().clickAt(crestX, crestY, 0);
        host.client().renderGui();
        int editorX = (int) field(screen, "crestX");
        int editorY = (int) field(screen, "crestY");
        int scale = (int) field(screen, "crestScale");
        host.client().clickAt(editorX + 16 * scale + 21, editorY + 1, 0);
        host.client().clickAt(editorX + 1, editorY + 1, 0);
        host.run("click Save Crest");
        assertEquals(1, house.crest().pixels()[0]);

        // The screen keeps in sync: walking into another chunk brings a fresh snapshot.
        player.teleportTo(21 * 16 + 8, 0, 20 * 16 + 8);
        host.run("tick 2");
        assertEquals(21, HouseClientData.snapshot().currentChunkX());
        host.run("key escape");
        assertEquals(null, host.client().screen);
    }

    @Test
    void membersAreInvitedAnsweredRankedKickedAndTheHouseIsDeleted() {
        ServerPlayer player = freshPlayerAt(24, 20);
        ServerPlayer squire = join("HouseSquire");
        ServerPlayer knight = join("HouseKnight");
        host.run("key h");
        host.run("type 0 House Mallister");
        host.run("click Create");
        House house = houses().findHouseForPlayer(player.getUUID()).orElseThrow();

        host.run("type 1 HouseSquire");
        String invited = host.run("click Invite");
        assertTrue(invited.contains("[HouseSquire] action bar: Player invited you to join House Mallister."), invited);
        send(player, new com.brivibex.network.HouseInviteC2SPacket("HouseKnight"));
        // The squire declines, the knight accepts (their clients send the answers).
        send(squire, new HouseInviteResponseC2SPacket(house.id(), false));
        send(knight, new HouseInviteResponseC2SPacket(house.id(), true));
        assertFalse(house.pendingInvites().contains(squire.getUUID()));
        assertTrue(house.isMember(knight.getUUID()));

        // Reopened, the screen lists the knight as a member. Right-click on the knight's row opens the
        // member menu; its second row promotes to captain.
        host.run("key escape");
        host.run("key h");
        host.run("tick 2");
        memberMenu(knight.getUUID(), 1);
        assertTrue(house.isCaptain(knight.getUUID()));
        memberMenu(knight.getUUID(), 1);
        host.run("click Yes");
        assertFalse(house.isCaptain(knight.getUUID()));
        // The third row hands the house over; the former owner stays a member.
        memberMenu(knight.getUUID(), 2);
        host.run("click Yes");
        assertTrue(house.isOwner(knight.getUUID()));
        send(knight, new HouseMemberActionC2SPacket(player.getUUID(), HouseMemberActionC2SPacket.Action.KICK));
        assertFalse(house.isMember(player.getUUID()));

        // The squire is invited by the knight, accepts through the packet and leaves again.
        send(knight, new com.brivibex.network.HouseInviteC2SPacket("HouseSquire"));
        send(squire, new HouseInviteResponseC2SPacket(house.id(), true));
        send(squire, new HouseMemberActionC2SPacket(squire.getUUID(), HouseMemberActionC2SPacket.Action.LEAVE));
        assertFalse(house.isMember(squire.getUUID()));
        send(knight, new com.brivibex.network.HouseDeleteC2SPacket());
        assertTrue(houses().findHouse(house.id()).isEmpty());
        host.run("key escape");
    }

    @Test
    void chunksAreClaimedOnTheMapUnclaimedForARespecPointAndSlotsBoughtWithSilverStags() throws Exception {
        ServerPlayer player = freshPlayerAt(30, 20);
        host.run("key h");
        host.run("type 0 House Frey");
        host.run("click Create");
        host.run("tick 2");
        House house = houses().findHouseForPlayer(player.getUUID()).orElseThrow();

        // Right-click on the player's chunk on the claims map, then the menu's row: claim.
        mapMenu(30, 20);
        assertEquals(java.util.Set.of(new ClaimedChunk(30, 20)), house.claimedChunks());
        int points = house.respec().points();
        mapMenu(30, 20);
        assertTrue(house.claimedChunks().isEmpty());
        assertEquals(points - 1, house.respec().points());

        // A slot costs 20 silver stags.
        host.run("give brivibex:silver_stag 25");
        host.run("tick 2");
        host.run("click Buy an extra claim slot for 20 silver stags");
        assertEquals(1, house.extraClaimSlots());
        assertEquals(5, countSilverStags(player));
        host.run("key escape");
    }

    @Test
    void flagPlacedInOwnClaimShowsTheCrestAndTeleportsHomeForASilverStag() {
        ServerPlayer player = freshPlayerAt(34, 20);
        host.run("key h");
        host.run("type 0 House Arryn");
        host.run("click Create");
        host.run("tick 2");
        House house = houses().findHouseForPlayer(player.getUUID()).orElseThrow();
        byte[] crest = new byte[256];
        crest[0] = 3;
        send(player, new com.brivibex.network.HouseUpdateCrestC2SPacket(crest));
        host.run("key escape");

        // Outside the claim the flag is refused; inside it stands and is recorded.
        host.run("give brivibex:house_flag 2");
        String refused = host.run("use 552 -1 328 up");
        assertTrue(refused.contains("[Player] action bar: The house flag must be placed inside your claim."), refused);
        send(player, new com.brivibex.network.HouseClaimChunkC2SPacket(34, 20));
        host.run("use 552 -1 328 up");
        BlockPos flag = new BlockPos(552, 0, 328);
        assertTrue(host.server().overworld().getBlockState(flag).is(BriviBexBlocks.HOUSE_FLAG));
        assertEquals(flag, house.flagPos().orElseThrow());

        // The client's flag renderer finds the house's crest by the flag's position once the next
        // periodic snapshot (every 101 ticks) has arrived.
        host.run("tick 102");
        assertEquals(1, renderFlag(flag).size());

        // Far away, Teleport Home takes one silver stag and brings the player next to the flag.
        player.teleportTo(40 * 16 + 8, 0, 20 * 16 + 8);
        host.run("give brivibex:silver_stag 1");
        host.run("key h");
        host.run("tick 2");
        host.run("click Teleport Home");
        assertTrue(Math.abs(player.getX() - 552.5) <= 1.0 && Math.abs(player.getZ() - 328.5) <= 1.0 && player.getY() == 0.0, player.position().toString());
        assertEquals(0, countSilverStags(player));
        assertEquals(null, host.client().screen);

        // Breaking the flag clears the record.
        host.run("break 552 0 328");
        assertTrue(house.flagPos().isEmpty());
    }

    /** A payload from the player's own client, handled on the next server tick. */
    private void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTransport.deliverToServer(player, payload);
        host.run("tick 1");
    }

    private ServerPlayer join(String name) {
        ServerPlayer player = host.player(name) != null ? host.player(name) : host.join(name);
        houses().findHouseForPlayer(player.getUUID()).ifPresent(house -> {
            if (house.isOwner(player.getUUID())) {
                houses().deleteOwnedHouse(player.getUUID());
            } else {
                houses().leaveHouse(player.getUUID());
            }
        });
        return player;
    }

    /** The client's player without a house, standing in chunk (chunkX, chunkZ), no screen open. */
    private ServerPlayer freshPlayerAt(int chunkX, int chunkZ) {
        ServerPlayer player = join("Player");
        host.client().setScreenAndShow(null);
        player.teleportTo(chunkX * 16 + 8, 0, chunkZ * 16 + 8);
        host.run("tick 2");
        return player;
    }

    private List<SubmitNodeStorage.Submission> renderFlag(BlockPos pos) {
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer = (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>)
                BlockEntityRenderers.createBlockEntityRenderers(new BlockEntityRendererProvider.Context(null)).get(BriviBexBlockEntities.HOUSE_FLAG);
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(host.server().overworld().getBlockEntity(pos), state, 0.0F, Vec3.ZERO, null);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), storage, new CameraRenderState());
        return storage.submissions();
    }

    private static int countSilverStags(ServerPlayer player) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(BriviBexItems.SILVER_STAG)) {
                count += player.getInventory().getItem(slot).getCount();
            }
        }
        return count;
    }

    /** Right-clicks the chunk on the House screen's claims map, then the first row of its menu. */
    private void mapMenu(int chunkX, int chunkZ) throws ReflectiveOperationException {
        HouseScreen screen = (HouseScreen) host.client().screen;
        host.client().renderGui();
        MapCoordinateTransform transform = (MapCoordinateTransform) field(screen, "mapTransform");
        int x = transform.worldToScreenX(chunkX * 16 + 8, (int) field(screen, "mapX"), (int) field(screen, "mapWidth"));
        int y = transform.worldToScreenZ(chunkZ * 16 + 8, (int) field(screen, "mapY"), (int) field(screen, "mapHeight"));
        assertTrue(host.client().clickAt(x, y, 1));
        host.client().clickAt(x + 8, y + 8, 0);
        host.run("tick 2");
    }

    /** Right-clicks the member's row of the open House screen, then the given row of its menu. */
    private void memberMenu(UUID member, int row) {
        HouseScreen screen = (HouseScreen) host.client().screen;
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        int listY = (int) call(screen, "memberListY", snapshot);
        List<?> rows = (List<?>) call(screen, "sortedMembers", snapshot);
        int index = 0;
        while (!((HouseSnapshotS2CPacket.MemberView) rows.get(index)).uuid().equals(member)) {
            index++;
        }
        int x = (int) call(screen, "contentTextX") + 4;
        int y = listY + index * 11 + 5;
        assertTrue(host.client().clickAt(x, y, 1));
        host.client().clickAt(x + 8, y + 5 + row * 18, 0);
    }

    private HouseState houses() {
        return HouseState.get(host.server().overworld());
    }

    private static Object call(Object target, String name, Object... args) {
        try {
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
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

