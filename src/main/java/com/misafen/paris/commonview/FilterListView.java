/*
 * Builds a row of item views from a FilterAdapter inside a horizontal scroll view and tracks one
 * selected index. Taps and long presses reach the CommonListener through notifyItem, and selecting
 * a new index updates every child's selected state before notifying with false. setAdapter must
 * run before any selection call, because notifyItem reads items from the adapter.
 */
package com.misafen.paris.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.misafen.paris.camera.adapter.FilterAdapter;
import com.misafen.paris.camera.model.FilterInfo;

/**
 * A horizontal row of the filters; one of them is selected. The listener hears each tap and long
 * press on an item.
 */
public class FilterListView extends HorizontalScrollView {

    public interface CommonListener {
        /**
         * selected: the tapped item was already selected, or the item was long-pressed (both ask
         * for the strength bar); otherwise the item has just become selected.
         */
        void onItemClicked(int position, FilterInfo info, boolean selected);
    }

    private final LinearLayout itemRow;
    private FilterAdapter adapter;
    private CommonListener listener;
    /**
     * -1 means nothing is selected yet, so the first tap on any item selects it instead of being
     * reported as a repeat.
     */
    private int selectedIndex = -1;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemRow = new LinearLayout(context);
        addView(itemRow);
    }

    public void setAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        itemRow.removeAllViews();
        // Every item view is created up front with a null convertView, so no views are recycled
        // here.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Captured per item so that each listener reports its own index.
            final int position = i;
            View item = adapter.getView(i, null, itemRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == selectedIndex) {
                        notifyItem(position, true);
                    } else {
                        setSelectedByIndex(position);
                    }
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    notifyItem(position, true);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            itemRow.addView(item);
        }
    }

    public void setCommonListener(CommonListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item at index and tells the listener, as a tap on it would.
     */
    public void setSelectedByIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < itemRow.getChildCount(); i++) {
            // Only the child at index ends up selected, which clears the previously selected one.
            itemRow.getChildAt(i).setSelected(i == index);
        }
        notifyItem(index, false);
    }

    /**
     * Selects the next item (or the previous one); nothing past either end.
     */
    public void nextOneSelected(boolean next) {
        // From index 2, next gives 3 and previous gives 1; from -1 (nothing selected), next
        // selects item 0 and previous does nothing.
        int index = selectedIndex + (next ? 1 : -1);
        if (index >= 0 && index < itemRow.getChildCount()) {
            setSelectedByIndex(index);
        }
    }

    private void notifyItem(int position, boolean selected) {
        if (listener != null) {
            listener.onItemClicked(position, adapter.getItem(position), selected);
        }
    }
}
