/*
 * A lazily created singleton holding six built-in filters in display order. getFilterInfos returns
 * a fresh list on each call, and a lookup by id scans that same order.
 */
package com.misafen.paris.camera.model;

import java.util.ArrayList;

/**
 * The filter list shared by the camera and the editor. The first entry, id 10000 named "OR", is
 * the original picture.
 */
public class FilterInfoManager {

    private static FilterInfoManager instance;
    private final ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();

    private FilterInfoManager() {
        filterInfos.add(new FilterInfo(10000, "OR"));
        filterInfos.add(new FilterInfo(10001, "Warm"));
        filterInfos.add(new FilterInfo(10002, "Cool"));
        filterInfos.add(new FilterInfo(10003, "Mono"));
        filterInfos.add(new FilterInfo(10004, "Vintage"));
        filterInfos.add(new FilterInfo(10005, "Vivid"));
    }

    /**
     * Synchronized, so two threads calling it for the first time at once still create only one
     * instance.
     */
    public static synchronized FilterInfoManager getInstance() {
        if (instance == null) {
            instance = new FilterInfoManager();
        }
        return instance;
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        // A new ArrayList, so callers can reorder or remove entries without affecting the shared
        // list; the FilterInfo objects themselves are shared and mutable.
        return new ArrayList<FilterInfo>(filterInfos);
    }

    /**
     * Returns null when no filter has the id.
     */
    public FilterInfo getFilterInfoById(int id) {
        for (FilterInfo info : filterInfos) {
            if (info.id == id) {
                return info;
            }
        }
        // With id 10000 the first entry, "OR", is found at once; an id outside 10000..10005 scans
        // all six entries.
        return null;
    }
}
