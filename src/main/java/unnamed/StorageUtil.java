/*
 * Gives the public photo folder path and asks the media scanner to index a file.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * The app's photo folder and the media store that lists its files.
 */
public class StorageUtil {

    /**
     * The folder "HQCamera" in the public Pictures folder, created when missing.
     */
    public static String getAppDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "HQCamera");
        // exists() is also true for a plain file named HQCamera, whose path is then returned as
        // the folder; a failed mkdirs is ignored too.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Tells the media store about the file at path: a new file is added to the gallery, a deleted
     * one is dropped from it.
     */
    public static void scanFile(String path, Context context) {
        // No MIME type or callback is given; the scan finishes asynchronously.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
