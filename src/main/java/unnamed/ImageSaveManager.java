/*
 * A process-wide singleton: every method is synchronized on it, and bitmap and path describe the
 * latest saved shot.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands the photo the camera took to the editor: saveBitmap keeps it in memory and writes it as a
 * JPEG file, getBitmap gives it back, clear drops it when the editor closes, and prepare forgets
 * the previous shot, file included, before the camera takes the next one.
 */
public class ImageSaveManager {

    private static final ImageSaveManager INSTANCE = new ImageSaveManager();
    private Bitmap bitmap;
    private String path;

    public static ImageSaveManager getInstance() {
        return INSTANCE;
    }

    public synchronized void prepare() {
        bitmap = null;
        if (path != null) {
            // Deletes the file of the previous shot, so old shot files do not pile up.
            new File(path).delete();
            path = null;
        }
    }

    /**
     * With async the file is written on a worker thread; otherwise before this returns.
     */
    public synchronized void saveBitmap(final Bitmap bitmap, final String path, boolean async) {
        this.bitmap = bitmap;
        this.path = path;
        if (async) {
            // The worker writes the bitmap and path passed in, outside the lock, so a later
            // saveBitmap or prepare does not change what it writes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeJpeg(bitmap, path);
                }
            }).start();
        } else {
            writeJpeg(bitmap, path);
        }
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void clear() {
        // The path is kept, so the next prepare still deletes the file.
        bitmap = null;
    }

    private static void writeJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates missing folders; the path must have a parent folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e("ImageSaveManager", "cannot write " + path, e);
        }
    }
}
