/*
 * Reads and writes one shared preferences file, named after the package plus _preferences, fetched
 * again on each call.
 */
package com.briretia.weichat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences.
 */
public class PreferenceUtils {
    private static SharedPreferences prefs(Context ctx) {
        // This is the file the default preferences use, so preference screens and these helpers
        // see the same values.
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key) {
        // A missing key reads as the empty string.
        return getString(ctx, key, "");
    }

    public static String getString(Context ctx, String key, String defValue) {
        return prefs(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        // apply writes to disk in the background, while the in-memory value changes at once.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return prefs(ctx).getBoolean(key, defValue);
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return prefs(ctx).getInt(key, defValue);
    }
}
