// Stand-in for the Facebook Audience Network ad SDK (a service these machines cannot reach):
// only the members the app calls: a loaded native ad, and the media a load caches.
package com.facebook.ads;

public class NativeAd {

    public enum MediaCacheFlag {
        ALL
    }
}
