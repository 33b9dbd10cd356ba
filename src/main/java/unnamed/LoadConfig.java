/*
 * Built only through create, which turns a quality level into a pixel size; ImageLoadTask reads
 * maxSize directly.
 */
package unnamed;

/**
 * How ImageLoadTask decodes: the longest side, in pixels, a photo is scaled down to.
 */
public class LoadConfig {

    final int maxSize;

    private LoadConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * The decode size of a quality level (see ImageSizeUtil.getMaxSize).
     */
    public static LoadConfig create(int level) {
        return new LoadConfig(ImageSizeUtil.getMaxSize(level));
    }
}
