/*
 * Builds one HouseSnapshotS2CPacket describing a player's house view and sends it to that player.
 * All data comes from the HouseState stored on the overworld. It covers the player's respec points
 * and capacity, their house with sorted members and pending invites, invites addressed to them,
 * the houses drawn on the map, housemate positions, and the owner of the chunk the player stands
 * in. playerName looks for a name among online players first, then in the server's profile
 * resolver, then in the state's remembered names. It passes any name found online or through the
 * resolver to the state's rememberPlayerName, so building a snapshot can write to the state.
 */
package com.brivibex.house;

import com.brivibex.network.HouseSnapshotS2CPacket;
import com.brivibex.network.HouseSnapshotS2CPacket.ClaimView;
import com.brivibex.network.HouseSnapshotS2CPacket.InviteView;
import com.brivibex.network.HouseSnapshotS2CPacket.MapHouseView;
import com.brivibex.network.HouseSnapshotS2CPacket.MapPlayerView;
import com.brivibex.network.HouseSnapshotS2CPacket.MemberView;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class HouseSnapshotSender {
    private HouseSnapshotSender() {
    }

    public static void send(ServerPlayer player) {
        ServerLevel overworld = player.level().getServer().overworld();
        // Without an overworld there is no state to read, so nothing is sent.
        if (overworld == null) {
            return;
        }
        HouseState state = HouseState.get(overworld);
        long now = System.currentTimeMillis();
        PlayerRespecState respec = state.respecFor(player.getUUID(), now);
        Optional<House> playerHouse = state.findHouseForPlayer(player.getUUID());
        ChunkPos playerChunk = player.chunkPosition();
        ClaimedChunk currentChunk = new ClaimedChunk(playerChunk.x(), playerChunk.z());
        Optional<House> currentOwner = state.findHouseOwning(currentChunk);

        // These defaults describe a player with no house: empty id, title and owner name, the
        // player themselves as owner, and no members.
        String houseId = "";
        String title = "";
        UUID ownerUuid = player.getUUID();
        String ownerName = "";
        List<MemberView> members = List.of();
        if (playerHouse.isPresent()) {
            House house = playerHouse.get();
            houseId = house.id();
            title = house.title();
            ownerUuid = house.ownerUuid();
            ownerName = playerName(player, state, ownerUuid);
            members = new ArrayList<>();
            // Real members come first, sorted case-insensitively by display name and tagged with
            // captain status. Pending invitees follow, sorted the same way, marked as pending and
            // never as captains.
            house.members().stream()
                    .map(uuid -> new MemberView(uuid, playerName(player, state, uuid), false, house.isCaptain(uuid)))
                    .sorted((a, b) -> a.name().compareToIgnoreCase(b.name()))
                    .forEach(members::add);
            house.pendingInvites().stream()
                    .map(uuid -> new MemberView(uuid, playerName(player, state, uuid), true, false))
                    .sorted((a, b) -> a.name().compareToIgnoreCase(b.name()))
                    .forEach(members::add);
        }

        List<InviteView> invites = state.invitesForPlayer(player.getUUID()).stream()
                .map(house -> new InviteView(house.id(), house.title(), playerName(player, state, house.ownerUuid())))
                .toList();
        // The map shows every house with at least one claim, plus the player's own house even when
        // it has none.
        List<MapHouseView> mapHouses = state.houses().stream()
                .filter(house -> !house.claimedChunks().isEmpty()
                        || playerHouse.map(current -> current.id().equals(house.id())).orElse(false))
                .map(HouseSnapshotSender::mapHouse)
                .toList();
        // With a house, lists the members who are online and in the overworld, sorted by name.
        // Without a house, sends only the requesting player's own position, whatever dimension
        // they are in.
        List<MapPlayerView> mapPlayers = playerHouse
                .map(house -> house.members().stream()
                        .map(uuid -> player.level().getServer().getPlayerList().getPlayer(uuid))
                        .filter(onlinePlayer -> onlinePlayer != null && onlinePlayer.level().dimension() == Level.OVERWORLD)
                        .map(onlinePlayer -> new MapPlayerView(
                                onlinePlayer.getUUID(),
                                onlinePlayer.getGameProfile().name(),
                                onlinePlayer.blockPosition().getX(),
                                onlinePlayer.blockPosition().getZ(),
                                onlinePlayer.getYRot()))
                        .sorted((a, b) -> a.name().compareToIgnoreCase(b.name()))
                        .toList())
                .orElseGet(() -> List.of(new MapPlayerView(
                        player.getUUID(),
                        player.getGameProfile().name(),
                        player.blockPosition().getX(),
                        player.blockPosition().getZ(),
                        player.getYRot())));

        // All three claim figures are zero for a player without a house. The next slot price is
        // derived from the number of slots already bought.
        int claimCapacity = playerHouse.map(House::claimCapacity).orElse(0);
        int extraClaimSlots = playerHouse.map(House::extraClaimSlots).orElse(0);
        int nextClaimSlotPrice = playerHouse.map(house -> HouseState.extraClaimSlotPrice(house.extraClaimSlots())).orElse(0);
        // The last three values say whether the chunk under the player is claimed, whether it
        // belongs to the player's own house (compared by house id), and the owning house's title,
        // or an empty string if the chunk is unclaimed.
        ServerPlayNetworking.send(player, new HouseSnapshotS2CPacket(
                player.getUUID(),
                player.getGameProfile().name(),
                respec.points(),
                state.respecCapacityFor(player.getUUID()),
                claimCapacity,
                extraClaimSlots,
                nextClaimSlotPrice,
                playerHouse.isPresent(),
                playerHouse.flatMap(House::flagPos).isPresent(),
                houseId,
                title,
                ownerUuid,
                ownerName,
                members,
                invites,
                mapHouses,
                mapPlayers,
                playerChunk.x(),
                playerChunk.z(),
                currentOwner.isPresent(),
                playerHouse.isPresent() && currentOwner.map(owner -> owner.id().equals(playerHouse.get().id())).orElse(false),
                currentOwner.map(House::title).orElse("")));
    }

    /**
     * A house without a flag is sent with the flag marked absent and coordinates 0, 0, 0.
     */
    private static MapHouseView mapHouse(House house) {
        Optional<BlockPos> flagPos = house.flagPos();
        return new MapHouseView(
                house.id(),
                house.title(),
                house.crest().pixels(),
                house.claimedChunks().stream()
                        .map(claim -> new ClaimView(claim.chunkX(), claim.chunkZ()))
                        .toList(),
                flagPos.isPresent(),
                flagPos.map(Vec3i::getX).orElse(0),
                flagPos.map(Vec3i::getY).orElse(0),
                flagPos.map(Vec3i::getZ).orElse(0));
    }

    /**
     * When no name is found anywhere, returns the first eight characters of the UUID string, which
     * is its first hex group before the hyphen.
     */
    private static String playerName(ServerPlayer requestingPlayer, HouseState state, UUID uuid) {
        ServerPlayer player = requestingPlayer.level().getServer().getPlayerList().getPlayer(uuid);
        if (player != null) {
            String name = player.getGameProfile().name();
            state.rememberPlayerName(uuid, name);
            return name;
        }
        // A resolved profile counts only if its name is non-blank. Otherwise the name saved in the
        // state is used.
        Optional<GameProfile> cachedProfile = requestingPlayer.level().getServer().services().profileResolver().fetchById(uuid);
        if (cachedProfile.isPresent() && cachedProfile.get().name() != null && !cachedProfile.get().name().isBlank()) {
            String name = cachedProfile.get().name();
            state.rememberPlayerName(uuid, name);
            return name;
        }
        Optional<String> rememberedName = state.knownPlayerName(uuid);
        if (rememberedName.isPresent()) {
            return rememberedName.get();
        }
        return uuid.toString().substring(0, 8);
    }
}
