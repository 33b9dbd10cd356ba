/*
 * Holds the editor's eight adjustment values and turns a bitmap into a new, adjusted one, leaving
 * the source untouched. apply combines per-channel gains with a 256-entry tone table built once
 * per call, then blends each pixel towards or away from its luma. Sharpening is a second pass over
 * the whole array, run only when sharpness is not 0. copy provides the snapshot that
 * AdjustGLSurfaceView renders from.
 */
package com.misafen.fotoproedit.activity.adjust;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The adjustments of the editor, applied to a photo on the CPU in this order: colour balance
 * (colour temperature, white balance tint), tones (gamma, contrast, shadows, highlights),
 * saturation, sharpness. The defaults leave the photo as it is.
 */
class ImageAdjuster implements Cloneable {

    float whiteBalance = 1f;
    float gamma = 1f;
    float saturation = 1f;
    float sharpness = 0f;
    float contrast = 1f;
    float shadow = 0f;
    float highlight = 1f;
    float colorTemperature = 6600f;

    /**
     * A shallow clone is a full copy here because every field is a primitive float; the class
     * implements Cloneable, so the catch cannot be reached.
     */
    ImageAdjuster copy() {
        try {
            return (ImageAdjuster) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new bitmap of src with the adjustments.
     */
    Bitmap apply(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] gains = lightColor(colorTemperature);
        // Dividing green's gain gives the tint: whiteBalance 1.25 turns a green gain of 1 into
        // 0.8, so the picture leans magenta.
        gains[1] /= whiteBalance;
        int[] tones = toneCurve();
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Gains scale the raw channel before the tone lookup, and clamp keeps the index within
            // 0..255: red 200 with gain 1.2 looks up entry 240.
            float r = tones[clamp(Color.red(c) * gains[0])];
            float g = tones[clamp(Color.green(c) * gains[1])];
            float b = tones[clamp(Color.blue(c) * gains[2])];
            float luma = 0.299f * r + 0.587f * g + 0.114f * b;
            // Saturation scales each channel's distance from luma: with luma 100 and r 150,
            // saturation 0 gives 100 (grey) and 2 gives 200. Alpha is passed through.
            pixels[i] = Color.argb(Color.alpha(c), clamp(luma + (r - luma) * saturation),
                    clamp(luma + (g - luma) * saturation), clamp(luma + (b - luma) * saturation));
        }
        if (sharpness != 0f) {
            pixels = sharpen(pixels, width, height);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The tone of each level 0..255: gamma, then contrast around the middle, then shadows lift
     * the dark and highlights lower the light tones (black and white stay).
     */
    private int[] toneCurve() {
        int[] curve = new int[256];
        for (int level = 0; level < 256; level++) {
            // A gamma above 1 darkens: level 128 is 0.502, and gamma 2 turns it into about 0.252.
            double x = Math.pow(level / 255.0, gamma);
            // The clamp to 0..1 matters because the shadow term x(1-x)^2 and the highlight term
            // x^2(1-x) vanish only at 0 and 1.
            x = Math.max(0, Math.min(1, (x - 0.5) * contrast + 0.5));
            // At x = 0.25 with shadow 1, 2*0.25*0.75*0.75 = 0.28 is added, giving 0.53; at x =
            // 0.75 with highlight 0, 2*0.5625*0.25 = 0.28 is subtracted.
            x += 2 * shadow * x * (1 - x) * (1 - x) - 2 * (1 - highlight) * x * x * (1 - x);
            curve[level] = clamp((float) (x * 255));
        }
        return curve;
    }

    /**
     * The colour of black-body light at kelvin as channel gains (0..1): up to 6600 K full red,
     * from 6600 K full blue, so 6600 K is white. A curve fitted to the black-body colours.
     */
    private static float[] lightColor(float kelvin) {
        double t = kelvin / 100.0;
        // At 6600 K, t = 66, so r and b are 255 and g is 99.47*ln 66 - 161.12 ≈ 255.6, clamped to
        // 255; every gain is then 1.
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661
                : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        return new float[]{clamp((float) r) / 255f, clamp((float) g) / 255f, clamp((float) b) / 255f};
    }

    /**
     * Unsharp mask over the four neighbours: each channel moves away from (sharpness > 0) or
     * towards (sharpness < 0) their mean; -1 gives the mean itself.
     */
    private int[] sharpen(int[] pixels, int width, int height) {
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                // Edge pixels stand in for their missing neighbours, so at y = 0 the up sample is
                // the pixel itself.
                int up = pixels[Math.max(y - 1, 0) * width + x];
                int down = pixels[Math.min(y + 1, height - 1) * width + x];
                int left = pixels[y * width + Math.max(x - 1, 0)];
                int right = pixels[y * width + Math.min(x + 1, width - 1)];
                int out = c & 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int v = (c >> shift) & 0xFF;
                    float mean = (((up >> shift) & 0xFF) + ((down >> shift) & 0xFF)
                            + ((left >> shift) & 0xFF) + ((right >> shift) & 0xFF)) / 4f;
                    // With v 100, mean 80 and sharpness 1 the channel becomes 120, and sharpness
                    // -1 gives 80. Alpha is copied unchanged from the centre pixel.
                    out |= clamp(v + sharpness * (v - mean)) << shift;
                }
                result[y * width + x] = out;
            }
        }
        return result;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
