package com.brivibex.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The brivibex$ prefix keeps this method name apart from members of implementing classes.
 */
public interface ServerAuthoritativeVehicleMovement {
    void brivibex$recordServerVehicleMovement(Entity vehicle, Vec3 movementVector);
}
