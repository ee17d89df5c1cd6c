/*
 * Decides which part of a mob a hit struck by moving the hit into a frame tied to the mob's
 * bounding box and yaw, then testing it against boxes defined in that frame. select clips the hit
 * segment against each volume and keeps the earliest entry. If the segment crosses no volume, it
 * takes the volume nearest the source point, and with neither it returns the fallback target.
 * targetCenter runs the frame backwards to give a volume's centre in world space. The frame is
 * rebuilt from the bounds and yaw on every call, so calls share no state.
 */
package com.brivibex.limb;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record LimbHitProfile(EffectModel effectModel, List<Volume> volumes, LimbHitTarget fallbackTarget) {
   private static final double EPSILON = 1.0E-7;

   /**
    * The ray wins whenever it crosses a volume, and the source point is used only otherwise, so
    * HitTrace.empty() yields the fallback target.
    */
   public LimbHitTarget select(AABB bounds, float yawDegrees, HitTrace trace) {
      LocalFrame frame = LocalFrame.of(bounds, yawDegrees);
      if (trace.ray().isPresent()) {
         HitRay ray = trace.ray().get();
         // Both ends go through the same linear map, so entry parameters found in local space are
         // comparable across volumes.
         LocalRay localRay = new LocalRay(frame.toLocal(ray.start()), frame.toLocal(ray.end()));
         LimbHitTarget rayTarget = this.selectByRay(localRay);
         if (rayTarget != null) {
            return rayTarget;
         }
      }

      if (trace.sourcePoint().isPresent()) {
         return this.selectByNearestPoint(frame.toLocal(trace.sourcePoint().get()));
      } else {
         return this.fallbackTarget;
      }
   }

   public Vec3 targetCenter(AABB bounds, float yawDegrees, LimbHitTarget target) {
      LocalFrame frame = LocalFrame.of(bounds, yawDegrees);
      for (Volume volume : this.volumes()) {
         if (volume.target() == target) {
            return frame.toWorld(volume.center());
         }
      }

      // Local y is a fraction of the bounds height, so for a height of 2.0 this point sits 1.64
      // above the base for HEAD and 0.9 for any other target.
      return frame.toWorld(new Vec3(0.0, target == LimbHitTarget.HEAD ? 0.82 : 0.45, 0.0));
   }

   private LimbHitTarget selectByRay(LocalRay ray) {
      double bestT = Double.POSITIVE_INFINITY;
      LimbHitTarget bestTarget = null;
      for (Volume volume : this.volumes()) {
         double t = volume.intersect(ray);
         // Negative t marks a miss, and a segment that starts inside a volume enters at t = 0; the
         // strict comparison lets an earlier volume keep a tie.
         if (t >= 0.0 && t < bestT) {
            bestT = t;
            bestTarget = volume.target();
         }
      }

      return bestTarget;
   }

   /**
    * The distance is zero for any point inside a volume, so the first containing volume in list
    * order wins; an empty volume list returns the fallback target.
    */
   private LimbHitTarget selectByNearestPoint(Vec3 point) {
      double bestDistance = Double.POSITIVE_INFINITY;
      LimbHitTarget bestTarget = this.fallbackTarget;
      for (Volume volume : this.volumes()) {
         double distance = volume.distanceSqr(point);
         if (distance < bestDistance) {
            bestDistance = distance;
            bestTarget = volume.target();
         }
      }

      return bestTarget;
   }

   public enum EffectModel {
      HUMANOID,
      QUADRUPED,
      BIRD,
      LEG_ONLY,
      BODY_HEAD_ONLY
   }

   public record HitRay(Vec3 start, Vec3 end) {
   }

   public record HitTrace(Optional<HitRay> ray, Optional<Vec3> sourcePoint) {
      public static HitTrace empty() {
         return new HitTrace(Optional.empty(), Optional.empty());
      }
   }

   public record Volume(LimbHitTarget target, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
      public static Volume box(LimbHitTarget target, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
         return new Volume(target, minX, maxX, minY, maxY, minZ, maxZ);
      }

      /**
       * Slab test over the segment's parameter range 0 to 1, narrowed axis by axis; returns the
       * entry parameter, or -1 as soon as one axis leaves the range empty.
       */
      private double intersect(LocalRay ray) {
         Vec3 start = ray.start();
         Vec3 delta = ray.end().subtract(start);
         double tMin = 0.0;
         double tMax = 1.0;

         double[] range = clipAxis(start.x, delta.x, this.minX, this.maxX, tMin, tMax);
         if (range == null) {
            return -1.0;
         }
         tMin = range[0];
         tMax = range[1];

         range = clipAxis(start.y, delta.y, this.minY, this.maxY, tMin, tMax);
         if (range == null) {
            return -1.0;
         }
         tMin = range[0];
         tMax = range[1];

         range = clipAxis(start.z, delta.z, this.minZ, this.maxZ, tMin, tMax);
         return range == null ? -1.0 : range[0];
      }

      /**
       * Sums the squared per-axis gaps to the box, where a coordinate between min and max has no
       * gap; x = 1.2 against 0.42 to 1.08 gives a gap of 0.12.
       */
      private double distanceSqr(Vec3 point) {
         double dx = outsideDistance(point.x, this.minX, this.maxX);
         double dy = outsideDistance(point.y, this.minY, this.maxY);
         double dz = outsideDistance(point.z, this.minZ, this.maxZ);
         return dx * dx + dy * dy + dz * dz;
      }

      private Vec3 center() {
         return new Vec3((this.minX + this.maxX) * 0.5, (this.minY + this.maxY) * 0.5, (this.minZ + this.maxZ) * 0.5);
      }

      // Narrows the [tMin, tMax] segment range to the slab [min, max] on one axis; null if the segment misses it.
      private static double[] clipAxis(double start, double delta, double min, double max, double tMin, double tMax) {
         // A segment parallel to this axis keeps its range only if it already lies inside the
         // slab, which also avoids dividing by a near-zero delta.
         if (Math.abs(delta) < 1.0E-7) {
            return start >= min && start <= max ? new double[] { tMin, tMax } : null;
         }

         // Example: start 0, delta 2 and slab 0.5 to 1 give near 0.25 and far 0.5; a negative
         // delta reverses them, hence the swap.
         double inverse = 1.0 / delta;
         double near = (min - start) * inverse;
         double far = (max - start) * inverse;
         if (near > far) {
            double swap = near;
            near = far;
            far = swap;
         }

         tMin = Math.max(tMin, near);
         tMax = Math.min(tMax, far);
         return tMin <= tMax ? new double[] { tMin, tMax } : null;
      }

      private static double outsideDistance(double value, double min, double max) {
         if (value < min) {
            return min - value;
         } else if (value > max) {
            return value - max;
         } else {
            return 0.0;
         }
      }
   }

   private record LocalFrame(Vec3 center, Vec3 left, Vec3 forward, double halfWidth, double height) {
      private static LocalFrame of(AABB bounds, float yawDegrees) {
         double yawRadians = Math.toRadians(yawDegrees);
         // These are perpendicular unit vectors, so toWorld exactly undoes toLocal; at yaw 0, left
         // is +x and forward is +z.
         Vec3 left = new Vec3(Math.cos(yawRadians), 0.0, Math.sin(yawRadians));
         Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
         Vec3 center = new Vec3((bounds.minX + bounds.maxX) * 0.5, bounds.minY, (bounds.minZ + bounds.maxZ) * 0.5);
         // The larger of the x and z sizes scales both horizontal axes, and the 0.01 floor keeps
         // toLocal from dividing by zero for flat bounds.
         double halfWidth = Math.max(0.01, Math.max(bounds.getXsize(), bounds.getZsize()) * 0.5);
         double height = Math.max(0.01, bounds.getYsize());
         return new LocalFrame(center, left, forward, halfWidth, height);
      }

      // Maps a world point into yaw-aligned coordinates scaled by the half width and the height of the bounds.
      private Vec3 toLocal(Vec3 point) {
         Vec3 delta = point.subtract(this.center);
         // Example: for bounds 0.6 wide and 1.8 tall at yaw 0, a point 0.3 along +x from the
         // centre and 0.9 above the base maps to (1, 0.5, 0).
         return new Vec3(delta.dot(this.left) / this.halfWidth, delta.y / this.height, delta.dot(this.forward) / this.halfWidth);
      }

      private Vec3 toWorld(Vec3 local) {
         return this.center
            .add(this.left.scale(local.x * this.halfWidth))
            .add(0.0, local.y * this.height, 0.0)
            .add(this.forward.scale(local.z * this.halfWidth));
      }
   }

   private record LocalRay(Vec3 start, Vec3 end) {
   }
}
