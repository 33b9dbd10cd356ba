package unnamed;

/**
 * The camera screen's flags in the app's preferences.
 */
public class AppPrefs extends PreferenceUtil {

    /**
     * True until the preview ratio has been logged once.
     */
    public static final String KEY_FIRST_PREVIEW = "FirstPreview";
}
