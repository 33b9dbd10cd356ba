/*
 * Callback that receives a loaded Facebook native ad together with the LinearLayout to lay it out
 * in.
 */
package com.appsflyer.adx;

import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;

/**
 * Handed a loaded native ad to lay out in the container itself.
 */
public interface OnNativeFacebookListener {

    void onSuccess(NativeAd ad, LinearLayout container);
}
