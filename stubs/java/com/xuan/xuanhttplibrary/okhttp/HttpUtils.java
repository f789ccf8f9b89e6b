/*
 * Stand-in for the xuan HTTP library (com.xuan.xuanhttplibrary), which no registry serves: the
 * calls the app makes, handed on to okhttp, with replies parsed by fastjson in callbacks.
 */
package com.xuan.xuanhttplibrary.okhttp;

import com.xuan.xuanhttplibrary.okhttp.builder.RequestBuilder;

import okhttp3.OkHttpClient;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
