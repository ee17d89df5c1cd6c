/*
 * Loads the biome source image from the classpath once and caches it as WorldMapData. The primary
 * image is tried first and the fallback second. A volatile field with a second check under the
 * class lock means only one thread loads. When both images fail, null is returned and nothing is
 * cached, so later calls try again.
 */
package com.brivibex.world;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class WorldMapLoader {
    private static final String PRIMARY_MAP_RESOURCE_PATH = "assets/brivibex/textures/gui/wm2.png";
    private static final String FALLBACK_MAP_RESOURCE_PATH = "assets/brivibex/textures/gui/wm.png";
    /**
     * A size that differs from these expected values only logs a warning, and the image is still
     * used.
     */
    private static final int PRIMARY_EXPECTED_MAP_SIZE = 4096;
    private static final int FALLBACK_EXPECTED_MAP_SIZE = 1024;

    private static volatile WorldMapData worldMapData;

    private WorldMapLoader() {
    }

    public static WorldMapData getOrLoad() {
        // The volatile field is read once into a local, so the fast path costs a single read.
        WorldMapData cached = worldMapData;
        if (cached != null) {
            return cached;
        }

        synchronized (WorldMapLoader.class) {
            // Checked again under the lock, because another thread may have finished loading while
            // this one waited.
            if (worldMapData != null) {
                return worldMapData;
            }

            WorldMapData loaded = tryLoadMap(PRIMARY_MAP_RESOURCE_PATH, PRIMARY_EXPECTED_MAP_SIZE);
            if (loaded == null) {
                System.err.println("[BriviBex] Could not load biome source map "
                        + PRIMARY_MAP_RESOURCE_PATH + ", falling back to " + FALLBACK_MAP_RESOURCE_PATH);
                loaded = tryLoadMap(FALLBACK_MAP_RESOURCE_PATH, FALLBACK_EXPECTED_MAP_SIZE);
            }

            if (loaded == null) {
                System.err.println("[BriviBex] Failed loading both wm2 and wm map sources for world map data.");
                // Failure is not cached, so the next call repeats both attempts.
                return null;
            }

            worldMapData = loaded;
            return worldMapData;
        }
    }

    private static WorldMapData tryLoadMap(String resourcePath, int expectedMapSize) {
        // try-with-resources closes the stream on every path. A missing resource returns null
        // without logging here.
        try (InputStream input = WorldMapLoader.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                return null;
            }

            BufferedImage image = ImageIO.read(input);
            if (image == null) {
                System.err.println("[BriviBex] Failed to decode biome source map at " + resourcePath);
                return null;
            }

            int width = image.getWidth();
            int height = image.getHeight();
            if (width != expectedMapSize || height != expectedMapSize) {
                System.err.println("[BriviBex] Warning: expected " + expectedMapSize + "x" + expectedMapSize
                        + " map but got " + width + "x" + height + " at " + resourcePath);
            }

            int[] pixels = new int[width * height];
            // getRGB fills the array row-major with ARGB ints. That matches the pixelZ * width +
            // pixelX indexing in WorldMapData.
            image.getRGB(0, 0, width, height, pixels, 0, width);
            System.out.println("[BriviBex] Loaded world map source " + resourcePath + " (" + width + "x" + height + ")");
            return new WorldMapData(width, height, pixels);
        } catch (Exception e) {
            System.err.println("[BriviBex] Failed loading " + resourcePath + " for world map data: " + e.getMessage());
            return null;
        }
    }
}
