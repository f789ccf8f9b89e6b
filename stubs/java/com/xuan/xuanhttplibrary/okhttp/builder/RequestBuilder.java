/*
 * Stand-in for the xuan HTTP library's request builder: url and params, then build and execute.
 */
package com.xuan.xuanhttplibrary.okhttp.builder;

import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.AbstractCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestBuilder {
    private final boolean post;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestBuilder params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Signs a payment: "time" (seconds) and "secret", the MD5 of the values and the time, which
     * the backend checks.
     */
    public RequestBuilder addSecret(String first, String second) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("time", time);
        params.put("secret", md5(first + second + time));
        return this;
    }

    public static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public RequestBuilder build() {
        return this;
    }

    public void execute(AbstractCallback<?> callback) {
        Request request;
        try {
            request = toRequest();
        } catch (IllegalArgumentException e) {
            callback.fail(null, e);
            return;
        }
        HttpUtils.getClient().newCall(request).enqueue(callback);
    }

    private Request toRequest() {
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    body.add(e.getKey(), e.getValue());
                }
            }
            return new Request.Builder().url(url).post(body.build()).build();
        }
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new Request.Builder().url(httpUrl.build()).get().build();
    }
}
