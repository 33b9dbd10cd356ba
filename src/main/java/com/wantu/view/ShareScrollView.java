/*
 * Builds, once in the constructor, a horizontally scrolling row of coloured text buttons from the
 * TARGETS table, one button per table row and in table order. Each button carries its target's
 * type string as its tag and, when tapped, passes that type to the listener set by setCallback,
 * always with null data. The click handler reads the callback field at tap time, so the listener
 * can be set or replaced at any point after construction. Taps made before any listener is set do
 * nothing.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtil;
import unnamed.ShareItemListener;

/**
 * A row of share targets, each named on its button (its tag is its type). A tap tells the
 * listener the target's type, with no data.
 */
public class ShareScrollView extends HorizontalScrollView {

    // type, name shown, button colour
    private static final Object[][] TARGETS = {
            {"SHARE_FB", "Facebook", 0xFF3B5998},
            {"SHARE_FB_MESSAGE", "Messenger", 0xFF0084FF},
            {"SHARE_INSTAGRAM", "Instagram", 0xFFC13584},
            {"SHARE_TWITTER", "Twitter", 0xFF1DA1F2},
            {"SHARE_TUMBLR", "Tumblr", 0xFF35465C},
            {"SHARE_LINE", "LINE", 0xFF00B900},
            {"SHARE_TALK", "KakaoTalk", 0xFF8B6F00},
            {"SHARE_WECHAT", "WeChat", 0xFF09B83E},
            {"SHARE_TIMELINE", "Moments", 0xFF2E7D32},
            {"SHARE_QQ", "QQ", 0xFF12B7F5},
            {"SHARE_SINA", "Weibo", 0xFFE6162D}};

    /**
     * Null until setCallback is called. Every button's click handler reads this field when the tap
     * happens, so one setCallback call covers all buttons.
     */
    private ShareItemListener callback;

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Converted from density-independent pixels so the spacing looks the same on every screen
        // density; half of this value is also the gap between buttons.
        int padding = DensityUtil.dip2px(context, 10f);
        for (Object[] target : TARGETS) {
            // Each TARGETS row must hold a String, a String and an Integer, in that order; any
            // other shape fails these casts with ClassCastException while the view is inflated.
            final String type = (String) target[0];
            TextView item = new TextView(context);
            item.setTag(type);
            item.setText((String) target[1]);
            item.setTextColor(Color.WHITE);
            item.setBackgroundColor((Integer) target[2]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onShareSelected(type, null);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only a right margin is set, so the buttons are spaced apart and the last one ends
            // with a trailing gap. For example, padding 20 px gives a 10 px gap.
            params.rightMargin = padding / 2;
            row.addView(item, params);
        }
        // The row is the single direct child that a HorizontalScrollView allows; adding a second
        // child would throw.
        addView(row);
    }

    public void setCallback(ShareItemListener callback) {
        this.callback = callback;
    }
}
