/*
 * Each factory method builds exactly one kind; FilterProcessor reads the package-private fields
 * directly, checking isOriginal first, then texture, and otherwise using colorMatrix.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A filter that FilterProcessor applies pixel by pixel: a 4x5 colour matrix (rows R, G, B, A;
 * the fifth column is an offset in 0..255), or a texture that is screen-blended over the photo.
 * The original ("OR") has neither and leaves the photo as it is.
 */
public class ImageFilter {

    public final boolean isOriginal;
    /**
     * Twenty floats, read row by row.
     */
    final float[] colorMatrix;
    final Bitmap texture;

    private ImageFilter(boolean isOriginal, float[] colorMatrix, Bitmap texture) {
        this.isOriginal = isOriginal;
        this.colorMatrix = colorMatrix;
        this.texture = texture;
    }

    static ImageFilter original() {
        return new ImageFilter(true, null, null);
    }

    static ImageFilter colorMatrix(float[] colorMatrix) {
        return new ImageFilter(false, colorMatrix, null);
    }

    static ImageFilter texture(Bitmap texture) {
        return new ImageFilter(false, null, texture);
    }
}
