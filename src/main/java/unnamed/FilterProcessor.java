/*
 * processImage reads all pixels into an array, computes a filtered colour per pixel with transform
 * (colour matrix) or screen (texture), blends it with the input through mix and writes the array
 * back. Alpha is never changed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Renders a filter on the CPU: each pixel is run through the filter and the result is mixed with
 * the input by strength (0 keeps the input, 1 gives the full filter).
 */
public class FilterProcessor {

    public static Bitmap processImage(Context context, Bitmap bitmap, ImageFilter filter, float strength) {
        if (filter == null || filter.isOriginal) {
            return bitmap;
        }
        // A mutable input is changed in place and returned; an immutable one is copied first.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] texturePixels = null;
        if (filter.texture != null) {
            // The texture is stretched to the photo's size so index i means the same pixel in both
            // arrays.
            Bitmap texture = Bitmap.createScaledBitmap(filter.texture, width, height, true);
            texturePixels = new int[width * height];
            texture.getPixels(texturePixels, 0, width, 0, 0, width, height);
        }
        // Strength outside 0..1 is clamped, e.g. 1.4 acts as 1.
        float s = Math.max(0f, Math.min(1f, strength));
        int[] in = new int[4];
        int[] out = new int[4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            in[0] = Color.red(c);
            in[1] = Color.green(c);
            in[2] = Color.blue(c);
            in[3] = Color.alpha(c);
            if (texturePixels != null) {
                screen(in, texturePixels[i], out);
            } else {
                transform(in, filter.colorMatrix, out);
            }
            pixels[i] = Color.argb(in[3],
                    mix(in[0], out[0], s), mix(in[1], out[1], s), mix(in[2], out[2], s));
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void transform(int[] in, float[] m, int[] out) {
        for (int row = 0; row < 3; row++) {
            int k = row * 5;
            // Only the R, G and B rows are used; results may fall outside 0..255 and are clamped
            // in mix.
            out[row] = (int) (m[k] * in[0] + m[k + 1] * in[1] + m[k + 2] * in[2]
                    + m[k + 3] * in[3] + m[k + 4]);
        }
    }

    /**
     * Screen blend, weighted by the texture's alpha: light parts of the texture lighten the photo
     * and black leaves it unchanged.
     */
    private static void screen(int[] in, int texture, int[] out) {
        int[] t = {Color.red(texture), Color.green(texture), Color.blue(texture)};
        float a = Color.alpha(texture) / 255f;
        for (int k = 0; k < 3; k++) {
            // Integer screen formula: photo 100 under texture 128 gives 255 - 155 * 127 / 255 =
            // 178; at texture alpha 0.5 the output is 139.
            int screened = 255 - (255 - in[k]) * (255 - t[k]) / 255;
            out[k] = Math.round(in[k] + (screened - in[k]) * a);
        }
    }

    private static int mix(int from, int to, float strength) {
        // Example: from 100 to 130 at strength 0.5 gives 115; a WARM red of 295 is clamped to 255.
        int value = Math.round(from + (to - from) * strength);
        return Math.max(0, Math.min(255, value));
    }
}
