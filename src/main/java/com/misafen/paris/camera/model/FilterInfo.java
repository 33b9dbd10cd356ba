/*
 * A mutable pair of a filter's numeric id and its display name.
 */
package com.misafen.paris.camera.model;

/**
 * One entry of the filter list: its id (10000 is the original, "OR") and the name shown under its
 * thumbnail.
 */
public class FilterInfo {

    public int id;
    public String name;

    public FilterInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
