// Stand-in for the Facebook Audience Network ad SDK (a service these machines cannot reach):
// a loaded native ad, as NativeAdsManager.nextNativeAd() hands it on; the app calls none of its members.
package com.facebook.ads;

public class k {
}
