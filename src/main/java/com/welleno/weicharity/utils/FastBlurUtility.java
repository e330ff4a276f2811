/*
 * Makes a blurred, shrunken copy of an activity's current window. The decor view is drawn into a
 * bitmap one eighth its size, then smoothed by a separable box blur applied twice. The returned
 * bitmap keeps the reduced size.
 */
package com.welleno.weicharity.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A blurred snapshot of an activity's screen, for use as a frosted background.
 */
public class FastBlurUtility {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    /**
     * Draws the activity's window into a bitmap at 1/8 size and box-blurs it.
     */
    public static Bitmap getBlurBackgroundDrawer(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps each side at least one pixel, because createBitmap rejects a zero
        // size, for example when the view has not been laid out yet and reports width 0.
        int width = Math.max(1, decorView.getWidth() / SCALE);
        int height = Math.max(1, decorView.getHeight() / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full-size view draw into the small bitmap, so a 1080x1920
        // window becomes 135x240.
        canvas.scale(1f / SCALE, 1f / SCALE);
        decorView.draw(canvas);
        return blur(bitmap, RADIUS);
    }

    /**
     * Two passes of a horizontal then vertical box blur over the bitmap's pixels.
     */
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass blurs rows from pixels into temp, then columns from temp back into pixels, so
        // after the loop the result is in pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Near the edges the window is clipped to the line, and the sums are divided by
                // count, the number of pixels actually summed. With radius 4, i=0 averages 5
                // pixels and a mid-line pixel averages 9.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int pixel = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                if (horizontal) {
                    out[line * w + i] = pixel;
                } else {
                    out[i * w + line] = pixel;
                }
            }
        }
    }
}
