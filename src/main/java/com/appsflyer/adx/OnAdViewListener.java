/*
 * Callback that receives the requested Ad once it has either failed or been displayed.
 */
package com.appsflyer.adx;

/**
 * Told by an ad whether it could be shown.
 */
public interface OnAdViewListener {

    void onError(Ad ad);

    void onDisplayed(Ad ad);
}
