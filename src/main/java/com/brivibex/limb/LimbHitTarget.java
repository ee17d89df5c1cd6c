/*
 * Names each part a hit can be assigned to and maps it to a LimbSection. Front legs and wings
 * share the arm sections, and hind legs share the leg sections.
 */
package com.brivibex.limb;

import java.util.Optional;

public enum LimbHitTarget {
   BODY(null),
   HEAD(LimbSection.HEAD),
   LEFT_ARM(LimbSection.LEFT_ARM),
   RIGHT_ARM(LimbSection.RIGHT_ARM),
   LEFT_LEG(LimbSection.LEFT_LEG),
   RIGHT_LEG(LimbSection.RIGHT_LEG),
   LEFT_FRONT_LEG(LimbSection.LEFT_ARM),
   RIGHT_FRONT_LEG(LimbSection.RIGHT_ARM),
   LEFT_HIND_LEG(LimbSection.LEFT_LEG),
   RIGHT_HIND_LEG(LimbSection.RIGHT_LEG),
   LEFT_WING(LimbSection.LEFT_ARM),
   RIGHT_WING(LimbSection.RIGHT_ARM);

   private final LimbSection section;

   private LimbHitTarget(LimbSection section) {
      this.section = section;
   }

   /**
    * BODY has no section, so it yields an empty Optional.
    */
   public Optional<LimbSection> section() {
      return Optional.ofNullable(this.section);
   }
}
