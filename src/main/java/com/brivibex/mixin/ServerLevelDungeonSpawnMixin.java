/*
 * Cancels any attempt to change the world spawn data of the dungeon dimension, so that spawn stays
 * where it is.
 */
package com.brivibex.mixin;

import com.brivibex.dungeon.DungeonService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
abstract class ServerLevelDungeonSpawnMixin {
    @Inject(method = "setRespawnData", at = @At("HEAD"), cancellable = true)
    private void brivibex$rejectDungeonWorldSpawn(LevelData.RespawnData data, CallbackInfo callback) {
        // The double cast is needed because the mixin class is not a ServerLevel at compile time.
        ServerLevel level = (ServerLevel) (Object) this;
        if (level.dimension().equals(DungeonService.DUNGEON_LEVEL)) {
            callback.cancel();
        }
    }
}
