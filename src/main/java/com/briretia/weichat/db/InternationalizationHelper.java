package com.briretia.weichat.db;

import com.briretia.weichat.MyApplication;

/**
 * Looks up a text by its key among the app's string resources.
 */
public class InternationalizationHelper {
    public static String getString(String key) {
        int id = MyApplication.getContext().getResources().getIdentifier(key, "string", MyApplication.getContext().getPackageName());
        return id == 0 ? key : MyApplication.getContext().getString(id);
    }
}
