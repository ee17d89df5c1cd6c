// Stand-in for the host's GUI painter: paints fills, text (plain AWT font), textures and items
// into a BufferedImage under a 2D pose stack, so a screenshot shows the screen. A texture is read
// from assets/<namespace>/<path> on the classpath; a missing one is drawn as a blank grey box.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.geom.AffineTransform;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static final int PLACEHOLDER_COLOR = 0xFF8B8B8B;

    private final BufferedImage image;
    private final Graphics2D canvas;
    private final AtlasManager atlasManager;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(BufferedImage image, AtlasManager atlasManager) {
        this.image = image;
        this.atlasManager = atlasManager;
        this.canvas = image.createGraphics();
        this.canvas.setFont(Font.AWT_FONT);
        this.canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        this.canvas.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        int maxX = Math.max(x1, x2);
        int maxY = Math.max(y1, y2);
        if (minX == maxX || minY == maxY || (color >>> 24) == 0) {
            return;
        }
        prepare();
        canvas.setColor(new Color(color, true));
        canvas.fillRect(minX, minY, maxX - minX, maxY - minY);
    }

    /** A one-pixel frame inside the box. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty() || (color >>> 24) == 0) {
            return;
        }
        // The font argument is never used; text is painted with the plain AWT font set on the
        // canvas, unlike the host, which draws its own glyph textures.
        prepare();
        int baseline = y + canvas.getFontMetrics().getAscent() - 1;
        if (shadow) {
            int shadowColor = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            canvas.setColor(new Color(shadowColor, true));
            canvas.drawString(text, x + 1, baseline + 1);
        }
        canvas.setColor(new Color(color, true));
        canvas.drawString(text, x, baseline);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** Draws the width x height region at (u, v) of a textureWidth x textureHeight texture. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    /** Draws the uWidth x vHeight region at (u, v), stretched to width x height and tinted. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight,
            int textureWidth, int textureHeight, int color) {
        // The pipeline argument is never read, so every draw blends source-over; the host takes
        // its shader and blending from the pipeline.
        if (width <= 0 || height <= 0) {
            return;
        }
        Optional<BufferedImage> source = texture(texture);
        if (source.isEmpty()) {
            // A texture that cannot be read becomes a flat grey box here, tinted by the colour;
            // the host draws its magenta and black missing-texture pattern instead.
            fill(x, y, x + width, y + height, tint(PLACEHOLDER_COLOR, color));
            return;
        }
        BufferedImage sourceImage = source.get();
        // Texture coordinates are given in the declared texture size; the file may be larger.
        double scaleX = sourceImage.getWidth() / (double) textureWidth;
        double scaleY = sourceImage.getHeight() / (double) textureHeight;
        int sx1 = clamp((int) Math.floor(u * scaleX), 0, sourceImage.getWidth());
        int sy1 = clamp((int) Math.floor(v * scaleY), 0, sourceImage.getHeight());
        int sx2 = clamp((int) Math.ceil((u + uWidth) * scaleX), 0, sourceImage.getWidth());
        int sy2 = clamp((int) Math.ceil((v + vHeight) * scaleY), 0, sourceImage.getHeight());
        if (sx2 <= sx1 || sy2 <= sy1) {
            return;
        }
        BufferedImage region = tinted(sourceImage.getSubimage(sx1, sy1, sx2 - sx1, sy2 - sy1), color);
        prepare();
        canvas.drawImage(region, x, y, width, height, null);
    }

    /** A GUI sprite, read from assets/<namespace>/textures/gui/sprites/<path>.png. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        Identifier file = guiSpriteFile(sprite);
        // The whole sprite file is stretched over the box; the host reads the sprite from its GUI
        // atlas and honours its scaling metadata, such as nine-slice borders or tiling.
        blit(pipeline, file, x, y, 0.0F, 0.0F, width, height, width, height, width, height, -1);
    }

    /** The part at (u, v) of a spriteWidth x spriteHeight sprite, drawn at its own size. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v, int x, int y, int width, int height) {
        Identifier file = guiSpriteFile(sprite);
        blit(pipeline, file, x, y, u, v, width, height, width, height, spriteWidth, spriteHeight, -1);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
        blit(pipeline, sprite.textureLocation(), x, y, 0.0F, 0.0F, width, height, 1, 1, 1, 1, color);
    }

    public TextureAtlasSprite getSprite(SpriteId id) {
        return atlasManager.get(id);
    }

    /** Draws the item's texture (assets/<namespace>/textures/item/<path>.png) in a 16x16 box. */
    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
        // Only a flat texture file is drawn; the host renders the item's model, so block items
        // show in three dimensions.
        if (texture(file).isPresent()) {
            blit(null, file, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
            return;
        }
        // Unknown art: a framed box with the first letter of the item's name.
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF5A5A5A);
        outline(x + 1, y + 1, 14, 14, 0xFF1E1E1E);
        String letter = id.getPath().isEmpty() ? "?" : id.getPath().substring(0, 1).toUpperCase(java.util.Locale.ROOT);
        text(null, letter, x + 5, y + 4, 0xFFFFFFFF, false);
    }

    /** The stack count in the lower right corner, when more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is painted; the host also draws the durability bar and the cooldown
        // overlay here.
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) {
            return;
        }
        String count = Integer.toString(stack.getCount());
        text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    private void prepare() {
        canvas.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        canvas.setComposite(AlphaComposite.SrcOver);
    }

    private static Identifier guiSpriteFile(Identifier sprite) {
        return Identifier.fromNamespaceAndPath(sprite.getNamespace(), "textures/gui/sprites/" + sprite.getPath() + ".png");
    }

    private static Optional<BufferedImage> texture(Identifier id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = GuiGraphicsExtractor.class.getClassLoader();
            }
            try (InputStream stream = loader.getResourceAsStream(path)) {
                return stream == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(stream));
            } catch (IOException exception) {
                return Optional.empty();
            }
        });
    }

    private static BufferedImage tinted(BufferedImage source, int color) {
        if (color == -1) {
            return source;
        }
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < source.getHeight(); py++) {
            for (int px = 0; px < source.getWidth(); px++) {
                result.setRGB(px, py, tint(source.getRGB(px, py), color));
            }
        }
        return result;
    }

    /** Multiplies each ARGB channel of the pixel by the tint's channel. */
    private static int tint(int pixel, int color) {
        int a = ((pixel >>> 24) & 0xFF) * ((color >>> 24) & 0xFF) / 255;
        int r = ((pixel >>> 16) & 0xFF) * ((color >>> 16) & 0xFF) / 255;
        int g = ((pixel >>> 8) & 0xFF) * ((color >>> 8) & 0xFF) / 255;
        int b = (pixel & 0xFF) * (color & 0xFF) / 255;
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
