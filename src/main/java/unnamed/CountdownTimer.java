/*
 * Drives a timed photo for ActivityCameraNew from a worker thread by counting TICK_MILLIS steps
 * rather than wall time, so paused time is skipped. pauseCountdown and resumeCountdown flip the
 * volatile paused flag the loop reads every tick; when the count is reached it posts takePhotoNow
 * to the UI thread.
 */
package unnamed;

import android.os.Handler;

import com.misafen.paris.camera.ActivityCameraNew;
import com.misafen.paris.commonview.EnumState;

/**
 * The photo timer of the older camera screen: on its own thread it counts the seconds of its
 * TimeState, can be paused and resumed, and then takes the screen's photo. Messages to the
 * handler: 1 a tick of the progress ring (100 ticks a counted second), 0 the count ended. The
 * listener hears onTick on the UI thread once a counted second.
 */
public class CountdownTimer extends Thread {

    private static final int TICK_MILLIS = 10;

    public interface Listener {
        void onTick();
    }

    private final ActivityCameraNew activity;
    private final Handler handler;
    private final Listener listener;
    private volatile EnumState.TimeState timeState;
    private volatile boolean paused;

    public CountdownTimer(ActivityCameraNew activity, EnumState.TimeState timeState, Handler handler, Listener listener) {
        this.activity = activity;
        this.timeState = timeState;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        long counted = 0;
        // A zero-second TimeState skips the loop and takes the photo at once.
        while (counted < timeState.seconds * 1000L) {
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the thread with neither message 0 nor a photo.
                return;
            }
            if (paused) {
                continue;
            }
            // Counted only after a sleep, so any sleep overshoot makes the real wait longer than
            // the count.
            counted += TICK_MILLIS;
            handler.sendEmptyMessage(1);
            // Relies on TICK_MILLIS dividing 1000; for 3 s onTick fires at 1000, 2000 and 3000.
            if (counted % 1000L == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTick();
                    }
                });
            }
        }
        handler.sendEmptyMessage(0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.takePhotoNow();
            }
        });
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Holds the count where it is, until resumeCountdown.
     */
    public void pauseCountdown() {
        paused = true;
    }

    public void resumeCountdown() {
        paused = false;
    }

    /**
     * The length of the count from its start; a shorter one (or TIME_NONE) ends it at once.
     */
    public void setTimeState(EnumState.TimeState timeState) {
        this.timeState = timeState;
    }
}
