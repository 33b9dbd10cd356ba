/*
 * Sends a bitmap to one installed app through an ACTION_SEND intent. Each public method only fixes
 * the app's display name and package, plus an exact screen for the two targets that share a
 * package, and then calls share. share checks that the package exists, writes the bitmap to a
 * file, fills the intent and starts it, and reports the outcome once through the Callback. The
 * Activity passed in supplies the package manager, the toast and startActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.haogxin.camera.hq.R;

import java.io.File;

/**
 * Shares a photo with another app: the photo is written as a JPEG file to the app's photo folder
 * and handed, with the message where one is given, to that app in an ACTION_SEND intent. The
 * syncKey names the share in the log. When the app is not installed, a toast says so and the
 * callback reports an error.
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";

    /**
     * succeed: the photo went to the app; error: it could not (app missing, file not written).
     */
    public interface Callback {
        /**
         * Called once per share call that returns normally: (true, false) after the intent is
         * started, (false, true) on either early return; this class never reports (false, false).
         */
        void onShareDone(boolean succeed, boolean error);
    }

    /**
     * The wrappers differ only in what they pass on; those without a title parameter pass null, so
     * their intents carry no EXTRA_SUBJECT.
     */
    public static void shareToFacebook(Activity activity, Bitmap bitmap, String syncKey, String title,
                                       String message, Callback callback) {
        share(activity, bitmap, syncKey, title, message, "Facebook", "com.facebook.katana", null, callback);
    }

    public static void shareToInstagram(Activity activity, Bitmap bitmap, String syncKey, String title,
                                        String message, Callback callback) {
        share(activity, bitmap, syncKey, title, message, "Instagram", "com.instagram.android", null, callback);
    }

    public static void shareToLine(Activity activity, Bitmap bitmap, String syncKey, String message,
                                   Callback callback) {
        share(activity, bitmap, syncKey, null, message, "LINE", "jp.naver.line.android", null, callback);
    }

    public static void shareToTwitter(Activity activity, Bitmap bitmap, String syncKey, String title,
                                      String message, Callback callback) {
        share(activity, bitmap, syncKey, title, message, "Twitter", "com.twitter.android", null, callback);
    }

    public static void shareToSinaWeibo(Activity activity, Bitmap bitmap, String syncKey, String title,
                                        String message, Callback callback) {
        share(activity, bitmap, syncKey, title, message, "Weibo", "com.sina.weibo", null, callback);
    }

    public static void shareToQQ(Activity activity, Bitmap bitmap, String syncKey, String message,
                                 Callback callback) {
        share(activity, bitmap, syncKey, null, message, "QQ", "com.tencent.mobileqq", null, callback);
    }

    public static void shareToWechat(Activity activity, Bitmap bitmap, String syncKey, String message,
                                     Callback callback) {
        // The two targets that share this package differ only in the screen they name.
        share(activity, bitmap, syncKey, null, message, "WeChat", "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI", callback);
    }

    /**
     * WeChat Moments: WeChat's own screen for posting to the timeline.
     */
    public static void shareToMoments(Activity activity, Bitmap bitmap, String syncKey, String message,
                                      Callback callback) {
        share(activity, bitmap, syncKey, null, message, "WeChat", "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI", callback);
    }

    public static void shareToTumblr(Activity activity, Bitmap bitmap, String syncKey, String title,
                                     String message, Callback callback) {
        share(activity, bitmap, syncKey, title, message, "Tumblr", "com.tumblr", null, callback);
    }

    public static void shareToKakaoTalk(Activity activity, Bitmap bitmap, String syncKey, String message,
                                        Callback callback) {
        share(activity, bitmap, syncKey, null, message, "KakaoTalk", "com.kakao.talk", null, callback);
    }

    /**
     * className, when given, is the app's screen that takes the photo; otherwise the app picks.
     */
    private static void share(Activity activity, Bitmap bitmap, String syncKey, String title, String message,
                              String appName, String packageName, String className, Callback callback) {
        try {
            // Throws NameNotFoundException when the package is absent; checking first means a
            // missing app never costs a file write.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // appName fills the string's placeholder, giving the "<name> is not installed" text
            // the editor test checks.
            Toast.makeText(activity, activity.getString(R.string.share_app_not_installed, appName),
                    Toast.LENGTH_SHORT).show();
            callback.onShareDone(false, true);
            return;
        }
        // A null file is reported exactly like a missing app.
        File file = ImageSaver.saveBitmap(bitmap);
        if (file == null) {
            callback.onShareDone(false, true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // setPackage lets the system pick a matching activity inside the package; setClassName
        // targets one activity directly.
        if (className == null) {
            intent.setPackage(packageName);
        } else {
            intent.setClassName(packageName, className);
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // A null title or message leaves its extra out instead of sending an empty value.
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (message != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        // syncKey is used only here, to tie the log line to the share.
        Log.i(TAG, syncKey + ": " + file + " to " + packageName);
        activity.startActivity(intent);
        // Success means only that the intent was started; whether the other app posts the photo is
        // never reported back.
        callback.onShareDone(true, false);
    }
}
