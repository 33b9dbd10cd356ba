// Stand-in for the Facebook Audience Network ad SDK (a service these machines cannot reach):
// only the members the app calls; the heights of a native-ad view.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_100,
        HEIGHT_300
    }
}
