package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's ActivityCompat (not served by any registry here):
 * only the member the app calls, handing on to the platform call that does the work.
 */
public class ActivityCompat {

    /**
     * Unlike the support library, this has no fallback for devices below API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
