/*
 * A BroadcastReceiver whose onReceive ignores every broadcast. It also holds a dialog-button
 * listener that finishes the Activity it was given, whichever button is pressed.
 */
package com.talrezo.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    /**
     * The context passed in must be an Activity, or the cast in onClick throws ClassCastException.
     */
    class myonlick implements DialogInterface.OnClickListener{
        Context context;
        public myonlick(Context context) {
            this.context=context;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((Activity) context).finish();
        }
    }
}
