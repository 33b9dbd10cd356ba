package com.appsflyer.adx;

/**
 * The ad library's switches.
 */
public class AdView {

    /**
     * When set, an ad loads without its container check and each shown ad counts an impression.
     */
    public static boolean skipChecks;
}
