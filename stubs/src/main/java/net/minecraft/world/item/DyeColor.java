// Stand-in for the host's DyeColor: the dye colours the mod names, with their text colour.
package net.minecraft.world.item;

public enum DyeColor {
    BLACK(0x000000),
    LIGHT_GRAY(0x9D9D97);

    private final int textColor;

    DyeColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
