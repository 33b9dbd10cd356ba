// Stand-in for the Crashlytics crash-reporting SDK (a service these machines cannot reach):
// only the members the app calls; a reported exception goes to the log, nowhere else.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
