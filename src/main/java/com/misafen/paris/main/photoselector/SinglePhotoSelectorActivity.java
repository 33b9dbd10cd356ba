/*
 * Lets the user pick one photo. onCreate reads all image ids from the external media store into
 * photoIds, then shows them in a GridView whose adapter loads a mini thumbnail per cell. A tap
 * builds the photo's content URI from the item id, returns it with RESULT_OK and finishes. The id
 * list is filled once, and the inner adapter reads it directly.
 */
package com.misafen.paris.main.photoselector;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.haogxin.camera.hq.R;

import java.util.ArrayList;

/**
 * Shows the photos of the media store, newest first, and returns the one tapped as the result's
 * data URI (RESULT_OK).
 */
public class SinglePhotoSelectorActivity extends Activity {

    /**
     * Filled only in onCreate; a position in this list is the same as a position in the grid.
     */
    private final ArrayList<Long> photoIds = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        loadPhotoIds();
        GridView grid = findViewById(R.id.photo_grid);
        // Shown instead of the grid when the query returned no rows or no cursor.
        grid.setEmptyView(findViewById(R.id.photo_empty));
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id argument is getItemId's value, the photo's _ID, so appending it to the
                // images URI yields that photo's content URI.
                setResult(RESULT_OK, new Intent().setData(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
                finish();
            }
        });
    }

    private void loadPhotoIds() {
        // Only the _ID column is requested, so column index 0 below is that id.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null, and the list then simply stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photoIds.add(cursor.getLong(0));
            }
            cursor.close();
        }
    }

    /**
     * A square thumbnail for each photo, from the media store.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoIds.size();
        }

        @Override
        public Long getItem(int position) {
            return photoIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The photo id doubles as the adapter's item id, which the click handler relies on.
            return photoIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumb = (ImageView) convertView;
            if (thumb == null) {
                thumb = new ImageView(SinglePhotoSelectorActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Square cells: the side is the grid's column width at the time a new view is
                // created, and recycled views keep it.
                int side = ((GridView) parent).getColumnWidth();
                thumb.setLayoutParams(new GridView.LayoutParams(side, side));
            }
            // The thumbnail is fetched synchronously on the UI thread each time a cell is bound,
            // recycled cells included, so a reused view always shows its new photo.
            thumb.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    getItemId(position), MediaStore.Images.Thumbnails.MINI_KIND, null));
            return thumb;
        }
    }
}
