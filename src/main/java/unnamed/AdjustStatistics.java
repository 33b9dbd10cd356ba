/*
 * Logs the adjust panel's two events through EventLogger, each carrying the adjustment's key under
 * the "Adjust" parameter.
 */
package unnamed;

/**
 * Analytics events of the editor's adjust panel.
 */
public class AdjustStatistics {

    /**
     * An adjustment (its key) was opened.
     */
    public static void onAdjustSelected(String adjust) {
        EventLogger.logEvent("Adjust_Selected", "Adjust", adjust);
    }

    /**
     * An adjustment (its key) was applied to the photo.
     */
    public static void onAdjustApplied(String adjust) {
        EventLogger.logEvent("Adjust_Applied", "Adjust", adjust);
    }
}
