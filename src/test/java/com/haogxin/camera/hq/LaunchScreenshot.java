/*
 * Resolves the launcher activity from the package manager and runs it through Robolectric's
 * lifecycle. It then lets the main looper run for a second and draws the window's decor view into
 * an ARGB bitmap written as PNG. The size comes from the laid-out decor view, or from the display
 * metrics when layout has not happened.
 */
package com.haogxin.camera.hq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the manifest's LAUNCHER activity in Robolectric and writes a PNG of its window.
 * The class name matches none of Surefire's default includes, so plain `mvn test` skips it.
 * Run with:  mvn -Pscreenshot test     (or: mvn test -Dtest=LaunchScreenshot)
 * Output:    target/screenshot.png      (-Dscreenshot.dir=... to change the folder)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // default LEGACY draws only background + bitmaps at (0,0)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshot {

    @Test
    public void screenshot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no MAIN/LAUNCHER activity, which stops the run with a
        // clear message.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // The launch intent's component names the class; asSubclass fails at once if it is not an
        // Activity.
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and the rest; visible() attaches the window so the
        // decor view gets laid out.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // Let the 300 ms fade-in animation finish before drawing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        // With w360dp-h640dp at xhdpi (2x), this fallback measures and lays out the decor at
        // 720x1280 pixels.
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // The folder defaults to target, relative to the working directory, so the parent is never
        // null and mkdirs can create it.
        File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // One line starting with SCREENSHOT gives path, size, activity and graphics mode, so
        // scripts can find it.
        System.out.println("SCREENSHOT " + out.getAbsolutePath() + " " + w + "x" + h
                + " activity=" + cls.getName()
                + " graphicsMode=" + ConfigurationRegistry.get(GraphicsMode.Mode.class));
    }
}
