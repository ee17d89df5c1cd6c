/*
 * Draws a 16×16 palette-indexed crest as filled squares of pixelSize GUI units each, starting at
 * (x, y). Index 0 and indices beyond HouseCrest.PALETTE are skipped and stay transparent. The
 * palette colour's own alpha is multiplied by the caller's alpha, so the HUD banner can fade the
 * crest.
 */
package com.brivibex.client.renderer;

import com.brivibex.house.HouseCrest;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class CrestRenderer {
    private CrestRenderer() {
    }

    public static void draw(GuiGraphicsExtractor graphics, byte[] pixels, int x, int y, int pixelSize) {
        draw(graphics, pixels, x, y, pixelSize, 255);
    }

    public static void draw(GuiGraphicsExtractor graphics, byte[] pixels, int x, int y, int pixelSize, int alpha) {
        // Out-of-range alpha is clamped, so the shift below cannot spill into the colour bits.
        int clampedAlpha = Math.max(0, Math.min(255, alpha));
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 16; px++) {
                // The array is read row-major and needs at least 256 entries. The unsigned
                // conversion keeps bytes above 127 from becoming negative indices.
                int palette = Byte.toUnsignedInt(pixels[py * 16 + px]);
                if (palette == 0 || palette >= HouseCrest.PALETTE.length) {
                    continue;
                }
                int color = HouseCrest.PALETTE[palette];
                int colorAlpha = (color >>> 24) & 0xFF;
                // Example: palette alpha 255 at caller alpha 128 gives 255×128/255 = 128.
                int finalAlpha = colorAlpha * clampedAlpha / 255;
                graphics.fill(
                        x + px * pixelSize,
                        y + py * pixelSize,
                        x + (px + 1) * pixelSize,
                        y + (py + 1) * pixelSize,
                        (finalAlpha << 24) | (color & 0xFFFFFF)
                );
            }
        }
    }
}
