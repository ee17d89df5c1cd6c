/*
 * Sends one player the current sorted price table from SellPriceTable in a single packet.
 */
package com.brivibex.sell;

import com.brivibex.network.SellPricesS2CPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/** Sends the authoritative price snapshot to one player. */
public final class SellPriceSender {
    private SellPriceSender() {}

    public static void send(ServerPlayer player) {
        // snapshot is rebuilt on every call, so it reflects the most recent reload.
        ServerPlayNetworking.send(player, new SellPricesS2CPacket(SellPriceTable.snapshot()));
    }
}
