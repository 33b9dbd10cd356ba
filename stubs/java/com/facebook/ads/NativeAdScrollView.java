// Stand-in for the Facebook Audience Network ad SDK (a service these machines cannot reach):
// a plain Android view that holds the ads manager, height and look it is given; it draws no ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {

    private final NativeAdsManager manager;
    private final NativeAdView.Type type;
    private final NativeAdViewAttributes attributes;

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type, NativeAdViewAttributes attributes) {
        super(context);
        this.manager = manager;
        this.type = type;
        this.attributes = attributes;
    }
}
