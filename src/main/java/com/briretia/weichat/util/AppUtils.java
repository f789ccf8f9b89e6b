/*
 * Two stateless device checks: one asks the package manager, the other reads the platform's
 * overlay setting.
 */
package com.briretia.weichat.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Questions about what the device can do.
 */
public class AppUtils {
    /** Whether some installed app answers the intent. */
    public static boolean isSupportIntent(Context ctx, Intent intent) {
        // Queries matching activities with no flags; an empty list means nothing can handle the
        // intent, and starting it would throw.
        return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether the app may draw over other apps (the floating window). */
    public static boolean checkAlertWindowsPermission(Context ctx) {
        // Below API 23 the overlay right comes with installation, so only newer systems are asked.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(ctx);
    }
}
