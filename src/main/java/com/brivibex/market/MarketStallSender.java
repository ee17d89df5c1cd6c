/*
 * Sends a player a snapshot packet of a market stall, with that player's manage rights built into
 * the view. canManage asks HouseState whether this player, acting as admin, may manage the stall's
 * owner house, and passes the player's operator status from the server player list. The menus call
 * canManage to gate their actions.
 */
package com.brivibex.market;

import com.brivibex.block.entity.MarketStallBlockEntity;
import com.brivibex.house.HouseState;
import com.brivibex.network.MarketStallSnapshotS2CPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class MarketStallSender {
    private MarketStallSender() {
    }

    public static void send(ServerPlayer player, MarketStallBlockEntity stall) {
        ServerPlayNetworking.send(player, new MarketStallSnapshotS2CPacket(stall.view(canManage(player, stall), player)));
    }

    public static boolean canManage(ServerPlayer player, MarketStallBlockEntity stall) {
        if (player.level() instanceof ServerLevel serverLevel) {
            return HouseState.get(serverLevel).canManageAsAdminActor(player.getUUID(), stall.ownerHouseId(), isOp(player));
        }
        // Outside a ServerLevel the player can never manage the stall.
        return false;
    }

    public static boolean isOp(ServerPlayer player) {
        return player.level().getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
    }
}
