/*
 * Holds a platform-level check computed once at class load and a sampling routine that picks a
 * bitmap's most frequent colour.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.SparseIntArray;

/**
 * Platform checks and the colour helper that IconThemer uses.
 */
public final class ShortcutSupport {

    public static final boolean ATLEAST_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private ShortcutSupport() {
    }

    /**
     * The colour that dominates the bitmap, judged from about samples x samples of its pixels.
     * Mostly transparent pixels are skipped; colours that differ only in their low bits count as
     * one. Returns 0 (transparent) when no sampled pixel is opaque enough.
     */
    public static int findDominantColor(Bitmap bitmap, int samples) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Samples a grid of roughly samples x samples points: a 96x96 icon with 20 samples steps
        // by 4 and reads 24x24 = 576 pixels. samples must be above zero because it divides the
        // size, and a bitmap narrower than samples is read pixel by pixel.
        final int stepX = Math.max(1, width / samples);
        final int stepY = Math.max(1, height / samples);
        SparseIntArray counts = new SparseIntArray();
        int bestColor = 0;
        int bestCount = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int color = bitmap.getPixel(x, y);
                if (Color.alpha(color) < 128) {
                    continue;
                }
                // Keeps the top four bits of each channel and drops alpha: 0xFF3A7BC2 and
                // 0xFF3F70CD both give 0x3070C0 and count together.
                int key = color & 0xF0F0F0;
                int count = counts.get(key) + 1;
                counts.put(key, count);
                // The test is strictly greater, so on a tie the bucket that reached the count
                // first stays; the result is the actual pixel that pushed its bucket ahead, made
                // fully opaque.
                if (count > bestCount) {
                    bestCount = count;
                    bestColor = color | 0xFF000000;
                }
            }
        }
        return bestColor;
    }
}
