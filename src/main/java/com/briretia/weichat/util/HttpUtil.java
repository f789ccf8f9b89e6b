package com.briretia.weichat.util;

import java.util.regex.Pattern;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.briretia.weichat.MyApplication;
import com.briretia.weichat.ui.base.CoreManager;

/**
 * Tells a web address from other text, and the backend's own addresses from other sites'.
 */
public class HttpUtil {
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    public static boolean isURL(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    /** Whether an address is on the backend's host (that of the api_url setting), where the app's own pages are. */
    public static boolean isBackendHost(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(
                Uri.parse(PreferenceUtils.getString(MyApplication.getContext(), CoreManager.KEY_API_URL, "")).getHost());
    }

    public static boolean isGprsOrWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
