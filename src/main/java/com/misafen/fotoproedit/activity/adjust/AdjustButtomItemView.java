/*
 * A vertical, centred LinearLayout built in code: an ImageView above a white TextView, padded on
 * the left and right only. setData fills both from resources, and getText reads the label back.
 */
package com.misafen.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtil;

/**
 * One item of the adjust panel: an icon over the adjustment's name.
 */
public class AdjustButtomItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView label;

    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The 6f value passes through DensityUtil.dip2px, and its result is used as the pixel
        // padding on both sides; top and bottom get 0.
        int padding = DensityUtil.dip2px(context, 6f);
        setPadding(padding, 0, padding, 0);
        icon = new ImageView(context);
        addView(icon);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        addView(label);
    }

    /**
     * Both arguments are resource ids; the label uses setText(int), so labelRes must be a string
     * resource.
     */
    public void setData(int iconRes, int labelRes) {
        icon.setImageResource(iconRes);
        label.setText(labelRes);
    }

    /**
     * Returns the label's current text, which is whatever setData last set, so callers can tell
     * items apart by name.
     */
    public CharSequence getText() {
        return label.getText();
    }
}
