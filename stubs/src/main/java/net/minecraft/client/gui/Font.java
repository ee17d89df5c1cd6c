// Stand-in for the host's GUI font: measures and paints text with a plain AWT font, so widths
// follow the real glyph widths of the text.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class Font {
    public static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final Graphics2D metrics;

    public Font() {
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        this.metrics = scratch.createGraphics();
        this.metrics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        this.metrics.setFont(AWT_FONT);
    }

    public int width(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        synchronized (metrics) {
            return metrics.getFontMetrics().stringWidth(text);
        }
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }
}
