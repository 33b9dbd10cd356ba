/*
 * getFilterType turns a filter list id into a live camera filter type, and createFilter derives
 * the editor's ImageFilter from that same type, so both render a list entry alike. The list itself
 * comes from FilterInfoManager; texture filters are decoded from resources through the context the
 * singleton holds.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.misafen.paris.camera.model.FilterInfo;
import com.misafen.paris.camera.model.FilterInfoManager;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

/**
 * Maps the filter list to what renders it: the camera's live filter type, and the editor's
 * ImageFilter (a colour matrix for each type, or a texture).
 */
public class FilterFactory {

    private static FilterFactory instance;
    private final Context context;

    private FilterFactory(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls build one instance; later calls ignore their context.
     */
    public static synchronized FilterFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FilterFactory(context);
        }
        return instance;
    }

    public static ArrayList<FilterInfo> getFilterList() {
        return FilterInfoManager.getInstance().getFilterInfos();
    }

    /**
     * The live filter for a list id; null for the original and for an unknown id.
     */
    public static BEAUTYCAM_FILTER_TYPE getFilterType(int id) {
        switch (id) {
            case 10001:
                return BEAUTYCAM_FILTER_TYPE.WARM;
            case 10002:
                return BEAUTYCAM_FILTER_TYPE.COOL;
            case 10003:
                return BEAUTYCAM_FILTER_TYPE.MONO;
            case 10004:
                return BEAUTYCAM_FILTER_TYPE.VINTAGE;
            case 10005:
                return BEAUTYCAM_FILTER_TYPE.VIVID;
            default:
                return null;
        }
    }

    public ImageFilter createFilter(FilterInfo info) {
        BEAUTYCAM_FILTER_TYPE type = getFilterType(info.id);
        // Ids without a live type, unknown ones included, fall back to the original, which
        // FilterProcessor returns untouched.
        if (type == null) {
            return ImageFilter.original();
        }
        switch (type) {
            case WARM:
                // Each row gives one output channel from R, G, B, A plus an offset; here red 100
                // becomes 1.1 * 100 + 20 = 130 and blue 100 becomes 75.
                return ImageFilter.colorMatrix(new float[]{
                        1.1f, 0, 0, 0, 20,
                        0, 1.0f, 0, 0, 8,
                        0, 0, 0.85f, 0, -10,
                        0, 0, 0, 1, 0});
            case COOL:
                // The reverse of WARM: red 100 becomes 75, blue 100 becomes 135.
                return ImageFilter.colorMatrix(new float[]{
                        0.85f, 0, 0, 0, -10,
                        0, 1.0f, 0, 0, 5,
                        0, 0, 1.1f, 0, 25,
                        0, 0, 0, 1, 0});
            case MONO:
                // All three rows hold the same luminance weights, so every channel gets 0.299 R +
                // 0.587 G + 0.114 B; white stays 255.
                return ImageFilter.colorMatrix(new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 1, 0});
            case VINTAGE:
                // Sepia-style weights; the red and green rows sum above 1, so bright pixels exceed
                // 255 and are clamped later in FilterProcessor.
                return ImageFilter.colorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
            default:
                // VIVID: saturation 1.5 around the luminance.
                return ImageFilter.colorMatrix(new float[]{
                        1.35f, -0.29f, -0.06f, 0, 0,
                        -0.15f, 1.21f, -0.06f, 0, 0,
                        -0.15f, -0.29f, 1.44f, 0, 0,
                        0, 0, 0, 1, 0});
        }
    }

    public ImageFilter createTextureFilter(TextureInfo info) {
        // The texture is decoded at resource size on each call; FilterProcessor scales it to the
        // photo.
        return ImageFilter.texture(BitmapFactory.decodeResource(context.getResources(), info.getResId()));
    }
}
