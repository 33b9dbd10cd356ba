/*
 * Callback without arguments that reports whether an ad failed (onFalse) or was shown (onShow).
 */
package com.appsflyer.adx.utils;

/**
 * Told by an ad whether it failed or was shown.
 */
public interface InternalAdListerner {

    void onFalse();

    void onShow();
}
