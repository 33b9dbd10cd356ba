/*
 * Holds which ad type was requested and for which placement; both values are fixed when the object
 * is built.
 */
package com.appsflyer.adx;

/**
 * An ad that was asked for: its type and the placement it was asked for.
 */
public class Ad {

    public final String adType;
    public final String placementId;

    public Ad(String adType, String placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }
}
