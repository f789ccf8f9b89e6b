/*
 * Stores the last location in the "location" preferences file, with the address names as strings
 * and the coordinates as floats. Every getInstance call makes a new wrapper over that same file.
 */
package com.briretia.weichat.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last located address and coordinates.
 */
public class LocationSp {
    private final SharedPreferences sp;

    private LocationSp(Context ctx) {
        // The application context is used, so the wrapper never keeps an activity alive.
        sp = ctx.getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public static LocationSp getInstance(Context ctx) {
        return new LocationSp(ctx);
    }

    public String getAddress(String def) { return sp.getString("address", def); }
    public void setAddress(String v) { sp.edit().putString("address", v).apply(); }
    public String getCityName(String def) { return sp.getString("city", def); }
    public void setCityName(String v) { sp.edit().putString("city", v).apply(); }
    public String getDistrictName(String def) { return sp.getString("district", def); }
    public void setDistrictName(String v) { sp.edit().putString("district", v).apply(); }
    public String getProvinceName(String def) { return sp.getString("province", def); }
    public void setProvinceName(String v) { sp.edit().putString("province", v).apply(); }
    public String getStreetName(String def) { return sp.getString("street", def); }
    public void setStreetName(String v) { sp.edit().putString("street", v).apply(); }
    /**
     * Coordinates come back as floats; the caller's default is returned when none is stored.
     */
    public float getLongitude(float def) { return sp.getFloat("longitude", def); }
    public void setLongitude(float v) { sp.edit().putFloat("longitude", v).apply(); }
    public float getLatitude(float def) { return sp.getFloat("latitude", def); }
    public void setLatitude(float v) { sp.edit().putFloat("latitude", v).apply(); }

    public void setLocation(double latitude, double longitude) {
        // Both values go in one edit, so a reader never sees a latitude without its longitude.
        // Narrowing to float keeps about seven digits, so 120.1234567 is stored as about
        // 120.12346.
        sp.edit().putFloat("latitude", (float) latitude).putFloat("longitude", (float) longitude).apply();
    }
}
