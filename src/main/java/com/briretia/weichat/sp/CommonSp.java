/*
 * Wraps one private SharedPreferences file, chosen by name, with typed get, set and remove calls.
 */
package com.briretia.weichat.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file of plain values.
 */
public class CommonSp {
    private final SharedPreferences sp;

    public CommonSp(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setValue(String key, int value) {
        // apply writes the file in the background, but a read made right afterwards already sees
        // the new value.
        sp.edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was stored through the int setter throws ClassCastException, because
     * SharedPreferences does not convert types.
     */
    public String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
