/*
 * Center-crops a bitmap to the target aspect ratio and scales it to an exact size.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Makes thumbnails.
 */
public class BitmapScaler {

    /**
     * The middle of the bitmap, cut to the aspect of width x height, scaled to exactly that size.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // Example: 4000x3000 to 100x100 gives ratio min(40,30)=30, so a 3000x3000 crop taken at
        // x=500, y=0 is scaled to 100x100; Math.min keeps rounding from going past the bitmap's
        // edges.
        float ratio = Math.min((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width * ratio));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height * ratio));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
