/*
 * Holds a horizontal row of filter items, added one at a time by addFilterItem, each a vertical
 * box with a square thumbnail above a white label. An item's position in the row is fixed when it
 * is added. That index is the one passed to the listener and used by placeFilterItem and
 * setItemSelected, so items are expected to be added in list order and never removed. Selection is
 * shown both by the view's selected state and by a background colour.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtil;

/**
 * The editor's filter list: a row of items (a thumbnail over the filter's name). A tap selects
 * the item and tells the listener.
 */
public class TFilterListScrollView extends HorizontalScrollView {

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index, String name);
    }

    /**
     * Background colour of the selected item; every other item is transparent.
     */
    private static final int SELECTED_COLOR = 0xFFFFD54F;
    private final LinearLayout row;
    private OnFilterSelectedListener callback;

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setCallback(OnFilterSelectedListener callback) {
        this.callback = callback;
    }

    /**
     * Adds an item at the end of the row.
     */
    public void addFilterItem(Bitmap bitmap, final String name) {
        // The index is the child count before this item is added, so items are numbered 0, 1, 2 in
        // the order they were added; the click handler captures it.
        final int index = row.getChildCount();
        int padding = DensityUtil.dip2px(getContext(), 3f);
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);

        // Thumbnails are 50 dp square and center-cropped, so a bitmap of any aspect ratio fills
        // the square.
        int size = DensityUtil.dip2px(getContext(), 50f);
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setImageBitmap(bitmap);
        item.addView(thumb, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextColor(Color.WHITE);
        item.addView(label);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is updated before the listener runs, so the listener already sees
                // the new selection.
                setItemSelected(index, true);
                if (callback != null) {
                    callback.onFilterSelected(index, name);
                }
            }
        });
        row.addView(item);
    }

    /**
     * Shows bitmap as the thumbnail of the item at index; an index with no item places nothing.
     */
    public void placeFilterItem(Bitmap bitmap, int index) {
        // Relies on each item's first child being its thumbnail ImageView, which is how
        // addFilterItem builds it.
        if (index < row.getChildCount()) {
            ((ImageView) ((ViewGroup) row.getChildAt(index)).getChildAt(0)).setImageBitmap(bitmap);
        }
    }

    /**
     * At most one item is selected: selecting one clears the others.
     */
    public void setItemSelected(int index, boolean selected) {
        if (selected) {
            // Clearing every item first keeps the single-selection rule; passing false touches
            // only the given item.
            cancelSelected();
        }
        View item = row.getChildAt(index);
        item.setSelected(selected);
        item.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    public void cancelSelected() {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(false);
            row.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
