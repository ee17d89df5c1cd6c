// Stand-in for the host's rotation axis helper: turns degrees about a unit axis into a rotation.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf(1.0F, 0.0F, 0.0F, radians);
    Axis YP = radians -> new Quaternionf(0.0F, 1.0F, 0.0F, radians);
    Axis ZP = radians -> new Quaternionf(0.0F, 0.0F, 1.0F, radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
