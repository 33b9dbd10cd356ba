package com.appsflyer.adx;

import android.widget.LinearLayout;

import com.facebook.ads.k;

/**
 * Handed a loaded native ad to lay out in the container itself.
 */
public interface OnNativeFacebookListener {

    void onSuccess(k ad, LinearLayout container);
}
