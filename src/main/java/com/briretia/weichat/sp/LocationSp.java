package com.briretia.weichat.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's last location fix, kept in the preferences file "location".
 */
public class LocationSp {
    private final SharedPreferences sp;

    private LocationSp(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public static LocationSp getInstance(Context context) {
        return new LocationSp(context);
    }

    public float getLongitude(float defValue) {
        return sp.getFloat("longitude", defValue);
    }

    public float getLatitude(float defValue) {
        return sp.getFloat("latitude", defValue);
    }

    public void setLocation(double latitude, double longitude) {
        sp.edit().putFloat("latitude", (float) latitude).putFloat("longitude", (float) longitude).apply();
    }

    public String getDistrictName(String defValue) {
        return sp.getString("district_name", defValue);
    }

    public String getAddress(String defValue) {
        return sp.getString("address", defValue);
    }
}
