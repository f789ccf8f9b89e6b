/*
 * Reads the screen width, screen height and status bar height in pixels from the context's
 * resources.
 */
package com.briretia.weichat.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's sizes in pixels.
 */
public class DensitySize {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height (the full-screen player's height). */
    public static int getDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusHeight(Context context) {
        // The status bar height is looked up by name among the platform's dimen resources; id 0
        // means it is not defined, and the method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
