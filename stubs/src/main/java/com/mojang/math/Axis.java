// Stand-in for the host's rotation axis helper: turns degrees about a unit axis into a rotation.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationAxis(radians, 1.0F, 0.0F, 0.0F);
    Axis YP = radians -> new Quaternionf().rotationAxis(radians, 0.0F, 1.0F, 0.0F);
    Axis ZP = radians -> new Quaternionf().rotationAxis(radians, 0.0F, 0.0F, 1.0F);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
