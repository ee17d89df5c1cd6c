/*
 * Converts between screen pixels and world X/Z for a map view that can pan and zoom. The view is a
 * world-space centre plus a scale in blocks per pixel that never goes below 1, and the viewport's
 * middle pixel shows that centre. Panning and zooming change this state and clamp the centre to
 * about ±2.4 million blocks; constrainToWorldBounds also caps the scale and keeps the whole
 * visible area inside that range.
 */
package com.brivibex.world;

/**
 * Smooth map viewport transform where one screen pixel represents an arbitrary (non-integer) number
 * of world blocks.
 */
public final class MapCoordinateTransform {
    private double centerWorldX;
    private double centerWorldZ;
    private double blocksPerScreenPixel;

    public MapCoordinateTransform(double centerWorldX, double centerWorldZ, double blocksPerScreenPixel) {
        this.centerWorldX = clampWorld(centerWorldX);
        this.centerWorldZ = clampWorld(centerWorldZ);
        this.blocksPerScreenPixel = Math.max(1.0d, blocksPerScreenPixel);
    }

    public double screenToWorldX(double screenX, int originX, int width) {
        // Example: origin 0, width 200, scale 4 and centre 100 map screenX 150 to 100 + (150 −
        // 100)·4 = 300.
        return centerWorldX + (screenX - (originX + width / 2.0d)) * blocksPerScreenPixel;
    }

    public double screenToWorldZ(double screenY, int originY, int height) {
        return centerWorldZ + (screenY - (originY + height / 2.0d)) * blocksPerScreenPixel;
    }

    public int worldToScreenX(double worldX, int originX, int width) {
        // Inverse of screenToWorldX, rounded to the nearest pixel: with the same view, world 300
        // maps back to 100 + 200/4 = 150.
        return (int) Math.round(originX + width / 2.0d + (worldX - centerWorldX) / blocksPerScreenPixel);
    }

    public int worldToScreenZ(double worldZ, int originY, int height) {
        return (int) Math.round(originY + height / 2.0d + (worldZ - centerWorldZ) / blocksPerScreenPixel);
    }

    public void panByScreenDelta(double screenDeltaX, double screenDeltaY) {
        // Subtracting makes the content follow the cursor: dragging right by 10 px at 4 blocks per
        // pixel moves the centre 40 blocks toward negative X.
        centerWorldX = clampWorld(centerWorldX - screenDeltaX * blocksPerScreenPixel);
        centerWorldZ = clampWorld(centerWorldZ - screenDeltaY * blocksPerScreenPixel);
    }

    public void zoomAt(
        double zoomFactor,
        double anchorScreenX,
        double anchorScreenY,
        int originX,
        int originY,
        int width,
        int height
    ) {
        double beforeWorldX = screenToWorldX(anchorScreenX, originX, width);
        double beforeWorldZ = screenToWorldZ(anchorScreenY, originY, height);

        // A factor above 1 zooms out; the floor of 1 means one pixel never shows less than one
        // block.
        blocksPerScreenPixel = Math.max(1.0d, blocksPerScreenPixel * zoomFactor);

        double afterWorldX = screenToWorldX(anchorScreenX, originX, width);
        double afterWorldZ = screenToWorldZ(anchorScreenY, originY, height);

        // Shifts the centre by how far the anchored world point moved, so the point under the
        // cursor stays put unless clamping intervenes.
        centerWorldX = clampWorld(centerWorldX + beforeWorldX - afterWorldX);
        centerWorldZ = clampWorld(centerWorldZ + beforeWorldZ - afterWorldZ);
    }

    public void constrainToWorldBounds(int viewportWidth, int viewportHeight) {
        int boundedWidth = Math.max(1, viewportWidth);
        int boundedHeight = Math.max(1, viewportHeight);

        // Caps the scale so the viewport spans at most 4.8 million blocks; an 800×600 viewport
        // gives min(6000, 8000) = 6000 blocks per pixel.
        double maxBlocksPerPixel = Math.min(4.8E06 / boundedWidth, 4.8E06 / boundedHeight);
        blocksPerScreenPixel = Math.max(1.0d, Math.min(blocksPerScreenPixel, maxBlocksPerPixel));

        centerWorldX = clampCenter(centerWorldX, boundedWidth);
        centerWorldZ = clampCenter(centerWorldZ, boundedHeight);
    }

    public double centerWorldX() {
        return centerWorldX;
    }

    public double centerWorldZ() {
        return centerWorldZ;
    }

    public double blocksPerScreenPixel() {
        return blocksPerScreenPixel;
    }

    private static double clampWorld(double value) {
        return Math.max(-2.4E06, Math.min(2.399999E06, value));
    }

    private double clampCenter(double center, int viewportPixels) {
        double halfVisibleWorld = (viewportPixels * blocksPerScreenPixel) / 2.0d;
        double minCenter = -2.4E06 + halfVisibleWorld;
        double maxCenter = 2.399999E06 - halfVisibleWorld;

        // When the visible area is wider than the world range, the centre is set to −0.5, the
        // midpoint of −2.4E06 and 2.399999E06.
        if (minCenter > maxCenter) {
            return -0.5d;
        }

        return Math.max(minCenter, Math.min(maxCenter, center));
    }
}
