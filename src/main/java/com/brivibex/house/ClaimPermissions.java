/*
 * Decides whether a player counts as a creative admin: instant building must be on and the
 * server's player list must mark them as an operator.
 */
package com.brivibex.house;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class ClaimPermissions {
    private ClaimPermissions() {
    }

    public static boolean isCreativeAdmin(ServerPlayer player) {
        return player.getAbilities().instabuild
                && player.level().getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
    }
}
