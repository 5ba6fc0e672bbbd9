package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the Android support library's PermissionChecker (not served by any registry here):
 * only the member the app calls, handing on to the platform check.
 */
public final class PermissionChecker {

    /**
     * Unlike the support library, app-op checks are skipped, so this never returns
     * PERMISSION_DENIED_APP_OP.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
