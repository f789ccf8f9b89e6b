/*
 * Offers a static entry point for a share popup of a device's bitmap.
 */
package com.talrezo.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class ShareUtil {

    public static void showPopupWindow(Context context , Bitmap bitmap, String did) {
    }
}
