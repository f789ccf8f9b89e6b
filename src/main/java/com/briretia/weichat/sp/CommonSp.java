package com.briretia.weichat.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file of string values.
 */
public class CommonSp {
    private final SharedPreferences sp;

    public CommonSp(Context context, String fileName) {
        sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
