package com.briretia.weichat.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last known location of the phone, kept in the "location" preferences.
 */
public class LocationSp {
    private static LocationSp instance;
    private final SharedPreferences sp;

    private LocationSp(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public static synchronized LocationSp getInstance(Context context) {
        if (instance == null) {
            instance = new LocationSp(context);
        }
        return instance;
    }

    public String getDistrictName(String defValue) {
        return sp.getString("district_name", defValue);
    }

    public String getAddress(String defValue) {
        return sp.getString("address", defValue);
    }
}
