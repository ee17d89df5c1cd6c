// Stand-in for the host's DyeColor: the dye colours the mod names (black is a sign's default).
package net.minecraft.world.item;

public enum DyeColor {
    BLACK,
    LIGHT_GRAY
}
