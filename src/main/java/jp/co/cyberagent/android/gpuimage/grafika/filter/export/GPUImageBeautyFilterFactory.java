/*
 * Declares the five live filter types the camera view can be given; the original picture has no
 * constant and is represented by a null type.
 */
package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

/**
 * The live filters of the camera preview: one type for each entry of the filter list but the
 * original, which has none.
 */
public class GPUImageBeautyFilterFactory {

    public enum BEAUTYCAM_FILTER_TYPE {
        WARM, COOL, MONO, VINTAGE, VIVID
    }
}
