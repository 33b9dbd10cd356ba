// Stand-in for the Facebook Audience Network ad SDK (a service these machines cannot reach):
// only the members the app calls. No ad service can be reached, so a load answers as a service with no
// ad to fill would: the listener's onAdError with the "no fill" error, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    // the error code and message of a request that the service has no ad for
    private static final int NO_FILL_CODE = 1001;
    private static final String NO_FILL_MESSAGE = "No Fill";

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int adCount;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.context = context;
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Flag, placement and count go unused; the SDK requests that many ads for the placement,
     * caching media per the flag.
     */
    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(new AdError(NO_FILL_CODE, NO_FILL_MESSAGE));
                }
            }
        });
    }

    /**
     * The next loaded ad; no ad is ever loaded, so none.
     */
    public NativeAd nextNativeAd() {
        return null;
    }
}
