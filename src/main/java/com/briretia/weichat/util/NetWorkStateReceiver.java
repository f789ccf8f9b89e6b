/*
 * Reads the active network on each broadcast it receives and passes its kind to one listener set
 * from outside.
 */
package com.briretia.weichat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener the network's kind on each connectivity change: 1 Wi-Fi, 2 mobile data, 0 none.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private NetWorkStateListener listener;

    public interface NetWorkStateListener {
        void workState(int type);
    }

    public void setNetWorkStateListener(NetWorkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is ignored, so changes that arrive before the listener
        // is set are missed.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            listener.workState(0);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.workState(1);
        } else {
            // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile data,
            // 2.
            listener.workState(2);
        }
    }
}
