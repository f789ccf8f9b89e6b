/*
 * Resolves texts by resource name at run time.
 */
package com.briretia.weichat.db;

import android.content.Context;

import com.briretia.weichat.MyApplication;

/**
 * The app's texts by their key: each key is a string resource of the same name.
 */
public class InternationalizationHelper {
    public static String getString(String key) {
        Context context = MyApplication.getContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier gives 0 for an unknown name, so a missing text shows as its key instead of
        // failing.
        return id == 0 ? key : context.getString(id);
    }
}
