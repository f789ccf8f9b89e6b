package com.briretia.weichat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briretia.weichat.ui.base.CoreManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends Application {
    private static MyApplication INSTANCE;
    /** The jid of the room last joined, or "'compatible" when joining failed. */
    public static String mRoomKeyLastCreate = "'compatible";

    private final List<NetWorkObservable.NetworkObserver> networkObservers = new CopyOnWriteArrayList<>();

    public static MyApplication getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        CoreManager.init();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean active = isNetworkActive();
                for (NetWorkObservable.NetworkObserver observer : networkObservers) {
                    observer.onNetworkChanged(active);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void registerNetworkObserver(NetWorkObservable.NetworkObserver observer) {
        networkObservers.add(observer);
    }

    public void unregisterNetworkObserver(NetWorkObservable.NetworkObserver observer) {
        networkObservers.remove(observer);
    }

    public boolean isNetworkActive() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
