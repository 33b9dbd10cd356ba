/*
 * An ImageView for one TextureInfo. setmInfo shows the texture's drawable and uses its name as the
 * content description, and a click forwards the stored info to the listener if one is set.
 */
package com.misafen.fotoproedit.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import unnamed.DensityUtil;
import unnamed.TextureInfo;

/**
 * One texture of the texture panel: shows the texture's image, and a tap tells the listener.
 */
public class TextureItemView extends ImageView {

    public interface OnTextureSelectedListener {
        void onTextureSelected(TextureInfo info);
    }

    private TextureInfo mInfo;
    private OnTextureSelectedListener listener;

    public TextureItemView(Context context) {
        super(context);
        int padding = DensityUtil.dip2px(context, 6f);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setListener are ignored, and a tap before setmInfo passes null info.
                if (listener != null) {
                    listener.onTextureSelected(mInfo);
                }
            }
        });
    }

    public void setmInfo(TextureInfo info) {
        mInfo = info;
        // info must be non-null, and its getResId value must be an id that setImageResource can
        // load.
        setImageResource(info.getResId());
        setContentDescription(info.getName());
    }

    public void setListener(OnTextureSelectedListener listener) {
        this.listener = listener;
    }
}
