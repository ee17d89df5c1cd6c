// Stand-in for the host's DyeColor: the dye colours the mod names (black is a sign's default),
// found by their lowercase name as saved data holds them.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    BLACK,
    LIGHT_GRAY;

    /** The colour with the given name, or the fallback for an unknown one. */
    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values()) {
            if (color.name().toLowerCase(Locale.ROOT).equals(name)) {
                return color;
            }
        }
        return fallback;
    }
}
