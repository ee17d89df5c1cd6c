/*
 * Keeps players from binding their respawn point inside the dungeon. New dungeon respawn settings
 * are rejected, and the player gets an action-bar message. A dungeon respawn already stored on the
 * player is cleared just before the respawn location is resolved.
 */
package com.brivibex.mixin;

import com.brivibex.dungeon.DungeonService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerDungeonSpawnMixin {
    @Inject(method = "setRespawnPosition", at = @At("HEAD"), cancellable = true)
    private void brivibex$rejectDungeonRespawn(ServerPlayer.RespawnConfig config, boolean announce, CallbackInfo callback) {
        // The cancel at HEAD stops the whole setter, so the previous respawn config stays
        // unchanged.
        if (DungeonService.isDungeonRespawn(config)) {
            ((ServerPlayer) (Object) this).sendSystemMessage(Component.translatable("message.brivibex.dungeon.spawn_forbidden"), true);
            callback.cancel();
        }
    }

    @Inject(method = "findRespawnPositionAndUseSpawnBlock", at = @At("HEAD"))
    private void brivibex$clearLegacyDungeonRespawn(
            boolean consumeSpawnBlock,
            TeleportTransition.PostTeleportTransition postTransition,
            CallbackInfoReturnable<TeleportTransition> callback
    ) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        if (DungeonService.isDungeonRespawn(player.getRespawnConfig())) {
            // This call goes back through the setRespawnPosition check above, so
            // DungeonService.isDungeonRespawn must return false for a null config for the clear to
            // take effect.
            player.setRespawnPosition(null, false);
        }
    }
}
