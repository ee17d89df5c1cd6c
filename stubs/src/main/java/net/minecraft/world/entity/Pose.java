// Stand-in for the host's Pose: the body posture that picks an entity's dimensions.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    CROUCHING,
    DYING
}
