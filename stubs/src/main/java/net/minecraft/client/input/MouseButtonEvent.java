// Stand-in for the host's mouse button event: where the click landed (GUI coordinates) and which
// button (0 left, 1 right, 2 middle).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
