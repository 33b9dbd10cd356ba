/*
 * Picks and creates the video folder, falling back to private storage.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder the camera records its videos into: the app's own movies folder on the shared
 * storage (no permission needed), or in its private files when there is no shared storage.
 */
public class VideoStorage {

    public static File getVideoDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        // Runs on both branches; a false result, when the folder already exists or cannot be made,
        // is ignored.
        dir.mkdirs();
        return dir;
    }
}
