/*
 * Callers set the URIs, a LoadConfig and a Callback, then execute; doInBackground decodes each URI
 * in order, publishing the running count, and onPostExecute hands the list to the callback. The
 * execute parameters are ignored in favour of setUris.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.misafen.paris.application.InstaCameraApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes the photos at the URIs given by setUris in the background, through the content
 * resolver, each scaled down to the longest side of its LoadConfig. A URI that cannot be read
 * gives null in its place.
 */
public class ImageLoadTask extends AsyncTask<ArrayList<Uri>, Integer, ArrayList<Bitmap>> {

    /**
     * Told on the UI thread. notifyId is the number of photos decoded so far (all of them in
     * onResult).
     */
    public interface Callback {
        void onProgress(int notifyId);

        void onResult(ArrayList<Bitmap> bitmaps, int notifyId);
    }

    /**
     * All three setters must be called before execute; the task uses these fields without null
     * checks.
     */
    private Callback callback;
    private ArrayList<Uri> uris;
    private LoadConfig loadConfig;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setLoadConfig(LoadConfig loadConfig) {
        this.loadConfig = loadConfig;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (Uri uri : uris) {
            // A failed decode still adds an entry, so the list keeps the order and size of uris.
            bitmaps.add(decode(uri, loadConfig.maxSize));
            // Counts entries, null ones included.
            publishProgress(bitmaps.size());
        }
        return bitmaps;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        callback.onResult(bitmaps, bitmaps.size());
    }

    /**
     * Reads the size first, decodes with the largest power-of-two sample size that keeps the
     * longest side at maxSize or more, then scales the rest of the way.
     */
    private static Bitmap decode(Uri uri, int maxSize) {
        ContentResolver resolver = InstaCameraApplication.appContext.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes the stream, so the URI is opened again for the real decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longest = Math.max(options.outWidth, options.outHeight);
            // A failed bounds decode leaves width and height at -1, so the photo gives null.
            if (longest <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            // The sample size comes from BitmapDecoder, from the longest side and maxSize.
            options.inSampleSize = BitmapDecoder.sampleSize(longest, maxSize);
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // Example: maxSize 1920 and a decoded 2000 x 1500 bitmap give scale 0.96 and 1920 x
            // 1440; smaller bitmaps are never enlarged.
            float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            Log.w("ImageLoadTask", "cannot read " + uri, e);
            return null;
        }
    }
}
