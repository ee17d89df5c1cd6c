/*
 * Stores a 16 by 16 crest as one palette index per pixel in row-major order, and checks every
 * index against PALETTE both when a crest is built and when one is decoded. CODEC saves the crest
 * as a flat list of 256 integers. fromPaletteList reports a wrong length or a bad index as a
 * DataResult error, while the constructor throws. The pixel array is cloned on the way in and on
 * the way out, so a crest cannot be changed after construction.
 */
package com.brivibex.house;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.List;

public final class HouseCrest {
    public static final int SIZE = 16;
    public static final int PIXEL_COUNT = SIZE * SIZE;
    public static final int TRANSPARENT = 0;
    /**
     * Index 0 is TRANSPARENT. A crest pixel may only hold an index into this table.
     */
    public static final int[] PALETTE = new int[] {
            0x00000000,
            0xFF1D1B18,
            0xFFFFFFFF,
            0xFFC92A2A,
            0xFF2F5DA8,
            0xFFE2B84C,
            0xFF2E7D32,
            0xFF7B3FA1,
            0xFF9C5A2E,
            0xFFB7C7D9,
            0xFF111827,
            0xFFF97316
    };
    public static final Codec<HouseCrest> CODEC = Codec.INT.listOf().comapFlatMap(HouseCrest::fromPaletteList,
            HouseCrest::toPaletteList);

    private final byte[] pixels;

    public HouseCrest(byte[] pixels) {
        if (pixels.length != PIXEL_COUNT) {
            throw new IllegalArgumentException("crest must contain 256 pixels");
        }
        for (byte pixel : pixels) {
            validatePaletteIndex(Byte.toUnsignedInt(pixel));
        }
        this.pixels = pixels.clone();
    }

    public static HouseCrest defaultCrest() {
        byte[] pixels = new byte[PIXEL_COUNT];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Outlines a shield with index 4. Rows 1 to 10 span columns 2 to 13, and rows 11
                // to 13 narrow by one column on each side per row, so row 12 covers columns 3 to
                // 12 and row 13 covers only columns 4 to 11.
                boolean insideShield = x >= 2 && x <= 13 && y >= 1 && y <= 13
                        && (y <= 10 || x >= y - 9 && x <= 24 - y);
                pixels[y * SIZE + x] = (byte) (insideShield ? 4 : TRANSPARENT);
            }
        }
        // Paints a cross in index 5 over the shield: a vertical bar in columns 7 and 8 through
        // rows 3 to 10, and a horizontal bar in rows 6 and 7 through columns 5 to 10.
        for (int y = 3; y < 11; y++) {
            pixels[y * SIZE + 7] = 5;
            pixels[y * SIZE + 8] = 5;
        }
        for (int x = 5; x < 11; x++) {
            pixels[6 * SIZE + x] = 5;
            pixels[7 * SIZE + x] = 5;
        }
        return new HouseCrest(pixels);
    }

    public byte[] pixels() {
        return pixels.clone();
    }

    /**
     * Counts the non-transparent pixels per palette index and returns the colour of the most
     * frequent one.
     */
    public int dominantColor() {
        int[] counts = new int[PALETTE.length];
        for (byte pixel : pixels) {
            int index = Byte.toUnsignedInt(pixel);
            if (index != TRANSPARENT) {
                counts[index]++;
            }
        }
        // Index 4 starts as the winner and is replaced only by a strictly higher count. So an
        // all-transparent crest returns PALETTE[4], any tie with index 4 keeps 4, and other ties
        // keep whichever index the loop reaches first.
        int bestIndex = 4;
        for (int i = 1; i < counts.length; i++) {
            if (counts[i] > counts[bestIndex]) {
                bestIndex = i;
            }
        }
        return PALETTE[bestIndex];
    }

    public static boolean isValidPaletteIndex(int index) {
        return index >= 0 && index < PALETTE.length;
    }

    public static void validatePaletteIndex(int index) {
        if (!isValidPaletteIndex(index)) {
            throw new IllegalArgumentException("invalid crest palette index " + index);
        }
    }

    public static DataResult<HouseCrest> fromPaletteList(List<Integer> paletteIndices) {
        if (paletteIndices.size() != PIXEL_COUNT) {
            return DataResult.error(() -> "crest must contain 256 pixels");
        }
        byte[] pixels = new byte[PIXEL_COUNT];
        // Each index is range-checked before the byte cast, so stored bytes always name palette
        // entries.
        for (int i = 0; i < paletteIndices.size(); i++) {
            int index = paletteIndices.get(i);
            if (!isValidPaletteIndex(index)) {
                return DataResult.error(() -> "invalid crest palette index " + index);
            }
            pixels[i] = (byte) index;
        }
        return DataResult.success(new HouseCrest(pixels));
    }

    private List<Integer> toPaletteList() {
        return Arrays.stream(toIntArray()).boxed().toList();
    }

    /**
     * Reads each byte as unsigned, so the saved list holds the same indices that were decoded.
     */
    private int[] toIntArray() {
        int[] values = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            values[i] = Byte.toUnsignedInt(pixels[i]);
        }
        return values;
    }
}
