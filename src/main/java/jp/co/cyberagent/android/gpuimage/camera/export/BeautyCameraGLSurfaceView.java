/*
 * Extends the camera preview with three stored fields for the live beauty filter: the filter type,
 * its strength and a skin-softening level. The setters only store the values, none of them checks
 * a range, and only the type can be read back.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * The camera preview with the live filter: keeps the filter type, its strength and the skin
 * softening level for the GL renderer (null type: the original picture).
 */
public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    private float filterLevel;
    private float softenLevel;

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
        filterType = type;
    }

    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE getFilterType() {
        return filterType;
    }

    /**
     * The filter strength, 0..1.
     */
    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public void setSoftenLevel(float level) {
        softenLevel = level;
    }
}
