// Stand-in for the host's MapColor: the colour a block shows on a map, with brightness shades.
package net.minecraft.world.level.material;

/**
 * Only three brightnesses, with these modifiers; the game's enum uses 180 and 220 for LOW and
 * NORMAL and has a fourth, LOWEST.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(1, 0x808080);
    public static final MapColor WATER = new MapColor(2, 0x3050E0);
    public static final MapColor ICE = new MapColor(3, 0xB0C0FF);
    public static final MapColor PLANT = new MapColor(4, 0x30A030);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    /** The colour as ARGB at a brightness. */
    public int calculateARGBColor(Brightness brightness) {
        if (this == NONE) {
            return 0;
        }
        int r = ((col >> 16) & 0xFF) * brightness.modifier / 255;
        int g = ((col >> 8) & 0xFF) * brightness.modifier / 255;
        int b = (col & 0xFF) * brightness.modifier / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public enum Brightness {
        LOW(170),
        NORMAL(215),
        HIGH(255);

        public final int modifier;

        Brightness(int modifier) {
            this.modifier = modifier;
        }
    }
}
