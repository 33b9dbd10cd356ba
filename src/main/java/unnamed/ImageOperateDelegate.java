/*
 * Implementations that touch views must switch to the UI thread themselves.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the picture an image view renders when asked to save it. It may be called on a worker
 * thread.
 */
public interface ImageOperateDelegate {

    void onBitmapReady(Bitmap bitmap);
}
