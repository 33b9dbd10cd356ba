/*
 * Builds absolute paths inside the cache folder, which the system may clear when storage runs low.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Paths of the app's own temporary files (in its cache folder).
 */
public class PathUtil {

    public static String getFilePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }
}
