// Stand-in for the host's dragon render state: wing phase, death and pose flags, and the recent
// flight samples (height and yaw) the neck and tail follow.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class EnderDragonRenderState extends EntityRenderState {
    public float flapTime;
    public float deathTime;
    public boolean hasRedOverlay;
    public Vec3 beamOffset;
    public boolean isLandingOrTakingOff;
    public boolean isSitting;
    public double distanceToEgg;
    public float partialTicks;
    public final FlightHistory flightHistory = new FlightHistory();

    /** The last 20 samples, newest first. */
    public static final class FlightHistory {
        private static final int LENGTH = 20;
        private final Deque<Sample> samples = new ArrayDeque<>();

        public void record(double y, float yRot) {
            samples.addFirst(new Sample(y, yRot));
            while (samples.size() > LENGTH) {
                samples.removeLast();
            }
        }

        public record Sample(double y, float yRot) {
        }
    }
}
