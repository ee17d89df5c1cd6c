/*
 * Checks that the map transform, which keeps a centre in world X and Z plus a blocks-per-pixel
 * scale, converts screen and world both ways, zooms around an anchor pixel and stays within the
 * world.
 */
package com.brivibex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MapCoordinateTransformTest {
    @Test
    void zoomKeepsTheWorldPointUnderTheAnchor() {
        MapCoordinateTransform transform = new MapCoordinateTransform(1_000.0, -2_000.0, 16.0);
        // Pixel 150 of a 200-wide area is 50 right of its centre, so 1000 + 50 × 16 = 1800.
        double worldXBefore = transform.screenToWorldX(150.0, 0, 200);
        double worldZBefore = transform.screenToWorldZ(30.0, 0, 100);
        assertEquals(1_000.0 + 50.0 * 16.0, worldXBefore, 1.0E-9);
        assertEquals(150, transform.worldToScreenX(worldXBefore, 0, 200));

        transform.zoomAt(0.5, 150.0, 30.0, 0, 0, 200, 100);

        assertEquals(8.0, transform.blocksPerScreenPixel(), 1.0E-9);
        assertEquals(worldXBefore, transform.screenToWorldX(150.0, 0, 200), 1.0E-9);
        assertEquals(worldZBefore, transform.screenToWorldZ(30.0, 0, 100), 1.0E-9);
        // 0.01 would give 0.08 blocks a pixel, so the scale stops at 1.
        transform.zoomAt(0.01, 150.0, 30.0, 0, 0, 200, 100);
        assertEquals(1.0, transform.blocksPerScreenPixel(), 1.0E-9);
    }

    @Test
    void theViewNeverShowsMoreThanTheWorldAndStaysInsideIt() {
        MapCoordinateTransform transform = new MapCoordinateTransform(100.0, 2_000_000.0, 1_000_000.0);
        transform.constrainToWorldBounds(200, 100);
        // 200 pixels may span the 4,800,000-block world at most; the width then pins the centre.
        assertEquals(24_000.0, transform.blocksPerScreenPixel(), 1.0E-9);
        assertEquals(-0.5, transform.centerWorldX(), 1.0E-9);
        // The centre Z is pulled in until 100 pixels at 24,000 blocks each, 1,200,000 on either
        // side, stay within the world's last row 2,399,999.
        assertEquals(2_399_999.0 - 1_200_000.0, transform.centerWorldZ(), 1.0E-9);
    }
}
