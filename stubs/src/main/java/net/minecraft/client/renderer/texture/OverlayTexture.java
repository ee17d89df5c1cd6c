// Stand-in for the host's overlay texture coordinates: the packed value for "no overlay", and for a
// white flash of u (0 to 1) with or without the red hurt tint.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int pack(float u, boolean hurt) {
        return pack((int) (u * 15.0F), hurt ? 3 : 10);
    }
}
