/*
 * One static call turns a bitmap into a JPEG file.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes edited photos into the app's photo folder.
 */
public class ImageSaver {

    /**
     * Writes the bitmap as a new JPEG file (IMG_*.jpg) in StorageUtil.getAppDir() and returns it;
     * null when the file cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap) {
        try {
            // createTempFile picks a unique name, so photos never overwrite each other; a missing
            // folder throws IOException, which gives null.
            File file = File.createTempFile("IMG_", ".jpg", new File(StorageUtil.getAppDir()));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return file;
        } catch (IOException e) {
            Log.e("ImageSaver", "cannot save the photo", e);
            return null;
        }
    }
}
