/*
 * Converts sizes with the display density.
 */
package unnamed;

import android.content.Context;

public class DensityUtil {

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds: 15 dip at density 1.5 gives 23.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
