/*
 * Immutable pair of a texture's display name and its drawable resource id, as listed by
 * TextureInfoManager.
 */
package unnamed;

/**
 * One texture of the texture panel: its name and its image (a drawable resource).
 */
public class TextureInfo {

    private final String name;
    private final int resId;

    public TextureInfo(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
