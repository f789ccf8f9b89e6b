/*
 * Turns a latitude and longitude saved as settings into a stored location. requestLocation reads
 * both, posts the work to the main looper, stores the fix and the names of the nearest known place
 * in LocationSp, and then broadcasts the update. The fix is also kept in fields for the getters.
 */
package com.briretia.weichat.map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.briretia.weichat.sp.LocationSp;
import com.briretia.weichat.util.PreferenceUtils;

/**
 * The device's location. The position sensor (Baidu's location SDK, which can't be had here) is
 * stood in for by the settings "location_latitude" and "location_longitude": a request takes the
 * fix from them, keeps it in LocationSp with the names of the place nearest to it in the geocoder
 * stand-in's data file (province, city, district, street) and broadcasts ACTION_LOCATION_UPDATE;
 * with no fix set, nothing is broadcast, as when the device finds no position.
 */
public class BdLocationHelper {
    public static final String ACTION_LOCATION_UPDATE = "com.briretia.weichat.action.location_update";
    public static final String KEY_LATITUDE = "location_latitude";
    public static final String KEY_LONGITUDE = "location_longitude";

    private final Context context;
    /**
     * 0 until a request's posted task has run.
     */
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
        // Posted even when called on the main thread, so the fields and LocationSp change only
        // after requestLocation has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A value that is not a number throws NumberFormatException inside the posted task.
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);
            LocationSp sp = LocationSp.getInstance(context);
            sp.setLocation(latitude, longitude);
            JSONObject nearest = null;
            // A linear scan; on a tie, the place found first is kept.
            for (Object o : GeoCoder.places()) {
                JSONObject place = (JSONObject) o;
                if (nearest == null || distance(place) < distance(nearest)) {
                    nearest = place;
                }
            }
            // With no places, the earlier names stay in LocationSp and the broadcast still goes
            // out.
            if (nearest != null) {
                sp.setProvinceName(nearest.getString("province"));
                sp.setCityName(nearest.getString("city"));
                sp.setDistrictName(nearest.getString("district"));
                sp.setStreetName(nearest.getString("street"));
            }
            context.sendBroadcast(new Intent(ACTION_LOCATION_UPDATE));
        });
    }

    private double distance(JSONObject place) {
        // Straight-line distance in degrees, used only to compare places. A fix at (30, 120) and a
        // place at (33, 124) give hypot(3, 4) = 5.
        return Math.hypot(place.getDoubleValue("latitude") - latitude, place.getDoubleValue("longitude") - longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
