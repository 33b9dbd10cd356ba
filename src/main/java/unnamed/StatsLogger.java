/*
 * Thin wrappers that hand camera-screen events to EventLogger, each under a fixed event name with
 * one parameter.
 */
package unnamed;

/**
 * The camera screen's analytics events.
 */
public class StatsLogger {

    /**
     * The preview's height/width ratio the camera gave against the one asked for.
     */
    public static void logPreviewRatio(String previewRatio, String desiredRatio) {
        // Both ratios go into one value, e.g. "1.33 / 1.78".
        EventLogger.logEvent("Camera_PreviewRatio", "Ratio", previewRatio + " / " + desiredRatio);
    }

    /**
     * Where the photo the editor opens came from ("Camera", ...).
     */
    public static void logEditSource(String source) {
        EventLogger.logSourceEvent(source);
    }

    public static void logCameraError(String cause) {
        EventLogger.logEvent("Camera_Error", "Cause", cause);
    }
}
