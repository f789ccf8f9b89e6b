/*
 * Two stateless checks: a regex test for http, https or ftp addresses, and a connectivity test.
 */
package com.briretia.weichat.util;

import java.util.regex.Pattern;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a web address from other text.
 */
public class HttpUtil {
    /**
     * The part after :// must start with a character other than a space, slash, dollar, dot,
     * question mark or hash, and no whitespace may follow anywhere.
     */
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    public static boolean isURL(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    public static boolean isGprsOrWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service or no active network counts as offline.
        return info != null && info.isConnected();
    }
}
