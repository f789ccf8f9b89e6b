package com.briretia.weichat.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every H5 screen's WebView gets (JavaScript, storage, zoom, mixed content) and the
 * page's file chooser: a file input opens the system's picker for request 1101, whose answer the
 * screen hands back through mUMA (or mUM on old systems).
 */
public class WebAttrsUtils {
    public static final int REQUEST_FILE_CHOOSER = 1101;

    public ValueCallback<Uri[]> mUMA;
    public ValueCallback<Uri> mUM;
    public String mCM;

    private final Activity activity;
    private final boolean fileChooser;

    public WebAttrsUtils(Activity activity, boolean fileChooser) {
        this.activity = activity;
        this.fileChooser = fileChooser;
    }

    public void initWebAttrs(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        if (fileChooser) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                    return showFileChooser(callback, params);
                }
            });
        }
    }

    /** Opens the system's picker for a file input; the answer comes back through mUMA. */
    public boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (mUMA != null) {
            mUMA.onReceiveValue(null);
        }
        mUMA = callback;
        mCM = null;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = params == null ? null : params.getAcceptTypes();
        content.setType(types != null && types.length > 0 && !types[0].isEmpty() ? types[0] : "*/*");
        activity.startActivityForResult(Intent.createChooser(content, null), REQUEST_FILE_CHOOSER);
        return true;
    }
}
