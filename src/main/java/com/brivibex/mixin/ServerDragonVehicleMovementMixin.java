/*
 * Lets the server drive a pet dragon's movement instead of the controlling player's client. When
 * the dragon reports a server-authoritative rider, handleMoveVehicle is cancelled for vehicle
 * packets from that rider. recordServerVehicleMovement then does the listener's position
 * bookkeeping: it updates chunk tracking, known movement and statistics, and resets the last-good
 * vehicle position to where the server put the vehicle. It is meant to be called by server-side
 * movement code with the movement vector it applied.
 */
package com.brivibex.mixin;

import com.brivibex.entity.PetDragonEntity;
import com.brivibex.network.ServerAuthoritativeVehicleMovement;

import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerDragonVehicleMovementMixin implements ServerAuthoritativeVehicleMovement {
    @Shadow
    public ServerPlayer player;

    @Invoker("handlePlayerKnownMovement")
    protected abstract void brivibex$handlePlayerKnownMovement(Vec3 movement);

    @Accessor("vehicleLastGoodX")
    protected abstract void brivibex$setVehicleLastGoodX(double x);

    @Accessor("vehicleLastGoodY")
    protected abstract void brivibex$setVehicleLastGoodY(double y);

    @Accessor("vehicleLastGoodZ")
    protected abstract void brivibex$setVehicleLastGoodZ(double z);

    @Accessor("clientVehicleIsFloating")
    protected abstract void brivibex$setClientVehicleIsFloating(boolean value);

    @Override
    public void brivibex$recordServerVehicleMovement(Entity vehicle, Vec3 movement) {
        // Updates the chunk source with the player's new position, since the skipped packet path
        // would otherwise be the one keeping it current.
        player.level().getChunkSource().move(player);
        brivibex$handlePlayerKnownMovement(movement);
        player.checkMovementStatistics(movement.x, movement.y, movement.z);
        // Sets the last-good position to the vehicle's current position on the server, so later
        // movement checks measure from the server's position rather than a stale client one.
        brivibex$setVehicleLastGoodX(vehicle.getX());
        brivibex$setVehicleLastGoodY(vehicle.getY());
        brivibex$setVehicleLastGoodZ(vehicle.getZ());
        brivibex$setClientVehicleIsFloating(false);
    }

    /**
     * Injected after the same-thread check, so the cancel only happens on the server thread and
     * the packet has already been handed off there.
     */
    @Inject(method = "handleMoveVehicle", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V", shift = At.Shift.AFTER), cancellable = true)
    private void brivibex$ignorePredictedDragonMovement(ServerboundMoveVehiclePacket packet, CallbackInfo ci) {
        // Packets with NaN or infinite values are left to vanilla handling rather than being
        // cancelled here.
        if (!isFinite(packet)) {
            return;
        }

        // Uses the root vehicle, so this only matches when the dragon is at the bottom of the
        // stack. Only the controlling passenger's packets are dropped, and other riders go through
        // vanilla handling.
        Entity vehicle = player.getRootVehicle();
        if (vehicle instanceof PetDragonEntity dragon
                && dragon.hasServerAuthoritativeRider()
                && dragon.getControllingPassenger() == player) {
            ci.cancel();
        }
    }

    private static boolean isFinite(ServerboundMoveVehiclePacket packet) {
        return Double.isFinite(packet.position().x())
                && Double.isFinite(packet.position().y())
                && Double.isFinite(packet.position().z())
                && Float.isFinite(packet.yRot())
                && Float.isFinite(packet.xRot());
    }
}
