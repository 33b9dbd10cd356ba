/*
 * Each event goes to Flurry and to Crashlytics Answers in turn, either plain or with one string
 * attribute.
 */
package unnamed;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Sends the app's events to both analytics services.
 */
public class EventLogger {

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
        Answers.getInstance().logCustom(new CustomEvent(event));
    }

    public static void logEvent(String event, String key, String value) {
        // Flurry takes parameters as a map, so the single pair is wrapped in one; Answers takes it
        // as a custom attribute.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(event, params);
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(key, value));
    }

    /**
     * Where a photo for the editor came from ("PickPhoto", ...).
     */
    public static void logSourceEvent(String source) {
        logEvent("PhotoSource", "Source", source);
    }
}
