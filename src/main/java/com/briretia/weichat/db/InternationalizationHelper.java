package com.briretia.weichat.db;

import com.briretia.weichat.MyApplication;

/**
 * The app's texts by key: the string resource of that name, or the key itself when there is none.
 */
public class InternationalizationHelper {
    public static String getString(String key) {
        int id = MyApplication.getContext().getResources().getIdentifier(key, "string",
                MyApplication.getContext().getPackageName());
        return id == 0 ? key : MyApplication.getContext().getString(id);
    }
}
