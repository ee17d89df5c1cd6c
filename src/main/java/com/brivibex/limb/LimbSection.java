package com.brivibex.limb;

/**
 * The five body sections that can be lost. The ordinal indexes the saved hp list, so new sections
 * go at the end.
 */
public enum LimbSection {
   HEAD,
   LEFT_ARM,
   RIGHT_ARM,
   LEFT_LEG,
   RIGHT_LEG;

   /**
    * The section's single bit in a missing-limb mask: HEAD is 1, LEFT_ARM 2, and so on.
    */
   public int bit() {
      return 1 << this.ordinal();
   }
}
