/*
 * Adapts a list of FilterInfo for list views: the count and items come straight from the list,
 * item ids are the filter ids, and each view is an inflated TextView showing the filter name.
 */
package com.misafen.paris.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.haogxin.camera.hq.R;
import com.misafen.paris.camera.model.FilterInfo;

import java.util.ArrayList;

/**
 * The items of the filter list: one tile with the filter's name each.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FilterInfo> filters;

    public FilterAdapter(Context context, ArrayList<FilterInfo> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public FilterInfo getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the filter's own id, such as 10000, rather than the position, so listeners
        // receive the filter's id.
        return filters.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so the root of R.layout.item_filter must be a
        // TextView for the cast.
        TextView item = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
        item.setText(getItem(position).name);
        return item;
    }
}
