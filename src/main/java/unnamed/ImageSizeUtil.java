/*
 * Maps a level to a fixed pixel size.
 */
package unnamed;

/**
 * The longest side, in pixels, a photo is decoded to for a quality level: 0 is small, 1 the
 * normal editing size, 2 and above large.
 */
public class ImageSizeUtil {

    public static int getMaxSize(int level) {
        // Negative levels also take the default: level -1 gives 2560.
        switch (level) {
            case 0:
                return 1280;
            case 1:
                return 1920;
            default:
                return 2560;
        }
    }
}
