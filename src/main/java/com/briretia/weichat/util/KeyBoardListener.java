/*
 * Adds a global layout listener on the decor view. After each layout it compares the root's height
 * with the bottom of the visible frame. It calls the listener only when the shown or hidden state
 * flips.
 */
package com.briretia.weichat.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard shows or hides, and how tall it is, from the visible frame of the
 * activity's content.
 */
public class KeyBoardListener {
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height, boolean isShow);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        // A one-element array lets the lambda keep the last state from one layout to the next.
        final boolean[] shown = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // This is the covered height below the visible frame: a 2000 px root with a visible
            // bottom of 1200 gives 800.
            int height = root.getRootView().getHeight() - visible.bottom;
            // Only more than a quarter of the root counts as a keyboard, so a navigation bar alone
            // stays below the threshold; 800 > 500, so the example counts as shown.
            boolean isShow = height > root.getRootView().getHeight() / 4;
            if (isShow != shown[0]) {
                shown[0] = isShow;
                listener.keyBoardShow(height, isShow);
            }
        });
    }
}
