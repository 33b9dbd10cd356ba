// Stand-in for the Answers analytics SDK of Crashlytics (a service these machines cannot reach):
// only the members the app calls; an event goes to the log, nowhere else.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
