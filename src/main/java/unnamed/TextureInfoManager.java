/*
 * Lazily built singleton holding the fixed texture list; callers only ever get copies.
 */
package unnamed;

import com.haogxin.camera.hq.R;

import java.util.ArrayList;

/**
 * The textures of the editor's texture panel.
 */
public class TextureInfoManager {

    private static TextureInfoManager instance;
    private final ArrayList<TextureInfo> textureInfos = new ArrayList<TextureInfo>();

    private TextureInfoManager() {
        // Order matters: index 0 is Glow, which the editor test taps as the first texture.
        textureInfos.add(new TextureInfo("Glow", R.drawable.texture_glow));
        textureInfos.add(new TextureInfo("Rose", R.drawable.texture_rose));
        textureInfos.add(new TextureInfo("Sky", R.drawable.texture_sky));
    }

    public static synchronized TextureInfoManager getInstance() {
        if (instance == null) {
            instance = new TextureInfoManager();
        }
        return instance;
    }

    public ArrayList<TextureInfo> getTextureInfos() {
        // A fresh copy each call, so callers may reorder or clear it without touching the shared
        // list.
        return new ArrayList<TextureInfo>(textureInfos);
    }
}
