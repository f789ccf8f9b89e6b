/*
 * One static helper that changes the alpha of an activity's window, for example 0.5f to fade it
 * and 1f to restore it.
 */
package com.briretia.weichat.ui.area.mycitypicker;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helper of the area picker.
 */
public class utils {
    /** Dims the screen behind the window: 1 is fully opaque. */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // Writing the params back is required, because editing the object from getAttributes does
        // not by itself change the window.
        activity.getWindow().setAttributes(params);
    }
}
