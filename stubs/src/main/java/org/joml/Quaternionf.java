// Stand-in for the host's quaternion type: a rotation as an axis and an angle in radians, which
// is all the pose code of the mod hands around.
package org.joml;

public class Quaternionf {
    public final float axisX;
    public final float axisY;
    public final float axisZ;
    public final float angle;

    public Quaternionf(float axisX, float axisY, float axisZ, float angle) {
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
        this.angle = angle;
    }
}
