package com.talrezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The alarm-push subscriptions of this phone: which cameras (by ID) push their alarms to the push
 * token DPS_token. The push service itself is not part of this code; the subscriptions are kept
 * on the phone.
 */
public class NoticeUtil {
    /** This phone's push token. */
    public static String DPS_token = "";
    private static NoticeUtil instance;
    private final SharedPreferences sp;

    private NoticeUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("notice_subscribe", Context.MODE_PRIVATE);
    }

    public static synchronized NoticeUtil getInstance(Context context, String did) {
        if (instance == null) {
            instance = new NoticeUtil(context);
        }
        return instance;
    }

    public boolean checkSubscribe(String did) {
        return sp.getStringSet(DPS_token, new HashSet<>()).contains(did);
    }

    public void WiPN_Subscribe(String did, String token) {
        Set<String> dids = new HashSet<>(sp.getStringSet(token, new HashSet<>()));
        dids.add(did);
        sp.edit().putStringSet(token, dids).apply();
    }

    public void WiPN_UnSubscribe(String did, String token) {
        Set<String> dids = new HashSet<>(sp.getStringSet(token, new HashSet<>()));
        dids.remove(did);
        sp.edit().putStringSet(token, dids).apply();
    }
}
