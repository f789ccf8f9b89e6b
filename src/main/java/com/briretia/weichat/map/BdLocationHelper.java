package com.briretia.weichat.map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.util.PreferenceUtils;

/**
 * The device's location. The position sensor (Baidu's location SDK, which can't be had here) is
 * stood in for by the settings "location_latitude" and "location_longitude": a request takes the
 * fix from them, keeps it in LocationSp and broadcasts ACTION_LOCATION_UPDATE; with no fix set,
 * nothing is broadcast, as when the device finds no position.
 */
public class BdLocationHelper {
    public static final String ACTION_LOCATION_UPDATE = "com.briretia.weichat.action.location_update";
    public static final String KEY_LATITUDE = "location_latitude";
    public static final String KEY_LONGITUDE = "location_longitude";

    private final Context context;
    private double latitude;
    private double longitude;

    public BdLocationHelper(Context context) {
        this.context = context;
    }

    public void requestLocation() {
        String lat = PreferenceUtils.getString(context, KEY_LATITUDE, "");
        String lon = PreferenceUtils.getString(context, KEY_LONGITUDE, "");
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);
            LocationSp.getInstance(context).setLocation(latitude, longitude);
            context.sendBroadcast(new Intent(ACTION_LOCATION_UPDATE));
        });
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
