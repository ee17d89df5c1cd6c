// Stand-in for the host's 2D matrix stack used by GUI drawing: an affine transform with a push/pop
// stack, applied by the GUI painter to every shape it draws.
package org.joml;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class Matrix3x2fStack {
    private final Deque<AffineTransform> saved = new ArrayDeque<>();
    private AffineTransform current = new AffineTransform();

    public Matrix3x2fStack pushMatrix() {
        saved.push(new AffineTransform(current));
        return this;
    }

    public Matrix3x2fStack popMatrix() {
        if (saved.isEmpty()) {
            throw new IllegalStateException("Pose stack underflow");
        }
        current = saved.pop();
        return this;
    }

    public Matrix3x2fStack translate(float x, float y) {
        current.translate(x, y);
        return this;
    }

    public Matrix3x2fStack scale(float x, float y) {
        current.scale(x, y);
        return this;
    }

    public Matrix3x2fStack rotate(float radians) {
        current.rotate(radians);
        return this;
    }

    /** The transform now in force, as a copy. */
    public AffineTransform transform() {
        return new AffineTransform(current);
    }
}
