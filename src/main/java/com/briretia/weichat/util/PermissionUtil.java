/*
 * Wraps runtime permission handling around the support library. An activity calls
 * requestPermissions, which asks only for what is missing. The system later calls the activity's
 * onRequestPermissionsResult, which must pass its arrays to this class's method with the same
 * request code so the answer is split into granted and denied callbacks.
 * startApplicationDetailsSettings opens the app's settings page for permissions the user has to
 * turn on by hand.
 */
package com.briretia.weichat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, ask, and sort the answer into granted and denied.
 */
public class PermissionUtil {
    public interface OnRequestPermissionsResultCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted);

        void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied);
    }

    public static boolean checkSelfPermissions(Context ctx, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted; an empty list of permissions
            // gives true.
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions not yet granted; true when all are granted already. */
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing there is no dialog and no later result callback, so the caller
        // must carry on by itself.
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions go to the system, so the later result arrays hold just
        // those.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestPermissionsResultCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The two arrays are read in step, one index at a time.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            // isAllGranted is true only when nothing was denied, as with 2 granted and 0 denied;
            // with a mix, both callbacks fire, the granted one first.
            callbacks.onPermissionsGranted(requestCode, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // An empty answer, as when the request is cancelled, fires neither callback.
            callbacks.onPermissionsDenied(requestCode, denied, granted.isEmpty());
        }
    }

    public static void startApplicationDetailsSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
