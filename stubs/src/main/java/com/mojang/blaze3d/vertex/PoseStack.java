// Stand-in for the host's 3D pose stack. 3D rendering is not done here: the stack keeps the
// translation, scale and rotation calls as plain numbers so push/pop pairs are checked.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose());
    }

    public void pushPose() {
        stack.push(last().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(float x, float y, float z) {
        Pose pose = last();
        pose.x += x * pose.scaleX;
        pose.y += y * pose.scaleY;
        pose.z += z * pose.scaleZ;
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.scaleX *= x;
        pose.scaleY *= y;
        pose.scaleZ *= z;
    }

    public void mulPose(Quaternionf rotation) {
        last().rotations++;
    }

    /** One entry of the stack: translation, per-axis scale and how many rotations were applied. */
    public static final class Pose {
        float x;
        float y;
        float z;
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        float scaleZ = 1.0F;
        int rotations;

        /** Where the origin of the pose lies: its translation. */
        public Vector3f translation() {
            return new Vector3f(x, y, z);
        }

        Pose copy() {
            Pose copy = new Pose();
            copy.x = x;
            copy.y = y;
            copy.z = z;
            copy.scaleX = scaleX;
            copy.scaleY = scaleY;
            copy.scaleZ = scaleZ;
            copy.rotations = rotations;
            return copy;
        }
    }
}
