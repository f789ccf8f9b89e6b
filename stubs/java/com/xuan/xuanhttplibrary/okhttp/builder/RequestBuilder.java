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
