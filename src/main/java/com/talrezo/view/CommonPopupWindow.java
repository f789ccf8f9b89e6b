package com.talrezo.view;

import android.widget.PopupWindow;

/**
 * The Wi-Fi step's drop-down list window and where it is placed (held by ConfigCamStepTwoActivity).
 */
public class CommonPopupWindow extends PopupWindow {
    /** Where the window goes beside its anchor: a Gravity value. */
    public static class LayoutGravity {
    }
}
