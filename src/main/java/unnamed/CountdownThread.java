/*
 * Drives a timed photo for HKActivityCameraNew from a worker thread: run loops every TICK_MILLIS,
 * posting progress messages to the handler and second ticks to the listener, until the TimeState's
 * length has passed or cancelled is set. Other threads steer it through the volatile fields via
 * cancelCountdown and setTimeState, and the loop notices within one tick. Only a count that runs
 * out posts capturePhoto to the UI thread.
 */
package unnamed;

import android.os.Handler;

import com.misafen.paris.camera.HKActivityCameraNew;
import com.misafen.paris.commonview.EnumState;

/**
 * The photo timer of the camera screen. On its own thread it counts down the seconds of its
 * TimeState and then takes the screen's photo. Messages to the handler: 1 a tick of the progress
 * ring (one turn of 100 ticks a second), 0 the count ended, 2 the count was cancelled, 3 a restart
 * was asked for. The listener hears onTick on the UI thread once a second.
 */
public class CountdownThread extends Thread {

    private static final int TICK_MILLIS = 10;

    public interface Listener {
        void onTick();
    }

    private final HKActivityCameraNew activity;
    private final Handler handler;
    private final Listener listener;
    private volatile EnumState.TimeState timeState;
    private volatile boolean cancelled;

    public CountdownThread(HKActivityCameraNew activity, EnumState.TimeState timeState, Handler handler, Listener listener) {
        this.activity = activity;
        this.timeState = timeState;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Time is measured from this start with nanoTime, so late sleeps do not stretch the count;
        // wall time, not the number of ticks, sets the end.
        long start = System.nanoTime();
        long seconds = 0;
        while (!cancelled) {
            long elapsed = (System.nanoTime() - start) / 1000000L;
            // Read on every pass, so setTimeState takes effect at once; a 3-second count ends at
            // the first pass at or past 3000 ms.
            if (elapsed >= timeState.seconds * 1000L) {
                break;
            }
            // At most one tick per pass crossing a whole second; for 3 s onTick fires at 1 s and 2
            // s only, since reaching 3000 ms breaks first.
            if (elapsed / 1000L > seconds) {
                seconds++;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTick();
                    }
                });
            }
            handler.sendEmptyMessage(1);
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt is treated like cancelCountdown, so it ends with message 2 and no
                // photo.
                cancelled = true;
            }
        }
        if (cancelled) {
            handler.sendEmptyMessage(2);
            return;
        }
        handler.sendEmptyMessage(0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.capturePhoto();
            }
        });
    }

    /**
     * Counting and not cancelled.
     */
    public boolean isRunning() {
        // False before start and after run returns.
        return isAlive() && !cancelled;
    }

    /**
     * Stops the count without a photo.
     */
    public void cancelCountdown() {
        cancelled = true;
    }

    /**
     * Asks the handler to start a new count.
     */
    public void restartCountdown() {
        handler.sendEmptyMessage(3);
    }

    /**
     * The length of the count from its start; a shorter one (or TIME_NONE) ends it at once.
     */
    public void setTimeState(EnumState.TimeState timeState) {
        this.timeState = timeState;
    }
}
