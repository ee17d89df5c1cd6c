// Stand-in for the host's ChatFormatting: the named chat colours (with their RGB) and formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE(0xAA00AA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    BLUE(0x5555FF),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    RED(0xFF5555),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

}
