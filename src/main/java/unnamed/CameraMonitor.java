/*
 * Camera code reports failures to a CameraMonitor; Impl relays each cause and exception unchanged
 * to a Callback the screen supplies, which decides how to show them.
 */
package unnamed;

/**
 * Where the camera code reports a camera that fails (cannot be opened or switched).
 */
public interface CameraMonitor {

    void onCameraError(String cause, Exception exception);

    /**
     * The screen that shows the failure.
     */
    interface Callback {
        void onCameraError(String cause, Exception exception);
    }

    /**
     * Hands each failure to the screen's callback.
     */
    class Impl implements CameraMonitor {
        /**
         * Must not be null: onCameraError calls it without a check.
         */
        private final Callback callback;

        public Impl(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onCameraError(String cause, Exception exception) {
            callback.onCameraError(cause, exception);
        }
    }
}
