/*
 * Stand-in for the cameras' push-subscription client (WiPN), whose push service can't be had here:
 * it keeps which cameras' alarms this phone's push token is subscribed to, whichever device asks.
 */
package com.talrezo.utils;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NoticeUtil {
    /** The device this phone registers its push token under when it subscribes for every camera. */
    public static String gDID = "WIPN-PHONE";
    /** This phone's push token. */
    public static String DPS_token = "dps-" + Long.toHexString(Double.doubleToLongBits(Math.random()));

    private static final NoticeUtil instance = new NoticeUtil();
    private static final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    public static NoticeUtil getInstance(Context context, String did) {
        return instance;
    }

    /** Subscribes the token to the camera's alarms. */
    public void WiPN_Subscribe(String sn, String token) {
        subscribed.add(sn + "/" + token);
    }

    public void WiPN_UnSubscribe(String sn, String token) {
        subscribed.remove(sn + "/" + token);
    }

    /** Whether this phone's token is subscribed to the camera's alarms. */
    public boolean checkSubscribe(String sn) {
        return subscribed.contains(sn + "/" + DPS_token);
    }
}
