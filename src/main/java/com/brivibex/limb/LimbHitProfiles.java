/*
 * Chooses a hit profile for a living entity from fixed box sets for humanoids, quadrupeds, a
 * smaller quadruped, birds, creepers and a head-plus-body shape. forEntity tries the limbless list
 * first, then the id table, then a guess from the bounding-box proportions. Box coordinates are in
 * LimbHitProfile's local frame: x and z are half widths from the centre, with +x on the entity's
 * left, and y is a fraction of the height above the base.
 */
package com.brivibex.limb;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public final class LimbHitProfiles {
   /**
    * Each list puts HEAD first and BODY last, and ties go to the earlier volume. So a point inside
    * both the head and body boxes (y 0.72 to 0.74 here) counts as HEAD, and a limb beats the body
    * where they tie. Arm boxes reach x ±1.08, slightly outside the bounds.
    */
   private static final LimbHitProfile HUMANOID = new LimbHitProfile(
      LimbHitProfile.EffectModel.HUMANOID,
      List.of(
         box(LimbHitTarget.HEAD, -0.48, 0.48, 0.72, 1.02, -0.48, 0.48),
         box(LimbHitTarget.LEFT_ARM, 0.42, 1.08, 0.34, 0.84, -0.45, 0.48),
         box(LimbHitTarget.RIGHT_ARM, -1.08, -0.42, 0.34, 0.84, -0.45, 0.48),
         box(LimbHitTarget.LEFT_LEG, 0.0, 0.52, -0.02, 0.38, -0.38, 0.38),
         box(LimbHitTarget.RIGHT_LEG, -0.52, 0.0, -0.02, 0.38, -0.38, 0.38),
         box(LimbHitTarget.BODY, -0.58, 0.58, 0.30, 0.74, -0.48, 0.50)
      ),
      LimbHitTarget.BODY
   );

   /**
    * The head box spans z 0.46 to 1.18, past the forward edge of the bounds; the front legs sit at
    * positive z and the hind legs at negative z.
    */
   private static final LimbHitProfile QUADRUPED = new LimbHitProfile(
      LimbHitProfile.EffectModel.QUADRUPED,
      List.of(
         box(LimbHitTarget.HEAD, -0.48, 0.48, 0.44, 0.88, 0.46, 1.18),
         box(LimbHitTarget.LEFT_FRONT_LEG, 0.12, 0.76, -0.02, 0.48, 0.18, 0.78),
         box(LimbHitTarget.RIGHT_FRONT_LEG, -0.76, -0.12, -0.02, 0.48, 0.18, 0.78),
         box(LimbHitTarget.LEFT_HIND_LEG, 0.12, 0.76, -0.02, 0.48, -0.86, -0.22),
         box(LimbHitTarget.RIGHT_HIND_LEG, -0.76, -0.12, -0.02, 0.48, -0.86, -0.22),
         box(LimbHitTarget.BODY, -0.82, 0.82, 0.26, 0.76, -0.62, 0.62)
      ),
      LimbHitTarget.BODY
   );

   private static final LimbHitProfile SMALL_QUADRUPED = new LimbHitProfile(
      LimbHitProfile.EffectModel.QUADRUPED,
      List.of(
         box(LimbHitTarget.HEAD, -0.50, 0.50, 0.42, 0.92, 0.38, 1.12),
         box(LimbHitTarget.LEFT_FRONT_LEG, 0.08, 0.72, -0.02, 0.44, 0.10, 0.72),
         box(LimbHitTarget.RIGHT_FRONT_LEG, -0.72, -0.08, -0.02, 0.44, 0.10, 0.72),
         box(LimbHitTarget.LEFT_HIND_LEG, 0.08, 0.72, -0.02, 0.44, -0.78, -0.16),
         box(LimbHitTarget.RIGHT_HIND_LEG, -0.72, -0.08, -0.02, 0.44, -0.78, -0.16),
         box(LimbHitTarget.BODY, -0.78, 0.78, 0.22, 0.74, -0.55, 0.55)
      ),
      LimbHitTarget.BODY
   );

   private static final LimbHitProfile BIRD = new LimbHitProfile(
      LimbHitProfile.EffectModel.BIRD,
      List.of(
         box(LimbHitTarget.HEAD, -0.38, 0.38, 0.62, 1.05, 0.38, 1.10),
         box(LimbHitTarget.LEFT_WING, 0.36, 1.08, 0.25, 0.72, -0.42, 0.42),
         box(LimbHitTarget.RIGHT_WING, -1.08, -0.36, 0.25, 0.72, -0.42, 0.42),
         box(LimbHitTarget.LEFT_LEG, 0.02, 0.42, -0.02, 0.34, -0.26, 0.28),
         box(LimbHitTarget.RIGHT_LEG, -0.42, -0.02, -0.02, 0.34, -0.26, 0.28),
         box(LimbHitTarget.BODY, -0.62, 0.62, 0.20, 0.70, -0.50, 0.52)
      ),
      LimbHitTarget.BODY
   );

   private static final LimbHitProfile CREEPER = new LimbHitProfile(
      LimbHitProfile.EffectModel.LEG_ONLY,
      List.of(
         box(LimbHitTarget.HEAD, -0.58, 0.58, 0.62, 1.02, -0.58, 0.58),
         box(LimbHitTarget.LEFT_LEG, 0.0, 0.66, -0.02, 0.32, -0.66, 0.66),
         box(LimbHitTarget.RIGHT_LEG, -0.66, 0.0, -0.02, 0.32, -0.66, 0.66),
         box(LimbHitTarget.BODY, -0.64, 0.64, 0.28, 0.68, -0.64, 0.64)
      ),
      LimbHitTarget.BODY
   );

   private static final LimbHitProfile BODY_HEAD_ONLY = new LimbHitProfile(
      LimbHitProfile.EffectModel.BODY_HEAD_ONLY,
      List.of(
         box(LimbHitTarget.HEAD, -0.56, 0.56, 0.68, 1.02, -0.56, 0.56),
         box(LimbHitTarget.BODY, -0.85, 0.85, -0.02, 0.72, -0.85, 0.85)
      ),
      LimbHitTarget.BODY
   );

   private LimbHitProfiles() {
   }

   /**
    * The limbless check runs before the table, so those fish and squid get BODY_HEAD_ONLY. Any id
    * with no table entry, including every id outside the two handled namespaces, falls through to
    * the shape guess.
    */
   public static LimbHitProfile forEntity(LivingEntity entity) {
      Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
      if (entityId != null) {
         if (isLimbless(entityId)) {
            return BODY_HEAD_ONLY;
         }

         LimbHitProfile profile = forEntityId(entityId);
         if (profile != null) {
            return profile;
         }
      }

      return fallbackForShape(entity.getBbWidth(), entity.getBbHeight());
   }

   /**
    * True only for the listed paths in the minecraft namespace; the same paths under another
    * namespace are not treated as limbless.
    */
   public static boolean isLimbless(Identifier entityId) {
      return "minecraft".equals(entityId.getNamespace()) && switch (entityId.getPath()) {
         case "cod", "salmon", "tropical_fish", "pufferfish", "squid", "glow_squid" -> true;
         default -> false;
      };
   }

   /**
    * Returns null for an unknown id, which forEntity takes as the signal to use the shape
    * fallback.
    */
   static LimbHitProfile forEntityId(Identifier entityId) {
      String namespace = entityId.getNamespace();
      String path = entityId.getPath();

      if ("brivibex".equals(namespace) && "burned_man".equals(path)) {
         return HUMANOID;
      }

      // Apart from the single id handled above, no id outside the minecraft namespace has a table
      // entry.
      if (!"minecraft".equals(namespace)) {
         return null;
      }

      return switch (path) {
         case "player", "zombie", "husk", "drowned", "skeleton", "stray", "wither_skeleton", "villager", "wandering_trader",
            "pillager", "vindicator", "evoker", "witch", "piglin", "piglin_brute", "zombified_piglin" -> HUMANOID;
         case "cow", "mooshroom", "pig", "sheep", "goat", "horse", "donkey", "mule", "llama", "trader_llama", "hoglin", "zoglin" -> QUADRUPED;
         case "rabbit" -> SMALL_QUADRUPED;
         case "chicken" -> BIRD;
         case "creeper" -> CREEPER;
         case "spider", "cave_spider" -> BODY_HEAD_ONLY;
         default -> null;
      };
   }

   /**
    * Compares height with width. Width 0.6 and height 1.95 clear the 0.87 bar and give HUMANOID.
    * Width 0.9 and height 0.9 fall under 0.99 and give QUADRUPED. Width 1.0 and height 1.3 lie
    * between 1.1 and 1.45 and get BODY_HEAD_ONLY.
    */
   static LimbHitProfile fallbackForShape(float width, float height) {
      if (height >= width * 1.45F) {
         return HUMANOID;
      }
      if (height <= width * 1.10F) {
         return QUADRUPED;
      }
      return BODY_HEAD_ONLY;
   }

   /**
    * Shorthand used by the profile constants above to keep their box lists compact.
    */
   private static LimbHitProfile.Volume box(LimbHitTarget target, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
      return LimbHitProfile.Volume.box(target, minX, maxX, minY, maxY, minZ, maxZ);
   }
}
