/*
 * Static helpers that both camera screen tests share, because capture, recording and saving run on
 * real worker threads that post their results back to the Robolectric main looper. waitFor polls a
 * condition every 20 ms while idling the looper and fails with "timed out" after 10 s; runFor lets
 * a fixed stretch of real time pass in 100 ms steps; waitForStarted builds on waitFor to wait for
 * a given activity. isRed and isBlue judge pixels loosely so that shifted colours still pass.
 */
package com.misafen.paris.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import java.util.concurrent.Callable;

/**
 * What the tests of both camera screens wait for and look at.
 */
final class CameraScreenTests {

    private CameraScreenTests() {
    }

    /**
     * Runs the main looper until the condition holds, for worker threads to finish (10 s at most).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Lets worker threads run for the given real time, running the main looper meanwhile.
     */
    static void runFor(long millis) throws InterruptedException {
        // Sleeps in whole 100 ms steps, rounding up: runFor(4000) makes 40 steps and takes at
        // least 4 s plus the idle time.
        for (long slept = 0; slept < millis; slept += 100) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    static Intent waitForStarted(final Activity activity, final Class<? extends Activity> cls) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the queue as it is; if a different activity was started first, it
                // stays at the head and this wait runs until the timeout.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(cls.getName());
            }
        });
        // Taking the intent off the queue means the next call sees the activity started after this
        // one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean isRed(int pixel) {
        // Green is ignored, and the wide limits accept a pixel such as (230, 40, 20).
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }
}
