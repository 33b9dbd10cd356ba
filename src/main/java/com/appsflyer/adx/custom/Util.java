/*
 * Shows a rating prompt at most once per stored counter. Each call to rateDialog increments a
 * start count kept through PreferenceUtil, and only the call that brings it to exactly 3 builds
 * the dialog; its positive button opens this app's store page via MarketUtil.
 */
package com.appsflyer.adx.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.haogxin.camera.hq.R;

import unnamed.MarketUtil;
import unnamed.PreferenceUtil;

/**
 * The ad library's prompts.
 */
public class Util {

    private static final String KEY_STARTS = "RateDialogStarts";
    private static final int STARTS_BEFORE_PROMPT = 3;

    /**
     * Counts the starts of the calling screen and, once, on the third, asks the user to rate the
     * app; rating opens the app's store page.
     */
    public static void rateDialog(final Activity activity) {
        // An unset counter reads as 0, so the first call stores 1; the count keeps growing after
        // 3.
        int starts = PreferenceUtil.getInt(KEY_STARTS, 0) + 1;
        PreferenceUtil.putInt(KEY_STARTS, starts);
        // The equality test is what limits the prompt to one showing: counts 1, 2, 4, 5 and so on
        // all return here.
        if (starts != STARTS_BEFORE_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_title)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity's own package name is passed, so the store page opened is
                        // this app's.
                        MarketUtil.openAppInMarket(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
