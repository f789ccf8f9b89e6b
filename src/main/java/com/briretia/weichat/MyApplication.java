/*
 * Prepares the process at start-up: keeps the application as the global context, initialises
 * CoreManager and the EZ camera SDK from saved settings, and turns connectivity broadcasts into
 * calls on registered network observers. The SDK's app key and token are read only in onCreate,
 * while the API base is read on every address request.
 */
package com.briretia.weichat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briretia.weichat.map.BdLocationHelper;
import com.briretia.weichat.ui.base.CoreManager;
import com.briretia.weichat.util.PreferenceUtils;
import com.videogo.openapi.EZOpenSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance and getContext return null before then.
     */
    private static MyApplication INSTANCE;
    /** Delayed jobs of the camera code (reconnects, disconnects after 5 min in the background). */
    public static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "timer");
        t.setDaemon(true);
        return t;
    });
    /**
     * Process-wide flag; false at start and changed only through the setter.
     */
    private static boolean isExistDeviceInfoListctivity;
    /** The jid of the room last joined, or "'compatible" when joining failed. */
    public static String mRoomKeyLastCreate = "'compatible";
    public boolean mUserStatusChecked;
    public int WX_PAY_TYPE;
    /** Settings of the EZ cameras: the open API's base address, the app key and the account's access token. */
    public static final String KEY_YS_API_URL = "ys_api_url";
    public static final String KEY_YS_APP_KEY = "ys_app_key";
    public static final String KEY_YS_TOKEN = "ys_access_token";
    private static final String YS_API_URL = "https://open.ys7.com/";

    private BdLocationHelper bdLocationHelper;
    /**
     * Copy-on-write lets the receiver iterate while observers are added or removed, at the cost of
     * a list copy per change.
     */
    private final List<NetWorkObservable.NetworkObserver> networkObservers = new CopyOnWriteArrayList<>();

    public static MyApplication getInstance() {
        return INSTANCE;
    }

    /** Whether the camera list screen is open (the home page tells it of list changes then). */
    public static void setIsExistDeviceInfoListctivity(boolean exist) {
        isExistDeviceInfoListctivity = exist;
    }

    public static boolean getExistDeviceInfoListctivity() {
        return isExistDeviceInfoListctivity;
    }

    /** The EZ open API's access token of the signed-in account. */
    public String getYStoken() {
        return PreferenceUtils.getString(this, KEY_YS_TOKEN, "");
    }

    /** An EZ open API address with its base taken from the setting ys_api_url. */
    public String getYsApiUrl(String url) {
        // Falls back to the built-in base when the setting is missing. Only addresses that start
        // with the built-in base are rewritten: that base followed by a path P becomes the setting
        // followed by P, and any other address comes back unchanged.
        String base = PreferenceUtils.getString(this, KEY_YS_API_URL, YS_API_URL);
        return url.startsWith(YS_API_URL) ? base + url.substring(YS_API_URL.length()) : url;
    }

    public static Context getContext() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getContext is non-null for the set-up below and for later code such
        // as AppConfig, which reads a setting through it.
        INSTANCE = this;
        CoreManager.init();
        // The SDK is initialised with the app key before getInstance is used to set the token.
        EZOpenSDK.initLib(this, PreferenceUtils.getString(this, KEY_YS_APP_KEY, ""));
        EZOpenSDK.getInstance().setAccessToken(getYStoken());
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Network state is read again on each broadcast, and every observer receives the
                // same value.
                boolean active = isNetworkActive();
                for (NetWorkObservable.NetworkObserver observer : networkObservers) {
                    observer.onNetworkChanged(active);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public BdLocationHelper getBdLocationHelper() {
        if (bdLocationHelper == null) {
            bdLocationHelper = new BdLocationHelper(this);
        }
        return bdLocationHelper;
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
