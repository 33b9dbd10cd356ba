/*
 * Decodes image bytes in two passes: the first reads only the bounds, the second does a real
 * decode with the power-of-two sample size that sampleSize computes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image subsampled by a power of two, so that it stays no smaller than the size asked
 * for but needs no more memory than that.
 */
public class BitmapDecoder {

    /**
     * boundsData gives the image size (the camera screens pass the same JPEG twice) and data is decoded: with
     * the largest subsample whose longer side still reaches the larger of maxWidth and maxHeight.
     * Returns null when the bytes are no image.
     */
    public static Bitmap decode(byte[] boundsData, byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(boundsData, 0, boundsData.length, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A fresh Options object clears inJustDecodeBounds, so the second decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(longSide, Math.max(maxWidth, maxHeight));
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of two that keeps longSide, divided by it, at maxSide or more.
     */
    static int sampleSize(int longSide, int maxSide) {
        int sample = 1;
        // Example: longSide 4000 and maxSide 1000. 4000/2=2000 and 4000/4=1000 both reach 1000 but
        // 4000/8=500 does not, so the sample is 4 and the decoded long side is 1000.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }
}
