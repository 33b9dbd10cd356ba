/*
 * A GLSurfaceView that shows an edited photo. The setters change fields of a shared ImageAdjuster
 * and request a redraw; on each frame BitmapRenderer calls renderAdjusted to rebuild the picture
 * on the CPU and upload it. The image and the adjuster are guarded by this view's monitor, so
 * renderAdjusted takes a snapshot under the lock and does the slow pixel work outside it.
 * saveImage runs the same renderAdjusted on a new thread and hands the result to the delegate,
 * which must be set first.
 */
package com.misafen.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import unnamed.ImageOperateDelegate;

/**
 * Shows a photo with the editor's adjustments. The adjusted picture is computed on the CPU
 * (ImageAdjuster) from the image given by setOriImage / updateOriImage; GL only draws it. The
 * adjustments stay when the image is replaced. saveImage hands a new bitmap of the adjusted
 * picture to the delegate, on a worker thread.
 */
public class AdjustGLSurfaceView extends GLSurfaceView {

    private final ImageAdjuster adjuster = new ImageAdjuster();
    private Bitmap oriImage;
    private ImageOperateDelegate delegate;

    public AdjustGLSurfaceView(Context context) {
        super(context);
        // Requests an OpenGL ES 2.0 context, which the renderer's GLSL shaders and GLES20 calls
        // need; GLSurfaceView requires this call before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(new BitmapRenderer(this));
        // Frames are drawn only after requestRender, which every setter calls. Each frame
        // recomputes the whole image, so continuous mode would repeat that work without need.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOperateDelegate(ImageOperateDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Same as updateOriImage; the bitmap is kept by reference, and later adjustments are applied
     * to it on every frame.
     */
    public void setOriImage(Bitmap bitmap) {
        updateOriImage(bitmap);
    }

    public synchronized void updateOriImage(Bitmap bitmap) {
        oriImage = bitmap;
        requestRender();
    }

    /** White balance tint: 1 keeps the colours, above 1 turns magenta, below 1 green. */
    public synchronized void setWhiteblance(float whiteBalance) {
        adjuster.whiteBalance = whiteBalance;
        requestRender();
    }

    /** 1 keeps the tones; above 1 darkens, below 1 lightens. */
    public synchronized void setGamma(float gamma) {
        adjuster.gamma = gamma;
        requestRender();
    }

    /** 0 grey, 1 as it is, 2 twice as colourful. */
    public synchronized void setSaturation(float saturation) {
        adjuster.saturation = saturation;
        requestRender();
    }

    /** -1 blurs, 0 keeps, 1 sharpens. */
    public synchronized void setSharpness(float sharpness) {
        adjuster.sharpness = sharpness;
        requestRender();
    }

    /** 1 keeps; below 1 flattens, above 1 strengthens the contrast. */
    public synchronized void setContrast(float contrast) {
        adjuster.contrast = contrast;
        requestRender();
    }

    /** 0 keeps; up to 1 lifts the dark tones. */
    public synchronized void setShadow(float shadow) {
        adjuster.shadow = shadow;
        requestRender();
    }

    /** 1 keeps; down to 0 pulls the light tones down. */
    public synchronized void setHighlight(float highlight) {
        adjuster.highlight = highlight;
        requestRender();
    }

    /** The colour temperature (Kelvin) of the light that tints the photo; 6600 keeps it. */
    public synchronized void setColortemprature(float kelvin) {
        adjuster.colorTemperature = kelvin;
        requestRender();
    }

    public void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // May pass null when no image has been set yet. The callback runs on this worker
                // thread, not on the UI thread.
                delegate.onBitmapReady(renderAdjusted());
            }
        }).start();
    }

    /**
     * A new bitmap: the current image with the current adjustments; null before an image is set.
     */
    Bitmap renderAdjusted() {
        Bitmap image;
        ImageAdjuster params;
        synchronized (this) {
            image = oriImage;
            // Copying the adjuster under the lock means setters called during apply cannot change
            // values partway through a frame.
            params = adjuster.copy();
        }
        return image == null ? null : params.apply(image);
    }
}
